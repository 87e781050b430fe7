/*
 * A non-modal dialog that edits working copies of foodexDAO's hierarchies and attributes in two
 * tables. The constructor copies each property's fields into new objects, so edits in the tables
 * leave the loaded lists untouched. OK writes every copied row back through updateSimpleProperty,
 * hierarchies first, then attributes. It then rebuilds the main window through reload(), so the
 * browser shows the stored values. Cancel only closes the dialog.
 */
package unnamed;

import java.util.ArrayList;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Edits copies of the hierarchies (code, name, type, default) and of the attributes (code, name,
 * facet); OK stores every row and rebuilds the main window, Cancel stores nothing.
 */
public class HierarchyEditor {

	private Shell _shell;
	/**
	 * Working copies; nothing reaches foodexDAO until OK is pressed.
	 */
	private ArrayList<SimpleProperty> _hierarchies = new ArrayList<SimpleProperty>();
	private ArrayList<SimpleProperty> _attributes = new ArrayList<SimpleProperty>();

	public HierarchyEditor( Shell shell ) {
		_shell = shell;
		for( SimpleProperty hierarchy : foodexDAO.Hierarchies )
			_hierarchies.add( copy( hierarchy, new SimpleProperty() ) );
		for( Attribute attribute : foodexDAO.Attributes ) {
			Attribute copy = (Attribute) copy( attribute, new Attribute() );
			// The copy points to the same facet object as the original, not to a copy of it.
			copy._facet = attribute.getFacet();
			_attributes.add( copy );
		}
	}

	/**
	 * The copy keeps the id and sorting id along with the editable fields; it returns its second
	 * argument, so an Attribute passed in can be cast back.
	 */
	private static SimpleProperty copy( SimpleProperty property, SimpleProperty copy ) {
		copy.setId( property.getId() );
		copy.setCode( property.getCode() );
		copy.setName( property.getName() );
		copy.setType( property.getType() );
		copy.setDefault( property.getDefault() );
		copy.setSortingId( property.getSortingId() );
		return copy;
	}

	public void Display() {
		// No event loop here, so Display() returns as soon as the dialog opens.
		Shell dialog = new Shell(_shell);
		dialog.setText("Hierarchies:");
		dialog.setSize( 600, 500 );
		dialog.setLayout(new GridLayout(1, false));

		final TableViewer hierarchies = FoodexBrowser.table( dialog, "Hierarchies", new PropertyContentProvider() );
		FoodexBrowser.column( hierarchies, "Code", new SimplePropertyEditingSupport( hierarchies, "Code", _hierarchies ), e -> ((SimpleProperty) e).getCode() );
		FoodexBrowser.column( hierarchies, "Name", new SimplePropertyEditingSupport( hierarchies, "Name", _hierarchies ), e -> ((SimpleProperty) e).getName() );
		FoodexBrowser.column( hierarchies, "Type", new SimplePropertyEditingSupport( hierarchies, "Type", _hierarchies ),
				e -> ((SimpleProperty) e).getType() == 1 ? "Hierarchy" : "Facet" );
		FoodexBrowser.column( hierarchies, "Inherit", new SimplePropertyEditingSupport( hierarchies, "Inherit", _hierarchies ),
				e -> ((SimpleProperty) e).getDefault() ? "Yes" : "No" );
		// Only the hierarchy table is sorted; attributes keep their list order.
		hierarchies.setSorter( new SimplePropertySorterer() );
		hierarchies.setInput( _hierarchies );

		final TableViewer attributes = FoodexBrowser.table( dialog, "Attributes", new PropertyContentProvider() );
		FoodexBrowser.column( attributes, "Code", new SimplePropertyEditingSupport( attributes, "Code", _hierarchies ), e -> ((SimpleProperty) e).getCode() );
		FoodexBrowser.column( attributes, "Name", new SimplePropertyEditingSupport( attributes, "Name", _hierarchies ), e -> ((SimpleProperty) e).getName() );
		FoodexBrowser.column( attributes, "Facet", new SimplePropertyEditingSupport( attributes, "Facet", _hierarchies ),
				e -> ((Attribute) e).getFacet() == null ? "" : ((Attribute) e).getFacet().getName() );
		attributes.setInput( _attributes );

		final Composite buttonComposite = new Composite(dialog, SWT.NONE);
		buttonComposite.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));
		buttonComposite.setLayout(new GridLayout(2,false));

		final Button bOk = new Button(buttonComposite, SWT.PUSH );
		bOk.setText("OK");
		final Button bCancel = new Button(buttonComposite, SWT.PUSH );
		bCancel.setText("Cancel");

		bOk.addSelectionListener( new SelectionAdapter() {
			@Override
			public void widgetSelected( SelectionEvent event ) {
				// Hierarchies are stored with the flag true and attributes with false, before
				// reload() reads everything back into the main window.
				for( SimpleProperty hierarchy : _hierarchies )
					foodexDAO.updateSimpleProperty( "HIERARCHY", "APP.HIERARCHY", hierarchy, true );
				for( SimpleProperty attribute : _attributes )
					foodexDAO.updateSimpleProperty( "ATTRIB", "APP.ATTRIB", attribute, false );
				FoodexBrowser._FoodexBrowser.reload();
				dialog.close();
			}
		});

		bCancel.addSelectionListener( new SelectionAdapter() {
			@Override
			public void widgetSelected( SelectionEvent event ) {
				dialog.close();
			}
		});

		dialog.open();
	}
}
