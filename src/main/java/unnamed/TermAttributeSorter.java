/*
 * Orders TermAttribute rows by their attribute's code, compared as strings, so "B10" sorts before
 * "B2". Any pair where either element is not a TermAttribute compares as equal.
 */
package unnamed;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

public class TermAttributeSorter extends ViewerSorter 
{
	public int compare(Viewer viewer, Object e1, Object e2) 
	{
		int cmps = 0;
		if (e1 instanceof TermAttribute && e2 instanceof TermAttribute)
		{
			TermAttribute t1 = (TermAttribute) e1;
			TermAttribute t2 = (TermAttribute) e2;
			return t1.getAttribute().getCode().compareTo(t2.getAttribute().getCode());
		}		
		return cmps;
	}    
}
