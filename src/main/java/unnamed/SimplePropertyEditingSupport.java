/*
 * Supplies cell editing for one column of a TableViewer of SimpleProperty rows, and the property
 * string names the column. That string chooses whether a cell can be edited, which editor it gets
 * and how the value is converted in each direction. Code and Name are edited as text, Type as a
 * combo index equal to type minus 1, Facet as an index into the facet list, and Inherit as Yes=0
 * or No=1 mapped onto the default flag. Each setValue call refreshes the whole viewer.
 */
package unnamed;

import java.util.ArrayList;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;

public class SimplePropertyEditingSupport extends EditingSupport {

	private final TableViewer _viewer;
	private final String _property;
	/**
	 * A copy made at construction of the foodexDAO.Hierarchies entries whose type is 2, so entries
	 * added to Hierarchies later never show up as facet choices.
	 */
	private ArrayList<SimpleProperty> _facets;
    private ArrayList<SimpleProperty> _hierarchies;    
	
	public SimplePropertyEditingSupport(TableViewer viewer,
			                                     String property,
			                                     ArrayList<SimpleProperty> hierarchies) {
		super(viewer);
		_viewer = viewer;
		_property = property;
		_hierarchies = hierarchies;
		_facets = new ArrayList<SimpleProperty>();
        if(foodexDAO.Hierarchies != null)
		    for(int i=0;i<foodexDAO.Hierarchies.size();i++)
		    {
		    	if(foodexDAO.Hierarchies.get(i).getType() == 2)
		    	    _facets.add(foodexDAO.Hierarchies.get(i));
		    }
	}

	@Override
	protected boolean canEdit(Object element) {
		boolean result = false;
		SimpleProperty sp = (SimpleProperty) element;

		// A property name that matches none of the branches leaves result false, so that column
		// cannot be edited.
		if (_property.compareTo("Code") == 0) {
            
			// Only rows with id -1, which the no-argument SimpleProperty constructor gives, can
			// have their code edited.
			if(sp.getId() == -1)
			    result =  true;
			else
				result =  false;
		}

		if (_property.compareTo("Name") == 0) {
			result =  true;
		}

		if (_property.compareTo("Type") == 0) {
			result =  true;
		}
		if (_property.compareTo("Facet") == 0) {
			 result = true;
		}
		if (_property.compareTo("Inherit") == 0) {
			result = true;
		}
		return result;
	}

	@Override
	protected CellEditor getCellEditor(Object element) {
		CellEditor e = null;

		if (_property.compareTo("Code") == 0) {
			System.err.println("Creating Text cell editor");
			e = new TextCellEditor(_viewer.getTable());
		}

		else if (_property.compareTo("Name") == 0) {
			System.err.println("Creating Text cell editor");
			e = new TextCellEditor(_viewer.getTable());
		}

		else if (_property.compareTo("Type") == 0) {
			// Index 0 "Hierarchy" stands for type 1 and index 1 "Facet" for type 2, which matches
			// getValue's type-1 and setValue's index+1.
			String[] typeValues = new String[2];
			typeValues[0] = "Hierarchy";
			typeValues[1] = "Facet";

			e = new ComboBoxCellEditor(_viewer.getTable(), typeValues);
		}

		else if (_property.compareTo("Facet") == 0) {
			String[] typeValues = new String[this._facets.size()];
			for(int i=0;i<_facets.size();i++)
			{
				typeValues[i]= _facets.get(i).getName();
				
			}

			e = new ComboBoxCellEditor(_viewer.getTable(), typeValues);
		}
		else if (_property.compareTo("Inherit") == 0) {
			
			String[] typeValues = new String[2];
			typeValues[0] = "Yes";
			typeValues[1] = "No";
		    e = new ComboBoxCellEditor(_viewer.getTable(), typeValues);
		}
		
		return e;
	}

	@Override
	protected Object getValue(Object element) {
		Object result = null;
		SimpleProperty sp = (SimpleProperty) element;

		if (_property.compareTo("Code") == 0) {
			result = sp.getCode() == null ? "" : sp.getCode();
		}

		if (_property.compareTo("Name") == 0) {
 			result = sp.getName() == null ? "" : sp.getName();
		}
		
		if (_property.compareTo("Type") == 0) {
			result = sp.getType()-1;
		}
		
		if (_property.compareTo("Facet") == 0) {
			// The Facet column needs its rows to be Attribute instances, because the cast throws
			// ClassCastException otherwise. indexOf returns -1 when the row's facet is not in
			// _facets.
			Attribute att=(Attribute)sp;
			result = this._facets.indexOf(att.getFacet());
		}
		
		if (_property.compareTo("Inherit" ) == 0) {
			result = sp.getDefault()?0:1;
		}
		return result;
	}

	@Override
	protected void setValue(Object element, Object value) {
		SimpleProperty sp = (SimpleProperty) element;

		if (_property.compareTo("Code") == 0) {
			sp.setCode(value.toString());
		}

		if (_property.compareTo("Name") == 0) {
			sp.setName(value.toString());
		}


		if (_property.compareTo("Type") == 0) {
			sp.setType(((Integer)value).intValue()+1);
		}
		
		if (_property.compareTo("Facet") == 0) {
			Attribute att=(Attribute)sp;
			try {
				// An index outside _facets, for example -1, throws an exception that is caught and
				// printed, and the facet stays unchanged.
				att.setFacet(this._facets.get(((Integer)value).intValue()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		if (_property.compareTo("Inherit") == 0 && value!=null) {
			
			Integer val=(Integer)value;
			// Choosing Yes (0) clears the default flag on every entry in _hierarchies before
			// setting it on this row, so this row ends up as the only default when it belongs to
			// that list. Choosing No (1) changes nothing.
			if(val.intValue() == 0)
			{
				
				for(int i=0;i<_hierarchies.size();i++)
				{
					_hierarchies.get(i).setDefault(false);
				}
				sp.setDefault((val).intValue() == 0);
			}
		}
		
		_viewer.refresh();
	}


}
