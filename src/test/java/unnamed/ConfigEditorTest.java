/*
 * Tests the Options dialog of a started browser. They check that an edited configuration name
 * reaches both the in-memory config list and the stored CONFIG property, and that Cancel stores
 * nothing. A read-only release shows no entries and strips links from notes. setUp loads the test
 * catalogue and starts a new browser before each test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.Before;
import org.junit.Test;

public class ConfigEditorTest
{
	private FoodexBrowser browser;

	@Before
	public void setUp() throws Exception
	{
		TestCatalogue.load();
		browser = FoodexBrowser.start(TestCatalogue.display);
	}

	/**
	 * Opens the Options dialog through the Tools menu and returns its first table; rows are then
	 * addressed by index, with column 0 holding the code and column 1 the editable name.
	 */
	private Table open()
	{
		TestCatalogue.tools(browser, "Options");
		return TestCatalogue.find(TestCatalogue.shell("Options:"), Table.class, 0);
	}

	/**
	 * Loads the CONFIG/APP.CONFIG property again and reads the name stored for the code. This lets
	 * a test tell a stored value apart from one changed only in foodexDAO.Config.
	 */
	private static String storedName(String code)
	{
		return foodexDAO.getSimplePropertyFromCode(foodexDAO.loadSimpleProperty("CONFIG", "APP.CONFIG"), code).getName();
	}

	@Test
	public void okStoresTheEditedNameAndRebuildsTheWindowCancelStoresNothing()
	{
		Table table = open();
		assertEquals("Names1", table.getItem(4).getText(0));
		// Row 4 is the Names1 entry, as the line above confirms, so column 1 is its name cell.
		assertTrue(TestCatalogue.editCell(table, 4, 1, editor -> ((Text) editor).setText("Latin names")));
		// The sash form is kept so that a different instance after OK shows the window was
		// rebuilt, not just relabelled.
		SashForm before = browser.sashForm;
		TestCatalogue.click(ReportTest.button(TestCatalogue.shell("Options:"), "OK"));
		assertEquals("Latin names", foodexDAO.getSimplePropertyFromCode(foodexDAO.Config, "Names1").getName());
		assertEquals("Latin names", storedName("Names1"));
		assertNotSame(before, browser.sashForm);
		// The group around the Names1 table takes its title from the new name.
		assertEquals("Latin names", ((Group) browser.names1.getTable().getParent()).getText());

		table = open();
		assertTrue(TestCatalogue.editCell(table, 5, 1, editor -> ((Text) editor).setText("Vernacular")));
		Shell dialog = TestCatalogue.shell("Options:");
		// Cancel must close the dialog without writing, so Names2 keeps "common" both in storage
		// and in memory.
		TestCatalogue.click(ReportTest.button(dialog, "Cancel"));
		assertTrue(dialog.isDisposed());
		assertEquals("common", storedName("Names2"));
		assertEquals("common", foodexDAO.getSimplePropertyFromCode(foodexDAO.Config, "Names2").getName());
	}

	@Test
	public void readOnlyReleaseHidesCodeAndNameEntriesAndNoteLinks()
	{
		// ReadOnly is set before the dialog opens, so the table comes up with no rows. The notes
		// panel shows the text with the £-marked links removed, leaving "see  and .".
		FoodexBrowser.ReadOnly = true;
		assertEquals(0, foodexDAO.ApplicationVersion.getState());
		assertEquals(0, open().getItemCount());
		browser.tree.setSelection(new StructuredSelection(TestCatalogue.term("A0001")), true);
		TestCatalogue.flush();
		assertEquals("Fruit of plants, see  and .", browser.notes.getText());
	}
}
