/*
 * Edits the Hierarchies dialog: makes Exposure the default, changes Master's type and the origin
 * attribute's facet. It then presses OK and checks the DAO, the reloaded first-level nodes and the
 * browser tree. Row and column indices follow the table layout asserted before each edit.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.Test;

public class HierarchyEditorTest
{
	@Test
	public void okStoresDefaultTypeAndFacetThenReloads() throws Exception
	{
		TestCatalogue.load();
		FoodexBrowser browser = FoodexBrowser.start(TestCatalogue.display);
		TestCatalogue.tools(browser, "Hierarchies");
		Shell dialog = TestCatalogue.shell("Hierarchies:");
		Table hierarchies = TestCatalogue.find(dialog, Table.class, 0);
		Table attributes = TestCatalogue.find(dialog, Table.class, 1);
		assertEquals("Exposure/Hierarchy/No", hierarchies.getItem(1).getText(1) + "/" + hierarchies.getItem(1).getText(2) + "/" + hierarchies.getItem(1).getText(3));
		// Making row 1 the default turns row 0 to "No", so only one hierarchy is marked default.
		assertTrue(TestCatalogue.editCell(hierarchies, 1, 3, editor -> ((CCombo) editor).select(0)));
		assertEquals("No", hierarchies.getItem(0).getText(3));
		// Column 2 on the Master row; the second choice gives master type 2 after OK.
		assertTrue(TestCatalogue.editCell(hierarchies, 0, 2, editor -> ((CCombo) editor).select(1)));
		assertEquals("origin/Source", attributes.getItem(0).getText(1) + "/" + attributes.getItem(0).getText(2));
		// The origin attribute's facet moves from Source to the second choice, which after OK is
		// place.
		assertTrue(TestCatalogue.editCell(attributes, 0, 2, editor -> ((CCombo) editor).select(1)));
		TestCatalogue.click(ReportTest.button(dialog, "OK"));

		// After OK the default is expo, so the first-level nodes and the browser's first tree item
		// follow expo's order, with A0003 first.
		assertEquals("expo", foodexDAO.DefaultHierarchy.getCode());
		assertEquals("A0003,A0001", TestCatalogue.codes(foodexDAO.getFirstLevelNodes()));
		assertEquals(2, TestCatalogue.hierarchy("master").getType());
		assertEquals("place", foodexDAO.Attributes.get(0).getFacet().getCode());
		assertEquals("Apples [A0003]", browser.tree.getTree().getItem(0).getText());
	}
}
