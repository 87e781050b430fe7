/*
 * Wraps a TermLabelProvider so it can act as a column label provider, passing each image and text
 * request on to it. If building the inner provider throws, the trace is printed and the field
 * stays null.
 */
package unnamed;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

public class TermColumnLabelProvider extends ColumnLabelProvider 
{
    TermLabelProvider internalTermLabelProvider;

    TermColumnLabelProvider()
    {
    	try
    	{
    		// TermLabelProvider loads its shared icons here on first use and throws if one cannot
    		// be read.
    		internalTermLabelProvider = new TermLabelProvider();
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
    }
    
    public Image getImage(Object term) 
    {
        return internalTermLabelProvider.getImage(term);
    }

    public String getText(Object element) 
    {
        return internalTermLabelProvider.getText(element);
    }

}
