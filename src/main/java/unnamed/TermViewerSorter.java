/*
 * Orders terms by their sorting id in foodexDAO.SelectedHierarchy, using 0 for any term whose id
 * cannot be read. Both elements must be Term objects.
 */
package unnamed;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

public class TermViewerSorter extends ViewerSorter 
{
	public int compare(Viewer viewer, Object e1, Object e2) 
	{
		Term t1 = (Term) e1;
		Term t2 = (Term) e2;

		int i1 = 0;
		
		try
		{
			i1 = t1.getSortingId(foodexDAO.SelectedHierarchy);
		}
		catch (Exception e)
		{
			i1 = 0;
		}
		
		int i2 = 0;
		
		try
		{
			i2 = t2.getSortingId(foodexDAO.SelectedHierarchy);							
		}
		catch (Exception e)
		{
			i2 = 0;
		}

		// Compares rather than subtracts, so large ids cannot overflow. Ids 5 and 12 give -1, and
		// equal ids give 0.
		int cmpi = (i1<i2)?-1:((i1>i2)?1:0);		
		return cmpi;
	}    
}
