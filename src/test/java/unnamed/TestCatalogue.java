/*
 * Builds a small catalogue as an Excel workbook with Apache POI, imports it into a database under
 * a temporary folder, and offers helpers that drive the SWT windows in tests. On its first call
 * load points the program's files into that folder. On every call it closes all windows, deletes
 * the option files, reloads the data access layer and imports the workbook made from DATA. The
 * other helpers look up terms, drain the event queue, find widgets, click menu items, edit table
 * cells and answer GTK message boxes.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.internal.Converter;
import org.eclipse.swt.internal.gtk.GTK;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Widget;

/**
 * A small catalogue in a database under a temporary folder, and helpers to drive the windows.
 *
 * Hierarchies master (default) and expo, facets source and place. In master: A0001 Fruits
 * (A0003 Apples, A0004 Pears dismissed) and A0002 Vegetables (A0005 Carrots); in expo: A0003, A0001.
 * In source: B0001 Plants (B0002 Trees, B0003 Roots) and B0004 Animals; in place: C0001 Europe.
 * A0001 has origin? (facet source, restricted to B0001) and region (facet place), and the
 * implicit facet F01.B0001; A0003 has F01.B0002.
 */
class TestCatalogue
{
	/**
	 * One display shared by every helper and test, on which all events are dispatched.
	 */
	static final Display display = Display.getDefault();
	/**
	 * Null until the first load; after that the same folder, and the paths set into it, are reused
	 * for the rest of the run.
	 */
	static File folder;

	/**
	 * Column order of the DATA sheet; each hierarchy adds a parent code, hierarchy code and flag
	 * triple, in the order master, expo, source, place.
	 */
	static final String[] DATA_HEADER = { "code", "name", "statef", "corex", "scopenotes", "oldcode", "matrixcode", "gemscode", "langualcode",
			"scientific", "common", "facetSchema", "facetApplicability", "implicitFacets", "validFrom",
			"masterParentCode", "masterHierarchyCode", "masterFlag", "expoParentCode", "expoHierarchyCode", "expoFlag",
			"sourceParentCode", "sourceHierarchyCode", "sourceFlag", "placeParentCode", "placeHierarchyCode", "placeFlag" };

	/**
	 * Rows align with DATA_HEADER by index, and a shorter row leaves the trailing columns blank;
	 * A0002's row ends after the master triple, so it is not in expo. A0004's master flag 2 is
	 * Dismissed in APPLICABILITYFLAG.
	 */
	static final String[][] DATA = {
			{ "A0001", "Fruits", "a", "C", "Fruit of plants, see £http://one.example£ and £http://two.example£.", "", "", "", "", "", "",
					"origin?$region", "F01.B0001", "F01.B0001", "2020-01-01", "0ROOT", "1", "1", "0ROOT", "2", "1" },
			{ "A0002", "Vegetables", "a", "C", "", "", "", "", "", "", "", "", "", "", "", "0ROOT", "2", "1" },
			{ "A0003", "Apples", "a", "E", "Round fruit", "", "", "G123", "L77", "Malus domestica", "apple$eating apple", "", "", "F01.B0002", "",
					"A0001", "1.1", "1", "0ROOT", "1", "1" },
			{ "A0004", "Pears", "d", "E", "", "", "", "", "", "", "", "", "", "", "", "A0001", "1.2", "2" },
			{ "A0005", "Carrots", "a", "E", "", "X55", "", "", "", "", "", "", "", "", "", "A0002", "2.1", "1" },
			{ "B0001", "Plants", "a", "F", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "0ROOT", "1", "1" },
			{ "B0002", "Trees", "a", "F", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "B0001", "1.1", "1" },
			{ "B0003", "Roots", "a", "F", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "B0001", "1.2", "1" },
			{ "B0004", "Animals", "a", "F", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "0ROOT", "2", "1" },
			{ "C0001", "Europe", "a", "F", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "0ROOT", "1", "1" } };

