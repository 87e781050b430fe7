/*
 * The program's entry point and main window. start() loads the database and the search options
 * before building the window, because the window reads the lists and selections held in
 * foodexDAO's static fields. The hierarchy combo and the term tree write the chosen hierarchy and
 * term back into those fields, and showTerm fills the right-hand panel from the term. reload()
 * reads the database again, disposes the whole sash form and rebuilds it, so every viewer field is
 * replaced. Import and export run on a worker thread under a progress bar and report back on the
 * UI thread; report, search and describe open their own dialogs.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.function.BiConsumer;
import java.util.function.Function;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * The start and the main window: the hierarchy chooser and the term tree on the left, the panel
 * of the selected term on the right.
 */
public class FoodexBrowser
{
	/**
	 * Set by the constructor; other dialogs, such as HierarchyEditor, reach reload() through it.
	 */
	static FoodexBrowser _FoodexBrowser;
	static String WorkingDir = System.getProperty("user.dir");
	static String FileSeparator = File.separator;
	/**
	 * Folder of the embedded database.
	 */
	static String DBFolder = WorkingDir + FileSeparator + "database";
	/**
	 * Set only in main; when true, showTerm passes notes through getNotesWithoutLink before
	 * showing them.
	 */
	static boolean ReadOnly = false;
	static int minSearchChar = 3;
	/**
	 * Reset to false by inBackground before each job. After a failure it decides whether the
	 * progress bar is closed, and the export outcome reports a cancellation when it is true.
	 */
	static boolean isStoppedExport = false;

	/**
	 * Indexed by cardinality minus one, so 1 gives "Zero or one" and 4 gives "One or many"; any
	 * value outside 1..4 throws while the attributes table renders.
	 */
	private static final String[] CARDINALITIES = { "Zero or one", "One", "Zero or many", "One or many" };

	Shell shell;
	SashForm sashForm;
	TreeViewer tree;
	ComboViewer hierarchies;
	ComboViewer facets;
	TableViewer codes;
	TableViewer names1;
	TableViewer names2;
	TableViewer attributes;
	TreeViewer implicitFacets;
	Text notes;

	/**
	 * The argument "readonly" starts the read-only release.
	 */
	public static void main(String[] args) throws BadInitException
	{
		// Only the first argument is checked, and it must be exactly "readonly" (case-sensitive).
		ReadOnly = args.length > 0 && args[0].equals("readonly");
		Display display = new Display();
		Shell shell = start(display).shell;
		// StopException is caught inside the loop, so a cancel raised through an event handler
		// does not end the loop or the program.
		while (!shell.isDisposed()) {
			try {
				if (!display.readAndDispatch())
					display.sleep();
			} catch (StopException e) {
				System.err.println("Stopped by the user");
			}
		}
		display.dispose();
	}

	/**
	 * Loads the database and the search options, then opens the main window.
	 */
	static FoodexBrowser start(Display display) throws BadInitException
	{
		// A BadInitException from loading propagates out of main, and no window is built.
		foodexDAO.load();
		updateSearchOptions();
		return new FoodexBrowser(display);
	}

	FoodexBrowser(Display display)
	{
		// Assigned before any widget is built, so the static reference exists while the form is
		// being set up.
		_FoodexBrowser = this;
		shell = new Shell(display);
		shell.setText("Catalogue browser");
		shell.setLayout(new FillLayout());
		shell.setSize(1200, 800);
		Menu bar = new Menu(shell, SWT.BAR);
		shell.setMenuBar(bar);
		Menu file = menu(bar, "File");
		item(file, "Import", e -> importCatalogue());
		item(file, "Export", e -> exportCatalogue());
		item(file, "Report", e -> report());
		item(file, "Exit", e -> shell.close());
		Menu tools = menu(bar, "Tools");
		item(tools, "Search", e -> search());
		item(tools, "Search options", e -> new SearchOptionsForm(shell, "Search options").display());
		item(tools, "Options", e -> new ConfigEditor(shell, foodexDAO.Config).Display());
		item(tools, "Hierarchies", e -> new HierarchyEditor(shell).Display());
		// formInitialize must come first, because refresh sets inputs on the viewers it creates.
		formInitialize();
		refresh();
		shell.open();
	}

