/*
 * Links a term to an attribute with a cardinality and an optional default term, and renders it as
 * a code string. Term.getAllTermAttributes clones inherited instances and marks them not defined
 * on the inheriting term.
 */
package unnamed;

public class TermAttribute implements Cloneable
{
	public static final int ZERO_OR_ONE = 1;
	public static final int ONE = 2;
	public static final int ZERO_OR_MANY = 3;
	public static final int ONE_OR_MANY = 4;
	
	private int _id = 0;
	private Term _term;
	private Attribute _attribute;
	private int _cardinality;
	private Term _defaultTerm = null;
	
	/**
	 * New instances count as defined on their own term; inherited clones get false.
	 */
	private boolean _defined = true;
	
	public TermAttribute(Term term)
	{
		_term = term;
	}
	
	private TermAttribute()
	{
	}
	
	public Term getTerm()
	{
		return _term;
	}
	
	public boolean getDefined()
	{
		return _defined;
	}

	public void setDefined(boolean defined)
	{
		_defined = defined;
	}

	public void setId(int id)
	{
		_id = id;
	}
	
	public void setAttribute(Attribute attribute)
	{
		_attribute = attribute;
	}
	
	public Attribute getAttribute()
	{
		return _attribute;
	}
	
	public void setCardinality(int cardinality)
	{
		_cardinality = cardinality;
	}

	public int getCardinality()
	{
		return _cardinality;
	}

	public void setDefaultTerm(Term defaultTerm)
	{
		_defaultTerm = defaultTerm; 
	}
	public int getId()
	{
		return _id;
	}
	
	public Term getDefaultTerm()
	{
		return _defaultTerm;
	}

	/**
	 * Example: attribute named "X" with ZERO_OR_MANY gives "X*"; ONE, or the unset cardinality 0,
	 * adds no suffix.
	 */
	public String getCodeString()
	{
		String ret = "";
		ret = _attribute.getName();
		switch (_cardinality)
		{
		case ZERO_OR_MANY:
			ret += "*";
			break;
		case ZERO_OR_ONE:
			ret += "?";
			break;
		case ONE_OR_MANY:
			ret += "+";
			break;
		case ONE:
			break;
		}
		return ret;
	}
	
	/**
	 * Object.clone copies shallowly, so term, attribute and default term references are shared.
	 */
	@Override
	protected Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}
}
