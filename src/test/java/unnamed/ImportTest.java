/*
 * Imports test workbooks built from TestCatalogue.DATA and checks hierarchies, tree order, flags,
 * names, attributes and facets. Other cases check that a short date or an unknown parent is
 * tolerated, that a cancelled progress bar stops the import, and that a workbook without a DATA
 * sheet is refused. Variant tests clone the outer array and only the rows they change, so the
 * shared DATA table stays intact.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;

import org.eclipse.swt.widgets.Shell;
import org.junit.Before;
import org.junit.Test;

public class ImportTest
{
	@Before
	public void setUp() throws Exception
	{
		TestCatalogue.load();
	}

	@Test
	public void importFillsHierarchiesFlagsNamesAttributesAndFacets()
	{
		assertEquals("Master,Exposure,Source,Place", names(foodexDAO.Hierarchies));
		assertSame(TestCatalogue.hierarchy("master"), foodexDAO.DefaultHierarchy);
		assertEquals(2, TestCatalogue.hierarchy("place").getType());
		assertEquals("A0001,A0002", TestCatalogue.codes(foodexDAO.getFirstLevelNodes(TestCatalogue.hierarchy("master"))));
		assertEquals("A0003,A0004", TestCatalogue.codes(foodexDAO.getChildren(TestCatalogue.term("A0001"), TestCatalogue.hierarchy("master"))));
		// Expo orders A0003 before A0001 while master has A0001 first, so order is kept per
		// hierarchy.
		assertEquals("A0003,A0001", TestCatalogue.codes(foodexDAO.getFirstLevelNodes(TestCatalogue.hierarchy("expo"))));
		assertEquals("B0002,B0003", TestCatalogue.codes(foodexDAO.getChildren(TestCatalogue.term("B0001"), TestCatalogue.hierarchy("source"))));

		Term pears = TestCatalogue.term("A0004");
		// Pears has applicability "2" in master, state flag "d" and corex flag "E".
		assertEquals("2", pears.getApplicability(TestCatalogue.hierarchy("master")).getApplicability().getCode());
		assertEquals("d", pears.getStateFlag().getCode());
		assertEquals("E", pears.getCorexFlag().getCode());

		Term apples = TestCatalogue.term("A0003");
		assertEquals("Round fruit", apples.getNotes());
		assertEquals("G123", foodexDAO.getSimplePropertyCodeString(apples.getNames(), NameProperty.NameType.GEMS));
		assertEquals("L77", foodexDAO.getSimplePropertyCodeString(apples.getNames(), NameProperty.NameType.LANGUAL));
		assertEquals("X55", foodexDAO.getSimplePropertyCodeString(TestCatalogue.term("A0005").getNames(), NameProperty.NameType.FOODEX1));
		assertEquals("Malus domestica", foodexDAO.getSimplePropertyCodeString(apples.getNames(), NameProperty.NameType.SCIENTIFIC));
		assertEquals("apple$eating apple", foodexDAO.getSimplePropertyCodeString(apples.getNames(), NameProperty.NameType.COMMON));

		Term fruits = TestCatalogue.term("A0001");
		// The term attribute string joins attribute codes with '$'; the applicability string gives
		// the attribute and facet pair.
		assertEquals("origin?$region", fruits.getTermAttributeCodeString());
		assertEquals("F01.B0001", fruits.getTermAttributeApplicabilityCodeString());
		assertEquals("F01.B0001", foodexDAO.getSimplePropertyCodeString(fruits.getNames(), NameProperty.NameType.FACET));
		// The facet on Apples points to the B0002 term object and to the origin attribute declared
		// on its parent Fruits.
		NameProperty facet = apples.getNamesByTermAttribute(fruits.getTermAttributes().get(0)).get(0);
		assertSame(TestCatalogue.term("B0002"), facet.getRefTerm());
		assertEquals("origin", facet.getTermAttribute().getAttribute().getName());
	}

	@Test
	public void facetsLinkToTheAttributeTheTermDeclaresOrInherits() throws Exception
	{
		// clone() on the outer array is shallow, so each changed row is cloned too; writing into
		// an uncloned row would change DATA for every later test.
		String[][] data = TestCatalogue.DATA.clone();
		data[1] = data[1].clone();
		data[1][11] = "origin*";
		data[1][12] = "F01.B0004";
		data[4] = data[4].clone();
		data[4][13] = "F01.B0003";
		TestCatalogue.importWorkbook(TestCatalogue.workbook(data));

		// Vegetables now declares its own origin attribute with B0004. Carrots, under it, link
		// their facet to that attribute, not to the one on Fruits.
		Term fruits = TestCatalogue.term("A0001"), vegetables = TestCatalogue.term("A0002");
		TermAttribute fruitsOrigin = fruits.getTermAttributes().get(0), vegetablesOrigin = vegetables.getTermAttributes().get(0);
		assertEquals("B0001", TestCatalogue.codes(fruits.getTermAttributeApplicability(fruitsOrigin)));
		assertEquals("B0004", TestCatalogue.codes(vegetables.getTermAttributeApplicability(vegetablesOrigin)));
		// Fruits keeps a single facet name for its own origin attribute.
		assertEquals(1, fruits.getNamesByTermAttribute(fruitsOrigin).size());
		assertSame(TestCatalogue.term("B0002"), TestCatalogue.term("A0003").getNamesByTermAttribute(fruitsOrigin).get(0).getRefTerm());
		assertSame(TestCatalogue.term("B0003"), TestCatalogue.term("A0005").getNamesByTermAttribute(vegetablesOrigin).get(0).getRefTerm());
	}

	@Test
	public void shortDatesAndUnknownParentsDoNotStopTheImport() throws Exception
	{
		String[][] data = TestCatalogue.DATA.clone();
		data[0] = data[0].clone();
		// A one-digit month and day, and a parent code A0009 that no term has.
		data[0][14] = "2020-1-1";
		data[4] = data[4].clone();
		data[4][15] = "A0009";
		TestCatalogue.importWorkbook(TestCatalogue.workbook(data));

		// The import still finishes: Fruits keeps its two children, and A0002 ends with none,
		// since the row with the unknown parent is not placed under it.
		assertEquals("A0003,A0004", TestCatalogue.codes(foodexDAO.getChildren(TestCatalogue.term("A0001"), TestCatalogue.hierarchy("master"))));
		assertEquals("", TestCatalogue.codes(foodexDAO.getChildren(TestCatalogue.term("A0002"), TestCatalogue.hierarchy("master"))));
	}

	@Test
	public void cancelStopsTheImportAtItsNextReport() throws Exception
	{
		// Cancel is pressed before the import starts. A StopException from the click is ignored,
		// since only the cancelled state matters.
		ProgressBarForm progressBar = new ProgressBarForm(new Shell(TestCatalogue.display), "Import");
		try {
			TestCatalogue.click(ReportTest.button(TestCatalogue.shell("Import"), "Cancel"));
		} catch (StopException e) {
		}
		try {
			// The import constructor must throw at its first progress report, leaving master's
			// first level as it was loaded.
			new ImportExcelXLSX(progressBar, TestCatalogue.workbook(TestCatalogue.DATA).getPath());
			fail("imported after Cancel");
		} catch (ImportExcelException e) {
			assertEquals("Stopped by the user", e.getMessage());
		}
		progressBar.close();
		assertEquals("A0001,A0002", TestCatalogue.codes(foodexDAO.getFirstLevelNodes(TestCatalogue.hierarchy("master"))));
	}

	@Test
	public void workbookWithoutDataSheetIsRefused() throws Exception
	{
		Shell shell = new Shell(TestCatalogue.display);
		try {
			// workbook(null) yields a file the import rejects with a message naming the DATA
			// sheet. The shell is disposed whether or not the import throws.
			new ImportExcelXLSX(new ProgressBarForm(shell, "Import"), TestCatalogue.workbook(null).getPath());
			fail("imported without DATA");
		} catch (ImportExcelException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("DATA"));
		} finally {
			shell.dispose();
		}
	}

	/**
	 * Joins each property's name with commas in list order; an empty list gives "". Other test
	 * classes use it too.
	 */
	static String names(ArrayList<SimpleProperty> properties)
	{
		ArrayList<String> names = new ArrayList<String>();
		for (SimpleProperty property : properties)
			names.add(property.getName());
		return String.join(",", names);
	}
}
