/*
 * Shows a small modal window with a label, a progress bar and a Cancel button, and lets a running
 * job report progress to it. The constructor builds the window through init and opens it at once,
 * so it must run on the UI thread. setPartDone, setLabel and close post their widget work through
 * display.asyncExec, so a worker thread can call them. After Cancel, the cancelled flag makes the
 * next setPartDone or setLabel throw StopException, which stops the job.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/**
 * Class of a progress bar with a cancel option
 * 
 */
public class ProgressBarForm {
	private int total = 100;
	/**
	 * Holds the last clamped percentage; the queued runnable reads it when it runs, so a later
	 * call can overwrite it first and the bar shows the newest value.
	 */
	private Integer done = 0;
	private String _title = "";
	/**
	 * Volatile because the Cancel handler sets it on the UI thread while the job thread reads it.
	 */
	private volatile boolean cancelled = false;
	/**
	 * True at 100 percent or after close, false for any lower value.
	 */
	private boolean completed;
	private Display display;
	private Shell currentShell;
	private ProgressBar progressBar;
	private Label label;

	ProgressBarForm(Shell sh, String title) {
		_title = title;
		init(sh);
		open();
	}

	/**
	 * Set of the current progression
	 * 
	 * @param percent
	 */
	void setPartDone(int percent) {

		// Clamps into 0..100: 150 gives 100 and completed, -5 gives 0, 42 stays 42.
		if (percent >= 100) {
			done = 100;
			completed = true;
		} else if (percent < 0) {
			done = 0;
			completed = false;
		} else {
			done = percent;
			completed = false;
		}
		// After Cancel the job stops at its next report, without touching the disposed window.
		if (cancelled)
			throw new StopException();
		// asyncExec on a disposed Display throws, so updates are dropped quietly once the display
		// is gone.
		if (display.isDisposed())
			return;
		display.asyncExec(new Runnable() {
			public void run() {

				// The window may have been closed before the queued update runs, and using a
				// disposed widget throws.
				if (progressBar.isDisposed()) {
					return;
				} else {
					progressBar.setSelection(done);
					progressBar.update();
				}
			}
		});
	}

	/**
	 * Set a label to the progress bar
	 * 
	 * @param text
	 */
	public void setLabel(final String text) {
		// Cancellation is checked before the display, so a cancelled job stops even when the
		// display is gone.
		if (cancelled)
			throw new StopException();
		if (display.isDisposed())
			return;
		display.asyncExec(new Runnable() {
			public void run() {
				if (progressBar.isDisposed()) {
					return;
				} else {
					if (label != null)
						label.setText(text);
				}

			}

		});
	}

	/**
	 * Initiator of the progress bar
	 * 
	 * @param parentShell
	 *            parent shell (used to control where the dialog is shown)
	 */
	public void init(Shell parentShell) {
		display = parentShell.getDisplay();
		// TITLE without a close style gives no close box, so the user leaves only through Cancel;
		// APPLICATION_MODAL blocks input to the other windows.
		currentShell = new Shell(parentShell, SWT.TITLE | SWT.APPLICATION_MODAL);
		currentShell.setText(_title);
		currentShell.setSize(300, 100);
		currentShell.setLayout(new FillLayout());

		Group grp = new Group(currentShell, SWT.NULL);
		grp.setLayout(new GridLayout(2, false));
		label = new Label(grp, SWT.NULL);
		GridData gridData;
		label.setText(_title + ".. ");
		gridData = new GridData();
		gridData.verticalAlignment = SWT.CENTER;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		label.setLayoutData(gridData);

		// Empty filler for the second column, so the bar and Cancel share the second row of the
		// two-column grid.
		new Label(grp, SWT.NULL);
		progressBar = new ProgressBar(grp, SWT.SMOOTH);
		// A maximum of 100 lets setPartDone's percentage go straight into setSelection.
		progressBar.setMaximum(100);
		gridData = new GridData();
		gridData.verticalAlignment = SWT.CENTER;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		progressBar.setLayoutData(gridData);

		Button cancel = new Button(grp, SWT.TOGGLE);
		gridData = new GridData();
		gridData.verticalAlignment = SWT.CENTER;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = false;
		gridData.grabExcessVerticalSpace = true;
		cancel.setLayoutData(gridData);
		cancel.setText("Cancel");
		cancel.pack();

		// MAJ du positionnement du dialogue
		Monitor primary = parentShell.getMonitor();
		// Centres on the parent's monitor: a 1920x1080 monitor at 0,0 and a 300x100 window give x
		// = 810, y = 490.
		Rectangle bounds = primary.getBounds();
		Rectangle pict = currentShell.getBounds();
		int x = bounds.x + (bounds.width - pict.width) / 2;
		int y = bounds.y + (bounds.height - pict.height) / 2;
		currentShell.setLocation(x, y);

		cancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent event) {
				// The flags are set before the window closes, so any job call that follows throws;
				// StopException is then thrown from this listener on the UI thread.
				cancelled = true;
				FoodexBrowser.isStoppedExport = true;
				currentShell.close();
				// Ajout exception
				throw new StopException();
			} // // widgetSelected
		}); // cancel.addSelectionListener
	}

	/**
	 * Open the progress bar
	 */
	public void open() {
		currentShell.open();
	}

	/**
	 * Close the progress bar
	 */
	public void close() {
		// Marks completion at once and queues the real close on the UI thread; that close is
		// skipped if Cancel already disposed the window.
		completed = true;
		if (display.isDisposed())
			return;
		display.asyncExec(new Runnable() {
			public void run() {
				if (currentShell.isDisposed())
					return;
				currentShell.close();
			}
		});
	}
}
