/*
 * Shows a modal dialog with two checkbox tables, one for state flags and one for additional search
 * fields, and keeps each table's check states in its own file as a single comma-separated line of
 * 1 and 0 entries, one per element by position. display() loads the elements through foodexDAO,
 * writes an all-checked default file when needed, restores the check marks, then installs
 * listeners that rewrite the file and rebuild the matching foodexDAO selection list on every check
 * change. Disposing the dialog calls FoodexBrowser.updateSearchOptions(). loadCSVState reads a
 * file's first line and loadState turns its 1 and 0 tokens into booleans.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

public class SearchOptionsForm {
	private Shell _shell;
	/**
	 * Built anew on each display() call and owned by the parent shell _shell.
	 */
	private Shell _dialog;
	private String _title;

	public SearchOptionsForm(Shell parentShell,
			                          String title) {
		_shell = parentShell;
		_title = title;
	}

	/**
	 * Show the search options dialog
	 */
	public void display() {
		// display() returns as soon as the dialog is visible and does not wait for it to close, so
		// results reach other code only through the check listeners and the dispose listener.
		_dialog = new Shell(_shell, SWT.SHELL_TRIM | SWT.APPLICATION_MODAL);
		Image icon = new Image(Display.getCurrent(),getClass().getResourceAsStream("Choose.gif"));
		_dialog.setImage(icon);
		_dialog.addDisposeListener(e -> icon.dispose());
			
		_dialog.setMaximized(true);
		_dialog.setText(_title);
		
		_dialog.setLayout(new FillLayout());

		_dialog.setSize(380, 550);

		GridData gridData = new GridData();
		gridData.verticalAlignment = GridData.FILL; 
		gridData.grabExcessVerticalSpace = true;
		_dialog.setLayoutData(gridData);

		final Composite searchGroup = new Composite(_dialog, SWT.NONE);
		searchGroup.setLayout(new GridLayout(1, false));
        searchGroup.setLayoutData(gridData);
        
        Label srcOption = new Label(searchGroup, SWT.NONE);
        srcOption.setText("Search options:");
        
		gridData = new GridData();
		gridData.verticalAlignment = GridData.FILL;
		gridData.horizontalAlignment = GridData.FILL;
		
		srcOption.setLayoutData(gridData);
		
		final CheckboxTableViewer listStateFlag = new CheckboxTableViewer(new Table(
				searchGroup,
				SWT.BORDER | SWT.CHECK | SWT.MULTI));
				
		gridData = new GridData();

		gridData.verticalAlignment = GridData.FILL;
		gridData.horizontalAlignment = GridData.FILL;
		listStateFlag.getTable().setLayoutData(gridData);
		
		listStateFlag.setContentProvider(new PropertyContentProvider());
		listStateFlag.setLabelProvider(new PropertyLabelProvider());

		// StateFlags is replaced by a freshly loaded list on every display() call, and that list
		// becomes the table's input.
		foodexDAO.StateFlags = foodexDAO.loadSimpleProperty("STATEFLAG","APP.STATEFLAG");
		listStateFlag.setInput(foodexDAO.StateFlags);

		// A missing, empty or unreadable file gets one "1" per table row, so every flag starts checked.
		if(!GlobalUtil.fileExists(GlobalUtil._listStateFlagFile) || loadCSVState(GlobalUtil._listStateFlagFile) == null)
		    createDefaultCSVFile(GlobalUtil._listStateFlagFile,listStateFlag.getTable().getItemCount());

		// loadCSVState returns null when the file is empty or unreadable, and loadState needs a
		// non-null line, so such a file was replaced by the default above.
		String csvFlags=loadCSVState(GlobalUtil._listStateFlagFile);
		ArrayList<Boolean> flags=loadState(csvFlags);

		// Entry i of the file applies to StateFlags element i; a flag past the file's entries is
		// unchecked, as the browser reads it.
		if(foodexDAO.StateFlags != null)
	    	for (int i=0;i<foodexDAO.StateFlags.size();i++)
	    		listStateFlag.setChecked(foodexDAO.StateFlags.get(i),i < flags.size() && flags.get(i).booleanValue());

		// This assigns the list object itself, not a copy, so SelectedStateFlags and StateFlags
		// are the same list until one of them is reassigned.
		foodexDAO.SelectedStateFlags = foodexDAO.StateFlags;

		Label fieldsOption = new Label(searchGroup, SWT.NONE);
        fieldsOption.setText("Additional search fields:");
        
		gridData = new GridData();
		gridData.verticalAlignment = GridData.FILL;
		gridData.horizontalAlignment = GridData.FILL;
		
		fieldsOption.setLayoutData(gridData);

		final CheckboxTableViewer listSearchNames= new CheckboxTableViewer(
				new Table(searchGroup,
						SWT.BORDER | SWT.CHECK | SWT.MULTI));
				
		gridData = new GridData();

		gridData.verticalAlignment = GridData.FILL;
		gridData.horizontalAlignment = GridData.FILL;
		listSearchNames.getTable().setLayoutData(gridData);
		
		listSearchNames.setContentProvider(new PropertyContentProvider());
		listSearchNames.setLabelProvider(new PropertyLabelProvider());
		
		// createSearchNames() fills foodexDAO.SearchNames, the list the table then uses as its
		// input.
		foodexDAO.createSearchNames();
		listSearchNames.setInput(foodexDAO.SearchNames);

		// Entries named exactly "Not used" are only hidden from the table. They stay in
		// SearchNames and are still counted when the default file is sized, read and written.
		listSearchNames.addFilter(new ViewerFilter(){

			@Override
			public boolean select(Viewer viewer, Object parentElement,
					Object element) {
				SimpleProperty np= (SimpleProperty) element;
				
				if (np.getName().compareTo("Not used")==0)
					return false;
				
				return true;
			}

		});
		
		// The default is sized from SearchNames rather than from the table's item count, so it
		// holds one entry for every element, filtered ones included.
		if(!GlobalUtil.fileExists(GlobalUtil._listSearchNamesFile) || loadCSVState(GlobalUtil._listSearchNamesFile) == null)
			createDefaultCSVFile(GlobalUtil._listSearchNamesFile,foodexDAO.SearchNames.size());
		
		csvFlags=loadCSVState(GlobalUtil._listSearchNamesFile);
		flags=loadState(csvFlags);
		
		for (int i=0;i<foodexDAO.SearchNames.size();i++)
    		listSearchNames.setChecked(foodexDAO.SearchNames.get(i),i < flags.size() && flags.get(i).booleanValue());

		// Each change rewrites the whole file from the state of every input element, then refills
		// SelectedStateFlags with getCheckedElements() in table order.
		listStateFlag.addCheckStateListener(new ICheckStateListener(){

			@Override
			public void checkStateChanged(CheckStateChangedEvent event) {
				String csvFlags=getCSVState(listStateFlag);
				saveState(GlobalUtil._listStateFlagFile,csvFlags);
				
				Object[] checkElems = listStateFlag.getCheckedElements();
				foodexDAO.SelectedStateFlags.clear();
				for(int e=0;e<checkElems.length;e++)
				{
				     foodexDAO.SelectedStateFlags.add((SimpleProperty) checkElems[e]);
				}
			}
			
		}
		);

		listSearchNames.addCheckStateListener(new ICheckStateListener(){

			@Override
			public void checkStateChanged(CheckStateChangedEvent event) {
				
				// The list is created on the first change if nothing has set it yet, and it is
				// cleared and refilled on every change after that.
				if(foodexDAO.SelectedSearchNames == null)
				     foodexDAO.SelectedSearchNames = new ArrayList<SimpleProperty>();	
				
				String csvFlags=getCSVState(listSearchNames);
				saveState(GlobalUtil._listSearchNamesFile,csvFlags);

				Object[] checkElems = listSearchNames.getCheckedElements();
				foodexDAO.SelectedSearchNames.clear();
				for(int e=0;e<checkElems.length;e++)
				{
					foodexDAO.SelectedSearchNames.add((SimpleProperty) checkElems[e] );
					System.err.println("added selection "+((SimpleProperty) checkElems[e]).getName());
				}
			}

		}
		);	
	
		// OK only closes the dialog. Closing disposes the shell, which fires the dispose listeners
		// for the icon and for updateSearchOptions().
		final Button ok = new Button(searchGroup, SWT.NONE);
		_dialog.setDefaultButton(ok);
		ok.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				_dialog.close();
			}
		});
		
		ok.setText("OK");
		gridData = new GridData();
		gridData.verticalAlignment = GridData.FILL;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.widthHint = 100;
		ok.setLayoutData(gridData);

		_dialog.setVisible(true);
        // Registered after the dialog is shown, it runs when the dialog is disposed, whether
        // through OK or through the window's close control.
        _dialog.addDisposeListener(new DisposeListener(){

			@Override
			public void widgetDisposed(DisposeEvent event) {
				FoodexBrowser.updateSearchOptions();
			}});
	}
	
	/**
	 * Writes one entry per element of the table's input, hidden ones as unchecked, comma separated
	 * with no trailing comma. For example, checked, unchecked, checked gives "1,0,1", and an empty
	 * input gives "".
	 */
	private String getCSVState(CheckboxTableViewer table)
	{
		final StringBuilder sb = new StringBuilder();
		ArrayList<?> elements = (ArrayList<?>) table.getInput();
		 	
 		for(int i=0;i<elements.size();i++)
 		{
 			boolean checked=table.getChecked(elements.get(i));
 			// Prints the name of each element as it is written.
 			System.out.println(((SimpleProperty)elements.get(i)).getName());
 			
 			if(checked) sb.append("1");else sb.append("0");
 			if(i < elements.size()-1) sb.append(',');
 		}
  
 		return sb.toString();
	}
	
	/**
	 * Returns the first line without its terminator, for example "1,0,1" for a file holding
	 * "1,0,1" and a newline. Any exception, such as a missing file, gives null, and so does an
	 * empty file because readLine returns null at end of input.
	 */
	public static String loadCSVState(String filename)
	{	
		try{
			FileReader fileReader = new FileReader(filename);
			BufferedReader bufferedReader = new BufferedReader(fileReader);
			String line = bufferedReader.readLine();
			bufferedReader.close();
			return line;
		}
		catch(Exception e)
		{ System.err.println(filename+" not found.");
			return null;
		}
	}

	/**
	 * StringTokenizer skips empty tokens, so "1,,0" gives [true, false]. Tokens other than exactly
	 * "1" or "0", such as " 1" or "2", are dropped, and every later entry moves down one position.
	 */
	public static ArrayList<Boolean> loadState(String csvLine)
	{
		ArrayList<Boolean> output=new ArrayList<Boolean>();
		
		StringTokenizer st = new StringTokenizer(csvLine,",");
		
		while (st.hasMoreTokens())
		{
			String token=st.nextToken();
			
			if (token.equals("1"))
				output.add(true);
			else if (token.equals("0"))
				output.add(false);
		}
  
		return output;
	}
	
    /**
     * println ends the file with a line terminator. The method returns -1 when the file cannot be
     * opened for writing and 0 otherwise, and the listeners that call it ignore the result.
     */
    private int saveState(String filename,String contents)
    {
        PrintWriter out;
		try {
			out = new PrintWriter(filename);
	        out.println(contents);
			out.close();

		} catch (FileNotFoundException e) {
			System.err.println("Unable to write the file "+filename);
			e.printStackTrace();
			return -1;
		}

        return 0;
    }
    
	//create the csv file 
	public static int createDefaultCSVFile(String filename,int elementSize)
	{  		
		PrintWriter out;
		
		try {
			out = new PrintWriter(filename);
	 		final StringBuilder sb = new StringBuilder();
	 		 	
	 	//file does not exist, create a default one
	 		 
	 		for(int i=0;i<elementSize;i++)
	 		{
	 			sb.append("1");
	 			if(i < elementSize-1) sb.append(",");
	 		}
	 		
	 		out.write(sb.toString());
	 		out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return -1;
		}
		
  
 		return 0;
	}
}
