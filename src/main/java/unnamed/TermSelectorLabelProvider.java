package unnamed;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Labels and icons of a TermSelector are those TermLabelProvider gives its term.
 */
public class TermSelectorLabelProvider extends LabelProvider
{
	private final TermLabelProvider _termLabelProvider;

	/**
	 * Same as selectTerms = true.
	 */
	public TermSelectorLabelProvider() throws Exception
	{
		this(true);
	}

	/**
	 * selectTerms is the flag given to the TermSelectorContentProvider of the same tree; terms and
	 * hierarchies are labelled alike either way.
	 */
	public TermSelectorLabelProvider(boolean selectTerms) throws Exception
	{
		_termLabelProvider = new TermLabelProvider();
	}

	/**
	 * Every element of the viewer must be a TermSelector, or the cast fails.
	 */
	public Image getImage(Object element)
	{
		return _termLabelProvider.getImage(((TermSelector) element).getTerm());
	}

	public String getText(Object element)
	{
		return _termLabelProvider.getText(((TermSelector) element).getTerm());
	}
}
