/*
 * Shows a dialog listing copies of the configuration properties in a table, with Code and Name
 * columns that each have editing support attached. The OK button writes every copy back through
 * foodexDAO under "CONFIG"/"APP.CONFIG", reloads foodexDAO.Config and rebuilds the main browser
 * form. Cancel only closes the dialog and writes nothing back. The constructor must create the
 * list before setConfigProperties runs, because that method clears it first.
 */
package unnamed;

import java.util.ArrayList;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;

public class ConfigEditor {

	/**
	 * Parent shell; the dialog is created as its child.
	 */
	private Shell _shell;
	/**
	 * Private copies of the caller's properties; the table edits these, and OK persists them.
	 */
	private ArrayList<SimpleProperty> _configProperties = null;

	public void Display() {
		// Shell.open does not block, so Display returns at once and results are handled only in
		// the button listeners.
		Shell dialog = new Shell(_shell);
		dialog.setText("Options:");
		dialog.setSize( 400, 400 );

		dialog.setLayout(new GridLayout(1, false));

		Group group = new Group(dialog, SWT.NONE);
		group.setLayout (new GridLayout(1, false));
		final TableViewer table = new TableViewer (group, SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION );

		table.getTable().setHeaderVisible(true);

		// Each control gets a fresh GridData, since SWT layout data must not be shared between
		// controls.
		GridData gridData = new GridData();
		gridData.verticalAlignment = GridData.FILL;
		gridData.horizontalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		table.getTable().setLayoutData(gridData);

		gridData = new GridData();
		gridData.verticalAlignment = GridData.FILL;
		gridData.horizontalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		group.setLayoutData(gridData);

		// The content provider supplies rows from the list passed to setInput below.
		table.setContentProvider( new PropertyContentProvider() );
		table.setLabelProvider( new PropertyLabelProvider() );

		TableViewerColumn viewerColumnCode = new TableViewerColumn( table, SWT.NONE );
		viewerColumnCode.setEditingSupport( new SimplePropertyEditingSupport( table, "Code", null ) );
		TableColumn colCode = viewerColumnCode.getColumn();
		colCode.setText( "code" );
		colCode.setWidth( 100 );
		colCode.setResizable( true );
		colCode.setMoveable( false );
		// This column label provider supplies the text for this column in place of the table-wide
		// label provider.
		viewerColumnCode.setLabelProvider ( new ColumnLabelProvider() {
			@Override
			public String getText( Object element ) {
				SimpleProperty np = (SimpleProperty)element;
				return np.getCode();
			}
		});

		TableViewerColumn 	 viewerColumnName = new TableViewerColumn( table, SWT.NONE );
		viewerColumnName.setEditingSupport( new SimplePropertyEditingSupport( table, "Name", null ) );
		TableColumn colName = viewerColumnName.getColumn();
		colName.setText( "Name" );
		colName.setWidth( 200 );
		colName.setResizable( true );
		colName.setMoveable( false );
		viewerColumnName.setLabelProvider ( new ColumnLabelProvider() {
			@Override
			public String getText( Object element ) {
				SimpleProperty np = (SimpleProperty)element;
				return np.getName();
			}
		});

		// The sorter orders the rows; the filter below then decides which rows are shown.
		table.setSorter( new SimplePropertySorterer() );

		// in state 0, properties whose code mentions CODE or NAME are hidden
		table.addFilter( new ViewerFilter() {
			@Override
			public boolean select( Viewer viewer, Object parentElement, Object element ) {
				SimpleProperty np = (SimpleProperty) element;
				// The application state is read each time the filter runs, so hiding follows the
				// current state and not the state when the dialog opened.
				if( foodexDAO.ApplicationVersion.getState() == 0 ) {
					// Upper-casing makes the match case-insensitive: a code such as "termCode"
					// becomes "TERMCODE", which contains "CODE", so that row is hidden in state 0.
					if( np.getCode().toUpperCase().contains( "CODE" ) || np.getCode().toUpperCase().contains( "NAME" )) {
						return false;
					} else
						return true;
				}
				return true;
			}
		} );

		// The input is the copied list, so edits change the copies and not the caller's objects.
		table.setInput( _configProperties);

		final Composite buttonComposite = new Composite(dialog, SWT.NONE);
		gridData = new GridData();
		gridData.verticalAlignment = SWT.CENTER;
		gridData.horizontalAlignment = SWT.CENTER;
		gridData.grabExcessHorizontalSpace = true;
		buttonComposite.setLayoutData(gridData);
		buttonComposite.setLayout(new GridLayout(2,false));

		final Button bOk = new Button(buttonComposite, SWT.PUSH );
		bOk.setText("OK");
		bOk.pack();
		gridData = new GridData();
		gridData.verticalAlignment = SWT.FILL;
		gridData.horizontalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		bOk.setLayoutData(gridData);

		final Button bCancel = new Button(buttonComposite, SWT.PUSH );
		bCancel.setText("Cancel");
		bCancel.pack();
		gridData = new GridData();
		gridData.verticalAlignment = SWT.FILL;
		gridData.horizontalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		bCancel.setLayoutData(gridData);
		buttonComposite.pack();

		bOk.addSelectionListener( new SelectionAdapter() {
			@Override
			public void widgetSelected( SelectionEvent event ) {
				// The loop walks the whole list rather than the visible rows, so properties hidden
				// by the filter are saved too.
				for( int i = 0; i < _configProperties.size(); i++) {
					SimpleProperty property = _configProperties.get(i);
					foodexDAO.updateSimpleProperty( "CONFIG" ,"APP.CONFIG", property, false );
				}
				// Reloading makes the global Config reflect the values just saved.
				foodexDAO.Config = foodexDAO.loadSimpleProperty( "CONFIG" ,"APP.CONFIG" );
				// The old sash form is disposed before formInitialize builds the main form again;
				// refresh then updates it.
				FoodexBrowser._FoodexBrowser.sashForm.dispose();
				FoodexBrowser._FoodexBrowser.formInitialize();
				FoodexBrowser._FoodexBrowser.refresh();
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

	/**
	 * Copies id, code, name, type, default and sorting id into new SimpleProperty objects; null
	 * input leaves the list empty.
	 */
	private void setConfigProperties( ArrayList<SimpleProperty> configProperties ) {
		_configProperties.clear();
		if( configProperties != null ) {
			for( int i = 0; i < configProperties.size(); i++ ) {
				SimpleProperty copy = new SimpleProperty();
				copy.setId(configProperties.get(i).getId());
				copy.setCode(configProperties.get(i).getCode());
				copy.setName(configProperties.get(i).getName());
				copy.setType(configProperties.get(i).getType());
				copy.setDefault(configProperties.get(i).getDefault());
				copy.setSortingId(configProperties.get(i).getSortingId());
				_configProperties.add(copy);
			}
		}
	}

	public ConfigEditor( Shell shell, ArrayList<SimpleProperty> configProperties ) {
		_shell = shell;
		// Must come before setConfigProperties, which calls clear() on this list.
		_configProperties = new ArrayList<SimpleProperty>();
		setConfigProperties( configProperties );
	}
}
