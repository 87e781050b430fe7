/*
 * Drives the Search options dialog. Unchecking a state flag or a search name must be written to
 * the list files and change the DAO selection and search results. A short or empty file and a name
 * renamed "Not used" must not shift table rows against file positions.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.Test;

public class SearchOptionsTest
{
	@Test
	public void uncheckedStateFlagIsSavedAndNoLongerFound() throws Exception
	{
		TestCatalogue.load();
		// Both state flags start selected and no search names are, yet "pears" still finds A0004,
		// which has the Draft flag.
		assertEquals("Accepted,Draft", ImportTest.names(foodexDAO.SelectedStateFlags));
		assertEquals("", ImportTest.names(foodexDAO.SelectedSearchNames));
		int master = foodexDAO.SelectedHierarchy.getId();
		assertEquals("A0004", TestCatalogue.codes(foodexDAO.findFacets("pears", master)));

		FoodexBrowser browser = FoodexBrowser.start(TestCatalogue.display);
		TestCatalogue.tools(browser, "Search options");
		Shell dialog = TestCatalogue.shell("Search options");
		Table stateFlags = TestCatalogue.find(dialog, Table.class, 0);
		TableItem draft = stateFlags.getItem(1);
		assertEquals("Draft", draft.getText());
		assertTrue(stateFlags.getItem(0).getChecked() && draft.getChecked());
		assertEquals(6, TestCatalogue.find(dialog, Table.class, 1).getItemCount());
		// setChecked fires no event, so a Selection event with detail CHECK and the item is sent
		// by hand.
		draft.setChecked(false);
		Event check = new Event();
		check.detail = SWT.CHECK;
		check.item = draft;
		stateFlags.notifyListeners(SWT.Selection, check);
		dialog.close();

		// One 0 or 1 per state flag in table order: Accepted 1, Draft 0. After that, Pears is no
		// longer found.
		assertEquals("1,0", Files.readString(new File(GlobalUtil._listStateFlagFile).toPath()).trim());
		assertEquals("Accepted", ImportTest.names(foodexDAO.SelectedStateFlags));
		assertEquals("", TestCatalogue.codes(foodexDAO.findFacets("pears", master)));
		// Once the dialog closes, all six search names are selected, so the gems code G123 finds
		// Apples.
		assertEquals("oldcode,matrixcode,gemscode,langualcode,scientific,common", ImportTest.names(foodexDAO.SelectedSearchNames));
		assertEquals("A0003", TestCatalogue.codes(foodexDAO.findFacets("G123", master)));
	}

	@Test
	public void hiddenNamesAndShortOrEmptyFilesKeepTheDialogInStep() throws Exception
	{
		TestCatalogue.load();
		// A one-value state file for two flags leaves the second row unchecked; the names file is
		// empty.
		Files.writeString(new File(GlobalUtil._listStateFlagFile).toPath(), "1");
		Files.writeString(new File(GlobalUtil._listSearchNamesFile).toPath(), "");
		FoodexBrowser browser = FoodexBrowser.start(TestCatalogue.display);
		// Renamed after start, so the dialog built next hides that entry and shows 5 rows instead
		// of 6.
		foodexDAO.getSimplePropertyFromCode(foodexDAO.Config, "code2").setName("Not used");
		TestCatalogue.tools(browser, "Search options");
		Shell dialog = TestCatalogue.shell("Search options");
		Table stateFlags = TestCatalogue.find(dialog, Table.class, 0);
		assertTrue(stateFlags.getItem(0).getChecked() && !stateFlags.getItem(1).getChecked());
		Table names = TestCatalogue.find(dialog, Table.class, 1);
		assertEquals(5, names.getItemCount());
		names.getItem(0).setChecked(false);
		Event check = new Event();
		check.detail = SWT.CHECK;
		check.item = names.getItem(0);
		names.notifyListeners(SWT.Selection, check);
		dialog.close();

		// The hidden entry still takes a position, written as 0, so the flags after it keep their
		// places; row 0 unchecked gives the leading 0.
		assertEquals("0,0,1,1,1,1", Files.readString(new File(GlobalUtil._listSearchNamesFile).toPath()).trim());
		assertEquals("gemscode,langualcode,scientific,common", ImportTest.names(foodexDAO.SelectedSearchNames));
		TestCatalogue.tools(browser, "Search options");
		// Reopening reads the file back, and row 0 stays unchecked.
		assertTrue(!TestCatalogue.find(TestCatalogue.shell("Search options"), Table.class, 1).getItem(0).getChecked());
	}
}