	/**
	 * Adds a cascade header to the menu bar with its own drop-down menu, and returns that
	 * drop-down for item().
	 */
	private static Menu menu(Menu bar, String text)
	{
		MenuItem header = new MenuItem(bar, SWT.CASCADE);
		header.setText(text);
		Menu menu = new Menu(header);
		header.setMenu(menu);
		return menu;
	}

	private static void item(Menu menu, String text, Listener action)
	{
		MenuItem item = new MenuItem(menu, SWT.PUSH);
		item.setText(text);
		item.addListener(SWT.Selection, action);
	}

	/**
	 * Builds the window's content into a new sash form.
	 */
	void formInitialize()
	{
		// The sash form is the shell's only child, so disposing it in reload() removes the whole
		// content.
		sashForm = new SashForm(shell, SWT.HORIZONTAL);
		Composite left = new Composite(sashForm, SWT.NONE);
		left.setLayout(new GridLayout(1, false));
		hierarchies = new ComboViewer(left, SWT.READ_ONLY);
		hierarchies.setContentProvider(new PropertyContentProvider());
		hierarchies.setLabelProvider(new PropertyLabelProvider());
		hierarchies.getControl().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// The chosen hierarchy is kept in foodexDAO, so refresh can select it again after a
		// reload.
		hierarchies.addSelectionChangedListener(e -> {
			foodexDAO.SelectedHierarchy = (SimpleProperty) e.getStructuredSelection().getFirstElement();
			tree.setInput(foodexDAO.SelectedHierarchy);
		});
		tree = new TreeViewer(left, SWT.BORDER | SWT.MULTI);
		tree.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		tree.setContentProvider(new TermContentProvider());
		// If the label provider's constructor throws, the stack trace is printed and the tree
		// keeps JFace's default labels.
		try {
			tree.setLabelProvider(new TermLabelProvider());
		} catch (Exception e) {
			e.printStackTrace();
		}
		tree.setSorter(new TermViewerSorter());
		Transfer[] transfers = { TextTransfer.getInstance() };
		// Dragging and dropping both use TextTransfer with a move operation; the listeners decide
		// what the text carries.
		tree.addDragSupport(DND.DROP_MOVE, transfers, new TermTreeDragSourceListener());
		tree.addDropSupport(DND.DROP_MOVE, transfers, new TermTreeDropTargetListener(tree));
		// An empty selection yields a null term, which leaves SelectedTerm and the right-hand
		// panel unchanged.
		tree.addSelectionChangedListener(e -> {
			Term term = (Term) e.getStructuredSelection().getFirstElement();
			if (term != null) {
				foodexDAO.SelectedTerm = term;
				foodexDAO.SelectedTermString = foodexDAO.getTermString(term);
				showTerm(term);
			}
		});

		Composite right = new Composite(sashForm, SWT.NONE);
		right.setLayout(new GridLayout(2, true));
		// A null name type with the CODE class selects the term's code entries for this table.
		codes = table(right, "Codes", new NamePropertyContentProvider(null, NameProperty.NameClass.CODE));
		column(codes, "Code", new NamePropertyEditingSupport(codes, "Code"), e -> ((NameProperty) e).getCode());
		column(codes, "Type", new NamePropertyEditingSupport(codes, "Type"), e -> ((NameProperty) e).getNameType().toString());
		names1 = namesTable(right, NameProperty.NameType.SCIENTIFIC, "Names1");
		names2 = namesTable(right, NameProperty.NameType.COMMON, "Names2");
		notes = new Text(group(right, "Scope notes"), SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.READ_ONLY);
		attributes = table(right, "Term attributes", ArrayContentProvider.getInstance());
		attributes.setSorter(new TermAttributeSorter());
		// The sorter is set before the columns, and it orders the rows independently of column
		// clicks.
		column(attributes, "Attribute", new TermAttributeEditingSupport(attributes, "Attribute"), e -> ((TermAttribute) e).getAttribute().getName());
		column(attributes, "Cardinality", new TermAttributeEditingSupport(attributes, "Cardinality"), e -> CARDINALITIES[((TermAttribute) e).getCardinality() - 1]);
		implicitFacets = new TreeViewer(group(right, "Implicit facets"), SWT.BORDER);
		implicitFacets.setContentProvider(new ImplicitFacetContentProvider());
		implicitFacets.setSorter(new ImplicitFacetSorter());
		// Elements are either TermAttribute nodes, labelled by their code string, or NameProperty
		// children, labelled "name [code]" of the referenced term.
		implicitFacets.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof TermAttribute)
					return ((TermAttribute) element).getCodeString();
				Term refTerm = ((NameProperty) element).getRefTerm();
				return refTerm.getName() + " [" + refTerm.getCode() + "]";
			}
		});
		// Built on the same hierarchy list as the left combo; FacetFilter narrows which entries
		// appear.
		facets = new ComboViewer(right, SWT.READ_ONLY);
		facets.setContentProvider(new PropertyContentProvider());
		facets.setLabelProvider(new PropertyLabelProvider());
		facets.addFilter(new FacetFilter());
		facets.getControl().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		Button describe = new Button(right, SWT.PUSH);
		describe.setText("Describe");
		describe.addListener(SWT.Selection, e -> describe());
		// The left side gets one third of the width and the right side two thirds.
		sashForm.setWeights(1, 2);
		// Needed after a reload, because the content is rebuilt inside a shell that is already
		// open.
		shell.layout(true, true);
	}

	private static Composite group(Composite parent, String title)
	{
		Group group = new Group(parent, SWT.NONE);
		group.setText(title);
		group.setLayout(new FillLayout());
		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		// Gives each group a preferred height of 80 pixels, while still letting it grow to fill
		// its grid cell.
		layoutData.heightHint = 80;
		group.setLayoutData(layoutData);
		return group;
	}

	static TableViewer table(Composite parent, String title, IStructuredContentProvider content)
	{
		TableViewer viewer = new TableViewer(group(parent, title), SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
		viewer.getTable().setHeaderVisible(true);
		viewer.setContentProvider(content);
		return viewer;
	}

	/**
	 * The label function receives the raw row element, so each caller casts it to the type its
	 * table holds.
	 */
	static void column(TableViewer viewer, String title, EditingSupport editing, Function<Object, String> text)
	{
		TableViewerColumn column = new TableViewerColumn(viewer, SWT.NONE);
		column.getColumn().setText(title);
		column.getColumn().setWidth(150);
		column.setEditingSupport(editing);
		column.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return text.apply(element);
			}
		});
	}

	private static TableViewer namesTable(Composite parent, NameProperty.NameType type, String config)
	{
		// The table title comes from the Config property with code "Names1" or "Names2"; if there
		// is no such property, the code itself is used as the title.
		SimpleProperty title = foodexDAO.getSimplePropertyFromCode(foodexDAO.Config, config);
		TableViewer viewer = table(parent, title == null ? config : title.getName(), new NamePropertyContentProvider(type, NameProperty.NameClass.NAME));
		NamePropertyLabelProvider labels = new NamePropertyLabelProvider(type, NameProperty.NameClass.NAME);
		viewer.setLabelProvider(labels);
		// The column reuses the same label provider's getText, so the cell text and the viewer
		// label always agree.
		column(viewer, "Name", new NamePropertyEditingSupport(viewer, "Name"), labels::getText);
		return viewer;
	}

	/**
	 * Shows the lists, the selected hierarchy's tree and the selected term.
	 */
	void refresh()
	{
		hierarchies.setInput(foodexDAO.Hierarchies);
		facets.setInput(foodexDAO.Hierarchies);
		// The combo is filled anew by setInput, so the stored hierarchy has to be selected again
		// by its index.
		if (foodexDAO.SelectedHierarchy != null)
			hierarchies.getCombo().select(foodexDAO.Hierarchies.indexOf(foodexDAO.SelectedHierarchy));
		// A null hierarchy gives the tree a null input.
		tree.setInput(foodexDAO.SelectedHierarchy);
		showTerm(foodexDAO.SelectedTerm);
	}

	/**
	 * Reads the database again and rebuilds the window.
	 */
	void reload()
	{
		// A failed load is only printed, and the window is still rebuilt from whatever foodexDAO
		// holds afterwards.
		try {
			foodexDAO.load();
		} catch (BadInitException e) {
			e.printStackTrace();
		}
		updateSearchOptions();
		// The old sash form must be disposed before formInitialize; otherwise a second sash form
		// would be added beside it in the FillLayout.
		sashForm.dispose();
		formInitialize();
		refresh();
	}

	private void showTerm(Term term)
	{
		// All three name tables get the same list; each content provider picks its own class and
		// type from it.
		Object names = term == null ? null : term.getNames();
		codes.setInput(names);
		names1.setInput(names);
		names2.setInput(names);
		// No term gives empty notes; otherwise ReadOnly chooses between the filtered notes and the
		// raw notes.
		notes.setText(term == null ? "" : ReadOnly ? foodexDAO.getNotesWithoutLink("£", term.getNotes()) : term.getNotes());
		attributes.setInput(term == null ? null : term.getAllTermAttributes());
		implicitFacets.setInput(term);
	}

	private void message(String title, String text)
	{
		MessageBox box = new MessageBox(shell, SWT.OK);
		box.setText(title);
		box.setMessage(text);
		box.open();
	}

	private String chooseFile(int style)
	{
		FileDialog dialog = new FileDialog(shell, style);
		// Only .xlsx files are offered, and browsing starts in the working directory.
		dialog.setFilterExtensions(new String[] { "*.xlsx" });
		dialog.setFilterPath(WorkingDir);
		return dialog.open();
	}

	/**
	 * Import and export plug in through their constructors (ImportExcelXLSX::new), so the
	 * constructor itself performs the work.
	 */
	interface Job
	{
		void run(ProgressBarForm progressBar, String fileName) throws Exception;
	}

	/**
	 * Runs the job on a chosen workbook off the UI thread, under a progress bar, then gives the
	 * outcome on the UI thread: the file name and null, or the failure's message.
	 */
	private void inBackground(int style, String title, Job job, BiConsumer<String, String> outcome)
	{
		// Null means the user cancelled the file dialog, so no thread and no outcome run.
		String fileName = chooseFile(style);
		if (fileName == null)
			return;
		isStoppedExport = false;
		ProgressBarForm progressBar = new ProgressBarForm(shell, title);
		Display display = shell.getDisplay();
		// The job runs off the UI thread so the progress bar can repaint; the outcome goes back
		// through asyncExec because SWT widgets may be touched only on the UI thread.
		new Thread(() -> {
			String failure = null;
			try {
				job.run(progressBar, fileName);
			} catch (Exception e) {
				e.printStackTrace();
				// Exceptions without a message fall back to toString(), so the outcome always gets
				// some text on failure.
				failure = e.getMessage() == null ? e.toString() : e.getMessage();
				// The bar is closed here only after a failure with no stop requested; on success
				// it is not closed in this method.
				if (!isStoppedExport)
					progressBar.close();
			}
			// A final copy is needed because the lambda cannot capture failure, which is
			// reassigned.
			String message = failure;
			display.asyncExec(() -> outcome.accept(fileName, message));
		}).start();
	}

	private void importCatalogue()
	{
		// The window reloads even after a failed import, so a partly imported database is still
		// shown before the error message.
		inBackground(SWT.OPEN, "Import", ImportExcelXLSX::new, (fileName, failure) -> {
			reload();
			if (failure != null)
				message("Import", failure);
		});
	}

	private void exportCatalogue()
	{
		// Cancellation takes precedence, then success with the file name, then the failure text.
		inBackground(SWT.SAVE, "Export", ExportExcelXLSX::new, (fileName, failure) ->
			message("Export", isStoppedExport ? "The export was cancelled" : failure == null ? "Exported to " + fileName : failure));
	}

	private void report()
	{
		PrintChoiceForm form = new PrintChoiceForm(shell);
		form.display();
		// Null hierarchies signal that the choice dialog was cancelled, so no report is written.
		if (form.getSelectedHierarchies() == null)
			return;
		try {
			report(form.getFileName(), form.getSelectedHierarchies(), form.getAddStatistics());
		} catch (IOException e) {
			message("Report", e.getMessage());
		}
	}

	/**
	 * Prints the hierarchies to a text file for a .txt name, else to HTML.
	 */
	static void report(String fileName, ArrayList<SimpleProperty> selectedHierarchies, boolean addStatistics) throws IOException
	{
		// The extension check ignores case: "out.TXT" gives text, and any other name, such as
		// "out.htm" or one with no extension, gives HTML.
		Print print = new Print(fileName, fileName.toLowerCase().endsWith(".txt") ? new PrintProviderText() : new PrintProviderHTML());
		print.setSelectedHierarchies(selectedHierarchies);
		print.setAddStatistics(addStatistics);
		print.print();
	}

	private void search()
	{
		SelectTermForm form = new SelectTermForm(shell, "Search");
		form.setRootTerm(foodexDAO.SelectedHierarchy);
		form.display();
		// The instanceof check is false for null and for non-Term nodes such as a hierarchy, so
		// only real terms are selected.
		if (form.getSelectedTerm() instanceof Term)
			tree.setSelection(new StructuredSelection(form.getSelectedTerm()), true);
	}

	/**
	 * Chooses implicit facets of the selected term for the attribute whose facet is chosen, among
	 * the terms that the term defining the attribute restricts it to.
	 */
	private void describe()
	{
		Term term = foodexDAO.SelectedTerm;
		SimpleProperty facet = (SimpleProperty) facets.getStructuredSelection().getFirstElement();
		if (term == null || facet == null)
			return;
		TermAttribute termAttribute = null;
		// If several attributes have the chosen facet, the last one in the list wins.
		for (TermAttribute ta : term.getAllTermAttributes())
			if (ta.getAttribute().getFacet() != null && ta.getAttribute().getFacet().getId() == facet.getId())
				termAttribute = ta;
		if (termAttribute == null) {
			message("Describe", "The term has no attribute whose facet is " + facet.getName());
			return;
		}
		int cardinality = termAttribute.getCardinality();
		// Multiple selection is allowed only for the zero-or-many and one-or-many cardinalities;
		// the combo index of the facet is passed along.
		SelectTermForm form = new SelectTermForm(shell, termAttribute.getAttribute().getName(),
				cardinality == TermAttribute.ZERO_OR_MANY || cardinality == TermAttribute.ONE_OR_MANY, facets.getCombo().getSelectionIndex());
		form.setRootTerm(facet);
		ArrayList<TermSelector> restrictions = new ArrayList<TermSelector>();
		// The allowed terms come from the term that defines the attribute, fetched fresh from
		// foodexDAO rather than from the selected term.
		for (Term restriction : foodexDAO.fetchTerm(termAttribute.getTerm()).getTermAttributeApplicability(termAttribute))
			restrictions.add(selector(restriction, facet));
		form.setRestrictions(restrictions);
		form.setCardinality(cardinality);
		form.display();
		// The result is read after display() returns; the chosen terms are added and the panel is
		// redrawn from the changed term.
		addImplicitFacets(term, termAttribute, form.getSelectedTerms());
		showTerm(term);
	}

	/**
	 * A selector of the term whose parent chain leads to the facet.
	 */
	private static TermSelector selector(Term term, SimpleProperty facet)
	{
		// Recurses up the parent chain until getParent gives null, then ends with a selector for
		// the facet itself. For C under B under facet F, the result is TermSelector(C,
		// TermSelector(B, TermSelector(F, null))).
		Term parent = foodexDAO.getParent(term, facet, false);
		return new TermSelector(term, parent == null ? new TermSelector(facet, null) : selector(parent, facet));
	}

	/**
	 * Each chosen term becomes an implicit facet of the term, then the full code is checked.
	 */
	static void addImplicitFacets(Term term, TermAttribute termAttribute, ITerm[] chosen)
	{
		// Non-Term choices, such as a facet root, are skipped; the update and the full-code check
		// still run even if nothing was added.
		for (ITerm facetTerm : chosen)
			if (facetTerm instanceof Term) {
				NameProperty name = new NameProperty();
				name.setNameClass(NameProperty.NameClass.FACET);
				name.setNameType(NameProperty.NameType.FACET);
				name.setTermAttribute(termAttribute);
				name.setRefTerm((Term) facetTerm);
				term.getNames().add(name);
			}
		foodexDAO.updateTermNamedProperties(term);
		new ParallelWarningUtil(foodexDAO.getFullCodeString(term, true)).start();
	}

	static String getDBStrUrl()
	{
		// The embedded Derby URL with create=true creates the database folder if it does not exist
		// yet.
		return "jdbc:derby:" + DBFolder + ";create=true";
	}

	/**
	 * Selects the state flags and search names checked in the search options files; with no file,
	 * every flag and no name.
	 */
	static void updateSearchOptions()
	{
		foodexDAO.StateFlags = foodexDAO.loadSimpleProperty("STATEFLAG", "APP.STATEFLAG");
		foodexDAO.createSearchNames();
		// With no options file, every state flag is selected but no search name is.
		foodexDAO.SelectedStateFlags = checked(foodexDAO.StateFlags, GlobalUtil._listStateFlagFile, true);
		foodexDAO.SelectedSearchNames = checked(foodexDAO.SearchNames, GlobalUtil._listSearchNamesFile, false);
	}

	private static ArrayList<SimpleProperty> checked(ArrayList<SimpleProperty> properties, String file, boolean withoutFile)
	{
		String line = GlobalUtil.fileExists(file) ? SearchOptionsForm.loadCSVState(file) : null;
		ArrayList<Boolean> states = line == null ? null : SearchOptionsForm.loadState(line);
		ArrayList<SimpleProperty> selected = new ArrayList<SimpleProperty>();
		for (int i = 0; i < properties.size(); i++)
			if (states == null ? withoutFile : i < states.size() && states.get(i))
				selected.add(properties.get(i));
		return selected;
	}

	static int wordSelectedCount(String text)
	{
		// A blank text counts as 0 words; otherwise runs of whitespace split the trimmed text, so
		// "  a  b " counts 2.
		return text.isBlank() ? 0 : text.trim().split("\\s+").length;
	}

	/**
	 * Start and end of the word around the caret.
	 */
	static int[] getWordBounds(String text, int caret)
	{
		int start = caret;
		int end = caret;
		// Both scans stop at whitespace or at the text's ends, and caret must lie in 0..length. In
		// "ab cd", caret 4 gives [3, 5], and caret 2 (just before the space) gives [0, 2].
		while (start > 0 && !Character.isWhitespace(text.charAt(start - 1)))
			start--;
		while (end < text.length() && !Character.isWhitespace(text.charAt(end)))
			end++;
		return new int[] { start, end };
	}
}
