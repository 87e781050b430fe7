package unnamed;

import java.util.Comparator;

/**
 * Orders search results by name, ignoring case.
 */
public class TermComparator implements Comparator<Term>
{
	public int compare(Term t1, Term t2)
	{
		// Names must not be null. Names that are equal ignoring case compare as 0.
		return t1.getName().compareToIgnoreCase(t2.getName());
	}
}
