/*
 * Handles drags from the main browser tree by recording the selected terms in the shared
 * foodexDAO.SourceTerms list, which the drop side reads. dragStart resets the list and fills it
 * from the current selection. dragSetData rebuilds the list and, for text transfers, sets the data
 * to one line per term holding its code and name. The selection must hold only Term objects, since
 * each item is cast to Term.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.TextTransfer;

public class TermTreeDragSourceListener implements DragSourceListener 
{
    public void dragStart(DragSourceEvent event) 
    {
    	Term t;
    	System.err.println("Drag started");
    	
		// Emptied before the selection check, so an empty selection leaves no terms behind from an
		// earlier drag.
		if (foodexDAO.SourceTerms == null)
		{
			foodexDAO.SourceTerms = new ArrayList<Term>();
		}			
		else
		{
			foodexDAO.SourceTerms.clear();
		}			
    	
    	if (FoodexBrowser._FoodexBrowser.tree.getSelection().isEmpty()) 
    	{
    	    return;
    	}
    	else // put the elements in the source array
    	{
    		if (FoodexBrowser._FoodexBrowser.tree.getSelection() instanceof IStructuredSelection) 
    		{
    		    IStructuredSelection selection = (IStructuredSelection) FoodexBrowser._FoodexBrowser.tree.getSelection();
    		    Iterator<?> i = selection.iterator();
    		    
    		    while (i.hasNext()) 
    		    {
    		    	t = (Term) i.next();
    		    	System.err.println("Drag from : "+t.getName());    		    	
    		    	foodexDAO.SourceTerms.add(t);
    		    }
    		}
    	}
    }
    
    public void dragSetData(DragSourceEvent event) 
    {    	
    	// Stays empty when the selection is not structured, so a text transfer then carries an
    	// empty string.
    	String trx = "";
    	
    	if (FoodexBrowser._FoodexBrowser.tree.getSelection().isEmpty()) 
    	{
    	    return;
    	}

		if (FoodexBrowser._FoodexBrowser.tree.getSelection() instanceof IStructuredSelection) 
		{
		    IStructuredSelection selection = (IStructuredSelection) FoodexBrowser._FoodexBrowser.tree.getSelection();
		    Iterator<?> i;
		    Term t; 
		    
			// Rebuilt from the selection again, so SourceTerms matches what the text data
			// describes.
			if (foodexDAO.SourceTerms == null)
			{
				foodexDAO.SourceTerms = new ArrayList<Term>();
			}			
			else
			{
				foodexDAO.SourceTerms.clear();
			}

			i = selection.iterator();

			while (i.hasNext()) 
    		{
				t = (Term) i.next();
				foodexDAO.SourceTerms.add(t);
				trx += t.getCode() + "\t" + t.getName();
				// Two terms, A01 Apple and A02 Pear, give "A01\tApple\nA02\tPear" with no trailing
				// newline.
				if (i.hasNext()) { trx +="\n"; }
    		}
		}		
		// Data is set only for text transfer types; for any other type event.data is left as it
		// was.
		if (TextTransfer.getInstance().isSupportedType(event.dataType)) 
		{	      
		      event.data = trx;			        		
	    }	        
    }

    /**
     * Nothing is cleared here, so SourceTerms keeps the dragged terms for the drop listener and
     * until the next drag starts.
     */
    public void dragFinished(DragSourceEvent event) 
    {    	
    	 	
    }
}
