package unnamed;

import java.util.ArrayList;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Rows of a list viewer: the elements of an ArrayList of SimpleProperty.
 */
public class PropertyContentProvider implements IStructuredContentProvider
{
	public void dispose()
	{
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
	{
	}

	/**
	 * The input must be an ArrayList; null or any other type throws. The array is a copy, not the
	 * list itself.
	 */
	public Object[] getElements(Object input)
	{
		return ((ArrayList<?>) input).toArray();
	}
}
