/*
 * Lets a table column edit one field of a NameProperty, chosen by the column's property string:
 * Code and Name through text editors, Type through a combo. Each edit also saves the names of
 * foodexDAO.SelectedTerm, so the table should list that term's names.
 */
package unnamed;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;

public class NamePropertyEditingSupport extends EditingSupport
{

	private final TableViewer _viewer;
	private final String _property;

	/** Constructor for the name property editing support
	 *
	 * @param viewer the table viewer of the name properties attached to this editingSupport
	 * @param property the property of the name property
	 */
	public NamePropertyEditingSupport(TableViewer viewer, String property)
	{
		super(viewer);
		this._viewer = viewer;
		this._property = property;
	}

	/// can edit()
	@Override
	protected boolean canEdit(Object element)
	{
		boolean value;
		// Property strings are matched exactly and case-sensitively; any other string makes the
		// column read-only.
		if (_property.compareTo("Code") == 0)
			value = true;
		else
		{
			if (_property.compareTo("Type") == 0)
				value = true;
			else if (_property.compareTo("Name") == 0)
				value = true;
			else
				value = false;
		}
		return value;
	}

	/// getCellEditor
	@Override
	protected CellEditor getCellEditor(Object element)
	{
		CellEditor e;
		if (_property.compareTo("Code") == 0)
			e = new TextCellEditor(_viewer.getTable());
		else if (_property.compareTo("Name") == 0)
			e = new TextCellEditor(_viewer.getTable());
		else if (_property.compareTo("Type") == 0)
		{
			// The combo stores the selected index, so this order must match the type codes:
			// indexes 0 to 3 become GEMS, MATRIX, FOODEX1 and LANGUAL through setNameType(int).
			String[] typeValues = new String[4];
			typeValues[0] = "GEMS";
			typeValues[1] = "MATRIX";
			typeValues[2] = "FOODEX1";
			typeValues[3] = "LANGUAL";
			e = new ComboBoxCellEditor(_viewer.getTable(),typeValues);
		}
		else
		{
			System.err.println("The column " + _property + " is not recognised by the NamePropertyEditingSupport class");
			e = null;
		}
		return e;
	}

	/// getValue
	@Override
	protected Object getValue(Object element)
	{
		// For Type the integer code serves as the combo index, which lines up only for codes 0 to
		// 3.
		Object result = null;
		NameProperty sp = (NameProperty)element;
		if (_property.compareTo("Code") == 0)
			result = new String(sp.getCode());
		else
			if (_property.compareTo("Name") == 0)
				result = new String(sp.getName());
			else
				if (_property.compareTo("Type") == 0)
					result = sp.getNameType()._nameType;
		return result;
	}

	/// setValue
	@Override
	protected void setValue(Object element,Object value)
	{

		NameProperty sp = (NameProperty)element;
		if (_property.compareTo("Code") == 0)
			sp.setCode(value.toString());
		else
			if (_property.compareTo("Name") == 0)
				sp.setName(value.toString());
			else
				if (_property.compareTo("Type") == 0)
				{
					// A type already held by another name of the selected term is not applied: if
					// another name has MATRIX (1), picking index 1 leaves this name unchanged.
					boolean found = false;
					for (int i = 0; i < foodexDAO.SelectedTerm.getNames().size(); i++)
					{
						NameProperty np = foodexDAO.SelectedTerm.getNames().get(i);
						if (np != sp)
						{
							if (np.getNameType()._nameType == ((Integer)value).intValue())
							{
								found = true;
							}
						}
					}
					if (!found)
						sp.setNameType(((Integer)value).intValue());
				}

		// The refresh and the database update run after every edit, even when a Type choice was
		// not applied.
		_viewer.refresh();

		//perform the updates in the database
		foodexDAO.updateTermNamedProperties(foodexDAO.SelectedTerm);

	}
}
