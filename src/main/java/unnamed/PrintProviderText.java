/*
 * Produces a plain-text, tab-separated report with CRLF line endings. It overrides only the
 * fragments that carry text: a line naming each hierarchy, a column header line, one line per
 * term, and a statistics block framed by asterisk lines.
 */
package unnamed;

/**
 * Report method with a text format
 * 
 */
public class PrintProviderText extends PrintProviderAdapter {

	String printHierarchyBody(int level, SimpleProperty sp) {
		return "Hierarchy/Facet:" + sp.getName() + "\r\n";
	}

	String printTermsHeader(int level, SimpleProperty sp) {
		return "Code\tLevel\tName\tParentCode\tScopenotes\r\n";
	}

	/**
	 * Same parent-code rule as the HTML version; level 1 prints as 0, and the name is written
	 * untrimmed.
	 */
	String printTerm(int level, Term t, SimpleProperty sp) {
		String parentCode;
		if (t.getApplicability(sp).getParentTerm() instanceof Term) {
			Term parentTerm = (Term) t.getApplicability(sp).getParentTerm();
			parentCode = parentTerm.getCode();
		} else if (t.getApplicability(sp).getParentTerm() instanceof SimpleProperty) {
			parentCode = "ROOT";
		} else
			parentCode = "Error";
		return t.getCode() + "\t" + (level - 1) + "\t" + t.getName() + "\t"
				+ parentCode + "\t" + t.getNotes() + "\r\n";
	}

	String printStatisticsHeader() {
		return "********************\r\nLevel\tNumber of terms\r\n";
	}

	String printStatisticsBody(String level, String numberOfTerms) {
		return level + "\t" + numberOfTerms + "\r\n";
	}

	String printStatisticsFooter() {
		return "********************\r\n";
	}
}
