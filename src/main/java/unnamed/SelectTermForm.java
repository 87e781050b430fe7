/*
 * Shows a modal dialog for picking one term, or up to 30 terms, from a term tree that starts at a
 * configurable root, and keeps the picks in fields that the getters return once display() comes
 * back. The caller sets restrictions, cardinality and root before display(). display() then builds
 * a search bar, the tree, a selected-elements table, two name tables and a scopenotes pane, and
 * runs its own event loop until the dialog is disposed. Selecting a node in the tree or a row in
 * the table fills the detail panes. In multiple mode, checking a tree node adds its term to the
 * table, and Ok copies the table rows into the result array. A search opens a results form, and
 * its pick is either returned at once or added to the checked set.
 */
package unnamed;

import java.awt.AWTException;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ICheckStateProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseWheelListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolTip;
import org.eclipse.swt.widgets.Tree;

/**
 * _enableMultipleSel, fixed at construction, decides whether the tree is plain or has checkboxes
 * and which copy path Ok takes. Several handlers cast _treeViewer to CheckboxTreeViewer, relying
 * on that flag or on the table having rows.
 */
public class SelectTermForm  {
	/**
	 * _shell is the caller's window: it is the dialog's parent, it gives the fallback size, and
	 * its display gives the cursor location. Each display() call creates a new _dialog.
	 */
	private Shell _shell, _dialog;
	private String _title;
	/**
	 * display() overwrites this with the size stored by the session manager. A value set through
	 * setReferenceSize survives only when reading the store throws.
	 */
	private Rectangle _referenceSize = null;
	/**
	 * Created in display(). In multiple mode it is a CheckboxTreeViewer, otherwise a
	 * single-selection TreeViewer. Its elements are TermSelector objects that pair a term with a
	 * hierarchy.
	 */
	private TreeViewer _treeViewer = null;
	/**
	 * Balloon that shows the notes of the selected term after a right click in the tree.
	 */
	private ToolTip _toolTip;
	
	//variable for single selection
	private ITerm _selectedTerm = null;
	/**
	 * Hierarchy of the tree element that was picked. A pick taken from the search results form
	 * leaves it unchanged, because that form yields only a term.
	 */
	private SimpleProperty _selectedHierarchy = null;
	/**
	 * Passed to the tree sorter. It stays -1 unless the four-argument constructor supplies a
	 * value.
	 */
	private int _facetIndex = -1;
	/**
	 * null means no restriction, and setRestrictions stores an empty list as null. It is read
	 * once, when display() builds the tree content provider.
	 */
	private ArrayList<TermSelector> _restrictions = null;
	/**
	 * Handed to the tree content provider together with the restrictions, so it must be set before
	 * display().
	 */
	private int _cardinality = 1;
	private TermSelectorFilter _filter = new TermSelectorFilter();
	
	//variables for multiple selection
	private boolean _enableMultipleSel = false;
	/**
	 * Capacity of both result arrays. multipleCopy stops after this many table rows, so with 35
	 * rows only the first 30 are returned.
	 */
	private final int max_multiple_terms = 30 ;
	/**
	 * Slot 0 holds the single-mode pick. multipleCopy fills only the terms array, so in multiple
	 * mode this array keeps whatever it held before.
	 */
	private SimpleProperty _selectedHierarchies[] = new SimpleProperty[max_multiple_terms];
	private ITerm _selectedTerms[] = new ITerm[max_multiple_terms];
	/**
	 * Results of the latest search. They are sorted in place before being shown.
	 */
	private ArrayList<Term> searchResults = null;
	/**
	 * Written by the check state provider in doTheSearch for each tree element it evaluates.
	 */
	private TermSelector searchElement = null;
	/**
	 * In multiple mode it lists the chosen terms. The handlers keep it in step with the tree's
	 * check marks, and its rows become the returned terms.
	 */
	private TableViewer selectedElemTable = null;
	
	/**
	 * Holds a multi-word selection saved on right mouse down, so that it can be restored on mouse
	 * up after the simulated left click has cleared it. It is null when one word or less was
	 * selected.
	 */
	Point backupScopenotesSelection = null;
	int backupScopenotesCaretPosition = -1;
	Text textScopenotes = null;
	Link linkScopenotes = null;
	TableViewer scientificNames = null;
	TableViewer commonNames = null;
	Combo comboOptSearch = null;
	
	/**
	 * The tree's right-click tooltip becomes visible only when this is true. It starts false.
	 */
	boolean enableTooltip = false;

	//Multiple selection Constructor
	public SelectTermForm(Shell shell, String title, boolean enableMultipleSelection)
	{
		_enableMultipleSel = enableMultipleSelection;
		// A null or empty title keeps "Choose:" as the dialog text.
		_title = "Choose:";
		if( title != null &&  title.length() > 0 ) _title = title;
		_shell = shell;
	}
	
	//Multiple selection Constructor
	public SelectTermForm(Shell shell, String title, boolean enableMultipleSelection, int fi)
	{
		// Same as the three-argument constructor, plus the facet index that the tree sorter will
		// use.
		_facetIndex = fi;
		_enableMultipleSel = enableMultipleSelection; 
		_title = "Choose:";
		if( title != null &&  title.length() > 0 ) _title = title;
		_shell = shell;
	}
		
	//Single Selection Constructor
	public SelectTermForm(Shell shell, String title){
		// Single selection is the multiple-selection constructor with the flag set to false.
		this(shell, title, false);
	}

	//restriction setter
	public void setRestrictions(ArrayList<TermSelector> restrictions)
	{
		// An empty list is stored as null, so the content provider gets the same "no restriction"
		// value for null and for empty input.
		if(restrictions != null)
		{
			if(restrictions.size() == 0) _restrictions = null;
			else _restrictions = restrictions;
		}
		else _restrictions = null;
	}
	
	public void setCardinality(int cardinality) { _cardinality = cardinality; }
	
	public int getCardinality() { return _cardinality; }
	
	public ArrayList<TermSelector> getRestrictions() { return _restrictions; }
	
	/**
	 * Defaults to foodexDAO.AllTerms. Both search handlers cast the root to SimpleProperty and use
	 * its id as the hierarchy to search.
	 */
	private ITerm _rootTerm = foodexDAO.AllTerms;
	
	public void setReferenceSize(Rectangle size) {
		_referenceSize = size;
	}
	
