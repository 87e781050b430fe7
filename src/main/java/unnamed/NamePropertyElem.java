package unnamed;

import java.util.ArrayList;

/**
 * Internal class to represent name properties in a tree like structure
 */

public class NamePropertyElem
{
	/**
	 * An associated name property
	 */
	NameProperty nameProperty;
	/**
	 * Reference to the parent
	 */
	NamePropertyElem parent;
	/**
	 * List of children
	 */
	ArrayList<NamePropertyElem> children = new ArrayList<NamePropertyElem>();
}
