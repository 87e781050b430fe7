package unnamed;

/**
 * Anything shown as a node of the term trees: a Term, a hierarchy (SimpleProperty) or a group
 * (GlobalTerm).
 */
public interface ITerm
{
	/**
	 * The name is the only member common to every kind of node. Anything else needs a cast to the
	 * concrete type.
	 */
	String getName();

	void setName(String name);
}
