/*
 * Supplies a tree viewer with terms by passing each structural question to static foodexDAO
 * methods. The viewer input is ignored, and the top level always comes from the DAO's first-level
 * nodes. getChildren returns an empty array rather than null when the parent is null or the DAO
 * returns no list.
 */
package unnamed;

import java.util.ArrayList;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class TermContentProvider implements ITreeContentProvider 
{
	public void dispose() 
	{
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) 
	{
	}

	public Object[] getChildren(Object parent) 
	{
		if (parent!=null)
		{
			ArrayList<Term> list = foodexDAO.getChildren((Term) parent);
			if (list != null)
				return list.toArray();
			else
			{
				Term [] t = new Term[0];
				return t;
			}
		}
		else
		{
			Term []t = new Term[0];
			return t;
		}				
	}

	public Object[] getElements(Object inputElement) 
	{
		return foodexDAO.getFirstLevelNodes().toArray();
	}

	public Object getParent(Object element) 
	{
		return foodexDAO.getParent((Term) element);		
	}

	public boolean hasChildren(Object element) 
	{
		return foodexDAO.hasChildren((Term) element);
	}	
}
