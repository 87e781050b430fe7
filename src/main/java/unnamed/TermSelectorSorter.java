/*
 * Orders TermSelector pairs by term name and Term pairs by code, both as case-sensitive string
 * comparisons. Mixed pairs and pairs of any other type compare as equal.
 */
package unnamed;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

public class TermSelectorSorter extends ViewerSorter 
{
	public int compare(Viewer viewer, Object e1, Object e2) 
	{
		int cmps = 0;
		
		if ((e1 instanceof TermSelector) && (e2 instanceof TermSelector))
		{
			TermSelector t1 = (TermSelector) e1;
			TermSelector t2 = (TermSelector) e2;			
			return t1.getTerm().getName().compareTo(t2.getTerm().getName());
		}		
		else if ((e1 instanceof Term) && (e2 instanceof Term))
		{
			Term t1 = (Term) e1;
			Term t2 = (Term) e2;			
			return t1.getCode().compareTo(t2.getCode());
		}
		return cmps;
	}    
}
