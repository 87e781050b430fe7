/*
 * Lets a table viewer edit the cardinality of each TermAttribute row through a combo box, with one
 * instance per column chosen by the property string. canEdit allows edits only in the
 * "Cardinality" column and only for defined attributes. getValue and setValue convert between the
 * stored cardinality and the combo's zero-based index. setValue then writes the selected term back
 * through foodexDAO.
 */
package unnamed;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;

public class TermAttributeEditingSupport extends EditingSupport 
{
	private final TableViewer _viewer;
	private final String _property;

	public TermAttributeEditingSupport(TableViewer viewer, String property) 
	{		
		super(viewer);
		_viewer = viewer;
		_property = property;
	}
	
	protected boolean canEdit(Object element) 
	{
		boolean result = false;
		TermAttribute sp = (TermAttribute) element;
		// The Attribute column, and any other property name, leaves result false, so only
		// Cardinality can become editable.
		if (_property.compareTo("Attribute") == 0)
		{
			result = false;
		}
		if (_property.compareTo("Cardinality") == 0)
		{
			if (sp.getDefined())
				result = true;
			else
				result = false;
		}
		return result;
	}

	protected CellEditor getCellEditor(Object element) 
	{
		CellEditor e = null;
		if (_property.compareTo("Attribute") == 0)
		{
			System.err.println("Creating Text cell editor");
			e = new TextCellEditor(_viewer.getTable());
		}
		else if (_property.compareTo("Cardinality") == 0)
		{
			// The four labels are indexes 0 to 3, and getValue subtracts one from the stored
			// value, so a stored 1 selects "Zero or one" and a stored 4 selects "One or many".
			String[] typeValues = new String[] {"Zero or one", "One", "Zero or many", "One or many"};
			e = new ComboBoxCellEditor(_viewer.getTable(), typeValues);
		}
		return e;
	}
	
	protected Object getValue(Object element) 
	{
		Object result = null;
		TermAttribute ta = (TermAttribute) element;
		if (_property.compareTo("Cardinality") == 0)
		{
			// Any other property yields null.
			result = ta.getCardinality()-1;
		}
		return result;
	}
	
	protected void setValue(Object element, Object value) 
	{
		TermAttribute ta = (TermAttribute) element;
		// Kept before the change so the catch block can restore it if the write fails.
		int cardinality = ta.getCardinality();
		if (_property.compareTo("Cardinality") == 0)
		{
			// Turns the combo index back into the stored value: index 2 becomes 3.
			ta.setCardinality(((Integer) value).intValue()+1);
		}
		try // try to perform the operation on the db
		{
			// After every edit the selected term is written back. A failure is logged and the
			// edit undone, and the viewer is refreshed either way.
			foodexDAO.updateTermAttribute(foodexDAO.SelectedTerm);						
		} 
		catch (Exception e) 
		{
			System.err.println("Cannot perform the operation since the facet is in use");			
			ta.setCardinality(cardinality);
		}		
		_viewer.refresh();
	}
}
