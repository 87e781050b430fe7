/*
 * A JFace viewer filter that shows only elements whose SimpleProperty type is 2 and hides every
 * other element; each element must be a SimpleProperty.
 */
package unnamed;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class FacetFilter extends ViewerFilter {

	  @Override
	  public boolean select( Viewer viewer, Object parentElement, Object elem) {

		  SimpleProperty sp = (SimpleProperty)elem;
		  
		  boolean found = false;
		  
		  if( sp.getType() == 2 )
			  found = true;
		  
	      return found;
	  }

}
