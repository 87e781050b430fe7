/*
 * Tests findFacets and findTermsAdvanced against names, modes, selected search names and state
 * flags. It also checks the split of notes into links and plain text, the storing of edited notes,
 * and the Search dialog from key entry to the selected term in the browser. setUp reloads the
 * catalogue and keeps the selected hierarchy's id as master.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.Before;
import org.junit.Test;

public class SearchTest
{
	private int master;

	@Before
	public void setUp() throws Exception
	{
		TestCatalogue.load();
		master = foodexDAO.SelectedHierarchy.getId();
	}

	/**
	 * Sorts the list in place with TermComparator so the codes compare in a fixed order whatever
	 * order the search returns.
	 */
	private static String sorted(ArrayList<Term> terms)
	{
		Collections.sort(terms, new TermComparator());
		return TestCatalogue.codes(terms);
	}

	private static ArrayList<String> words(String... words)
	{
		return new ArrayList<String>(Arrays.asList(words));
	}

	@Test
	public void searchesMatchNamesByModeSearchNamesAndStateFlags()
	{
		// Upper-case APPLE finds Apples in master, but nothing in the source hierarchy.
		assertEquals("A0003", sorted(foodexDAO.findFacets("APPLE", master)));
		assertEquals("", sorted(foodexDAO.findFacets("apple", TestCatalogue.hierarchy("source").getId())));
		// Mode 1 returns terms matching either word, Pears or Carrots. Mode 2 needs every word in
		// one term: "app" and "les" fit Apples, while no term holds both "app" and "pear".
		assertEquals("A0005,A0004", sorted(foodexDAO.findTermsAdvanced(words("pears", "carrots"), 1, master, false)));
		assertEquals("A0003", sorted(foodexDAO.findTermsAdvanced(words("app", "les"), 2, master, false)));
		assertEquals("", sorted(foodexDAO.findTermsAdvanced(words("app", "pear"), 2, master, false)));
		assertEquals("", sorted(foodexDAO.findFacets("zzz", master)));

		// "eating" appears only in Apples' common names. It is found once the Names2 search name,
		// id 17, is the only one selected; G123 then stops matching.
		assertEquals("", sorted(foodexDAO.findFacets("eating", master)));
		foodexDAO.SelectedSearchNames = new ArrayList<SimpleProperty>(Arrays.asList(foodexDAO.getSimplePropertyFromCode(foodexDAO.SearchNames, "Names2")));
		assertEquals(17, foodexDAO.SelectedSearchNames.get(0).getId());
		assertEquals("A0003", sorted(foodexDAO.findFacets("eating", master)));
		assertEquals("", sorted(foodexDAO.findFacets("G123", master)));

		// Removing the Draft flag "d" drops Pears from both kinds of search.
		foodexDAO.SelectedStateFlags.remove(foodexDAO.getSimplePropertyFromCode(foodexDAO.SelectedStateFlags, "d"));
		assertEquals("", sorted(foodexDAO.findFacets("pears", master)));
		assertEquals("A0005", sorted(foodexDAO.findTermsAdvanced(words("pears", "carrots"), 1, master, false)));
	}

	@Test
	public void notesLinksAreSplitAndEditedNotesAreStored() throws Exception
	{
		// With "£" as the marker, each link becomes an anchor line joined by "\n", and the plain
		// text keeps the gaps where the links were.
		String notes = TestCatalogue.term("A0001").getNotes();
		assertEquals("<a href=\"http://one.example\">http://one.example</a>\n<a href=\"http://two.example\">http://two.example</a>",
				foodexDAO.getHtmlLinksFromNotes("£", notes));
		assertEquals("Fruit of plants, see  and .", foodexDAO.getNotesWithoutLink("£", notes));

		Term apples = TestCatalogue.term("A0003");
		// The term string is taken before the edit; a different string after setNotes shows the
		// term changed. updateTerm stores it, and the reload proves it.
		foodexDAO.SelectedTermString = foodexDAO.getTermString(apples);
		apples.setNotes("Edited note");
		assertNotEquals(foodexDAO.SelectedTermString, foodexDAO.getTermString(apples));
		foodexDAO.updateTerm(apples);
		foodexDAO.load();
		assertEquals("Edited note", TestCatalogue.term("A0003").getNotes());
	}

	@Test
	public void searchMenuChoosesAResultAndSelectsItInTheTree() throws Exception
	{
		FoodexBrowser browser = FoodexBrowser.start(TestCatalogue.display);
		// Runs inside the Search dialog that the tools call opens. Go stays disabled for the key
		// "a" and is enabled for "pp ar" after the second mode is chosen.
		TestCatalogue.display.asyncExec(() -> {
			Shell dialog = TestCatalogue.shell("Search");
			Text key = TestCatalogue.find(dialog, Text.class, 0);
			key.setText("a");
			Button go = ReportTest.button(dialog, "Go");
			assertTrue(!go.getEnabled());
			key.setText("ar");
			TestCatalogue.find(dialog, Combo.class, 0).select(1);
			key.setText("pp ar");
			assertTrue(go.getEnabled());
			// Queued before Go is clicked, so it runs inside the results dialog. Rows read "name
			// [code]" with a dismissed marker on Pears, and DefaultSelection on row 0 picks
			// Apples.
			TestCatalogue.display.asyncExec(() -> {
				Shell results = TestCatalogue.shell("Search Results");
				Table list = TestCatalogue.find(results, Table.class, 0);
				assertEquals("Apples [A0003],Carrots [A0005],Pears [A0004] [DISMISSED] ", list.getItem(0).getText() + ","
						+ list.getItem(1).getText() + "," + list.getItem(2).getText());
				list.setSelection(0);
				list.notifyListeners(SWT.DefaultSelection, new Event());
			});
			TestCatalogue.click(go);
		});
		TestCatalogue.tools(browser, "Search");
		// The chosen result becomes the selected term and fills the notes panel, and the session
		// file by then holds a bounds entry.
		assertSame(TestCatalogue.term("A0003"), foodexDAO.SelectedTerm);
		assertEquals("Round fruit", browser.notes.getText());
		assertTrue(Files.readString(new File(RestoreSessionManager._sessionFile).toPath()).contains("A.bounds="));
	}
}
