/*
 * Supplies icon, label text and font for terms and related items shown in viewers. The constructor
 * loads each icon into a static field only while that field is null, so later instances reuse the
 * same images. A load failure is rethrown as a generic "Cannot find icons" exception, and icons
 * loaded before it stay set. getImage picks an icon by the term's corex flag code, by a
 * SimpleProperty's type, or for a GlobalTerm. getText and getFont read
 * foodexDAO.SelectedHierarchy, so labels and fonts follow whichever hierarchy is selected when the
 * viewer asks.
 */
package unnamed;

import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;

public class TermLabelProvider extends LabelProvider implements IFontProvider 
{
	static Image core = null;
	static Image extended = null;
	static Image hierarchy = null;
	static Image generic = null;
	static Image nonspec = null;
	static Image facet = null;
	
	static Image facetFolder = null;
	static Image hierarchyFolder = null;
	static Image folder = null;	
	static Image square = null;
	
	ImageData hierarchyID;
	
	public TermLabelProvider() throws Exception {
        super();
        if (core == null)
        {
        	try
        	{
        		// getResourceAsStream resolves the name relative to this class's package and
        		// returns null when the file is absent, which makes the Image constructor throw
        		// into the catch below.
        		core = new Image(Display.getCurrent(), this.getClass().getResourceAsStream("RedSphere.ico"));        		
        	}
        	catch (Exception e)
        	{
        		// The cause is dropped, so the message does not say which icon or why.
        		throw new Exception ("Cannot find icons");
        	}
        }
        if (extended == null)
        {
        	try
        	{
        		extended = new Image(Display.getCurrent(), this.getClass().getResourceAsStream("GreenSphere.ico"));
        	}
        	catch (Exception e)
        	{
        		throw new Exception ("Cannot find icons");
        	}
        }
        if (hierarchy == null)
        {
        	try
        	{
        		hierarchy = new Image(Display.getCurrent(), this.getClass().getResourceAsStream("Pyramid.ico"));
        	}
        	catch (Exception e)
        	{
        		throw new Exception ("Cannot find icons");
        	}
        }
        if (facet == null)
        {
        	try
        	{
        		facet = new Image(Display.getCurrent(), this.getClass().getResourceAsStream("Facet.ico"));
        	}
        	catch (Exception e)
        	{
        		throw new Exception ("Cannot find icons");
        	}
        }
        if (nonspec == null)
        {
        	try
        	{
        		nonspec = new Image(Display.getCurrent(), this.getClass().getResourceAsStream("YellowSphere.ico"));
        	}
        	catch (Exception e)
        	{
        		throw new Exception ("Cannot find icons");
        	}
        }
        if (generic == null)
        {
        	try
        	{
        		generic = new Image(Display.getCurrent(), this.getClass().getResourceAsStream("WhiteSphere.ico"));
        	}
        	catch (Exception e)
        	{
        		throw new Exception ("Cannot find icons");
        	}
        }
        if (hierarchyFolder == null)
        {
        	try
        	{
        		hierarchyFolder = new Image(Display.getCurrent(), this.getClass().getResourceAsStream("HierarchyFolder.ico"));
        	}
        	catch (Exception e)
        	{
        		throw new Exception ("Cannot find icons");
        	}
        }
        if (facetFolder == null)
        {
        	try
        	{
        		facetFolder = new Image(Display.getCurrent(), this.getClass().getResourceAsStream("FacetFolder.ico"));
        	}
        	catch (Exception e)
        	{
        		throw new Exception ("Cannot find icons");
        	}
        }
        if (folder == null)
        {
        	try
        	{
        		folder = new Image(Display.getCurrent(), this.getClass().getResourceAsStream("Folder.gif"));
        	}
        	catch (Exception e)
        	{
        		throw new Exception ("Cannot find icons");
        	}
        }
    }
	
	/**
	 * Listeners are not kept, so this provider never announces label changes to viewers.
	 */
	public void addListener(ILabelProviderListener listener)
	{
	}
	
	public void dispose() 
	{
	}
	
	public boolean isLabelProperty(Object element, String property) 
	{
		// False tells viewers that no property change alters a label, so property updates do not
		// relabel; a refresh still does.
		return false;
	}
	
	public void removeListener(ILabelProviderListener listener) 
	{
	}

	public Image getImage(Object term) 
	{
		if (term instanceof Term)
		{
			Term t = (Term) term;
			// Codes are tried in the order C, E, P, M, H, F. A code outside that set, or one whose
			// icon is null, falls through to the null return.
			if (core != null && t.getCorexFlag().getCode().equals("C"))
				return core;
			if (extended != null && t.getCorexFlag().getCode().equals("E"))
				return extended;
			if (nonspec != null && t.getCorexFlag().getCode().equals("P"))
				return nonspec;
			if (generic != null && t.getCorexFlag().getCode().equals("M"))
				return generic;
			if (hierarchy != null && t.getCorexFlag().getCode().equals("H"))
				return hierarchy;
			if (facet != null && t.getCorexFlag().getCode().equals("F"))
				return facet;
		}
		else
		{
			if (term instanceof SimpleProperty)
			{
				SimpleProperty sp = (SimpleProperty) term;
				// Type 1 gets the hierarchy folder icon. Any other type, or a null
				// hierarchyFolder, gets facetFolder, which may itself be null.
				if (hierarchyFolder != null && sp.getType() == 1)
				{
					return hierarchyFolder;
				}
				else
				{					
					return facetFolder;
				}
			}
			else
			{
				if (term instanceof GlobalTerm)
				{
					return folder;
				}
			}
		}				
		// Elements of any other type, including null, get no image.
		return null;
	}

	public String getText(Object term)
	{		
		if (term instanceof Term)
		{
			Term t = (Term) term;
			String flag = t.getApplicabilityFlag(foodexDAO.SelectedHierarchy);			
			// A term named Milk with code A02 shows as "Milk [A02]", followed directly by its
			// applicability flag with no space.
			return t.getName() + " [" + t.getCode() + "]" + flag;
		}
		else if (term instanceof ITerm)
		{
			ITerm t = (ITerm) term;
			return t.getName();			
		}
		// Fixed placeholder for null and for any element that is not an ITerm.
		return "Name not available";
	}
	
	public Font getFont(Object term)
	{
		if (term instanceof Term)
		{
			Term t = (Term) term;			
			// Null for non-terms lets the viewer use its default font.
			return t.getApplicabilityFont(foodexDAO.SelectedHierarchy);
		}
		return null;
	}
}
