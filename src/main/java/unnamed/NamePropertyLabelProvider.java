/*
 * Gives each NameProperty a one-line text label, with no image, for a JFace viewer. Code-type
 * names show their code with a bracketed tag, and scientific and common names show the name
 * itself.
 */
package unnamed;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;

public class NamePropertyLabelProvider implements ILabelProvider
{
	/**
	 * the name type
	 */
	NameProperty.NameType _nameType;
	/**
	 * the name class filter
	 */
	NameProperty.NameClass _nameClass;
	
	/**
	 * Creates a new NamePropertyLabelProvider object, filtering on a given name type/name class
	 * @param nameType
	 */
	NamePropertyLabelProvider(NameProperty.NameType nameType, NameProperty.NameClass nameClass)
	{
		_nameType = nameType;
		_nameClass = nameClass;		
	}

	public void addListener(ILabelProviderListener listener)
	{
		
	}

	public void dispose()
	{
		
	}

	public boolean isLabelProperty(Object element,String property)
	{
		// Returning false tells the viewer that no property change requires the label to be
		// recomputed.
		return false;
	}

	public void removeListener(ILabelProviderListener listener)
	{
		
	}

	public Image getImage(Object element)
	{
		return null;
	}

	public String getText(Object name)
	{
		String returnLabel = "";		
		if(name != null){
			NameProperty n = (NameProperty) name;
			// FACET and any unlisted type fall to default and get an empty label, as a null
			// element does. MATRIX is tagged Pesticides, so code "X1" becomes "X1 [Pesticides]".
			switch (n.getNameType()){
				case GEMS:
					returnLabel = n.getCode() + " [GEMS]";
					break;
				case MATRIX:
					returnLabel = n.getCode() + " [Pesticides]";
					break;
				case FOODEX1:
					returnLabel = n.getCode() + " [FOODEX1]";
					break;
				case LANGUAL:
					returnLabel = n.getCode() + " [LANGUAL]";
					break;
				case SCIENTIFIC:
					returnLabel = n.getName();
					break;
				case COMMON:
					returnLabel = n.getName();
					break;
				default:
					break;
			}
		}
		return returnLabel;
	}
}
