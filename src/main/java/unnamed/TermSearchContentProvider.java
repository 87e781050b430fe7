package unnamed;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Content of the "Selected Elements" table. It starts empty: terms are added to the viewer one by
 * one.
 */
public class TermSearchContentProvider implements IStructuredContentProvider
{
	/**
	 * Nothing to release: the provider holds no state and no listeners.
	 */
	public void dispose()
	{
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
	{
	}

	/**
	 * Always empty whatever the input, so setInput never fills the table; rows exist only once
	 * added to the viewer.
	 */
	public Object[] getElements(Object input)
	{
		return new Object[0];
	}
}
