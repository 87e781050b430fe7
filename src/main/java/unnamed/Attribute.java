/*
 * Models an attribute property (type 3) that may link to a facet; setFacet accepts only type-2
 * properties and otherwise clears the link and throws.
 */
package unnamed;

public class Attribute extends SimpleProperty {
	
	SimpleProperty _facet;
	
	public Attribute() {
		_facet = null;
		setType(3);
	}
	
	void setFacet(SimpleProperty facet) throws Exception {
		if (facet.getType() == 2) {
			_facet = facet;
		} else {
			_facet = null;
			throw( new Exception( "You cannot use a hierarchy as domain of an attribute") );
		}		
	}
	
	SimpleProperty getFacet()  {
		return _facet;
	}
	
}
