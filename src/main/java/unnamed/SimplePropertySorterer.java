/*
 * Orders SimpleProperty elements by ascending sortingId, so sortingIds 2 and 5 compare as -1 and
 * equal ones as 0. Any pair where either element is not a SimpleProperty compares as 0.
 */
package unnamed;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

public class SimplePropertySorterer extends ViewerSorter{


	@Override
    public int compare(Viewer viewer, Object e1, Object e2)
    {
       int cmps=0;
       
       if(e1 instanceof SimpleProperty && e2 instanceof SimpleProperty )
       {
    	   SimpleProperty t1 = (SimpleProperty)e1;
       	   SimpleProperty t2 = (SimpleProperty)e2;
	
       	   if(t1.getSortingId() < t2.getSortingId())
       	   {
       		   cmps=-1;
       	   }
       	   else if(t1.getSortingId() == t2.getSortingId())
       	   {
       		   cmps=0;
       	   }
       	   else if(t1.getSortingId() > t2.getSortingId())
       	   {
       		   cmps=1;
       	   }
       }

       return cmps;
    }
}
