/*
 * Feeds a tree viewer with TermSelector nodes whose children come from foodexDAO, passing
 * _selectTerms on every DAO call to choose which children are listed. Optional root selectors and
 * a cardinality decide what the top level shows. dispose drops the root list, so a later
 * getElements call falls back to the input's children. getParent reads the chain stored in each
 * selector instead of asking the DAO.
 */
package unnamed;

import java.util.ArrayList;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class TermSelectorContentProvider implements ITreeContentProvider 
{
	boolean _selectTerms;
	/**
	 * Default of 1, which the first two constructors keep. Their roots are shown as given only if
	 * 1 equals TermAttribute.ONE or ZERO_OR_ONE.
	 */
	int _cardinality=1;	
	ArrayList<TermSelector> _rootSelectors = null;
	
	public TermSelectorContentProvider(boolean selectTerms)
	{
		_selectTerms = selectTerms;
	}

	public TermSelectorContentProvider(boolean selectTerms, ArrayList<TermSelector> rootSelectors)
	{
		_selectTerms = selectTerms;
		_rootSelectors = rootSelectors;
	}

	public TermSelectorContentProvider(boolean selectTerms, ArrayList<TermSelector> rootSelectors, int cardinality)
	{
		_selectTerms = selectTerms;
		_rootSelectors = rootSelectors;
		_cardinality=cardinality;
	}
	
	
	public void dispose() 
	{
		_rootSelectors = null;
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) 
	{
	}

	public Object[] getChildren(Object parent) 
	{		
		// Every parent, including the viewer input passed from getElements, must be a
		// TermSelector.
		TermSelector termSelector = (TermSelector) parent;
		// A null list from the DAO is returned as null rather than turned into an empty array.
		ArrayList<TermSelector> results = foodexDAO.getTermSelectorChildren (termSelector, _selectTerms);
		if (results != null)
		{			
			return results.toArray();
		}
		else
		{
			return null;
		}		
	}

	/**
	 * With no root selectors, the input's children are the roots. With roots, cardinality ONE or
	 * ZERO_OR_ONE shows them as given. Any other cardinality ignores them and lists the input's children from
	 * the DAO, which must not be null there.
	 */
	public Object[] getElements(Object inputElement) 
	{
		if (_rootSelectors == null)
		{
			return getChildren(inputElement);
		}
		else
		{
			if( _cardinality == TermAttribute.ONE || _cardinality == TermAttribute.ZERO_OR_ONE)
			{
				return _rootSelectors.toArray();
			}
			else
			{
				TermSelector termSelector = (TermSelector) inputElement;
				// firstLevel is used without a null check, so the DAO must return a list for this
				// input.
				ArrayList<TermSelector> firstLevel = foodexDAO.getTermSelectorChildren(termSelector, _selectTerms);
				ArrayList<TermSelector> selectedFirstLevel = new ArrayList<TermSelector>();
				// The copy holds the same selectors in the same order as firstLevel.
				for (int iFirstLevel=0; iFirstLevel<firstLevel.size();iFirstLevel++)
				{
					selectedFirstLevel.add(firstLevel.get(iFirstLevel));
				}
				return selectedFirstLevel.toArray();
			}
		}
	}

	public Object getParent(Object element) 
	{
		TermSelector termSelector = (TermSelector) element;
		// The parent recorded when the selector was built.
		return termSelector.getParent();
	}

	public boolean hasChildren(Object element) 
	{
		TermSelector termSelector = (TermSelector) element;
		// Asks the DAO with the same _selectTerms flag used for getChildren, so the expand arrow
		// matches the children actually listed.
		return foodexDAO.hasTermSelectorChildren (termSelector, _selectTerms);
	}
}
