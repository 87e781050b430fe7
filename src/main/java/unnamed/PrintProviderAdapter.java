/*
 * Defines the report fragments a printer can ask for: the page header and footer, a header, body
 * and footer per hierarchy, a terms table with one line per term, and a statistics table. Every
 * method here returns null, and subclasses override only the pieces their format uses.
 */
package unnamed;

/**
 * Abstract class for the different report method
 * 
 */
public abstract class PrintProviderAdapter {

	String printHeader() {
		return null;
	}

	String printFooter() {
		return null;
	}

	String printHierarchyHeader(int level, SimpleProperty sp) {
		return null;
	}

	String printHierarchyBody(int level, SimpleProperty sp) {
		return null;
	}

	String printHierarchyFooter(int level, SimpleProperty sp) {
		return null;
	}

	String printStatisticsHeader() {
		return null;
	}

	String printStatisticsBody(String level, String numberOfTerms) {
		return null;
	}

	String printStatisticsFooter() {
		return null;
	}

	String printTermsHeader(int level, SimpleProperty sp) {
		return null;
	}

	String printTermsFooter(int level, SimpleProperty sp) {
		return null;
	}

	String printTerm(int level, Term t, SimpleProperty sp) {
		return null;
	}
}
