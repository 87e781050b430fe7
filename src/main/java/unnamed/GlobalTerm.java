/*
 * An ITerm implementation that stores a name, given at construction or through setName.
 */
package unnamed;

public class GlobalTerm implements ITerm {

	String _name;
	ITerm _parent;
	
	GlobalTerm( String name ) {
		_name = name;
	}
	
	@Override
	public void setName( String name ) {
		_name = name;
	}

	@Override
	public String getName() {
		return _name;
	}

}
