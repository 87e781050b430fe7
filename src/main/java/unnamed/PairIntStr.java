/*
 * Holds an Integer key and a String value, both fixed at construction; either may be null.
 */
package unnamed;

public class PairIntStr
{
	Integer _key = null;
	String _value = null;

	public PairIntStr(Integer key,String value)
	{
		_key = key;
		_value = value;
	}

	public Integer getKey()
	{
		return _key;
	}

	public String getValue()
	{
		return _value;
	}
}
