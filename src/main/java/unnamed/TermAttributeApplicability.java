/*
 * Pairs a term attribute with a term it applies to.
 */
package unnamed;

public class TermAttributeApplicability
{
	public TermAttribute termAttribute;
	public Term applicableTerm;
}
