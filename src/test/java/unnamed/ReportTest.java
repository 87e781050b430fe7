/*
 * Writes text and HTML reports for one chosen hierarchy and drives the report choice dialog.
 * button() finds a dialog button by its text and is also used by other test classes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.Before;
import org.junit.Test;

public class ReportTest
{
	@Before
	public void setUp() throws Exception
	{
		TestCatalogue.load();
	}

	@Test
	public void textReportListsEveryTermWithLevelParentNotesAndStatistics() throws Exception
	{
		File file = new File(TestCatalogue.folder, "report.txt");
		FoodexBrowser.report(file.getPath(), new ArrayList<SimpleProperty>(Arrays.asList(TestCatalogue.hierarchy("master"))), true);
		// Statistics come first, with term counts per level: 2, 3 and 0, total 5. Rows follow
		// depth first with ROOT as the top-level parent, lines end in CRLF, and notes keep their £
		// link markers.
		assertEquals("Hierarchy/Facet:Master\r\n"
				+ "********************\r\nLevel\tNumber of terms\r\n1\t2\r\n2\t3\r\n3\t0\r\nTotal\t5\r\n********************\r\n"
				+ "Code\tLevel\tName\tParentCode\tScopenotes\r\n"
				+ "A0001\t1\tFruits\tROOT\tFruit of plants, see £http://one.example£ and £http://two.example£.\r\n"
				+ "A0003\t2\tApples\tA0001\tRound fruit\r\n"
				+ "A0004\t2\tPears\tA0001\t\r\n"
				+ "A0002\t1\tVegetables\tROOT\t\r\n"
				+ "A0005\t2\tCarrots\tA0002\t\r\n", Files.readString(file.toPath()));
	}

	@Test
	public void htmlReportHoldsTheSameCodes() throws Exception
	{
		File file = new File(TestCatalogue.folder, "report.htm");
		FoodexBrowser.report(file.getPath(), new ArrayList<SimpleProperty>(Arrays.asList(TestCatalogue.hierarchy("source"))), true);
		String html = Files.readString(file.toPath());
		assertTrue(html.startsWith("<HTML>") && html.endsWith("</HTML>"));
		for (String code : new String[] { "B0001", "B0002", "B0003", "B0004" })
			assertTrue(code, html.contains("<TD class='std'>" + code + "</TD>"));
		// A row gives the code, then the level; B0002 is at level 2.
		assertTrue(html.contains("<TD class='std'>B0002</TD><TD class='std'>2</TD>"));
		assertTrue(html.contains("<TR><TD>Total</TD><TD>4</TD></TR>"));
		// Only terms of the chosen hierarchy appear.
		assertTrue(!html.contains("A0001"));
	}

	@Test
	public void okWithNoHierarchyCheckedSelectsNothing()
	{
		PrintChoiceForm form = new PrintChoiceForm(new Shell(TestCatalogue.display));
		ArrayList<String> groups = new ArrayList<String>();
		TestCatalogue.answerMessageBoxes();
		// Queued before form.display() so it runs inside the dialog. It records each group with
		// its first two children and presses OK with nothing checked. Cancel then closes the
		// dialog, so the selection stays null.
		TestCatalogue.display.asyncExec(() -> {
			Shell dialog = TestCatalogue.shell("Report option");
			for (TreeItem group : TestCatalogue.find(dialog, Tree.class, 0).getItems())
				groups.add(group.getText() + ":" + group.getItem(0).getText() + "," + group.getItem(1).getText());
			TestCatalogue.click(button(dialog, "OK"));
			TestCatalogue.click(button(dialog, "Cancel"));
		});
		form.display();
		assertEquals("[Hierarchies:Master,Exposure, Facets:Source,Place]", groups.toString());
		assertNull(form.getSelectedHierarchies());
	}

	/**
	 * Scans buttons by index with no end condition of its own; it returns only once a button's
	 * text equals text exactly.
	 */
	static Button button(Shell dialog, String text)
	{
		for (int i = 0;; i++) {
			Button button = TestCatalogue.find(dialog, Button.class, i);
			if (text.equals(button.getText()))
				return button;
		}
	}
}
