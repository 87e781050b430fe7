/*
 * Orders TermSelector nodes by their term's sorting id in one facet, chosen by index from the
 * type-2 entries of foodexDAO.Hierarchies. setFacetIndex sets the index and appends those facets.
 * Before it runs, every id lookup fails and falls back to 0, so all terms compare equal.
 */
package unnamed;

import java.util.ArrayList;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

public class TermViewerSorterDescribe extends ViewerSorter 
{
	private int facetIndex = 0;
	ArrayList<SimpleProperty> facets = new ArrayList<SimpleProperty>();
	
	public void setFacetIndex(int fi)
	{
		// Zero and negative values become 0, so -3 selects the first facet.
		if (fi > 0)
		{
			facetIndex = fi;						
		}
		else
			facetIndex=0;
		
		SimpleProperty sp;
		for (int i=0; i<foodexDAO.Hierarchies.size(); i++)
		{
			sp = foodexDAO.Hierarchies.get(i);
			if (sp.getType()==2)
			{
				facets.add(sp);			
			}
		}		
	}
	
	public int compare(Viewer viewer, Object e1, Object e2) 
	{
		TermSelector ts1 = (TermSelector) e1;
		TermSelector ts2 = (TermSelector) e2;
	
		// Only the first element's type is checked. Pairs whose first term is a GlobalTerm or
		// SimpleProperty compare as equal, and otherwise both terms must be Term.
		if (!(ts1.getTerm() instanceof GlobalTerm) && !(ts1.getTerm() instanceof SimpleProperty))
		{
			Term t1 = (Term) ts1.getTerm();
			Term t2 = (Term) ts2.getTerm();
	
			int i1 = 0;
			
			try
			{
				// An index past the end of facets throws here and is caught, giving 0.
				i1 = t1.getSortingId(facets.get(facetIndex));
			}
			catch (Exception e)
			{
				i1 = 0;
			}
			
			int i2 = 0;
			
			try
			{
				i2 = t2.getSortingId(facets.get(facetIndex));							
			}
			catch (Exception e)
			{
				i2 = 0;
			}

			// With ids 7 and 3 the result is 1.
			int cmpi = (i1<i2)?-1:((i1>i2)?1:0);		
			return cmpi;
			
		}		
		return 0;
	}    
}
