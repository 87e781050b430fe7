/*
 * Orders viewer rows by code, comparing TermAttributes by their attribute's code and Terms by
 * their own, in case-sensitive String order, so "A10" sorts before "A2". Mixed or other pairs
 * compare as equal.
 */
package unnamed;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

public class ImplicitFacetSorter extends ViewerSorter
{

	@Override
	public int compare(Viewer viewer,Object e1,Object e2)
	{
		int cmps = 0;
		if ((e1 instanceof TermAttribute) && (e2 instanceof TermAttribute)){
			TermAttribute t1 = (TermAttribute) e1;
			TermAttribute t2 = (TermAttribute) e2;
			cmps = t1.getAttribute().getCode().compareTo(t2.getAttribute().getCode());
			return cmps;
		}else{
			if ((e1 instanceof Term) && (e2 instanceof Term)){
				Term t1 = (Term) e1;
				Term t2 = (Term) e2;
				cmps = t1.getCode().compareTo(t2.getCode());
				return cmps;
			}
		}
		return cmps;
	}
}
