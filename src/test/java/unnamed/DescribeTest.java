/*
 * Tests the full-code warning checker, the Describe button that adds a chosen facet to the
 * selected term, and the term chooser's handling of notes. Each dialog step is queued with
 * display.asyncExec before the call that opens the modal dialog, so the runnable runs inside that
 * dialog's event loop. Results are read back after foodexDAO.load() to prove they were stored.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.junit.Before;
import org.junit.Test;

public class DescribeTest
{
	@Before
	public void setUp() throws Exception
	{
		TestCatalogue.load();
	}

	/**
	 * Swaps System.out for an auto-flushing buffer while ParallelWarningUtil runs. The finally
	 * block puts the real stream back even if run throws. The trimmed text is returned, so ""
	 * means no warning.
	 */
	private static String warnings(String fullCode)
	{
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			new ParallelWarningUtil(fullCode).run();
		} finally {
			System.setOut(out);
		}
		return printed.toString().trim();
	}

	@Test
	public void warningChecksReportEachRuleOnce()
	{
		// A full code is a base term, then '#', then attribute.facet pairs joined by '$'. Here F01
		// takes B0002 and F02 takes C0001, which is valid; the next line shows F01 may be left out
		// while F02 may not.
		assertEquals("", warnings("A0003#F01.B0002$F02.C0001"));
		assertEquals("", warnings("A0003#F02.C0001"));
		assertEquals("Unknown base term Z9999", warnings("Z9999"));
		assertEquals("The base term A0002 has no attribute F01", warnings("A0002#F01.B0001"));
		assertEquals("Unknown facet term Z0000", warnings("A0003#F01.Z0000$F02.C0001"));
		assertEquals("The facet term C0001 is not in the facet of attribute F01", warnings("A0003#F01.C0001$F02.C0001"));
		// Each case breaks one rule and the expected output is a single line, so a doubled F01
		// gives one message, not two.
		assertEquals("More than one facet for attribute F01", warnings("A0003#F01.B0002$F01.B0003$F02.C0001"));
		assertEquals("No facet for the mandatory attribute F02", warnings("A0003#F01.B0002"));
	}

	@Test
	public void describeAddsTheChosenFacetToTheSelectedTerm() throws Exception
	{
		FoodexBrowser browser = FoodexBrowser.start(TestCatalogue.display);
		// A0004 already carries F01.B0001 before Describe is pressed.
		assertEquals("A0004#F01.B0001", foodexDAO.getFullCodeString(TestCatalogue.term("A0004"), true));
		browser.tree.setSelection(new StructuredSelection(TestCatalogue.term("A0004")), true);
		// The combo lists two attributes; select(0) makes the Describe dialog open on the "origin"
		// facet.
		assertEquals(2, browser.facets.getCombo().getItemCount());
		browser.facets.getCombo().select(0);
		// Queued before the Describe click, because that click blocks in the modal dialog. The
		// runnable checks that the only root is Plants [B0001], selects it, fires Selection and
		// presses Ok.
		TestCatalogue.display.asyncExec(() -> {
			Shell dialog = TestCatalogue.shell("origin");
			Tree tree = TestCatalogue.find(dialog, Tree.class, 0);
			assertEquals(1, tree.getItemCount());
			assertEquals("Plants [B0001]", tree.getItem(0).getText());
			tree.setSelection(tree.getItem(0));
			tree.notifyListeners(SWT.Selection, new Event());
			TestCatalogue.click(ReportTest.button(dialog, "Ok"));
		});
		TestCatalogue.click(ReportTest.button(browser.shell, "Describe"));

		// Reload from the database so the assertion reads the stored full code, not the in-memory
		// one.
		foodexDAO.load();
		assertEquals("A0004#F01.B0001", foodexDAO.getFullCodeString(TestCatalogue.term("A0004"), false));
	}

	@Test
	public void notesLeftInTheChooserStayWithTheirOwnTerm() throws Exception
	{
		// Notes on B0001 and B0004 are stored first so the chooser shows them as each term is
		// picked.
		TestCatalogue.term("B0001").setNotes("Green");
		foodexDAO.updateTerm(TestCatalogue.term("B0001"));
		TestCatalogue.term("B0004").setNotes("Alive");
		foodexDAO.updateTerm(TestCatalogue.term("B0004"));
		SelectTermForm form = new SelectTermForm(new Shell(TestCatalogue.display), "origin", true, 0);
		form.setRootTerm(TestCatalogue.hierarchy("source"));
		form.setRestrictions(new ArrayList<TermSelector>());
		form.setCardinality(TermAttribute.ZERO_OR_MANY);
		TestCatalogue.answerMessageBoxes();
		TestCatalogue.display.asyncExec(() -> {
			Shell dialog = TestCatalogue.shell("origin");
			Tree tree = TestCatalogue.find(dialog, Tree.class, 0);
			// Selects the first tree item, then checks the second through a CHECK Selection event,
			// since setChecked alone fires no listener.
			tree.setSelection(tree.getItem(0));
			tree.notifyListeners(SWT.Selection, new Event());
			Event check = new Event();
			check.detail = SWT.CHECK;
			check.item = tree.getItem(1);
			tree.getItem(1).setChecked(true);
			tree.notifyListeners(SWT.Selection, check);
			Table selected = TestCatalogue.find(dialog, Table.class, 0);
			selected.setSelection(0);
			selected.notifyListeners(SWT.Selection, new Event());
			// Row 0 of the chosen-terms table shows "Alive", the notes of B0004.
			Text notes = TestCatalogue.find(dialog, Text.class, 1);
			assertEquals("Alive", notes.getText());
			// FocusOut fires before and after the table's first menu item is clicked. After
			// reloading, B0001 keeps "Green" and B0004 keeps "Alive", so notes left in the field
			// are not written to another term.
			notes.notifyListeners(SWT.FocusOut, new Event());
			TestCatalogue.click(selected.getMenu().getItem(0));
			notes.notifyListeners(SWT.FocusOut, new Event());
			dialog.close();
		});
		form.display();

		foodexDAO.load();
		assertEquals("Green", TestCatalogue.term("B0001").getNotes());
		assertEquals("Alive", TestCatalogue.term("B0004").getNotes());
	}
}
