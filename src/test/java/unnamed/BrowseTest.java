/*
 * Tests of browsing the catalogue that TestCatalogue loads before each test. They cover the order
 * of the content provider's tree in two hierarchies, the marking of term attributes inherited from
 * a parent, and the main window tree following the hierarchy chooser.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.Before;
import org.junit.Test;

public class BrowseTest
{
	@Before
	public void setUp() throws Exception
	{
		TestCatalogue.load();
	}

	@Test
	public void contentProviderGivesTheTreeOfTheSelectedHierarchyInSortingOrder()
	{
		TermContentProvider provider = new TermContentProvider();
		Term fruits = TestCatalogue.term("A0001");
		// codes joins the codes in order, so the sorting order is checked too.
		assertEquals("A0001,A0002", TestCatalogue.codes(Arrays.asList(provider.getElements(null))));
		assertEquals("A0003,A0004", TestCatalogue.codes(Arrays.asList(provider.getChildren(fruits))));
		assertTrue(provider.hasChildren(fruits));
		assertFalse(provider.hasChildren(TestCatalogue.term("A0003")));
		assertSame(fruits, provider.getParent(TestCatalogue.term("A0004")));
		// The term's own applicability answers here, without a query; the top-level Fruits has no
		// parent.
		assertSame(fruits, TestCatalogue.term("A0003").getParent(foodexDAO.DefaultHierarchy));
		assertNull(fruits.getParent(foodexDAO.DefaultHierarchy));

		// The provider reads the shared SelectedHierarchy, so this assignment alone changes its
		// tree. In expo, Apples is top level and so has no parent.
		foodexDAO.SelectedHierarchy = TestCatalogue.hierarchy("expo");
		assertEquals("A0003,A0001", TestCatalogue.codes(Arrays.asList(provider.getElements(null))));
		assertNull(provider.getParent(TestCatalogue.term("A0003")));
	}

	@Test
	public void inheritedTermAttributesAreMarkedNotDefined()
	{
		ArrayList<TermAttribute> own = TestCatalogue.term("A0001").getAllTermAttributes();
		ArrayList<TermAttribute> inherited = TestCatalogue.term("A0003").getAllTermAttributes();
		assertEquals(2, inherited.size());
		for (int i = 0; i < 2; i++) {
			// Inherited attributes carry the parent's ids but are not marked defined.
			assertTrue(own.get(i).getDefined());
			assertFalse(inherited.get(i).getDefined());
			assertEquals(own.get(i).getId(), inherited.get(i).getId());
		}
		assertEquals("origin?", inherited.get(0).getCodeString());
		assertEquals("region", inherited.get(1).getCodeString());
		assertEquals(TestCatalogue.hierarchy("source"), inherited.get(0).getAttribute().getFacet());
	}

	@Test
	public void mainWindowTreeFollowsTheHierarchyChooser() throws Exception
	{
		FoodexBrowser browser = FoodexBrowser.start(TestCatalogue.display);
		TestCatalogue.flush();
		assertEquals("Fruits [A0001],Vegetables [A0002]", topItems(browser));
		browser.tree.expandToLevel(TestCatalogue.term("A0001"), 1);
		// Checks the text that follows the name and code in the label of Pears.
		assertEquals(" [DISMISSED] ", browser.tree.getTree().getItem(0).getItem(1).getText().substring("Pears [A0004]".length()));
		assertSame(TestCatalogue.term("A0004").getApplicabilityFont(foodexDAO.SelectedHierarchy), browser.tree.getTree().getItem(0).getItem(1).getFont(0));

		Combo chooser = browser.hierarchies.getCombo();
		chooser.select(1);
		// select alone sends no Selection event in SWT, so the listener is fired by hand.
		chooser.notifyListeners(SWT.Selection, new Event());
		TestCatalogue.flush();
		assertSame(TestCatalogue.hierarchy("expo"), foodexDAO.SelectedHierarchy);
		assertEquals("Apples [A0003],Fruits [A0001]", topItems(browser));
	}

	private static String topItems(FoodexBrowser browser)
	{
		ArrayList<String> texts = new ArrayList<String>();
		for (TreeItem item : browser.tree.getTree().getItems())
			texts.add(item.getText());
		return String.join(",", texts);
	}
}
