/*
 * Hides tree nodes whose term name does not contain the filter text, ignoring case. A node is kept
 * if any descendant matches, and descendants are found by asking the tree's content provider for
 * children recursively. Until setText is called every element passes, and once text is set
 * anything that is not a TermSelector is hidden.
 */
package unnamed;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class TermSelectorFilter extends ViewerFilter
{
	private String _text=null;

	public void setText(String text)
	{
		// Passing null throws here. Text that is empty after trimming matches every name, because
		// any string contains "".
		_text=text.toUpperCase().trim();
	}
	
	public boolean select(Viewer viewer, Object parentElement, Object element)
	{
		if (_text == null)
		{
			return true;
		}
		if (element instanceof TermSelector)
		{			
			boolean found = false;
			TermSelector t = (TermSelector) element;
			
			// Only the filter text is trimmed, so " mil " matches a term named Milk but not "MI
			// LK".
			if (t.getTerm().getName().toUpperCase().contains(_text.toUpperCase()))
			{						
				return true;			
			}
			else
			{
				// In a viewer that is not a TreeViewer, a TermSelector that does not match is
				// hidden without looking at its children.
				if (viewer instanceof TreeViewer)
				{
					TreeViewer tree = (TreeViewer) viewer;
					ITreeContentProvider tcp = (ITreeContentProvider) tree.getContentProvider();
					Object[] children = tcp.getChildren(t);
					
					if (children != null)
					{
						for (int i=0; i<children.length; i++)
						{							
							// Stops at the first matching descendant. Otherwise the whole subtree
							// is walked, with one getChildren call for each node visited.
							found = select(viewer, t, children[i]);
							if (found) return found;							
						}
						return found;
					}
					else
					{
						return found;
					}
				}		
			} 					
		}
		
		return false;
	}
}
