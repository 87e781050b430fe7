/*
 * Checks a full code against the catalogue. The part before '#' is the base term, and each
 * '$'-separated facet after it is ATTRCODE.TERMCODE. Facets are tallied per term attribute of the
 * base term, and the tallies are checked against each attribute's cardinality. Warnings go to
 * standard output on request, and to the widgets through asyncExec, which runs later on the
 * display's UI thread.
 */
package unnamed;

import java.util.ArrayList;

import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Checks a full code (CODE#ATTR.TERM$ATTR.TERM) against the catalogue. Each warning is one line,
 * appended to the optional text and counted in the optional label.
 */
public class WarningUtils
{
	private Text _warnings;
	private Label _count;

	/**
	 * Either widget may be null; its output is then skipped.
	 */
	public WarningUtils(Text warnings, Label count)
	{
		_warnings = warnings;
		_count = count;
	}

	public void performWarningChecks(String fullCode, boolean stdOut)
	{
		ArrayList<String> warnings = new ArrayList<String>();
		String[] parts = fullCode.split("#");
		Term base = foodexDAO.getTermFromCode(parts[0]);
		if (base == null)
			warnings.add("Unknown base term " + parts[0]);
		else {
			ArrayList<TermAttribute> termAttributes = base.getAllTermAttributes();
			// counts[i] tallies the facets of termAttributes.get(i).
			int[] counts = new int[termAttributes.size()];
			for (String facet : parts.length > 1 ? parts[1].split("\\$") : new String[0]) {
				String[] codes = facet.split("\\.");
				// Scans from the end, so with two attributes of the same code the later one is
				// matched; i ends at -1 when none is.
				int i = termAttributes.size() - 1;
				while (i >= 0 && !termAttributes.get(i).getAttribute().getCode().equals(codes[0]))
					i--;
				Term facetTerm = foodexDAO.getTermFromCode(codes[1]);
				if (i < 0)
					warnings.add("The base term " + parts[0] + " has no attribute " + codes[0]);
				else
					counts[i]++;
				if (facetTerm == null)
					warnings.add("Unknown facet term " + codes[1]);
				else if (i >= 0 && facetTerm.getApplicability(termAttributes.get(i).getAttribute().getFacet()) == null)
					warnings.add("The facet term " + codes[1] + " is not in the facet of attribute " + codes[0]);
			}
			for (int i = 0; i < counts.length; i++) {
				int cardinality = termAttributes.get(i).getCardinality();
				String code = termAttributes.get(i).getAttribute().getCode();
				// For "A1#F1.B1$F1.B2", both facets hit attribute F1, so its count is 2, and a
				// ZERO_OR_ONE or ONE cardinality warns.
				if (counts[i] > 1 && (cardinality == TermAttribute.ZERO_OR_ONE || cardinality == TermAttribute.ONE))
					warnings.add("More than one facet for attribute " + code);
				if (counts[i] == 0 && (cardinality == TermAttribute.ONE || cardinality == TermAttribute.ONE_OR_MANY))
					warnings.add("No facet for the mandatory attribute " + code);
			}
		}
		for (String warning : warnings) {
			if (stdOut)
				System.out.println(warning);
			if (_warnings != null)
				_warnings.getDisplay().asyncExec(() -> _warnings.append(warning + "\n"));
		}
		if (_count != null)
			_count.getDisplay().asyncExec(() -> _count.setText(warnings.size() + " warnings"));
	}
}
