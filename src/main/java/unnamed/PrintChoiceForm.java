package unnamed;

import java.util.ArrayList;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * This is the code for the dialog for selecting the file where printing on to
 * and choose hierarchies/facets that should be included in the report
 * 
 */
public class PrintChoiceForm {

	// variable contenant le shell parent du dialog
	private Shell _shell;
	// variable dialog destiné à être le parent de l'arbre sélecteur
	private Shell dialog;
	// input: le nom du fichier en output pour enregistrer la sortie
	private String _fileName = null;
	// input: si l'utilsateur veut rajouter les statistiques apres les
	// hiérarchies
	private boolean _addStatistics = false;
	// création d'un l'arbre
	private CheckboxTreeViewer treeViewer;
	// input: une liste de propriétés sélectionnées
	private ArrayList<SimpleProperty> _selectedHierarchies;

	/**
	 * Only keeps the parent shell; no widget is built until display() runs.
	 */
	PrintChoiceForm(Shell sh) {
		_shell = sh;
	}

	/**
	 * Get the name of the file where the user wants to print the report
	 * 
	 * @return the file name, or null if none was chosen
	 */
	public String getFileName() {
		return _fileName;
	}

	/**
	 * Get an option to have (or not) statistics about the noumber of term on
	 * each hierarchy or facet
	 * 
	 * @return true if statistics should be added
	 */
	public boolean getAddStatistics() {
		return _addStatistics;
	}

	/**
	 * Get the hierarchies/facets selected for the report
	 * 
	 * @return the selected hierarchies, or null if the selection was not valid
	 */
	public ArrayList<SimpleProperty> getSelectedHierarchies() {
		// Stays null after Cancel or after an OK that failed validation, so check it before using
		// the file name, which may still hold text then.
		return _selectedHierarchies;
	}

