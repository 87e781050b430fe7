/*
 * Links an ITerm to the selector it was reached from, forming a chain of parents back toward the
 * root. getHierarchy walks this chain to the nearest SimpleProperty and returns null when the term
 * is neither a SimpleProperty nor a Term.
 */
package unnamed;

public class TermSelector 
{
	private ITerm _term;
	private TermSelector _parent;
	
	public TermSelector(ITerm t, TermSelector parent)
	{
		_term = t;
		_parent = parent;
	}
	
	public ITerm getTerm()
	{
		return _term;
	}
	
	public TermSelector getParent()
	{
		return _parent;
	}
	
	public SimpleProperty getHierarchy()
	{
		TermSelector found;
		if (_term instanceof SimpleProperty)
		{
			return (SimpleProperty) _term;
		}
		else if (_term instanceof Term)
		{
			found = this;
			while (!(found.getTerm() instanceof SimpleProperty))
			{
				found = found.getParent();
			}
			return (SimpleProperty) found.getTerm();
		}
		else
		{
			return null;
		}
	}
}