	/**
	 * A fresh import of the catalogue, with no option files and no open window.
	 */
	static void load() throws Exception
	{
		if (folder == null) {
			folder = Files.createTempDirectory("catalogue").toFile();
			System.setProperty("derby.stream.error.file", new File(folder, "derby.log").getPath());
			FoodexBrowser.DBFolder = new File(folder, "db").getPath();
			FoodexBrowser.WorkingDir = folder.getPath();
			GlobalUtil._listStateFlagFile = new File(folder, "stateFlags.csv").getPath();
			GlobalUtil._listSearchNamesFile = new File(folder, "searchNames.csv").getPath();
			RestoreSessionManager._sessionFile = new File(folder, "windows.properties").getPath();
		}
		// Closing every shell removes windows left by an earlier test before the new import.
		for (Shell shell : display.getShells())
			shell.dispose();
		// Without these files each test starts with no saved state flags, search names or window
		// session.
		new File(GlobalUtil._listStateFlagFile).delete();
		new File(GlobalUtil._listSearchNamesFile).delete();
		new File(RestoreSessionManager._sessionFile).delete();
		FoodexBrowser.ReadOnly = false;
		foodexDAO.load();
		importWorkbook(workbook(DATA));
	}

	static void importWorkbook(File workbook) throws Exception
	{
		Shell shell = new Shell(display);
		try {
			new ImportExcelXLSX(new ProgressBarForm(shell, "Import"), workbook.getPath());
		} finally {
			// These steps run even when the import throws: events are drained, the shell is
			// closed, and the data is reloaded and search options refreshed so lookups see the
			// imported terms.
			flush();
			shell.dispose();
			foodexDAO.load();
			FoodexBrowser.updateSearchOptions();
		}
	}

	/**
	 * The catalogue's workbook with the given DATA rows, or without its DATA sheet for null.
	 */
	static File workbook(String[][] data) throws IOException
	{
		XSSFWorkbook workbook = new XSSFWorkbook();
		String[] simple = { "Code", "Name", "validFrom", "validTo", "lastVersion", "lastUpdate" };
		sheet(workbook, "CONFIG", simple, new String[][] { { "code1", "oldcode" }, { "code2", "matrixcode" }, { "code3", "gemscode" },
				{ "code4", "langualcode" }, { "Names1", "scientific" }, { "Names2", "common" }, { "disp_Names1", "Scientific names" },
				{ "disp_Names2", "Common names" } });
		sheet(workbook, "STATEFLAG", simple, new String[][] { { "a", "Accepted" }, { "d", "Draft" } });
		sheet(workbook, "COREXFLAG", simple, new String[][] { { "H", "Hierarchy" }, { "C", "Core" }, { "E", "Extended" }, { "F", "Facet" } });
		sheet(workbook, "APPLICABILITYFLAG", simple, new String[][] { { "1", "Applicable" }, { "2", "Dismissed" }, { "3", "Not reportable" } });
		sheet(workbook, "HIERARCHIES", new String[] { "Code", "Name", "Type", "Sorting", "Inheritance" }, new String[][] {
				{ "master", "Master", "H", "Z0001", "Default" }, { "expo", "Exposure", "H", "Z0002", "Standard" },
				{ "source", "Source", "F", "Z0003", "Standard" }, { "place", "Place", "F", "Z0004", "Standard" } });
		sheet(workbook, "ATTRIB", new String[] { "Code", "Name", "hierarchy", "Type" },
				new String[][] { { "F01", "origin", "source", "A" }, { "F02", "region", "place", "A" } });
		// Passing null leaves out the DATA sheet, giving a workbook with only the configuration
		// sheets.
		if (data != null)
			sheet(workbook, "DATA", DATA_HEADER, data);
		// The file goes into folder, so load should run first; with folder still null, Java falls
		// back to the default temporary directory.
		File file = File.createTempFile("catalogue", ".xlsx", folder);
		FileOutputStream out = new FileOutputStream(file);
		workbook.write(out);
		out.close();
		return file;
	}

	private static void sheet(XSSFWorkbook workbook, String name, String[] header, String[][] rows)
	{
		XSSFSheet sheet = workbook.createSheet(name);
		// Row 0 holds the header and rows 1 to n the data, hence <=: the 10 DATA rows give 11
		// sheet rows.
		for (int r = 0; r <= rows.length; r++) {
			XSSFRow row = sheet.createRow(r);
			String[] values = r == 0 ? header : rows[r - 1];
			for (int c = 0; c < values.length; c++)
				if (!values[c].isEmpty())
					row.createCell(c).setCellValue(values[c]);
		}
	}

	static Term term(String code)
	{
		return foodexDAO.getTermFromCode(code);
	}

