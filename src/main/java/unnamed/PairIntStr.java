package unnamed;

/**
 * Holds an integer key and a string value, either of which may be null.
 */
public class PairIntStr
{
	Integer _i = null;
	String _s = null;

	public PairIntStr(Integer i,String s)
	{
		_i = i;
		_s = s;
	}

	public Integer getKey()
	{
		return _i;
	}

	public String getValue()
	{
		return _s;
	}
}
