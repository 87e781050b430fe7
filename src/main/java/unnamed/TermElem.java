/*
 * A tree node holding a term, its parent node and a list of child nodes that starts empty.
 */
package unnamed;

import java.util.ArrayList;

public class TermElem 
{
	Term term;
	TermElem parent;
	ArrayList<TermElem> children;
	
	public TermElem ()
	{		
		children = new ArrayList<TermElem>();
	}
}