	public ITerm getSelectedTerm() { return _selectedTerm; }
	
	/**
	 * Returns the field itself, an array of 30 slots. Slots the last call did not fill keep null
	 * or earlier values; Cancel sets every slot to null.
	 */
	public ITerm[] getSelectedTerms() { return _selectedTerms; }
	
	public SimpleProperty getSelectedHierarchy() {
		return _selectedHierarchy;
	}
	
	public SimpleProperty[] getSelectedHierarchies() {
		return _selectedHierarchies;
	}
	
	public void setRootTerm(ITerm rootTerm) {
		_rootTerm = rootTerm;
	}
	
	public ITerm getRootTerm() {
		return _rootTerm;
	}
		
	/**
	 * Builds the dialog, wires every handler, sizes the dialog from the session store, then blocks
	 * in a read-and-dispatch loop until the dialog is disposed. Ok, Cancel, a double click,
	 * Return, or a single-mode search pick ends the loop by closing the dialog.
	 */
	public void display(){
		// APPLICATION_MODAL blocks input to the other windows of the application. SHELL_TRIM gives
		// a resizable window with a title bar.
		_dialog = new Shell(_shell, SWT.SHELL_TRIM | SWT.APPLICATION_MODAL);
		Image icon = new Image(Display.getCurrent(),this.getClass().getResourceAsStream("Choose.gif"));
		_dialog.setImage(icon);
		// The icon is disposed together with the dialog, so each display() call frees the image it
		// loaded.
		_dialog.addDisposeListener(e -> icon.dispose());
		// Maximized here first; the size, location and maximized state are set again from the
		// session store near the end.
		_dialog.setMaximized(true);
	    _dialog.setText(_title);
	    _dialog.setLayout(new GridLayout(2, false));
	
	    // Panel
	    final Composite searchPanel = new Composite(_dialog, SWT.NONE);
	    // Four columns, filled in creation order: label, text field, match-mode combo and Go
	    // button.
	    searchPanel.setLayout(new GridLayout(4, false));

	    final Label searchLabel = new Label(searchPanel, SWT.NONE);
	    searchLabel.setText("Search");
	    GridData gridData = new GridData();
	    gridData.verticalAlignment = SWT.CENTER;
	    gridData.horizontalAlignment = SWT.FILL;
	    gridData.grabExcessHorizontalSpace = false;
	    gridData.grabExcessVerticalSpace = true;
	    searchLabel.setLayoutData(gridData);
	
	    final Text searchText = new Text(searchPanel, SWT.BORDER);
	    searchText.setMessage("Write a facet name or a part of it");
	    gridData = new GridData();
	    gridData.verticalAlignment = SWT.FILL;
	    gridData.horizontalAlignment = SWT.FILL;
	    gridData.grabExcessHorizontalSpace = true;
	    gridData.minimumWidth = 150;
	    gridData.grabExcessVerticalSpace = true;
	    searchText.setLayoutData(gridData);
	    
	    // Its selection index drives doTheSearch: 0 searches for exact matches with findFacets,
	    // while 1 (any word) and 2 (all words) pass the index as the mode to findTermsAdvanced.
	    comboOptSearch = new Combo(searchPanel,SWT.READ_ONLY);
	    String items[] = {"Exact Match", "Any Word", "All Word"};
	    comboOptSearch.setItems(items);
	    comboOptSearch.select(0);
	    comboOptSearch.pack();
	    comboOptSearch.setToolTipText(" The research will be enhanced by using keywords: "
	    		   + "\n- EXACT MATCH: Search the word or words in full;"
	    		   + "\n- ANY WORD: search for individual words introduced by controlling at least one appears in the selection;"
	    		   + "\n- ALL WORDS: search for individual words introduced checking that appear both in the selection.");
	    gridData = new GridData();
	    gridData.verticalAlignment = SWT.FILL;
	    gridData.horizontalAlignment = SWT.FILL;
	    gridData.grabExcessHorizontalSpace = true;
	    gridData.grabExcessVerticalSpace = true;
	    gridData.widthHint = 80;
	    gridData.minimumWidth = 60;
	    comboOptSearch.setLayoutData(gridData);

	    // Fills the second column of the two-column dialog next to the search panel, so the tree
	    // and the right panel start the next row. It reuses the combo's GridData object.
	    Label dummyLabel = new Label(_dialog, SWT.NONE);
	    dummyLabel.setLayoutData(gridData);
	    
	    // Go starts disabled. The modify listener enables it once the trimmed text reaches
	    // FoodexBrowser.minSearchChar characters.
	    final Button goButton = new Button(searchPanel, SWT.TOGGLE);
	    goButton.setEnabled(false);
	    goButton.setText("Go");
	    gridData = new GridData();
	    gridData.verticalAlignment = SWT.FILL;
	    gridData.horizontalAlignment = SWT.FILL;
	    gridData.grabExcessHorizontalSpace = false;
	    gridData.grabExcessVerticalSpace = true;
	    goButton.setLayoutData(gridData);	    
	    
	    if( _enableMultipleSel ) _treeViewer = new CheckboxTreeViewer(_dialog, SWT.BORDER | SWT.CHECK);
	    else _treeViewer = new TreeViewer(_dialog, SWT.BORDER | SWT.SINGLE);
	    // This layout data is applied to the selected-elements group below, not to the tree, which
	    // gets its own layout data further down.
	    gridData = new GridData();
	    gridData.verticalAlignment = SWT.FILL;
	    gridData.horizontalAlignment = SWT.FILL;
	    gridData.grabExcessHorizontalSpace = true;
	    gridData.grabExcessVerticalSpace = true;
	    gridData.minimumHeight = 120;
	    gridData.minimumWidth = 250;
	    gridData.widthHint = 250;
	    gridData.heightHint = 120;
	    
	    //right panel for elements description
	    Composite rightPanelComposite = new Composite(_dialog, SWT.NONE);
		rightPanelComposite.setLayout(new GridLayout(1, false));
	    Composite elementsPanel = new Composite(rightPanelComposite, SWT.NONE);
		elementsPanel.setLayout(new GridLayout(3, false));
		
		//show selected elements
		Group selectedElemGroup = new Group( elementsPanel, SWT.NONE );
		selectedElemGroup.setLayout(new GridLayout(1, false));
		selectedElemGroup.setText("Selected Elements:");
		selectedElemGroup.setLayoutData(gridData);
			
		// The table holds Term objects directly, not TermSelectors, so the same term is shown once
		// whatever hierarchy it was checked under.
		selectedElemTable = new TableViewer(selectedElemGroup, SWT.BORDER | SWT.SINGLE | SWT.H_SCROLL |  SWT.V_SCROLL); 
		selectedElemTable.setContentProvider( new TermSearchContentProvider() );
		try {
			selectedElemTable.setLabelProvider( new TermLabelProvider() );
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		gridData = new GridData();
	    gridData.verticalAlignment = SWT.FILL;
	    gridData.horizontalAlignment = SWT.FILL;
	    gridData.grabExcessHorizontalSpace = true;
	    gridData.grabExcessVerticalSpace = true;
	    gridData.minimumHeight = 120;
	    gridData.minimumWidth = 200;
	    gridData.widthHint = 200;
	    gridData.heightHint = 120;
	    
		selectedElemTable.getTable().setLayoutData(gridData);
		TableViewerColumn viewerColumnSelectedElem = new TableViewerColumn(selectedElemTable, SWT.NONE);
		TableColumn colSelectedElem = viewerColumnSelectedElem .getColumn();
		colSelectedElem.setText("Name");
		colSelectedElem.setWidth(300);
		colSelectedElem.setResizable(true);
		colSelectedElem.setMoveable(false);
		viewerColumnSelectedElem.setLabelProvider(new TermColumnLabelProvider());
		
		//context menu: remove element from selectedElemTable 
		Menu selectedListMenu = new Menu(_dialog, SWT.POP_UP);
		selectedElemTable.getTable().setMenu(selectedListMenu);
		
		final MenuItem removeItem = new MenuItem(selectedListMenu, SWT.PUSH);
		removeItem.setText("Remove");
		Image removeIcon = new Image(Display.getCurrent(),this.getClass().getResourceAsStream("remove-icon.png"));
		removeItem.setImage(removeIcon);
		removeItem.addDisposeListener(e -> removeIcon.dispose());
		// Enabled only while a row of the table is selected, and disabled again when the table
		// loses focus.
		removeItem.setEnabled(false);
		removeItem.addSelectionListener( new SelectionListener(){

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Removes the selected term from the table and clears the detail panes. It then
				// installs a new check state provider so the tree's checks are re-derived. The
				// table gets rows only in multiple mode, which is what the CheckboxTreeViewer
				// casts rely on.
				if(! selectedElemTable.getSelection().isEmpty() )
				{
					Term term = (Term) ((IStructuredSelection) selectedElemTable.getSelection()).getFirstElement();
					if( term == null ) return;
					selectedElemTable.remove(term);
					
					//clear fields
					textScopenotes.setText("");
					linkScopenotes.setText("");
					scientificNames.setInput(null);
					commonNames.setInput(null);
								
					// The checked elements are captured before the provider is replaced, because
					// from then on the provider decides the check states.
					final Object[] checkedElem = ((CheckboxTreeViewer)_treeViewer).getCheckedElements();
					((CheckboxTreeViewer)_treeViewer).setCheckStateProvider(new ICheckStateProvider() {

						@Override
						public boolean isGrayed(Object element) {
							return false;
						}

						@Override
						public boolean isChecked(Object element) {
							TermSelector selectedElem = (TermSelector) element;
							int id = ((Term) selectedElem.getTerm()).getId();
							if(term != null) {
								// The removed term's id takes precedence over the captured checks,
								// so that term is unchecked under every hierarchy. Every other
								// element is checked only if some captured element has the same
								// term id.
								if( id == term.getId() ) return false;
							}
							if(isContained(checkedElem, selectedElem)) return true;
							
							return false;
						}
					});
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				
			}
			
		});
		
		gridData = new GridData();
	    gridData.verticalAlignment = SWT.FILL;
	    gridData.horizontalAlignment = SWT.FILL;
	    gridData.grabExcessHorizontalSpace = true;
	    gridData.grabExcessVerticalSpace = true;
	    gridData.minimumHeight = 120;
	    gridData.minimumWidth = 150;
	    gridData.widthHint = 150;
	    gridData.heightHint = 120;		

		//show scientific names
		Group scientificNameComp = new Group( elementsPanel, SWT.SHADOW_IN );
	    scientificNameComp.setLayout(new GridLayout(1, false));
	    // The group title comes from the configuration property with code "disp_Names1"; the
	    // common-names group below uses "disp_Names2".
	    scientificNameComp.setText(foodexDAO.getSimplePropertyFromCode(foodexDAO.Config, "disp_Names1").getName());
	    
	    scientificNames = new TableViewer(scientificNameComp, SWT.BORDER | SWT.SINGLE | SWT.H_SCROLL |  SWT.V_SCROLL); 
	    scientificNames.setCellEditors(null); 
	    scientificNames.getTable().setLayoutData(gridData);
	    // Both name tables take the term's full names list as input. The only difference between
	    // them is the name type given to each provider.
	    scientificNames.setContentProvider(new NamePropertyContentProvider(NameProperty.NameType.SCIENTIFIC, NameProperty.NameClass.NAME));
	    scientificNames.setLabelProvider(new NamePropertyLabelProvider(NameProperty.NameType.SCIENTIFIC, NameProperty.NameClass.NAME));
		TableViewerColumn viewerColumnScientificName = new TableViewerColumn(scientificNames, SWT.NONE);
		TableColumn colScientificName = viewerColumnScientificName.getColumn();
		colScientificName.setText("Name");
		colScientificName.setWidth(300);
		colScientificName.setResizable(true);
		colScientificName.setMoveable(false);
		
		// Each row shows NameProperty.getName().
		viewerColumnScientificName.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				NameProperty p = (NameProperty) element;
		        return p.getName();
			}
		});

		//show common names
	    Group commonNameComp = new Group( elementsPanel, SWT.NONE );
	    commonNameComp.setLayout(new GridLayout(1, false));
	    commonNameComp.setText(foodexDAO.getSimplePropertyFromCode(foodexDAO.Config, "disp_Names2").getName());
	    
	    commonNames = new TableViewer(commonNameComp, SWT.BORDER | SWT.SINGLE | SWT.H_SCROLL |  SWT.V_SCROLL);
	    commonNames.setContentProvider( new NamePropertyContentProvider(NameProperty.NameType.COMMON, NameProperty.NameClass.NAME) );
	    commonNames.setLabelProvider( new NamePropertyLabelProvider(NameProperty.NameType.COMMON, NameProperty.NameClass.NAME) );
	    commonNames.getTable().setLayoutData(gridData);
		TableViewerColumn viewerColumnCommonName = new TableViewerColumn(commonNames, SWT.NONE);
		TableColumn colCommonName = viewerColumnCommonName.getColumn();
		colCommonName.setText("Name");
		colCommonName.setWidth(300);
		colCommonName.setResizable(true);
		colCommonName.setMoveable(false);
		
		viewerColumnCommonName.setLabelProvider( new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				NameProperty p = (NameProperty) element;
		        return p.getName();
			}
		});
		
		//Scopenotes
		Group groupScopeNotes = new Group(rightPanelComposite, SWT.NONE);
		groupScopeNotes.setText("Scopenotes and useful Links");
		groupScopeNotes.setLayout(new GridLayout(1,false));
				    
	    GridData scopeNotesGridData = new GridData();
	    scopeNotesGridData.verticalAlignment = SWT.FILL;
	    scopeNotesGridData.horizontalAlignment = SWT.FILL;
	    scopeNotesGridData.grabExcessHorizontalSpace = true;
	    scopeNotesGridData.grabExcessVerticalSpace = true;
	    scopeNotesGridData.minimumHeight = 250;
	    scopeNotesGridData.minimumWidth = 100;
	    groupScopeNotes.setLayoutData(scopeNotesGridData);
	
	    //content
			Composite cScopeNotes = new Composite(groupScopeNotes, SWT.NONE);
			cScopeNotes.setLayout(new FillLayout());
			cScopeNotes.setLayoutData(scopeNotesGridData);
		
				 	// Read-only, multi-line and wrapping. Its data slot holds the Term currently
				 	// shown, which the focus-lost handler writes back to.
				 	textScopenotes = new Text( cScopeNotes, SWT.MULTI | SWT.BORDER | SWT.WRAP | SWT.V_SCROLL );
					textScopenotes.setEditable(false);
					
				GridData linkGridData = new GridData();
			    linkGridData.verticalAlignment = SWT.FILL;
			    linkGridData.horizontalAlignment = SWT.FILL;
			    linkGridData.grabExcessHorizontalSpace = true;
			    linkGridData.grabExcessVerticalSpace = true;
			    
				Composite scLinkScopeNotes = new Composite(groupScopeNotes, SWT.NONE);
				scLinkScopeNotes.setLayout(new FillLayout());
				scLinkScopeNotes.setLayoutData(linkGridData);
				
					linkScopenotes = new Link( scLinkScopeNotes, SWT.BORDER );
					// Clicking a link in the pane opens the link's text with the system's default
					// program.
					linkScopenotes.addSelectionListener( new SelectionListener(){

						@Override
						public void widgetSelected(SelectionEvent e) {
							Program.launch(e.text);
						}

						@Override
						public void widgetDefaultSelected(SelectionEvent e) {
						}				
					});				
		
			//context menu creation
			Menu scopenotesMenu = new Menu(_dialog, SWT.POP_UP);
						
			
			// The four lookup items are enabled by mouseUp only when there is selected text, and
			// relabeled with that text.
			final MenuItem googleWeb = new MenuItem(scopenotesMenu, SWT.PUSH);
			googleWeb.setText("Search selected text on Google");
			Image googleWebIcon = new Image(Display.getCurrent(),this.getClass().getResourceAsStream("GoogleIcon.png"));
			googleWeb.setImage(googleWebIcon);
			googleWeb.addDisposeListener(e -> googleWebIcon.dispose());
			
			final MenuItem googleImage = new MenuItem(scopenotesMenu, SWT.PUSH);
			googleImage.setText("Search selected text on GoogleImages");
			Image googleImageIcon = new Image(Display.getCurrent(),this.getClass().getResourceAsStream("GoogleImageIcon.png"));
			googleImage.setImage(googleImageIcon);
			googleImage.addDisposeListener(e -> googleImageIcon.dispose());
			
			final MenuItem wikipedia = new MenuItem(scopenotesMenu, SWT.PUSH);
			wikipedia.setText("Search selected text on Wikipedia");
			Image wikipediaIcon = new Image(Display.getCurrent(),this.getClass().getResourceAsStream("WikipediaIcon.png"));
			wikipedia.setImage(wikipediaIcon);
			wikipedia.addDisposeListener(e -> wikipediaIcon.dispose());
			
			final MenuItem googleTranslate = new MenuItem(scopenotesMenu, SWT.PUSH);
			googleTranslate.setText("Translate word/phrase on Google Translate");
			Image googleTranslateIcon = new Image(Display.getCurrent(),this.getClass().getResourceAsStream("GoogleIcon.png"));
			googleTranslate.setImage(googleTranslateIcon);
			googleTranslate.addDisposeListener(e -> googleTranslateIcon.dispose());
			
			textScopenotes.setMenu(scopenotesMenu);
			textScopenotes.addMouseListener( new MouseListener(){

				@Override
				public void mouseUp(MouseEvent e) {
					// On right-button release the handler first settles the selection, then
					// enables and labels the menu items from it.
					if( e.button == 3 )
					{
						// Puts back the multi-word selection that the simulated left click
						// cleared.
						if( backupScopenotesSelection != null )
							textScopenotes.setSelection(backupScopenotesSelection);
						
						// With no selection, or only one word selected, the selection is widened
						// to the word around the caret, using the start and end returned by
						// FoodexBrowser.getWordBounds.
						if( textScopenotes.getSelectionText().isEmpty() ||
							FoodexBrowser.wordSelectedCount(textScopenotes.getSelectionText()) == 1 ) {
							int[] wordBounds = FoodexBrowser.getWordBounds(textScopenotes.getText(), textScopenotes.getCaretPosition() );
							textScopenotes.setSelection( wordBounds[0], wordBounds[1] );
						}
						String selectedText = textScopenotes.getSelectionText();
						boolean enableMenu = !selectedText.isEmpty(); 

						googleWeb.setEnabled(enableMenu);
						googleImage.setEnabled(enableMenu);
						wikipedia.setEnabled(enableMenu);
						googleTranslate.setEnabled(enableMenu);
						if( enableMenu )
						{						
							// Labels show at most 20 characters. A 35-character selection shows
							// its first 20 characters followed by "...", while an 8-character one
							// is shown whole.
							int maxCharacters = Math.min(20, selectedText.length());
							
							String subsetSelectedText  = selectedText.substring(0, maxCharacters);
							if( selectedText.length() > maxCharacters )
								subsetSelectedText += "...";
							
							googleWeb.setText("Search \"" + subsetSelectedText+ "\" on Google");
							googleImage.setText("Search \"" + subsetSelectedText + "\" on GoogleImages");
							wikipedia.setText("Search \"" + subsetSelectedText + "\" on Wikipedia");
							googleTranslate.setText("Translate \"" + subsetSelectedText + "\" with Google Translate");
						}
					}
				}

				@Override
				public void mouseDown(MouseEvent e) {
					backupScopenotesCaretPosition = textScopenotes.getCaretPosition();
					if(e.button == 3)
					{
						// Only selections of more than one word are saved; a single word is picked
						// again from the caret on mouse up.
						if( FoodexBrowser.wordSelectedCount( textScopenotes.getSelectionText() ) > 1 )
							backupScopenotesSelection = textScopenotes.getSelection();
						else
							backupScopenotesSelection = null;
						
						// simulate a left click at the current cursor location
						Robot robot;
						try {
							// The Robot's synthetic left click at the pointer moves the caret
							// there before the menu opens, so mouseUp can choose the word under
							// the pointer. If AWT cannot create a Robot, the caret stays where it
							// was.
							robot = new Robot();
							Point mouseLocation = _shell.getDisplay().getCursorLocation();
							robot.mouseMove(mouseLocation.x, mouseLocation.y);
					        robot.mousePress(InputEvent.BUTTON1_MASK);
					        robot.mouseRelease(InputEvent.BUTTON1_MASK);
						} catch (AWTException e1) {
							e1.printStackTrace();
						}
							
					}
				}
				@Override
				public void mouseDoubleClick(MouseEvent e) {}
			});
	
			// Each lookup appends the raw selected text to a fixed address and opens it with
			// Program.launch. Nothing is opened when the selection is empty.
			googleWeb.addSelectionListener( new SelectionListener(){

				@Override
				public void widgetSelected(SelectionEvent e) {
					String selectedText = textScopenotes.getSelectionText();
					if(!selectedText.isEmpty()) Program.launch("https://www.google.com/#q="+selectedText);				
				}

				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
				}			
			});
			
			googleImage.addSelectionListener( new SelectionListener(){

				@Override
				public void widgetSelected(SelectionEvent e) {
					String selectedText = textScopenotes.getSelectionText();
					if(!selectedText.isEmpty()) Program.launch("https://www.google.com/search?tbm=isch&q="+selectedText);				
				}

				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
				}			
			});
					
			wikipedia.addSelectionListener( new SelectionListener(){

				@Override
				public void widgetSelected(SelectionEvent e) {
					String selectedText = textScopenotes.getSelectionText();
					if(!selectedText.isEmpty()) Program.launch("https://en.wikipedia.org/wiki/"+selectedText);				
				}

				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
				}			
			});
					
			googleTranslate.addSelectionListener( new SelectionListener(){

				@Override
				public void widgetSelected(SelectionEvent e) {
					String selectedText = textScopenotes.getSelectionText();
					if(!selectedText.isEmpty()) Program.launch("https://translate.google.it/#en/it/"+selectedText);
				}

				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
				}			
			});
			
			textScopenotes.addFocusListener( new FocusAdapter() {
				// When the notes field loses focus, the handler clears its selection, then either
				// refills the field or writes its text back to the term being shown.
				public void focusLost( FocusEvent e) {
					textScopenotes.setSelection(0, 0);
					
					// The term whose notes the field shows, from the tree or the selected elements.
		            Term term = (Term) textScopenotes.getData();
					
					if(term != null)
					{
						// An empty field for a term that does have notes is treated as a failed
						// load. The user is told, and the field is refilled from the term, with
						// links removed in read-only mode.
						if( ( textScopenotes.getText() == null || textScopenotes.getText().length() == 0 ) && term.getNotes().length() > 0 ) {
							//db acces could be lost...
							MessageBox mb = new MessageBox(_shell, SWT.OK);
							mb.setText("Import error");
							mb.setMessage("Failure due to database connection problems");
							mb.open();
							if( FoodexBrowser.ReadOnly )
								textScopenotes.setText(foodexDAO.getNotesWithoutLink("£", term.getNotes()));
							else
								textScopenotes.setText(term.getNotes()); //maintain the same value
						}
						else {
							if( !FoodexBrowser.ReadOnly )
							{
								// Outside read-only mode the field text becomes the term's notes.
								// The database is updated only when foodexDAO.getTermString(term)
								// no longer equals foodexDAO.SelectedTermString.
								term.setNotes(textScopenotes.getText());
								System.err.println("Test: " + term);
								if( foodexDAO.SelectedTermString.compareTo(foodexDAO.getTermString(term)) != 0 ) //only if scopenotes changed
									foodexDAO.updateTerm(term);													
							}
							
						}
					}

					// The link pane is rebuilt from the notes, using the same "£" argument as
					// every other notes call.
					if(term != null) linkScopenotes.setText( foodexDAO.getHtmlLinksFromNotes("£",term.getNotes()) );
				}
			});			 
	
			//tree viewer
			gridData = new GridData();
		    gridData.verticalAlignment = SWT.FILL;
		    gridData.horizontalAlignment = SWT.FILL;
		    gridData.grabExcessHorizontalSpace = true;
		    gridData.grabExcessVerticalSpace = true;
		    gridData.minimumWidth = 500;
		    gridData.widthHint = 300;
		    
			_treeViewer.getTree().setLayoutData(gridData);
			// The content provider gets the restrictions and cardinality as they are when
			// display() runs; changing them later has no effect on this tree.
			_treeViewer.setContentProvider(new TermSelectorContentProvider(true, _restrictions, _cardinality));
			_treeViewer.addFilter(_filter);
			TermViewerSorterDescribe sorter = new TermViewerSorterDescribe();
			sorter.setFacetIndex(_facetIndex);
			// The sorter uses the facet index from the constructor, or -1.
			_treeViewer.setSorter(sorter);
			
			try {
				_treeViewer.setLabelProvider(new TermSelectorLabelProvider());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The tree's input is a selector for the root term with no hierarchy.
			TermSelector ts = new TermSelector(_rootTerm, null);
			_treeViewer.setInput(ts);
			
		// button panel
	    Composite buttonPanel = new Composite(_dialog, SWT.NONE);
	    gridData = new GridData();
	    gridData.verticalAlignment = SWT.FILL;
	    gridData.horizontalAlignment = SWT.FILL;
	    gridData.grabExcessHorizontalSpace = true;
	    gridData.grabExcessVerticalSpace = false;
	    buttonPanel.setLayoutData(gridData);
	    // Two equal columns, with Ok aligned right and Cancel aligned left, so the two buttons
	    // meet in the middle.
	    buttonPanel.setLayout(new GridLayout(2, true));
	
	    Button ok = new Button(buttonPanel, SWT.PUSH);
	    ok.setText("Ok");
	    gridData = new GridData();
	    gridData.verticalAlignment = SWT.FILL;
	    gridData.horizontalAlignment = SWT.RIGHT;
	    gridData.grabExcessHorizontalSpace = true;
	    gridData.grabExcessVerticalSpace = false;
	    ok.setLayoutData(gridData);
	
	    final Button cancel = new Button(buttonPanel, SWT.PUSH);
	    cancel.setText("Cancel");
	    gridData = new GridData();
	    gridData.verticalAlignment = SWT.FILL;
	    gridData.horizontalAlignment = SWT.LEFT;
	    gridData.grabExcessHorizontalSpace = true;
	    gridData.grabExcessVerticalSpace = false;
	    cancel.setLayoutData(gridData);
	    
	    _toolTip = new ToolTip(_dialog, SWT.ICON_INFORMATION |SWT.BALLOON );
		// Auto-hide is off, so the balloon stays until the mouse wheel, a left press, a loss of
		// focus or the next right click hides it.
		_toolTip.setAutoHide(false);
	    
	    // Set some action on the buttons
	    ok.addSelectionListener(new SelectionAdapter() {
	    	public void widgetSelected(SelectionEvent event) {
	    		// Exceptions are printed. If one occurs before close() is reached, the dialog
	    		// stays open.
	    		try {
					copyElementSelected();
				} catch (Exception e) {
					e.printStackTrace();
				}
	    	}
	    });
	    
		// Go is the dialog's default button; the traverse listener below handles Return in the
		// tree separately.
		_dialog.setDefaultButton(goButton);
	
	    cancel.addSelectionListener(new SelectionAdapter() {
	    	public void widgetSelected(SelectionEvent event) {
	    		// Cancel empties both arrays so the caller sees no terms. _selectedTerm and
	    		// _selectedHierarchy keep any earlier value.
	    		for(int i = 0; i < _selectedTerms.length; i++)
	    		{
	    			_selectedTerms[i] = null;
	    			_selectedHierarchies[i] = null;
	    		}
	    		_dialog.close();
	    	}
	    });
	    
	    _treeViewer.getTree().addMouseWheelListener(new MouseWheelListener( ) {
		    @Override
		    public void mouseScrolled(final MouseEvent e)
		    {	    
		    	// Scrolling hides the balloon, since it would no longer point at the item it
		    	// describes.
		    	if(_toolTip.isVisible())
		    		_toolTip.setVisible(false);
		    }
		});
	    
	    _treeViewer.getTree().addMouseListener(new MouseListener() {
			@Override
			public void mouseUp(MouseEvent e) {
				// A right click sets the message to the selected term's notes. The balloon is
				// shown only if the pointer is over an item and enableTooltip is true.
				if( e.button == 3 )
				{
					if (_toolTip.isVisible())
						_toolTip.setVisible(false);
					
					if(!_treeViewer.getSelection().isEmpty())
					{
						IStructuredSelection selection = (IStructuredSelection) _treeViewer.getSelection();
						final TermSelector selector = (TermSelector) selection.getFirstElement();					
						_toolTip.setMessage(((Term) selector.getTerm()).getNotes());
					}
					Tree tree = (Tree) e.getSource();
				    Point location = new Point(e.x, e.y);
				    if(tree.getItem(location) != null)
				    	_toolTip.setVisible(enableTooltip);
				}
			}

			@Override
			public void mouseDown(MouseEvent e) {
				if(e.button == 1)
					_toolTip.setVisible(false);
			}

			@Override
			public void mouseDoubleClick(MouseEvent event) {
				// Double-clicking a node in single mode returns that node and closes the dialog.
				// In multiple mode it toggles the node's check. setChecked does not notify
				// check-state listeners, so the table is updated here by hand.
				try
				{
					Tree tree = (Tree) event.getSource();
					Point location = new Point(event.x, event.y);

					// Double clicks on empty tree space are ignored.
					if(tree.getItem(location) == null)
						return;

					if(_treeViewer.getSelection().isEmpty()) 
						return;

					if( _treeViewer.getSelection() instanceof IStructuredSelection )
					{
						TermSelector selector = (TermSelector) ((IStructuredSelection) _treeViewer.getSelection()).getFirstElement();
		       
						if( !_enableMultipleSel )
						{
							copyElementSelected();
						}
						else
						{		
							boolean isChecked = ((CheckboxTreeViewer)_treeViewer).getChecked(selector);
							((CheckboxTreeViewer)_treeViewer).setChecked(selector, !isChecked);
							
							if(!isChecked)
							{
								selectedElemTable.add( (Term)selector.getTerm() );
							}
							else
							{
								selectedElemTable.remove( (Term)selector.getTerm() );
							}
					 	}
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
	    });
	   
	    _treeViewer.getTree().addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
				if(_toolTip.isVisible())
					_toolTip.setVisible(false);				
			}

			@Override
			public void focusGained(FocusEvent e) {
				
			}
	    	
	    });
	    
	    if( _enableMultipleSel )
	    {
	    	((CheckboxTreeViewer)_treeViewer).addCheckStateListener(new ICheckStateListener() {
		
	    		@Override
	    		public void checkStateChanged(CheckStateChangedEvent event) 
	    		{
	    			// Fires on the user's own check clicks: checking adds the term to the table
	    			// and unchecking removes it.
	    			Term termSelected = (Term)(((TermSelector)event.getElement()).getTerm());
					if(event.getChecked())
					{
						selectedElemTable.add( termSelected );
					}
					else
					{
						selectedElemTable.remove( termSelected );
					}
	    		}
	    	});
	    }
	    
	    _treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
	     	
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// An empty selection leaves the panes as they are.
				if(event.getSelection().isEmpty())
					return;
				
				if( !FoodexBrowser.ReadOnly )
					textScopenotes.setEditable(false);
				
				if( _treeViewer.getSelection() instanceof IStructuredSelection )
				{					
					IStructuredSelection selection = (IStructuredSelection) _treeViewer.getSelection();
					TermSelector selector = (TermSelector) selection.getFirstElement();
					
					if(selector != null)
					{
						// Only Term instances fill the panes. In read-only mode the notes are
						// shown with links removed, otherwise raw. setData records the term for
						// the focus-lost write-back.
						if(selector.getTerm() instanceof Term)
						{
							Term selectedTerm = (Term)selector.getTerm();
							scientificNames.setInput(selectedTerm.getNames());
							commonNames.setInput(selectedTerm.getNames());
							if( FoodexBrowser.ReadOnly )
								textScopenotes.setText(foodexDAO.getNotesWithoutLink("£",selectedTerm.getNotes()));
							else
								textScopenotes.setText(selectedTerm.getNotes());
							textScopenotes.setData(selectedTerm);
							linkScopenotes.setText( foodexDAO.getHtmlLinksFromNotes("£", selectedTerm.getNotes()) );
						}
					}
				}
			}
	       
		});
	    
	    selectedElemTable.getTable().addFocusListener(new FocusListener() {

			@Override
			public void focusLost(FocusEvent e) {
				// The remove action works only while the table has focus, so that it acts on a row
				// the user has just selected there.
				removeItem.setEnabled(false);
			}

			@Override
			public void focusGained(FocusEvent e) {
				
			}
	    	
	    });
	    
	    // Selecting a row in the table enables Remove and shows that term's names, notes and
	    // links, the same way a tree selection does.
	    selectedElemTable.addSelectionChangedListener( new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection) selectedElemTable.getSelection();
				Term selectedTerm = (Term) selection.getFirstElement();
				if(selectedTerm == null)
					return;
				
				removeItem.setEnabled(true);
				
				scientificNames.setInput(selectedTerm.getNames());
				commonNames.setInput( selectedTerm.getNames() );
				if( FoodexBrowser.ReadOnly )
					textScopenotes.setText(foodexDAO.getNotesWithoutLink("£",selectedTerm.getNotes()));
				else
					textScopenotes.setText(selectedTerm.getNotes());
				textScopenotes.setData(selectedTerm);
				
				linkScopenotes.setText( foodexDAO.getHtmlLinksFromNotes("£", selectedTerm.getNotes()) );
			}		    	
	    });
	    
	    goButton.addSelectionListener(new SelectionAdapter() {
		    public void widgetSelected(SelectionEvent event) {
			try {
			    SimpleProperty root = (SimpleProperty) _rootTerm;
			    // Searches below the hierarchy whose id is that of the root term.
			    doTheSearch(searchText.getText(), root.getId());
			} catch(Exception e) {
			    e.printStackTrace();
			}
		    }
	    });
	    _dialog.addTraverseListener(new TraverseListener() {
		    @Override
		    public void keyTraversed(TraverseEvent e) {
			    // Return outside the search field, with a tree selection, toggles the node's check
			    // in multiple mode, syncing the table by hand because setChecked fires no
			    // listener. In single mode it returns the selected node.
			    if (e.detail == SWT.TRAVERSE_RETURN
			    	&& !searchText.isFocusControl() 
			    	&& !_treeViewer.getSelection().isEmpty()
					&& _treeViewer.getSelection() instanceof IStructuredSelection ) {					
					
					IStructuredSelection selection = (IStructuredSelection) _treeViewer.getSelection();
					Object term = selection.getFirstElement();
					if( _enableMultipleSel )
					{		
						boolean isChecked = ((CheckboxTreeViewer)_treeViewer).getChecked(term);
						((CheckboxTreeViewer)_treeViewer).setChecked(term, !isChecked);
						
						if(isChecked) //update the table
							selectedElemTable.remove( (Term) ((TermSelector)term).getTerm() );
						else
							selectedElemTable.add( (Term) ((TermSelector)term).getTerm() );
				 	}
					else
						singleCopy();
			    }
		    }
		});
	    
	    // With this we can press return in the text field to activate the
	    // search action
	    searchText.addTraverseListener(new TraverseListener() {
	    	public void keyTraversed(TraverseEvent e) {
	    		// Return in the search field starts a search when the text is non-empty;
	    		// doTheSearch then applies the minimum length.
	    		if (e.detail == SWT.TRAVERSE_RETURN && searchText.getText().length() > 0) {
	    			SimpleProperty root = (SimpleProperty) _rootTerm;
	    			try {
					doTheSearch(searchText.getText(), root.getId());
	    			} catch(Exception e1) {
				    System.err.println("SelectTermForm | searchText.addTraverseListener: Search Error!");
				    e1.printStackTrace();
				}
	    		}
	    	}
	    });
	    
	    
	    // And here we enable the search button
	    searchText.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					// Only non-blank characters count: "  ab  " has length 2 after trimming.
					goButton.setEnabled(searchText.getText().trim().length() >= FoodexBrowser.minSearchChar);
				}
	    });

	    // The window size and the maximized flag are read from the session store under the key
	    // "A".
	    RestoreSessionManager sessionManager = new RestoreSessionManager( FoodexBrowser._FoodexBrowser );
	    
		Rectangle shellBounds = _shell.getBounds();
		try {
			_referenceSize = sessionManager.getStoredWinSize("A");
		} catch (FileNotFoundException e2) {
			e2.printStackTrace();
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		if(_referenceSize == null)
		{
			// Fallback derived from the parent bounds: with a 1600x900 parent the dialog goes to
			// (200,225) and is 800x450. The location is taken as given and is not offset by the
			// parent's own position.
			_referenceSize = new Rectangle(shellBounds.width/8, shellBounds.height/4, shellBounds.width/2, shellBounds.height/2);
		}
		
		_dialog.setSize(_referenceSize.width, _referenceSize.height);
		_dialog.setLocation(_referenceSize.x, _referenceSize.y);
	   
		try {
			// The stored flag replaces the maximized state set at the start.
			_dialog.setMaximized(sessionManager.isStoredMaximized("A"));
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		_dialog.open();
		// The session manager is given the open dialog; its dimensions are handled from there.
		sessionManager.setStoreAddWinDim( _dialog );
		
	    // display() does not return until the dialog is disposed, so the caller reads the getters
	    // afterwards.
	    while(!_dialog.isDisposed()){
			if(!_dialog.getDisplay().readAndDispatch())
			    _dialog.getDisplay().sleep();
	    }
		_dialog.dispose();
	}
	
	/**
	 * Chooses how Ok ends. Single mode returns the selected tree node. Multiple mode returns the
	 * table rows if there are any; with an empty table it falls back to the tree selection, and
	 * with neither it closes without a result.
	 */
	private void copyElementSelected() throws Exception
	{
		if( !_enableMultipleSel )
			singleCopy();
		else
		{	
			int checkedElemCount = selectedElemTable.getTable().getItemCount();
			if( checkedElemCount > 0 )
				multipleCopy();
			else if( !_treeViewer.getSelection().isEmpty() &&
					 _treeViewer.getSelection() instanceof IStructuredSelection )
				singleCopy();
			else
				_dialog.close();
		}
	}
	
	private void multipleCopy() throws Exception
	{
		//fill _selectedTerms
		Term term;
		// Copies the table rows in display order into the terms array, one slot each.
		for(int i = 0; i < selectedElemTable.getTable().getItemCount(); i++)
		{
				// Prevents writing past the 30-slot array; for example, a 35-row table yields rows
				// 0 to 29.
				if(i >= max_multiple_terms ) break;
				term = (Term)selectedElemTable.getElementAt(i);
				_selectedTerms[i] = term;
		}
		_dialog.close();
	}
	
	private void singleCopy()
	{
		// An empty tree selection closes the dialog without setting anything.
		if( _treeViewer.getSelection().isEmpty() )
		{
			_dialog.close();
			System.err.println("Empty selection in the treeviewer!");
			return;
		}
			
		if( _treeViewer.getSelection() instanceof IStructuredSelection )
		{
			IStructuredSelection selection = (IStructuredSelection) _treeViewer.getSelection();
			TermSelector selector = (TermSelector) selection.getFirstElement();
			// Sets both the single-result fields and slot 0 of each array, so either getter style
			// finds the pick.
			_selectedTerm = selector.getTerm();
			_selectedHierarchy = selector.getHierarchy();
			
			_selectedTerms[0] = selector.getTerm();
			_selectedHierarchies[0] = selector.getHierarchy();
		}
		_dialog.close();

	}
	
	private void doTheSearch(String key, int hierarchyId) throws Exception
	{
		// Too-short keys return silently, with no message box.
		if (key.trim().length() < FoodexBrowser.minSearchChar) {
			return;
			}
	    
		switch(comboOptSearch.getSelectionIndex())
		{
			case 0: searchResults = foodexDAO.findFacets(key.trim(), hierarchyId);
				break;
				
			case 1: 
			case 2:{
					// Splits on single spaces, so "green apple" becomes ["green", "apple"]; the
					// combo index is passed as the match mode.
					ArrayList<String> searchPar = new ArrayList<String>(Arrays.asList(key.split(" ")));
					searchResults = foodexDAO.findTermsAdvanced(searchPar, comboOptSearch.getSelectionIndex(), hierarchyId, false);
				}
				break;
		
			default: break;
		}
		
		// A null or empty result tells the user, and nothing else changes.
		if(searchResults == null || searchResults.size() == 0)
		{
			final MessageBox mb = new MessageBox(_dialog, SWT.OK);
			mb.setText("Search result");
			mb.setMessage("Cannot find any term");
			mb.open();
			return;	
		}

		// Results are sorted with TermComparator before the results form shows them.
		Collections.sort(searchResults, new TermComparator());
		final DescribeSearchResultForm resultsForm = new DescribeSearchResultForm(_shell, "Search Results", searchResults);
		resultsForm.display();
		final Term selectedTerm = resultsForm.getSelectedTerm();
		
		// In single mode a picked term is returned without a hierarchy and the dialog closes. If
		// no term was picked, the dialog stays open.
		if( !_enableMultipleSel )
		{		
			if(selectedTerm != null)
			{
				_selectedTerms[0] = selectedTerm;
				_selectedTerm = selectedTerm;
				_dialog.close();
			}
		}
		else
		{
			// Keeps the current checks and also checks every tree element whose term id matches
			// the picked term, under any hierarchy.
			final Object[] checkedElem = ((CheckboxTreeViewer)_treeViewer).getCheckedElements();
			((CheckboxTreeViewer)_treeViewer).setCheckStateProvider(new ICheckStateProvider() {

				@Override
				public boolean isGrayed(Object element) {
					return false;
				}

				@Override
				public boolean isChecked(Object element) {

					searchElement = (TermSelector) element;
					int id = ((Term) searchElement.getTerm()).getId();
					if(isContained(checkedElem, searchElement)) return true;
					if(selectedTerm != null) {
						if( id == selectedTerm.getId() ) return true;
					}
					return false;
				}
			});
			
			// Adds the pick to the table unless a row already equals it, so searching twice for
			// the same term leaves one row.
			if(selectedTerm != null) {
				boolean alreadySelected = false;
				Term currentTerm;
				//check if the term is already selected
				for(int j = 0; j < selectedElemTable.getTable().getItemCount(); j++)
				{
					currentTerm = (Term)selectedElemTable.getElementAt(j);
					if(currentTerm.equals(selectedTerm))
					{
						alreadySelected = true;
						break;
					}
				}
				if(!alreadySelected)
					selectedElemTable.add(selectedTerm);
			}
		}
	}
	
	//check if the term of elem has the same id as the term of one of the array elements
	private boolean isContained(Object[] array, TermSelector elem) {
 		// Compares term ids, not selectors, so the same term under two hierarchies counts as
 		// contained. An empty array returns false.
 		for(int i = 0; i < array.length; i++) {
 			int termId1 = ((Term)(((TermSelector) array[i]).getTerm())).getId();
 			int termId2 = ((Term)elem.getTerm()).getId();
			if(termId1 ==  termId2)
					return true; 
		}

		return false;
	}

}
