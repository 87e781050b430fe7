/*
 * Applies a drop onto the term tree by placing the terms in foodexDAO.SourceTerms relative to the
 * term under the pointer, within foodexDAO.SelectedHierarchy. drop works out the location and
 * target, calls the matching Term method, then hands the event to ViewerDropAdapter, which calls
 * performDrop to refresh the viewer. validateDrop refuses a target when
 * foodexDAO.hasAncestor(source, target) is true for any dragged term. validateDrop and performDrop
 * both refuse when there is no target or no source list.
 */
package unnamed;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TransferData;

public class TermTreeDropTargetListener extends ViewerDropAdapter 
{
	TreeViewer _viewer;	
	/**
	 * Both fields are overwritten on every drop. performDrop and validateDrop read
	 * getCurrentTarget instead.
	 */
	int location = 0;

	Term target = null;
	
	protected TermTreeDropTargetListener(Viewer viewer) 
	{
		super(viewer);
		_viewer = (TreeViewer) viewer;			
	}

	public void drop(DropTargetEvent event) 
	{		
		location = determineLocation(event);		
		// Null when nothing is under the pointer. The before, after and on cases then throw inside
		// their try and only print the trace.
		target = (Term) determineTarget(event);
		
		switch (location) 
		{
		   case LOCATION_BEFORE:
		         System.err.println("Dropped before the target ");		         
		         try 
		         {
					// A failure is only printed, and super.drop still runs below, so the viewer is
					// refreshed even when the tree change did not happen.
					target.addBeforeTerm(foodexDAO.SourceTerms, foodexDAO.SelectedHierarchy);
		         } 
		         catch (Exception e) 
		         {				
					e.printStackTrace();
		         }				
		         break;
		   case LOCATION_AFTER:
		         System.err.println("Dropped after the target ");		         
		         try 
		         {					
					// Reads the first source only for logging. An empty list throws here, which
					// skips addAfterTerm.
					System.err.println("Souce of DnD->"+ foodexDAO.SourceTerms.get(0).getName());			         
			        System.err.println("DnD trg->"+ target.getName());
					target.addAfterTerm(foodexDAO.SourceTerms, foodexDAO.SelectedHierarchy);		
		         } 
		         catch (Exception e) 
		         {				
					e.printStackTrace();
		         }		         
		         break;
		   case LOCATION_ON:
		         System.err.println("Dropped on the target ");
		         try 
		         {
					// A drop onto a term goes through addAsLastSibling on that term.
					target.addAsLastSibling(foodexDAO.SourceTerms, foodexDAO.SelectedHierarchy);
		         } 
		         catch (Exception e) 
		         {				
						e.printStackTrace();
		         }		         
		         break;
		   // Nothing under the pointer, so the tree is left unchanged.
		   case LOCATION_NONE:
			     System.err.println("Dropped into nothing ");			
		         break;
		}
		// ViewerDropAdapter.drop calls performDrop and sets the event's detail to none when it
		// returns false.
		super.drop(event);
	}			

	public boolean performDrop(Object data) 
	{
		Term target = (Term) getCurrentTarget();
		if (target == null) { return false; }
		if (foodexDAO.SourceTerms == null) { return false; }		
		_viewer.refresh();	
		// Refreshes the whole viewer and then the target's subtree, so the target's new children
		// show.
		_viewer.refresh(target);
		return true;
	}

	public boolean validateDrop(Object targetObject, int operation,	TransferData transferType) 
	{
		Term target = (Term) getCurrentTarget();
		if (target == null) { return false; }
		if (foodexDAO.SourceTerms == null) { return false; }
		Term source;
		
		boolean found = false;
		
		// if trg is descendant of any source deny the operation		
		for (int i=0; i<foodexDAO.SourceTerms.size(); i++)
		{				
			source = foodexDAO.SourceTerms.get(i);
			// Stops at the first dragged term for which hasAncestor is true, and the drop is
			// refused.
			found = foodexDAO.hasAncestor(source, target);			
			if (found) break;
		}				
		
		return !found;
	}	
}
