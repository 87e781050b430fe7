/*
 * A modal dialog that lists the given terms and lets the user pick one. OK or a double click
 * stores the first selected term and closes the dialog. Cancel closes it without storing anything.
 * display() keeps dispatching events until the dialog is disposed, so getSelectedTerm() is
 * meaningful only after display() returns.
 */
package unnamed;

import java.util.ArrayList;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * Modal list of search results; double click or OK chooses the selected term, Cancel none.
 */
public class DescribeSearchResultForm
{
	private Shell _shell;
	private String _title;
	private ArrayList<Term> _terms;
	/**
	 * Stays null on Cancel, on closing the window, or when OK is pressed with nothing selected.
	 */
	private Term _selectedTerm = null;

	public DescribeSearchResultForm(Shell shell, String title, ArrayList<Term> terms)
	{
		_shell = shell;
		_title = title;
		_terms = terms;
	}

	public Term getSelectedTerm()
	{
		return _selectedTerm;
	}

	/**
	 * Runs its own event loop until the dialog closes.
	 */
	public void display()
	{
		// APPLICATION_MODAL blocks input to every other window of the program while the list is
		// open.
		final Shell dialog = new Shell(_shell, SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL);
		dialog.setText(_title);
		dialog.setLayout(new GridLayout(2, true));
		final TableViewer list = new TableViewer(dialog, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
		list.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		list.setContentProvider(ArrayContentProvider.getInstance());
		try {
			list.setLabelProvider(new TermLabelProvider());
		} catch (Exception e) {
			e.printStackTrace();
		}
		list.setInput(_terms);

		Button ok = new Button(dialog, SWT.PUSH);
		ok.setText("OK");
		Button cancel = new Button(dialog, SWT.PUSH);
		cancel.setText("Cancel");
		// Shared by OK and by DefaultSelection (a double click or Enter in the table), so both
		// paths choose the same way.
		Listener choose = e -> {
			_selectedTerm = (Term) list.getStructuredSelection().getFirstElement();
			dialog.close();
		};
		ok.addListener(SWT.Selection, choose);
		list.getTable().addListener(SWT.DefaultSelection, choose);
		cancel.addListener(SWT.Selection, e -> dialog.close());

		dialog.setSize(500, 400);
		dialog.open();
		// This local loop is what makes display() block; the caller's code after display() runs
		// only once the dialog is gone.
		while (!dialog.isDisposed()) {
			if (!dialog.getDisplay().readAndDispatch())
				dialog.getDisplay().sleep();
		}
	}
}
