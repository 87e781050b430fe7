/*
 * Builds an HTML report as string fragments that nest tables inside one outer table. printHeader
 * opens the page, an inline stylesheet and the outer table with a title row. Each hierarchy adds a
 * subtitle row and opens an inner table. The terms and statistics fragments each open a row
 * holding a further table. Opening fragments leave tags open, so for well-formed markup every
 * header must later be matched by its footer, innermost first, and printFooter must come last.
 */
package unnamed;

/**
 * Report method with a HTML output
 */
public class PrintProviderHTML extends PrintProviderAdapter {

	String printHeader() {
		String str = "<HTML>";
		str = str + "<HEAD>";

		// The CSS rules are joined without newlines; braces and semicolons still delimit each
		// rule, so the stylesheet parses the same.
		str = str + "<style type='text/css'>";
		// affichage de la table
		str = str + "th";
		str = str + "	{";
		str = str + "		text-align:left;";
		str = str + "		background-color:blue;";
		str = str + "		color:white;";
		str = str + "		font-family:Arial,Helvetica,sans-serif;";
		str = str + "		border-collapse:collapse;";
		str = str + "	}";

		// affichage du titre
		str = str + "th.title";
		str = str + "	{	font-size:100%;";
		str = str + "	}";

		// affichage des sous titres, en cyan
		str = str + "th.subtitle";
		str = str + "	{	background-color: #00CCCC;";
		str = str + "	}";

		// affichage global des tables, textes en bleu et taille de police de
		// 50%
		str = str + "td";
		str = str + "{";
		str = str + "		color:blue;";
		str = str + "		font-family:Arial,Helvetica,sans-serif;";
		str = str + "		border-collapse:collapse;";
		str = str + "		font-size:50%;";
		str = str + "}";

		// affichage des elements, en texte bleu, sur fond blanc et en taille 50
		// %
		str = str + "td.std";
		str = str + "{";
		str = str + "		background-color:white;";
		str = str + "		color:blue;";
		str = str + "		font-family:Arial,Helvetica,sans-serif;";
		str = str + "		border-collapse:collapse;";
		str = str + "		font-size:50%;";
		str = str + "}";
		// affichage des lignes des tables
		str = str + "tr.std";
		str = str + "{";
		// tout à blanc
		str = str + "	background-color: white;";
		str = str + "}";
		// surligne de bleu en alternance pour augmenter la lisibilité de la
		// table
		str = str + "tr.alt";
		// Rows take the white or the light blue background by using class std or alt.
		str = str + "{  background-color: #99CCFF;";
		str = str + "}";

		// fermeture des balises
		str = str + "</style>";

		str = str + "<TITLE>Report for Foodex 2</TITLE>";
		str = str + "</HEAD>";
		str = str + "<BODY>";
		str = str + "<TABLE>";
		str = str + "<TR>";
		// The title is a header cell in the outer table's first row, styled by the th.title rule.
		str = str + "<TH class='title'>FoodEx 2 Report on Foodex hierarchies/facets</TH>";
		str = str + "</TR>";
		return str;
	}

	String printFooter() {
		String str = "</TABLE></BODY>";
		str = str + "</HTML>";
		return str;
	}

	String printHierarchyHeader(int level, SimpleProperty sp) {
		String str = "<TR>";
		str = str + "<TH class='subtitle'> " + sp.getName() + "</TH>";
		str = str + "</TR>";
		// Leaves TR, TD and TABLE open; printHierarchyFooter closes them in reverse order.
		str = str + "<TR><TD><TABLE width='100%'>";
		return str;
	}

	/**
	 * Returns null, so the HTML report has no body fragment per hierarchy; the name appears only
	 * in the subtitle row.
	 */
	String printHierarchyBody(int level, SimpleProperty sp) {
		return null;
	}

	String printHierarchyFooter(int level, SimpleProperty sp) {
		return "</TABLE></TD></TR>";
	}

	String printTermsHeader(int level, SimpleProperty sp) {
		String str = "<TR><TD>";
		str = str + "<TABLE width='100%'>";
		str = str + "<TR>";

		// Five columns, matching the five cells printTerm writes for each term.
		str = str + "<TH>Code</TH><TH>Level</TH><TH width='40%'>Name</TH><TH>Parent Code</TH><TH>Scopenotes</TH>";
		str = str + "</TR>";
		return str;
	}

	String printTermsFooter(int level, SimpleProperty sp) {
		return "</TABLE></TD></TR>";
	}

	String printTerm(int level, Term t, SimpleProperty sp) {
		System.err.println("printing term ->" + t.getName() + " simple property ->" + sp.getName());
		// Parent code rule: a Term parent gives its code, a SimpleProperty parent (a top-level
		// term of the hierarchy) gives ROOT, and anything else, null included since instanceof is
		// false for null, gives Error.
		String parentCode;
		if (t.getApplicability(sp).getParentTerm() instanceof Term) {
			Term parentTerm = (Term) t.getApplicability(sp).getParentTerm();
			parentCode = parentTerm.getCode();
		} else if (t.getApplicability(sp).getParentTerm() instanceof SimpleProperty) {
			parentCode = "ROOT";
		} else
			parentCode = "Error";
		String str = "<TR>";
		str = str + "<TD class='std'>" + t.getCode() + "</TD>";

		// le niveau affiché commence à 0
		str = str + "<TD class='std'>" + (level - 1) + "</TD>";

		// The name cell holds a one-row nested table: one 10% spacer cell per level above 2, then
		// the name. Level 4 runs i = 1 and 2, giving two spacers; levels 1 and 2 give none.
		str = str + "<TD>";
		str = str + "<TABLE width='100%'>";
		str = str + "<TR>";

		// indentation du nom selon le niveau, sans le 1er niveau
		for (int i = 1; i < level - 1; i++)
			str = str + "<TD class='std' width='10%'>   </TD>";
		// width='*' lets the name cell take the width the spacers leave over.
		str = str + "<TD class='std' width='*'>" + t.getName().trim() + "</TD>";
		str = str + "</TR>";
		str = str + "</TABLE>";
		str = str + "</TD>";

		str = str + "<TD class='std'>" + parentCode + "</TD>";

		// String concatenation writes the text null if getNotes returns null.
		str = str + "<TD class='std'>" + t.getNotes() + "</TD>";
		str = str + "</TR>";
		return str;
	}

	/**
	 * Opens a row, a cell and a two-column table; printStatisticsFooter closes all three.
	 */
	String printStatisticsHeader() {
		String str = "<TR><TD>";
		str = str + "<TABLE>";
		str = str + "<TR><TH>Level</TH><TH>Number of Terms</TH></TR>";
		return str;
	}

	/**
	 * Level and count come in already as strings; each call adds one row.
	 */
	String printStatisticsBody(String level, String numberTerms) {
		return "<TR><TD>" + level + "</TD><TD>" + numberTerms + "</TD></TR>";
	}

	String printStatisticsFooter() {
		return "</TABLE></TD></TR>";
	}
}