	static SimpleProperty hierarchy(String code)
	{
		return foodexDAO.getSimplePropertyFromCode(foodexDAO.Hierarchies, code);
	}

	static String codes(List<?> terms)
	{
		ArrayList<String> codes = new ArrayList<String>();
		// A TermSelector gives its term's name, and any other entry is cast to Term for its code;
		// other types throw ClassCastException.
		for (Object t : terms)
			codes.add(t instanceof TermSelector ? ((TermSelector) t).getTerm().getName() : ((Term) t).getCode());
		return String.join(",", codes);
	}

	static void flush()
	{
		// readAndDispatch returns false once the queue is empty, so this drains pending events
		// without sleeping.
		while (display.readAndDispatch())
			;
	}

	static Shell shell(String title)
	{
		// First shell whose title matches exactly, or null.
		for (Shell shell : display.getShells())
			if (title.equals(shell.getText()))
				return shell;
		return null;
	}

	/**
	 * Collects matches depth first from root, root included, and returns the one at index; an
	 * index past the last match throws IndexOutOfBoundsException.
	 */
	@SuppressWarnings("unchecked")
	static <T extends Widget> T find(Control root, Class<T> type, int index)
	{
		ArrayList<T> found = new ArrayList<T>();
		collect(root, type, found);
		return found.get(index);
	}

	private static <T extends Widget> void collect(Control control, Class<T> type, ArrayList<T> found)
	{
		if (type.isInstance(control))
			found.add(type.cast(control));
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				collect(child, type, found);
	}

	/**
	 * Chooses an item of the main window's Tools menu.
	 */
	static void tools(FoodexBrowser browser, String text)
	{
		// Item 1 of the menu bar is the second top-level menu; every item in it whose text matches
		// is clicked.
		for (MenuItem item : browser.shell.getMenuBar().getItem(1).getMenu().getItems())
			if (item.getText().equals(text))
				click(item);
	}

	static void click(Widget widget)
	{
		// Sends the selection event straight to the widget's listeners, with no real mouse input,
		// then drains what the handlers queued.
		widget.notifyListeners(SWT.Selection, new Event());
		flush();
	}

	/**
	 * Edits a cell as a user does: selects the row, clicks the cell, changes the editor that opens
	 * and presses Enter. Returns false when no editor opens.
	 */
	static boolean editCell(Table table, int row, int column, Consumer<Control> change)
	{
		flush();
		TableItem item = table.getItem(row);
		table.setSelection(item);
		// Programmatic setSelection sends no event, so the listener is notified by hand.
		table.notifyListeners(SWT.Selection, new Event());
		// A new editor is added as a child of the table, so counting children before the click
		// shows whether one opened and at which index.
		int editors = table.getChildren().length;
		Rectangle bounds = item.getBounds(column);
		Event click = new Event();
		click.x = bounds.x + 3;
		click.y = bounds.y + 3;
		click.button = 1;
		table.notifyListeners(SWT.MouseDown, click);
		flush();
		if (table.getChildren().length == editors)
			return false;
		Control editor = table.getChildren()[editors];
		change.accept(editor);
		// DefaultSelection is the event SWT raises for Enter in a text field or combo.
		editor.notifyListeners(SWT.DefaultSelection, new Event());
		flush();
		return true;
	}

	/**
	 * Answers OK to every native message box that opens from now on.
	 */
	static void answerMessageBoxes()
	{
		// Polls every 200 ms on the display thread and reschedules itself after each pass, so it
		// keeps running for as long as the display lives. It uses SWT's internal GTK bindings, so
		// it works only on GTK.
		display.timerExec(200, new Runnable() {
			public void run() {
				long list = GTK.gtk_window_list_toplevels();
				for (int i = 0; i < OS.g_list_length(list); i++) {
					long window = OS.g_list_nth_data(list, i);
					// Matches windows by GTK type name and emits their response signal with the
					// code passed here.
					if ("GtkMessageDialog".equals(Converter.cCharPtrToJavaString(OS.g_type_name(OS.G_OBJECT_TYPE(window)), false)))
						OS.g_signal_emit_by_name(window, Converter.wcsToMbcs("response", true), -5);
				}
				OS.g_list_free(list);
				display.timerExec(200, this);
			}
		});
	}
}