	/**
	 * Display of the report option dialog
	 */
	public void display() {

		// creation du dialog
		dialog = new Shell(_shell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		Image image = new Image(Display.getCurrent(), this.getClass().getResourceAsStream("Print24.gif"));
		dialog.setImage(image);
		dialog.addDisposeListener(e -> image.dispose());
		dialog.setText("Report option");

		// ajout d'un layout
		dialog.setLayout(new GridLayout(1, false));
		// The size has to be set before the centering step below, which reads these bounds.
		dialog.setSize(500, 400);

		// Choix du fichier et des options du rapport
		GridData gridData;
		Composite fileSelectionComposite = new Composite(dialog, SWT.NULL);
		gridData = new GridData();
		gridData.verticalAlignment = GridData.FILL;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = false;
		fileSelectionComposite.setLayoutData(gridData);
		fileSelectionComposite.setLayout(new GridLayout(4, false));
		fileSelectionComposite.setLayoutData(gridData);

		// Zone de texte pour le nom du fichier
		Label fileLabel = new Label(fileSelectionComposite, SWT.NULL);
		fileLabel.setText("File name:");
		gridData = new GridData();
		gridData.minimumWidth = 50;
		gridData.verticalAlignment = GridData.FILL;
		gridData.horizontalAlignment = SWT.BEGINNING;
		gridData.grabExcessHorizontalSpace = false;
		gridData.grabExcessVerticalSpace = false;
		fileLabel.setLayoutData(gridData);

		// Read-only, so the name can only come from the file dialog.
		final Text fileNameTextBox = new Text(fileSelectionComposite, SWT.SINGLE
				| SWT.BORDER | SWT.READ_ONLY);
		gridData = new GridData();
		gridData.verticalAlignment = GridData.FILL;
		gridData.minimumWidth = 200;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = false;
		fileNameTextBox.setLayoutData(gridData);

		// choix du fichier
		final Button fileSelectorButton = new Button(fileSelectionComposite, SWT.TOGGLE);
		fileSelectorButton.setText("...");
		gridData = new GridData();
		gridData.verticalAlignment = GridData.FILL;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = false;
		gridData.grabExcessVerticalSpace = false;
		fileSelectorButton.setLayoutData(gridData);

		// statistiques
		final Button genStatistics = new Button(fileSelectionComposite, SWT.CHECK);
		genStatistics.setText("Add statistics");
		gridData = new GridData();
		gridData.verticalAlignment = GridData.FILL;
		gridData.horizontalAlignment = SWT.END;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = false;
		genStatistics.setLayoutData(gridData);

		fileSelectorButton.addSelectionListener(new SelectionAdapter() {
			/** Event handler for the File Dialog */
			public void widgetSelected(SelectionEvent event)
			{
				FileDialog fd = new FileDialog(dialog, SWT.SAVE);
				fd.setText("Save Report as");
				// The dialog starts in the shared working directory, and the chosen file's
				// directory becomes the new one.
				fd.setFilterPath(FoodexBrowser.WorkingDir + FoodexBrowser.FileSeparator);
				String[] filterExt = { "*.htm", "*.txt" };
				fd.setFilterExtensions(filterExt);
				String filename = fd.open();
				if (filename == null)
					return;
				// le répertoire du fichier choisi devient le répertoire de travail
				int separatorIndex = filename.lastIndexOf(FoodexBrowser.FileSeparator);
				if (separatorIndex >= 0)
					FoodexBrowser.WorkingDir = filename.substring(0, separatorIndex);
				if (filename != null && filename.length() > 0)
					fileNameTextBox.setText(filename);
			}
		});

		// Affichage de l'arbre
		Group grp = new Group(dialog, SWT.NULL);
		grp.setLayout(new FillLayout());
		grp.setText("Selection of hierarchies/facets:");
		gridData = new GridData();
		gridData.verticalAlignment = GridData.FILL;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		grp.setLayoutData(gridData);

		treeViewer = new CheckboxTreeViewer(grp, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL
				| SWT.H_SCROLL);
		treeViewer.setContentProvider(new TermSelectorContentProvider(false));
		try {
			treeViewer.setLabelProvider(new TermSelectorLabelProvider(false));
		} catch (Exception e) {
			e.printStackTrace();
		}
		treeViewer.setInput(new TermSelector(foodexDAO.Root, null));
		treeViewer.expandAll();

		// boutons OK et Cancel
		Composite comp = new Composite(dialog, SWT.NULL);
		comp.setLayout(new RowLayout());
		// button ok
		final Button buttonOk = new Button(comp, SWT.TOGGLE);
		buttonOk.setText("OK");

		// button cancel
		final Button buttonCancel = new Button(comp, SWT.TOGGLE);
		buttonCancel.setText("Cancel");

		// à l'ouverture, pour être au milieu de l'écran
		Monitor primary = _shell.getMonitor();
		Rectangle bounds = primary.getBounds();
		Rectangle pict = dialog.getBounds();
		// Centres on the parent's monitor: a 1920-wide monitor at x 0 and the 500-wide dialog give
		// x = 710.
		int x = bounds.x + (bounds.width - pict.width) / 2;
		int y = bounds.y + (bounds.height - pict.height) / 2;
		dialog.setLocation(x, y);

		// affichage du dialog
		dialog.open();

		// Listener of the button ok
		buttonOk.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// The file name and statistics flag are stored even when validation then fails.
				// The hierarchy check runs first, so only one error is shown at a time.
				_fileName = fileNameTextBox.getText().trim();
				_addStatistics = genStatistics.getSelection();
				// Only SimpleProperty terms are kept; checked GlobalTerm nodes only serve to check
				// their subtree. Every checked element must be a TermSelector or the cast fails.
				Object[] selection = treeViewer.getCheckedElements();
				_selectedHierarchies = new ArrayList<SimpleProperty>();
				for (int k = 0; k < selection.length; k++) {
					ITerm term = ((TermSelector) selection[k]).getTerm();
					if (term instanceof SimpleProperty)
						_selectedHierarchies.add((SimpleProperty) term);
				}
				// no hierarchies selected
				if (_selectedHierarchies.size() == 0) {
					MessageBox mb = new MessageBox(dialog, SWT.OK);
					mb.setText("Error");
					mb.setMessage("No hierarchy or facet selected for reporting");
					mb.open();
					// Null marks a failed selection; the dialog stays open so the user can correct
					// it.
					_selectedHierarchies = null;
				}
				// no filename
				else if (_fileName == null || _fileName.length() == 0) {
					MessageBox mb = new MessageBox(dialog, SWT.OK);
					mb.setText("Error");
					mb.setMessage("No Filename specified");
					mb.open();
					_selectedHierarchies = null;
				}
				// fermeture du dialog
				else {
					// Closing disposes the dialog, which ends the loop at the end of display().
					dialog.close();
				}
			}
		});

		// Listener of the button cancel
		buttonCancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				dialog.close();
			}
		});

		// Listener for the tree
		treeViewer.addCheckStateListener(new ICheckStateListener() {
			// Checking or unchecking a GlobalTerm node cascades to its whole subtree; any other
			// node changes only itself.
			public void checkStateChanged(CheckStateChangedEvent event) {
				TermSelector t = (TermSelector) event.getElement();
				if (t.getTerm() instanceof GlobalTerm) {
					if (event.getChecked())
						treeViewer.setSubtreeChecked(t, true);
					else
						treeViewer.setSubtreeChecked(t, false);
				}
			}
		});

		// loop principale
		while (!dialog.isDisposed()) {
			if (!dialog.getDisplay().readAndDispatch())
				dialog.getDisplay().sleep();
		}
	}
}
