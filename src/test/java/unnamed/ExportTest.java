/*
 * Exports the loaded catalogue to an .xlsx file, checks the DATA sheet's header and one data row,
 * then imports the file back. It compares a text snapshot of all hierarchies taken before export
 * with one taken after import. The snapshot walks each hierarchy depth first through tree(), one
 * line per term.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

public class ExportTest
{
	@Test
	public void exportedWorkbookImportsBackToTheSameCatalogue() throws Exception
	{
		TestCatalogue.load();
		String before = snapshot();
		File exported = new File(TestCatalogue.folder, "exported.xlsx");
		Shell shell = new Shell(TestCatalogue.display);
		// The export runs within the constructor; the file is read right after. flush lets the
		// queued UI events run before the shell is disposed.
		new ExportExcelXLSX(new ProgressBarForm(shell, "Export"), exported.getPath());
		TestCatalogue.flush();
		shell.dispose();

		XSSFWorkbook workbook = new XSSFWorkbook(new FileInputStream(exported));
		XSSFSheet data = workbook.getSheet("DATA");
		// 31 columns. Each of master, expo, source and place has a parent code, a hierarchy code
		// and a flag column, in that order.
		assertEquals("oldcode,matrixcode,gemscode,langualcode,code,name,statef,corex,scopenotes,scientific,common,facetSchema,facetApplicability,"
				+ "implicitFacets,allFacets,masterParentCode,masterHierarchyCode,masterFlag,expoParentCode,expoHierarchyCode,expoFlag,"
				+ "sourceParentCode,sourceHierarchyCode,sourceFlag,placeParentCode,placeHierarchyCode,placeFlag,validFrom,validTo,lastVersion,lastUpdate",
				cells(data.getRow(0)));
		// Row 3 is Apples: under A0001 with hierarchy code 1.1 in master, and at the top of expo
		// with parent 0ROOT. It has no place in source or place, where the flag is 0.
		assertEquals(",,G123,L77,A0003,Apples,a,E,Round fruit,Malus domestica,apple$eating apple,,,F01.B0002,A0003#F01.B0002,"
				+ "A0001,1.1,1,0ROOT,1,1,,,0,,,0,,,,", cells(data.getRow(3)));
		// Column 27 is validFrom, written as text with a fractional second.
		assertEquals("2020-01-01 00:00:01.0", data.getRow(1).getCell(27).getStringCellValue());
		workbook.close();

		TestCatalogue.importWorkbook(exported);
		assertEquals(before, snapshot());
	}

	/**
	 * Missing cells become "" so each value keeps its column position against the header.
	 */
	private static String cells(XSSFRow row)
	{
		ArrayList<String> cells = new ArrayList<String>();
		for (int i = 0; i < row.getLastCellNum(); i++)
			cells.add(row.getCell(i) == null ? "" : row.getCell(i).getStringCellValue());
		return String.join(",", cells);
	}

	/**
	 * Every hierarchy's tree with each term's flags, names, attributes, facets and dates.
	 */
	private static String snapshot()
	{
		// Hierarchy names and the default hierarchy's code lead the text, so a change to either
		// also fails the comparison.
		StringBuilder text = new StringBuilder(ImportTest.names(foodexDAO.Hierarchies)).append(foodexDAO.DefaultHierarchy.getCode()).append('\n');
		for (SimpleProperty hierarchy : foodexDAO.Hierarchies)
			tree(text, hierarchy, null, "");
		return text.toString();
	}

	private static void tree(StringBuilder text, SimpleProperty hierarchy, Term parent, String indent)
	{
		// A null parent means the hierarchy's first-level nodes. Each recursion adds two spaces,
		// so A0001 is written at "" and its child A0003 at "  ".
		ArrayList<Term> terms = parent == null ? foodexDAO.getFirstLevelNodes(hierarchy) : foodexDAO.getChildren(parent, hierarchy);
		for (Term t : terms) {
			text.append(indent).append(t.getCode()).append(' ').append(t.getName()).append(' ').append(t.getNotes())
					.append(' ').append(t.getStateFlag().getCode()).append(t.getCorexFlag().getCode())
					.append(t.getApplicability(hierarchy).getApplicability().getCode()).append(' ').append(t.getTermAttributeCodeString())
					.append(' ').append(t.getTermAttributeApplicabilityCodeString());
			// One value per NameType, in the enum's declared order.
			for (NameProperty.NameType type : NameProperty.NameType.values())
				text.append(' ').append(foodexDAO.getSimplePropertyCodeString(t.getNames(), type));
			text.append(' ').append(foodexDAO.getFullCodeString(t, true)).append('\n');
			tree(text, hierarchy, t, indent + "  ");
		}
	}
}
