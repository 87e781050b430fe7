/*
 * Checks that the main window's term panel shows a selected term's codes, names, notes, attributes
 * and implicit facets, and that edits made in its tables are stored. Each test re-imports the
 * catalogue and starts a new browser, and select drives the tree and drains events before any
 * panel is read.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.Before;
import org.junit.Test;

public class TermPanelTest
{
	private FoodexBrowser browser;

	@Before
	public void setUp() throws Exception
	{
		TestCatalogue.load();
		browser = FoodexBrowser.start(TestCatalogue.display);
	}

	private void select(String code)
	{
		// Revealing the term and then flushing lets the selection listeners fill the panels before
		// the test reads them.
		browser.tree.setSelection(new StructuredSelection(TestCatalogue.term(code)), true);
		TestCatalogue.flush();
	}

	/**
	 * Joins each row as first column/last column, with rows separated by commas, e.g.
	 * G123/gemscode.
	 */
	private static String rows(Table table)
	{
		ArrayList<String> rows = new ArrayList<String>();
		for (int i = 0; i < table.getItemCount(); i++)
			rows.add(table.getItem(i).getText(0) + "/" + table.getItem(i).getText(table.getColumnCount() - 1));
		return String.join(",", rows);
	}

	@Test
	public void editedCodesTypesAndCardinalitiesAreStored() throws Exception
	{
		select("A0003");
		Table codes = browser.codes.getTable();
		assertEquals("G123/gemscode,L77/langualcode", rows(codes));
		// Splitting on / keeps the first column of the first row.
		assertEquals("Malus domestica", rows(browser.names1.getTable()).split("/")[0]);
		assertEquals("Round fruit", browser.notes.getText());
		assertTrue(TestCatalogue.editCell(codes, 0, 0, editor -> ((Text) editor).setText("G999")));
		assertTrue(TestCatalogue.editCell(codes, 1, 1, editor -> ((CCombo) editor).select(1)));
		// Only row 1's type changes: row 0 still reads gemscode after the same choice.
		assertTrue(TestCatalogue.editCell(codes, 0, 1, editor -> ((CCombo) editor).select(1)));
		assertEquals("G999/gemscode,L77/matrixcode", rows(codes));
		Table attributes = browser.attributes.getTable();
		assertEquals("origin/Zero or one,region/One", rows(attributes));
		// A0003 has no attributes of its own in the catalogue, and its cardinality cell opens no
		// editor.
		assertFalse(TestCatalogue.editCell(attributes, 0, 1, editor -> ((CCombo) editor).select(3)));

		select("A0001");
		assertEquals(TestCatalogue.DATA[0][4], browser.notes.getText());
		assertTrue(TestCatalogue.editCell(attributes, 0, 1, editor -> ((CCombo) editor).select(3)));
		assertEquals("origin/One or many,region/One", rows(attributes));

		// Reloading reads the terms back from the database, so the checks below see stored values.
		foodexDAO.load();
		Term apples = TestCatalogue.term("A0003");
		assertEquals("G999", foodexDAO.getSimplePropertyCodeString(apples.getNames(), NameProperty.NameType.GEMS));
		assertEquals("L77", foodexDAO.getSimplePropertyCodeString(apples.getNames(), NameProperty.NameType.MATRIX));
		assertEquals(TermAttribute.ONE_OR_MANY, TestCatalogue.term("A0001").getTermAttributes().get(0).getCardinality());
	}

	@Test
	public void implicitFacetsTreeShowsTheMostSpecificFacetsOfTheTermAndItsAncestors() throws Exception
	{
		Term fruits = TestCatalogue.term("A0001");
		FoodexBrowser.addImplicitFacets(fruits, fruits.getTermAttributes().get(0), new ITerm[] { TestCatalogue.term("B0004") });
		select("A0003");
		browser.implicitFacets.expandAll();
		ArrayList<String> texts = new ArrayList<String>();
		for (TreeItem attribute : browser.implicitFacets.getTree().getItems()) {
			texts.add(attribute.getText());
			for (TreeItem facet : attribute.getItems())
				texts.add(facet.getText());
		}
		// B0002 from A0003 replaces B0001 inherited from A0001, B0004 added to A0001 stays, and
		// region lists no facets.
		assertEquals("[origin?, Trees [B0002], Animals [B0004], region]", texts.toString());
	}
}
