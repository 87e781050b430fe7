/*
 * Filters a list of NameProperty objects for a structured viewer. It keeps those whose name class
 * matches the one given at construction and, when a name type was also given, whose type matches
 * too.
 */
package unnamed;

import java.util.ArrayList;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class NamePropertyContentProvider implements IStructuredContentProvider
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
	 * Creates a new NamePropertyContentProvider object, filtering on a given name type/name class
	 * @param nameType
	 */
	public NamePropertyContentProvider(NameProperty.NameType nameType, NameProperty.NameClass nameClass)
	{
		_nameType = nameType;
		_nameClass = nameClass;		
	}

	public void dispose()
	{
	}

	public void inputChanged(Viewer viewer,Object oldInput,Object newInput)
	{
	}

	@SuppressWarnings("unchecked")
	public Object[] getElements(Object nameList)
	{
		// The input must be an ArrayList of NameProperty; any other object fails here with a
		// ClassCastException.
		ArrayList<NameProperty> inList = (ArrayList<NameProperty>)nameList;
		ArrayList<NameProperty> outList = new ArrayList<NameProperty>();
		
		for (int i=0;i<inList.size();i++){
			NameProperty np = inList.get(i);
			// A null type filter matches on class alone, so it keeps every entry of the chosen
			// class whatever its type.
			if (_nameType != null){
				if ((np.getNameType() == _nameType) && (np.getNameClass() == _nameClass)){
					outList.add(inList.get(i));
				}				
			}else{
				if (np.getNameClass() == _nameClass){
					outList.add(inList.get(i));
				}			
			}
		}
		
		return outList.toArray();
	}
}
