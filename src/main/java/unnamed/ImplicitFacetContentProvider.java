/*
 * Supplies a JFace tree with a two-level view of one root Term: its term attributes at the top,
 * each with the name-property leaves of its implicit facet tree as children. inputChanged sets the
 * root, and getElements and getChildren both read it, so neither yields anything until a Term has
 * been given as input.
 */
package unnamed;

import java.util.ArrayList;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class ImplicitFacetContentProvider implements ITreeContentProvider
{
	private Term _rootTerm = null;

	@Override
	public void dispose()
	{
	}

	@Override
	public void inputChanged(Viewer viewer,Object oldTerm,Object newTerm)
	{
		// Input that is not a Term, including null, leaves the previous root in place.
		if (newTerm instanceof Term){
			_rootTerm = (Term) newTerm;
		}
	}

	@Override
	public boolean hasChildren(Object element)
	{
		// Delegates to getChildren, so the null it returns before a root is set also counts as no
		// children.
		if (element!= null){
			Object[] ch = this.getChildren(element);
			if (ch != null){
				return (ch.length>0);
			}else{
				return false;
			}
		}else{
			return false;
		}
	}

	@Override
	public Object[] getChildren(Object element)
	{
		ArrayList<NameProperty> ret = new ArrayList<NameProperty>();

		//If the root is not yet set
		if (_rootTerm == null)
			return null;

		// Anything but a TermAttribute, such as a NameProperty leaf, gets an empty array, which
		// hasChildren reads as a leaf.
		if ((element != null) && (element instanceof  TermAttribute)){
			TermAttribute ta = (TermAttribute) element;
			ret = foodexDAO.getNamePropertyLeaves(foodexDAO.getImplicitFacetTree(_rootTerm,ta));
		}

		return ret.toArray();
	}

	@Override
	public Object[] getElements(Object element)
	{
		ArrayList<TermAttribute> taList = new ArrayList<TermAttribute>();

		//The root was directly set
		if (_rootTerm != null){
			Term t = _rootTerm;
			ArrayList<TermAttribute> tas = t.getAllTermAttributes();
			for(int i=0;i<tas.size();i++){
				taList.add(tas.get(i));
			}
		}

		return taList.toArray();
	}

	@Override
	public Object getParent(Object element)
	{
		ITerm t = null;
		if (element != null){
			if (element instanceof TermAttribute){
				t = null;
			}else if (element instanceof NameProperty){
				NameProperty np = (NameProperty) element;
				return np.getTermAttribute();
			}
		}
		return null;
	}
	

}
