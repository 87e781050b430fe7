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

	/**
	 * No property change ever forces a relabel.
	 */
	public boolean isLabelProperty(Object element,String property)
	{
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
		// A null element gives an empty label.
		if(name != null){
			NameProperty n = (NameProperty) name;
			// Code types show the code tagged with its source, MATRIX tagged as Pesticides; name
			// types show the bare name; FACET falls to default and shows an empty string.
			switch (n.getNameType()){
				case GEMS:
					String Code = n.getCode();
					returnLabel = Code + " [GEMS]";
					break;
				case MATRIX:
					Code = n.getCode();
					returnLabel = Code + " [Pesticides]";
					break;
				case FOODEX1:
					Code = n.getCode();
					returnLabel = Code + " [FOODEX1]";
					break;
				case LANGUAL:
					Code = n.getCode();
					returnLabel = Code + " [LANGUAL]";
					break;
				case SCIENTIFIC:
					String Name = n.getName();
					returnLabel = Name ;
					break;
				case COMMON:
					Name = n.getName();
					returnLabel=Name ;
					break;
				default:
					break;
			}
		}
		return returnLabel;
	}
}
