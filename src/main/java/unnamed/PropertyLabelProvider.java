/*
 * Labels each entry with its SimpleProperty's name; other element types throw.
 */
package unnamed;

import org.eclipse.jface.viewers.LabelProvider;

public class PropertyLabelProvider extends LabelProvider
{
	public String getText(Object element)
	{
		return ((SimpleProperty) element).getName();
	}
}
