/*
 * Tests moves of terms after, before and onto a term in the selected hierarchy, refusal of a move
 * under a descendant, and a drag that records the selected terms. Each move is checked through
 * tree(), which reloads from the database first and so shows what was stored.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Event;
import org.junit.Before;
import org.junit.Test;

/**
 * Moves as TermTreeDropTargetListener makes them in the selected hierarchy, checked after the
 * terms are read again from the database.
 */
public class MoveTest
{
	@Before
	public void setUp() throws Exception
	{
		TestCatalogue.load();
	}

	/**
	 * Replaces foodexDAO.SourceTerms with the named terms in the given order and returns that same
	 * shared list, which the move methods then receive.
	 */
	private static ArrayList<Term> sources(String... codes)
	{
		foodexDAO.SourceTerms = new ArrayList<Term>();
		for (String code : codes)
			foodexDAO.SourceTerms.add(TestCatalogue.term(code));
		return foodexDAO.SourceTerms;
	}

	/**
	 * Lists master then expo, two levels deep, as "code(children)". For the loaded catalogue,
	 * master reads A0001(A0003,A0004)A0002(A0005), as the first move result implies.
	 */
	private static String tree() throws Exception
	{
		foodexDAO.load();
		StringBuilder text = new StringBuilder();
		for (SimpleProperty hierarchy : Arrays.asList(TestCatalogue.hierarchy("master"), TestCatalogue.hierarchy("expo")))
			for (Term top : foodexDAO.getFirstLevelNodes(hierarchy))
				text.append(top.getCode()).append('(').append(TestCatalogue.codes(foodexDAO.getChildren(top, hierarchy))).append(')');
		return text.toString();
	}

	@Test
	public void dropsAfterBeforeAndOnATermMoveTheSourcesInTheSelectedHierarchyOnly() throws Exception
	{
		SimpleProperty master = foodexDAO.SelectedHierarchy;
		// A0005 lands right after A0003 under A0003's parent. The expo part stays A0003()A0001(),
		// so only the selected hierarchy changes.
		TestCatalogue.term("A0003").addAfterTerm(sources("A0005"), master);
		assertEquals("A0001(A0003,A0005,A0004)A0002()A0003()A0001()", tree());

		// Two sources keep their given order when placed before A0003.
		TestCatalogue.term("A0003").addBeforeTerm(sources("A0005", "A0004"), foodexDAO.SelectedHierarchy);
		assertEquals("A0001(A0005,A0004,A0003)A0002()A0003()A0001()", tree());

		// The sources become the last children of A0002.
		TestCatalogue.term("A0002").addAsLastSibling(sources("A0004", "A0003"), foodexDAO.SelectedHierarchy);
		assertEquals("A0001(A0005)A0002(A0004,A0003)A0003()A0001()", tree());

		// A0001 moves with its remaining child A0005. tree() shows two levels, so A0005 drops out
		// of view until the next move.
		TestCatalogue.term("A0004").addAfterTerm(sources("A0001"), foodexDAO.SelectedHierarchy);
		assertEquals("A0002(A0004,A0001,A0003)A0003()A0001()", tree());

		TestCatalogue.term("A0002").addAsLastSibling(sources("A0005"), foodexDAO.SelectedHierarchy);
		assertEquals("A0002(A0004,A0001,A0003,A0005)A0003()A0001()", tree());
		// A0005 is the fourth child, and its sorting value is 4.
		assertEquals(4, TestCatalogue.term("A0005").getApplicability(foodexDAO.SelectedHierarchy).getSorting());
	}

	@Test
	public void aDragTakesEachSelectedTermOnce() throws Exception
	{
		FoodexBrowser browser = FoodexBrowser.start(TestCatalogue.display);
		browser.tree.setSelection(new StructuredSelection(TestCatalogue.term("A0002")));
		// DNDEvent is not public in SWT, so it is built by reflection with setAccessible;
		// DragSourceEvent's first public constructor wraps it.
		Constructor<?> dndEvent = Class.forName("org.eclipse.swt.dnd.DNDEvent").getDeclaredConstructor();
		dndEvent.setAccessible(true);
		Event e = (Event) dndEvent.newInstance();
		e.widget = browser.tree.getTree();
		DragSourceEvent event = (DragSourceEvent) DragSourceEvent.class.getConstructors()[0].newInstance(e);
		// A text transfer type makes dragSetData write the term as code, tab, name.
		event.dataType = TextTransfer.getInstance().getSupportedTypes()[0];
		TermTreeDragSourceListener drag = new TermTreeDragSourceListener();
		drag.dragStart(event);
		drag.dragSetData(event);
		assertEquals("A0002\tVegetables", event.data);
		// SourceTerms holds A0002 once.
		assertEquals("A0002", TestCatalogue.codes(foodexDAO.SourceTerms));
	}

	@Test
	public void movingATermUnderItsOwnDescendantIsRefused() throws Exception
	{
		// A0001 is A0003's parent, so the move must throw and the reloaded tree must match the one
		// taken before.
		String before = tree();
		try {
			TestCatalogue.term("A0003").addAsLastSibling(sources("A0001"), foodexDAO.SelectedHierarchy);
			fail("moved under a descendant");
		} catch (Exception e) {
			assertEquals("Cannot move an higer level under a lower level", e.getMessage());
		}
		assertEquals(before, tree());
	}
}
