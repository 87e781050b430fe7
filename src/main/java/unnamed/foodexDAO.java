/*
 * Reads and writes the catalogue database through one JDBC connection, and keeps the loaded lists
 * and selections in static fields that viewers and dialogs share. load must run first: it fills
 * the flag, hierarchy and attribute lists that fetchTerm and termAttribute resolve ids against.
 * Every query goes through prepare and then rows or update, which turn SQL errors into
 * IllegalStateException. Term ids pass through getTerm and fetchTerm, so one Term object stands
 * for each id until the next load. The remaining methods build hierarchy trees, search queries,
 * code strings and implicit facet trees from these.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Data access to the embedded database at FoodexBrowser.getDBStrUrl(). Terms are cached, one
 * instance per TERM_ID, so that the identity comparisons of the viewers and of Term hold.
 */
public class foodexDAO
{
	/**
	 * Lists filled by load, in id order except Hierarchies, which follow SORTING_ID.
	 */
	static ArrayList<SimpleProperty> Config;
	static ArrayList<SimpleProperty> Hierarchies;
	static ArrayList<SimpleProperty> ApplicabilityFlags;
	static ArrayList<SimpleProperty> StateFlags;
	static ArrayList<SimpleProperty> CorexFlags;
	static ArrayList<Attribute> Attributes;
	/**
	 * A null SelectedStateFlags applies no state filter to searches; an empty one makes
	 * findTermsAdvanced return nothing.
	 */
	static ArrayList<SimpleProperty> SelectedStateFlags;
	/**
	 * Filled by createSearchNames.
	 */
	static ArrayList<SimpleProperty> SearchNames;
	/**
	 * When null or empty, searches look only at TERM_NAME.
	 */
	static ArrayList<SimpleProperty> SelectedSearchNames;
	static ArrayList<Term> SourceTerms;
	/**
	 * The hierarchy whose DEF is 1, and the one the one-argument tree methods use; both are null
	 * when no hierarchy is marked default.
	 */
	static SimpleProperty DefaultHierarchy;
	static SimpleProperty SelectedHierarchy;
	static Term SelectedTerm;
	static String SelectedTermString = "";
	/**
	 * Roots of the TermSelector trees: Root holds a group of hierarchies and a group of facets,
	 * AllTerms every hierarchy.
	 */
	static GlobalTerm Root = new GlobalTerm("Catalogue");
	static GlobalTerm AllTerms = new GlobalTerm("All hierarchies");
	private static GlobalTerm HierarchyGroup = new GlobalTerm("Hierarchies");
	private static GlobalTerm FacetGroup = new GlobalTerm("Facets");
	static final Version ApplicationVersion = new Version();

	/**
	 * Term cache keyed by TERM_ID, cleared by load.
	 */
	private static HashMap<Integer, Term> _terms = new HashMap<Integer, Term>();
	/**
	 * Reopened by connection when the database URL changes.
	 */
	private static Connection _connection;
	private static String _connectionUrl;

	/**
	 * The release that runs: state 0 is the read-only one.
	 */
	static class Version
	{
		int getState()
		{
			return FoodexBrowser.ReadOnly ? 0 : 1;
		}
	}

	/**
	 * Creates the tables when they are missing, then loads the lists; the cached terms are dropped.
	 */
	static void load() throws BadInitException
	{
		// A missing APP.TERM table is taken as an empty database, and the whole schema is created.
		try {
			if (!connection().getMetaData().getTables(null, "APP", "TERM", null).next())
				createTables();
		} catch (SQLException | IOException e) {
			// initCause returns Throwable, hence the cast back.
			throw (BadInitException) new BadInitException().initCause(e);
		}
		// Dropped so that terms are read again from the database now connected.
		_terms.clear();
		SelectedTerm = null;
		Config = loadSimpleProperty("CONFIG", "APP.CONFIG");
		Hierarchies = new ArrayList<SimpleProperty>();
		DefaultHierarchy = null;
		for (Object[] r : rows("SELECT HIERARCHY_ID, HIERARCHY_CODE, HIERARCHY_NAME, HIERARCHY_TYPE, SORTING_ID, DEF FROM APP.HIERARCHY ORDER BY SORTING_ID")) {
			SimpleProperty hierarchy = new SimpleProperty((Integer) r[0], (String) r[1], (String) r[2]);
			hierarchy.setType((Integer) r[3]);
			hierarchy.setSortingId((Integer) r[4]);
			// If several rows have DEF 1, the last in sorting order wins.
			hierarchy.setDefault((Integer) r[5] == 1);
			if (hierarchy.getDefault())
				DefaultHierarchy = hierarchy;
			Hierarchies.add(hierarchy);
		}
		// The selection returns to the default on every load.
		SelectedHierarchy = DefaultHierarchy;
		// The flags and Hierarchies must be loaded before any fetchTerm, which resolves its ids
		// against them.
		ApplicabilityFlags = loadSimpleProperty("FLAG", "APP.FLAG");
		StateFlags = loadSimpleProperty("STATEFLAG", "APP.STATEFLAG");
		CorexFlags = loadSimpleProperty("COREXFLAG", "APP.COREXFLAG");
		Attributes = new ArrayList<Attribute>();
		for (Object[] r : rows("SELECT ATTRIB_ID, ATTRIB_CODE, ATTRIB_NAME, HIERARCHY_ID FROM APP.ATTRIB ORDER BY ATTRIB_ID")) {
			Attribute attribute = new Attribute();
			attribute.setId((Integer) r[0]);
			attribute.setCode((String) r[1]);
			attribute.setName((String) r[2]);
			// A null HIERARCHY_ID fails the unboxing to int with a NullPointerException; the error
			// is printed and the attribute is kept without a facet. An unknown id just gives a
			// null facet.
			try {
				attribute.setFacet(getSimplePropertyFromId(Hierarchies, (Integer) r[3]));
			} catch (Exception e) {
				System.err.println("Attribute " + r[1] + ": " + e.getMessage());
			}
			Attributes.add(attribute);
		}
	}

	private static void createTables() throws SQLException, IOException
	{
		// schema.sql is read from the class's package on the classpath.
		InputStream in = foodexDAO.class.getResourceAsStream("schema.sql");
		String script = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		in.close();
		Statement statement = connection().createStatement();
		// Lines starting with -- are blanked first, since multiline mode anchors ^ and $ at each
		// line. The script is then split at each ';', and blank pieces are skipped.
		for (String sql : script.replaceAll("(?m)^--.*$", "").split(";"))
			if (!sql.isBlank())
				statement.execute(sql);
		statement.close();
	}

	private static Connection connection() throws SQLException
	{
		String url = FoodexBrowser.getDBStrUrl();
		// The URL is read on every call, so a change of database in FoodexBrowser takes effect at
		// the next query.
		if (_connection == null || !url.equals(_connectionUrl)) {
			_connection = DriverManager.getConnection(url);
			_connectionUrl = url;
		}
		return _connection;
	}

	private static PreparedStatement prepare(String sql, Object... params) throws SQLException
	{
		PreparedStatement statement = connection().prepareStatement(sql);
		for (int i = 0; i < params.length; i++) {
			// setNull needs an SQL type, which is taken from the parameter metadata; parameters
			// count from 1.
			if (params[i] == null)
				statement.setNull(i + 1, statement.getParameterMetaData().getParameterType(i + 1));
			else
				statement.setObject(i + 1, params[i]);
		}
		return statement;
	}

	/**
	 * Every row of a query, as its column values.
	 */
	private static ArrayList<Object[]> rows(String sql, Object... params)
	{
		// Statement and result set are closed on exit, so the values are copied out first. They
		// keep the JDBC types getObject gives, hence the Integer and String casts in callers.
		try (PreparedStatement statement = prepare(sql, params); ResultSet rs = statement.executeQuery()) {
			ArrayList<Object[]> rows = new ArrayList<Object[]>();
			int columns = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				Object[] row = new Object[columns];
				for (int i = 0; i < columns; i++)
					row[i] = rs.getObject(i + 1);
				rows.add(row);
			}
			return rows;
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	private static int update(String sql, Object... params)
	{
		try (PreparedStatement statement = prepare(sql, params)) {
			// Returns the changed row count, which setParentChildRelationship relies on.
			return statement.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The cached term of an id; a new one is cached unfetched.
	 */
	private static Term getTerm(Object id)
	{
		// id is an Integer read from a result row. A new term has only its id until fetchTerm
		// fills it, so a parent or reference term can be held without a query.
		return _terms.computeIfAbsent((Integer) id, key -> {
			Term term = new Term();
			term.setId(key);
			return term;
		});
	}

	/**
	 * The fetched terms whose ids are the first column of a query.
	 */
	private static ArrayList<Term> terms(String sql, Object... params)
	{
		ArrayList<Term> terms = new ArrayList<Term>();
		for (Object[] r : rows(sql, params))
			terms.add(fetchTerm(getTerm(r[0])));
		return terms;
	}

	static Term getTermFromCode(String code)
	{
		ArrayList<Term> terms = terms("SELECT TERM_ID FROM APP.TERM WHERE TERM_CODE = ?", code);
		// If several terms share the code, the first row returned wins.
		return terms.isEmpty() ? null : terms.get(0);
	}

	/**
	 * Fills the cached term of this id with everything stored for it, unless it is complete.
	 */
	static Term fetchTerm(Term term)
	{
		// If another instance of this id is already cached, that one is filled and returned
		// instead of the argument, so callers must use the result.
		Term t = _terms.computeIfAbsent(term.getId(), key -> term);
		// Complete terms are never read again, so database changes show only after load clears the
		// cache.
		if (t.getCompleteState())
			return t;
		Object[] r = rows("SELECT TERM_CODE, TERM_NAME, TERM_NOTE, COREXFLAG_ID, STATEFLAG_ID FROM APP.TERM WHERE TERM_ID = ?", t.getId()).get(0);
		t.setCode((String) r[0]);
		t.setName((String) r[1]);
		t.setNotes((String) r[2]);
		t.setCorexFlag(getSimplePropertyFromId(CorexFlags, (Integer) r[3]));
		t.setStateFlag(getSimplePropertyFromId(StateFlags, (Integer) r[4]));
		t.clearApplicability();
		for (Object[] a : rows("SELECT PARENTTERM_ID, HIERARCHY_ID, FLAG, SORTING_ID FROM APP.PARENTTERM WHERE TERM_ID = ?", t.getId())) {
			SimpleProperty hierarchy = getSimplePropertyFromId(Hierarchies, (Integer) a[1]);
			// A PARENTTERM_ID of -1 marks a top-level term, whose parent is the hierarchy itself
			// as an ITerm. Other parents stay unfetched.
			ITerm parent = (Integer) a[0] == -1 ? hierarchy : getTerm(a[0]);
			t.addApplicability(new Applicability(parent, hierarchy, getSimplePropertyFromId(ApplicabilityFlags, (Integer) a[2]), (Integer) a[3]));
		}
		ArrayList<TermAttribute> termAttributes = new ArrayList<TermAttribute>();
		for (Object[] a : rows("SELECT TERMATTRIB_ID, TERM_ID, ATTRIB_ID, CARDINALITY FROM APP.TERMATTRIB WHERE TERM_ID = ? ORDER BY TERMATTRIB_ID", t.getId()))
			termAttributes.add(termAttribute(a));
		t.setTermAttributes(termAttributes);
		ArrayList<NameProperty> names = new ArrayList<NameProperty>();
		// The outer join keeps names with no term attribute; for those, the TERMATTRIB columns
		// from index 6 on are null.
		for (Object[] a : rows("SELECT n.ALIASTERM_ID, n.ALIASTERM_CODE, n.ALIASTERM_NAME, n.ALIASTERM_TYPE_ID, n.ALIASTERM_CLASS_ID, n.ALIASTERM_REF_ID,"
				+ " a.TERMATTRIB_ID, a.TERM_ID, a.ATTRIB_ID, a.CARDINALITY FROM APP.ALIASTERM n"
				+ " LEFT OUTER JOIN APP.TERMATTRIB a ON a.TERMATTRIB_ID = n.ALIASTERM_TERMATTRIB_ID WHERE n.TERM_ID = ? ORDER BY n.ALIASTERM_ID", t.getId())) {
			NameProperty name = new NameProperty();
			name.setId((Integer) a[0]);
			name.setCode((String) a[1]);
			name.setName((String) a[2]);
			name.setNameType((Integer) a[3]);
			name.setNameClass((Integer) a[4]);
			if (a[6] != null) {
				// Columns 6 to 9 are TERMATTRIB_ID, TERM_ID, ATTRIB_ID and CARDINALITY, the order
				// termAttribute reads.
				name.setTermAttribute(termAttribute(Arrays.copyOfRange(a, 6, 10)));
				name.setRefTerm(getTerm(a[5]));
			}
			names.add(name);
		}
		t.setNames(names);
		t.setTermAttributeApplicability(new ArrayList<TermAttributeApplicability>());
		// Columns 0 to 3 again fit termAttribute; column 4 is the reference term.
		for (Object[] a : rows("SELECT a.TERMATTRIB_ID, a.TERM_ID, a.ATTRIB_ID, a.CARDINALITY, p.REF_TERM_ID FROM APP.TERMATTRIBAPPL p"
				+ " JOIN APP.TERMATTRIB a ON a.TERMATTRIB_ID = p.TERMATTRIB_ID WHERE p.TERM_ID = ?", t.getId()))
			t.addTermAttributeApplicability(getTerm(a[4]), termAttribute(a));
		// Set last, so if any query above throws, the term stays incomplete and the next fetch
		// tries again.
		t.setCompleteState();
		return t;
	}

	/**
	 * A TermAttribute from TERMATTRIB_ID, TERM_ID, ATTRIB_ID and CARDINALITY.
	 */
	private static TermAttribute termAttribute(Object[] r)
	{
		// The owning term comes from the cache unfetched. The attribute is looked up in
		// Attributes, so load must have run.
		TermAttribute termAttribute = new TermAttribute(getTerm(r[1]));
		termAttribute.setId((Integer) r[0]);
		termAttribute.setAttribute(getSimplePropertyFromId(Attributes, (Integer) r[2]));
		termAttribute.setCardinality((Integer) r[3]);
		return termAttribute;
	}

	// --- Trees of a hierarchy, in sorting order; the one-argument forms use SelectedHierarchy

	static ArrayList<Term> getFirstLevelNodes()
	{
		return getFirstLevelNodes(SelectedHierarchy);
	}

	static ArrayList<Term> getFirstLevelNodes(SimpleProperty hierarchy)
	{
		return getChildren(null, hierarchy);
	}

	static ArrayList<Term> getChildren(Term parent)
	{
		return getChildren(parent, SelectedHierarchy);
	}

	/**
	 * A null parent gives the first-level terms.
	 */
	static ArrayList<Term> getChildren(Term parent, SimpleProperty hierarchy)
	{
		// No hierarchy selected means an empty tree.
		if (hierarchy == null)
			return new ArrayList<Term>();
		// Top-level rows are stored with PARENTTERM_ID -1, which parentId gives for null.
		return terms("SELECT TERM_ID FROM APP.PARENTTERM WHERE PARENTTERM_ID = ? AND HIERARCHY_ID = ? ORDER BY SORTING_ID", parentId(parent), hierarchy.getId());
	}

	private static int parentId(Term parent)
	{
		return parent == null ? -1 : parent.getId();
	}

	static boolean hasChildren(Term term)
	{
		return hasChildren(term, SelectedHierarchy);
	}

	/**
	 * A null term asks for first-level terms.
	 */
	private static boolean hasChildren(Term term, SimpleProperty hierarchy)
	{
		// Only existence matters, so the query stops at the first child found.
		return hierarchy != null && !rows("SELECT TERM_ID FROM APP.PARENTTERM WHERE PARENTTERM_ID = ? AND HIERARCHY_ID = ? FETCH FIRST 1 ROWS ONLY",
				parentId(term), hierarchy.getId()).isEmpty();
	}

	static Term getParent(Term term)
	{
		return getParent(term, SelectedHierarchy, true);
	}

	/**
	 * The parent in a hierarchy, null at the top level. With fromDatabase the stored row answers,
	 * without it the term's applicabilities.
	 */
	static Term getParent(Term term, SimpleProperty hierarchy, boolean fromDatabase)
	{
		// Without the database no query runs; getImplicitFacetTree walks ancestors this way.
		if (!fromDatabase)
			return term.getParent(hierarchy);
		if (hierarchy == null)
			return null;
		ArrayList<Object[]> r = rows("SELECT PARENTTERM_ID FROM APP.PARENTTERM WHERE TERM_ID = ? AND HIERARCHY_ID = ?", term.getId(), hierarchy.getId());
		// No row and a -1 parent both mean top level.
		return r.isEmpty() || (Integer) r.get(0)[0] == -1 ? null : fetchTerm(getTerm(r.get(0)[0]));
	}

	/**
	 * True when source is target or one of its ancestors in the selected hierarchy.
	 */
	static boolean hasAncestor(Term source, Term target)
	{
		// Walks from target upward in the selected hierarchy by database rows, comparing ids, and
		// ends after the top-level term, whose parent is null.
		for (Term t = target; t != null; t = getParent(t))
			if (t.getId() == source.getId())
				return true;
		return false;
	}

	static Term getPreviousSiblingTerm(Term term, SimpleProperty hierarchy)
	{
		return getSibling(term, hierarchy, -1);
	}

	static Term getNextSiblingTerm(Term term, SimpleProperty hierarchy)
	{
		return getSibling(term, hierarchy, 1);
	}

	private static Term getSibling(Term term, SimpleProperty hierarchy, int step)
	{
		// The siblings are the children of the term's own parent. For siblings A, B, C and term B,
		// step -1 gives A and step 1 gives C. A with -1, C with 1, or a term not among them gives
		// null.
		ArrayList<Term> siblings = getChildren(getParent(term, hierarchy, true), hierarchy);
		int i = siblings.indexOf(term);
		return i < 0 || i + step < 0 || i + step >= siblings.size() ? null : siblings.get(i + step);
	}

	/**
	 * Writes the child's row in the hierarchy; a null parent puts it at the top level.
	 */
	static void setParentChildRelationship(Term child, Term parent, SimpleProperty hierarchy, SimpleProperty flag, int sortingId)
	{
		// Update first; 0 rows changed means the child has no row in this hierarchy yet, so one is
		// inserted. flag must not be null.
		if (update("UPDATE APP.PARENTTERM SET PARENTTERM_ID = ?, FLAG = ?, SORTING_ID = ? WHERE TERM_ID = ? AND HIERARCHY_ID = ?",
				parentId(parent), flag.getId(), sortingId, child.getId(), hierarchy.getId()) == 0)
			update("INSERT INTO APP.PARENTTERM (TERM_ID, PARENTTERM_ID, SORTING_ID, HIERARCHY_ID, FLAG) VALUES (?, ?, ?, ?, ?)",
					child.getId(), parentId(parent), sortingId, hierarchy.getId(), flag.getId());
	}

	/**
	 * Raises by count the sorting of the parent's children from fromSortingId on.
	 */
	static void setSortingSibblings(Term parent, SimpleProperty hierarchy, int fromSortingId, int count)
	{
		// Example: children sorted 1, 2, 3 with fromSortingId 2 and count 1 become 1, 3, 4, which
		// frees 2 for a new child.
		update("UPDATE APP.PARENTTERM SET SORTING_ID = SORTING_ID + ? WHERE PARENTTERM_ID = ? AND HIERARCHY_ID = ? AND SORTING_ID >= ?",
				count, parentId(parent), hierarchy.getId(), fromSortingId);
	}

	/**
	 * Each row's SORTING_CODE becomes its parent's code, a dot and its own SORTING_ID; the SORTING_ID
	 * alone at the top level.
	 */
	static void assignAllSortCodesForAllHierarchies()
	{
		try {
			// With autocommit off, the sort codes of all hierarchies are committed together by the
			// single commit below.
			connection().setAutoCommit(false);
			for (SimpleProperty hierarchy : Hierarchies) {
				// Rows are grouped by PARENTTERM_ID; the keys are the Integer objects from the
				// result rows.
				HashMap<Object, ArrayList<Object[]>> children = new HashMap<Object, ArrayList<Object[]>>();
				for (Object[] r : rows("SELECT TERM_ID, PARENTTERM_ID, SORTING_ID FROM APP.PARENTTERM WHERE HIERARCHY_ID = ?", hierarchy.getId()))
					children.computeIfAbsent(r[1], key -> new ArrayList<Object[]>()).add(r);
				// -1 is boxed to Integer, so it equals the top-level keys.
				assignSortCodes(hierarchy, children, -1, null);
			}
			connection().commit();
			connection().setAutoCommit(true);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void assignSortCodes(SimpleProperty hierarchy, HashMap<Object, ArrayList<Object[]>> children, Object parentId, String parentCode)
	{
		for (Object[] r : children.getOrDefault(parentId, new ArrayList<Object[]>())) {
			// Example: a top-level row with SORTING_ID 3 gets "3", and its child with SORTING_ID 2
			// gets "3.2".
			String code = (parentCode == null ? "" : parentCode + ".") + r[2];
			update("UPDATE APP.PARENTTERM SET SORTING_CODE = ? WHERE TERM_ID = ? AND HIERARCHY_ID = ?", code, r[0], hierarchy.getId());
			// Recursion goes as deep as the hierarchy; a leaf finds no entry and stops.
			assignSortCodes(hierarchy, children, r[0], code);
		}
	}

	// --- TermSelector trees

	/**
	 * Root lists the hierarchy and facet groups, a group its hierarchies, AllTerms every hierarchy;
	 * with selectTerms a hierarchy lists its first-level terms and a term its children. Null for
	 * anything else.
	 */
	static ArrayList<TermSelector> getTermSelectorChildren(TermSelector selector, boolean selectTerms)
	{
		ITerm term = selector.getTerm();
		ArrayList<ITerm> children = new ArrayList<ITerm>();
		// The group roots are compared by identity with the static GlobalTerm instances.
		if (term == Root)
			children.addAll(Arrays.asList(HierarchyGroup, FacetGroup));
		else if (term == AllTerms)
			children.addAll(Hierarchies);
		else if (term == HierarchyGroup || term == FacetGroup) {
			// HIERARCHY_TYPE 1 puts a hierarchy in the hierarchy group and 2 in the facet group; a
			// hierarchy of any other type is in neither.
			for (SimpleProperty hierarchy : Hierarchies)
				if (hierarchy.getType() == (term == HierarchyGroup ? 1 : 2))
					children.add(hierarchy);
		}
		else if (selectTerms && term instanceof SimpleProperty)
			children.addAll(getFirstLevelNodes((SimpleProperty) term));
		else if (selectTerms && term instanceof Term)
			children.addAll(getChildren((Term) term, selector.getHierarchy()));
		else
			return null;
		// Each child selector keeps this selector as its parent.
		ArrayList<TermSelector> selectors = new ArrayList<TermSelector>();
		for (ITerm child : children)
			selectors.add(new TermSelector(child, selector));
		return selectors;
	}

	static boolean hasTermSelectorChildren(TermSelector selector, boolean selectTerms)
	{
		// For a term or hierarchy, one existence query replaces building the children; a hierarchy
		// passes null, which asks for first-level terms.
		if (selectTerms && (selector.getTerm() instanceof Term || selector.getTerm() instanceof SimpleProperty))
			return hasChildren(selector.getTerm() instanceof Term ? (Term) selector.getTerm() : null, selector.getHierarchy());
		ArrayList<TermSelector> children = getTermSelectorChildren(selector, selectTerms);
		return children != null && !children.isEmpty();
	}

	// --- Updates

	static void updateTerm(Term term)
	{
		update("UPDATE APP.TERM SET TERM_CODE = ?, TERM_NAME = ?, TERM_NOTE = ? WHERE TERM_ID = ?", term.getCode(), term.getName(), term.getNotes(), term.getId());
	}

	/**
	 * Stores the term's names as its ALIASTERM rows.
	 */
	static void updateTermNamedProperties(Term term)
	{
		// Old rows are deleted and the current names inserted, so rows are replaced rather than
		// matched; ALIASTERM_ID is not written.
		update("DELETE FROM APP.ALIASTERM WHERE TERM_ID = ?", term.getId());
		for (NameProperty name : term.getNames()) {
			// Only facet names store a term attribute and a reference term, and they need both
			// set. Other names bind null, which prepare sets with setNull.
			boolean facet = name.getNameClass() == NameProperty.NameClass.FACET;
			update("INSERT INTO APP.ALIASTERM (TERM_ID, ALIASTERM_CODE, ALIASTERM_NAME, ALIASTERM_TYPE_ID, ALIASTERM_CLASS_ID, ALIASTERM_TERMATTRIB_ID, ALIASTERM_REF_ID)"
					+ " VALUES (?, ?, ?, ?, ?, ?, ?)", term.getId(), name.getCode(), name.getName(), name.getNameType()._nameType, name.getNameClass()._nameClass,
					facet ? name.getTermAttribute().getId() : null, facet ? name.getRefTerm().getId() : null);
		}
	}

	/**
	 * Stores the cardinality of the term's own term attributes.
	 */
	static void updateTermAttribute(Term term)
	{
		for (TermAttribute termAttribute : term.getTermAttributes())
			update("UPDATE APP.TERMATTRIB SET CARDINALITY = ? WHERE TERMATTRIB_ID = ?", termAttribute.getCardinality(), termAttribute.getId());
	}

	// --- Simple properties

	static <T extends SimpleProperty> T getSimplePropertyFromCode(ArrayList<T> list, String code)
	{
		// A null list gives null; code must not be null.
		if (list != null)
			for (T property : list)
				if (code.equals(property.getCode()))
					return property;
		return null;
	}

	static <T extends SimpleProperty> T getSimplePropertyFromId(ArrayList<T> list, int id)
	{
		if (list != null)
			for (T property : list)
				if (property.getId() == id)
					return property;
		return null;
	}

	static ArrayList<SimpleProperty> loadSimpleProperty(String prefix, String table)
	{
		ArrayList<SimpleProperty> properties = new ArrayList<SimpleProperty>();
		// Column and table names are built from the arguments: prefix FLAG with table APP.FLAG
		// reads FLAG_ID, FLAG_CODE and FLAG_NAME.
		for (Object[] r : rows("SELECT " + prefix + "_ID, " + prefix + "_CODE, " + prefix + "_NAME FROM " + table + " ORDER BY " + prefix + "_ID"))
			properties.add(new SimpleProperty((Integer) r[0], (String) r[1], (String) r[2]));
		return properties;
	}

	/**
	 * Stores code and name; hierarchy also stores type, sorting and default, and an Attribute its
	 * facet.
	 */
	static void updateSimpleProperty(String prefix, String table, SimpleProperty property, boolean hierarchy)
	{
		// Example: prefix ATTRIB on an Attribute with a facet gives SET ATTRIB_CODE = ?,
		// ATTRIB_NAME = ?, HIERARCHY_ID = ? WHERE ATTRIB_ID = ?.
		String sql = "UPDATE " + table + " SET " + prefix + "_CODE = ?, " + prefix + "_NAME = ?";
		ArrayList<Object> params = new ArrayList<Object>(Arrays.asList(property.getCode(), property.getName()));
		if (hierarchy) {
			sql += ", HIERARCHY_TYPE = ?, SORTING_ID = ?, DEF = ?";
			params.addAll(Arrays.asList(property.getType(), property.getSortingId(), property.getDefault() ? 1 : 0));
		}
		if (property instanceof Attribute && ((Attribute) property).getFacet() != null) {
			sql += ", HIERARCHY_ID = ?";
			params.add(((Attribute) property).getFacet().getId());
		}
		// The id is added last to match the WHERE mark that follows all SET marks.
		params.add(property.getId());
		update(sql + " WHERE " + prefix + "_ID = ?", params.toArray());
	}

	/**
	 * One SimpleProperty per searchable name type, named as in Config, its id the NameType value.
	 */
	static void createSearchNames()
	{
		// codes and types are parallel. codes[i] is looked up in Config and, when present, gives a
		// search name of types[i]. The NameType value as id lets findTermsAdvanced match it
		// against ALIASTERM_TYPE_ID.
		String[] codes = { "code1", "code2", "code3", "code4", "Names1", "Names2" };
		NameProperty.NameType[] types = { NameProperty.NameType.FOODEX1, NameProperty.NameType.MATRIX, NameProperty.NameType.GEMS,
				NameProperty.NameType.LANGUAL, NameProperty.NameType.SCIENTIFIC, NameProperty.NameType.COMMON };
		SearchNames = new ArrayList<SimpleProperty>();
		for (int i = 0; i < codes.length; i++) {
			SimpleProperty config = getSimplePropertyFromCode(Config, codes[i]);
			if (config != null)
				SearchNames.add(new SimpleProperty(types[i]._nameType, codes[i], config.getName()));
		}
	}

	// --- Codes and strings

	static String getTermString(Term term)
	{
		// Tab-separated; a null field prints as null by string concatenation.
		return term.getCode() + "\t" + term.getName() + "\t" + term.getNotes();
	}

	/**
	 * The names of a type joined by '$': codes, names, or ATTRIBCODE.TERMCODE for implicit facets.
	 */
	static String getSimplePropertyCodeString(ArrayList<NameProperty> names, NameProperty.NameType type)
	{
		// Example: two FACET names of attribute F1 with reference terms B1 and B2 give
		// "F1.B1$F1.B2". With no names of the type, the result is empty.
		ArrayList<String> values = new ArrayList<String>();
		// FACET names need a term attribute and a reference term.
		for (NameProperty name : names)
			if (name.getNameType() == type)
				values.add(type == NameProperty.NameType.FACET ? name.getTermAttribute().getAttribute().getCode() + "." + name.getRefTerm().getCode()
						: name.getNameClass() == NameProperty.NameClass.NAME ? name.getName() : name.getCode());
		return String.join("$", values);
	}

	static String getFullCodeString(Term term)
	{
		return getFullCodeString(term, false);
	}

	/**
	 * The code, then '#' and the implicit facets; with parents the inherited ones too.
	 */
	static String getFullCodeString(Term term, boolean withParents)
	{
		ArrayList<NameProperty> facets = term.getNames();
		// With parents, the term's own names are replaced by those collected for each attribute
		// from getAllTermAttributes.
		if (withParents) {
			facets = new ArrayList<NameProperty>();
			for (TermAttribute termAttribute : term.getAllTermAttributes())
				facets.addAll(term.getAllNamesByTermAttribute(termAttribute));
		}
		String implicitFacets = getSimplePropertyCodeString(facets, NameProperty.NameType.FACET);
		// Example: code A0003 with facet F1.B1 gives "A0003#F1.B1", the form WarningUtils checks;
		// with no facets, just the code.
		return implicitFacets.isEmpty() ? term.getCode() : term.getCode() + "#" + implicitFacets;
	}

	/**
	 * One anchor per text between a pair of markers.
	 */
	static String getHtmlLinksFromNotes(String marker, String notes)
	{
		StringBuilder links = new StringBuilder();
		Matcher link = linkPattern(marker).matcher(notes);
		while (link.find())
			links.append("<a href=\"").append(link.group(1)).append("\">").append(link.group(1)).append("</a>\n");
		return links.toString().trim();
	}

	static String getNotesWithoutLink(String marker, String notes)
	{
		return linkPattern(marker).matcher(notes).replaceAll("").trim();
	}

	private static Pattern linkPattern(String marker)
	{
		// quote makes the marker literal, the reluctant group pairs each marker with the next one,
		// and DOTALL lets a link span lines. Example: marker @@ in "see @@x@@ and @@y@@" gives
		// links x and y, and the notes without links are "see  and".
		return Pattern.compile(Pattern.quote(marker) + "(.*?)" + Pattern.quote(marker), Pattern.DOTALL);
	}

	// --- Search

	static ArrayList<Term> findFacets(String key, int hierarchyId)
	{
		// With a single word the mode makes no difference; the search ignores case.
		return findTermsAdvanced(new ArrayList<String>(Arrays.asList(key)), 1, hierarchyId, false);
	}

	/**
	 * Terms of the hierarchy whose name, or a code or name of a type in SelectedSearchNames, holds
	 * any word (mode 1) or every word (mode 2); only state flags in SelectedStateFlags, when set.
	 */
	static ArrayList<Term> findTermsAdvanced(ArrayList<String> words, int mode, int hierarchyId, boolean caseSensitive)
	{
		// A null list means no state filter; an empty one allows no state, so nothing can match.
		if (SelectedStateFlags != null && SelectedStateFlags.isEmpty())
			return new ArrayList<Term>();
		String upper = caseSensitive ? "" : "UPPER";
		ArrayList<Object> params = new ArrayList<Object>();
		// Parameters must follow the marks in the SQL text: the hierarchy id first, then for each
		// word its LIKE value, the search name ids and two more LIKE values, and the state flag
		// ids last.
		params.add(hierarchyId);
		ArrayList<String> conditions = new ArrayList<String>();
		for (String word : words) {
			if (word.isEmpty())
				continue;
			// A search that ignores case uppercases both the word and, through UPPER, the column.
			String like = "%" + (caseSensitive ? word : word.toUpperCase()) + "%";
			String condition = upper + "(t.TERM_NAME) LIKE ?";
			params.add(like);
			if (SelectedSearchNames != null && !SelectedSearchNames.isEmpty()) {
				condition += " OR t.TERM_ID IN (SELECT a.TERM_ID FROM APP.ALIASTERM a WHERE a.ALIASTERM_TYPE_ID IN (" + idMarks(SelectedSearchNames, params)
						+ ") AND (" + upper + "(a.ALIASTERM_CODE) LIKE ? OR " + upper + "(a.ALIASTERM_NAME) LIKE ?))";
				params.addAll(Arrays.asList(like, like));
			}
			conditions.add("(" + condition + ")");
		}
		String sql = "SELECT DISTINCT t.TERM_ID FROM APP.TERM t JOIN APP.PARENTTERM p ON p.TERM_ID = t.TERM_ID WHERE p.HIERARCHY_ID = ? AND ("
				+ String.join(mode == 2 ? " AND " : " OR ", conditions) + ")";
		if (SelectedStateFlags != null)
			sql += " AND t.STATEFLAG_ID IN (" + idMarks(SelectedStateFlags, params) + ")";
		return terms(sql, params.toArray());
	}

	/**
	 * A parameter mark per property, its id added to the parameters.
	 */
	private static String idMarks(ArrayList<SimpleProperty> properties, ArrayList<Object> params)
	{
		ArrayList<String> marks = new ArrayList<String>();
		for (SimpleProperty property : properties) {
			marks.add("?");
			// Ids are appended in mark order, so idMarks must be called where its marks fall in
			// the SQL.
			params.add(property.getId());
		}
		return String.join(", ", marks);
	}

	// --- Implicit facets

	/**
	 * The implicit facets of the term attribute that the term and its ancestors in the default
	 * hierarchy carry, each under the one whose reference term is its nearest ancestor in the
	 * attribute's facet.
	 */
	static NamePropertyElem getImplicitFacetTree(Term term, TermAttribute termAttribute)
	{
		NamePropertyElem root = new NamePropertyElem();
		ArrayList<NamePropertyElem> elems = new ArrayList<NamePropertyElem>();
		// Collects names from the term upward through its applicability parents in
		// DefaultHierarchy. A name is kept only if no earlier one has the same reference term, so
		// the term's own name outranks an ancestor's.
		for (Term t = term; t != null; t = getParent(t, DefaultHierarchy, false))
			for (NameProperty name : t.getNamesByTermAttribute(termAttribute))
				if (findElem(elems, name.getRefTerm()) == null) {
					NamePropertyElem elem = new NamePropertyElem();
					elem.nameProperty = name;
					elems.add(elem);
				}
		SimpleProperty facet = termAttribute.getAttribute().getFacet();
		for (NamePropertyElem elem : elems) {
			// Climbs the reference term's parents in the attribute's facet hierarchy and stops at
			// the first one that is itself an element. Example: with elements X and Y, where Y is
			// X's parent in the facet, X goes under Y and Y under root.
			for (Term a = getParent(elem.nameProperty.getRefTerm(), facet, false); a != null && elem.parent == null; a = getParent(a, facet, false))
				elem.parent = findElem(elems, a);
			// No ancestor is among the elements, so the element goes to the top level.
			if (elem.parent == null)
				elem.parent = root;
			elem.parent.children.add(elem);
		}
		return root;
	}

	private static NamePropertyElem findElem(ArrayList<NamePropertyElem> elems, Term refTerm)
	{
		// Matched by id, not by identity.
		for (NamePropertyElem elem : elems)
			if (elem.nameProperty.getRefTerm().getId() == refTerm.getId())
				return elem;
		return null;
	}

	/**
	 * The names at the leaves under the element: the most specific facets.
	 */
	static ArrayList<NameProperty> getNamePropertyLeaves(NamePropertyElem elem)
	{
		ArrayList<NameProperty> leaves = new ArrayList<NameProperty>();
		for (NamePropertyElem child : elem.children) {
			// In the X and Y example only X is a leaf, so the more general Y is left out.
			if (child.children.isEmpty())
				leaves.add(child.nameProperty);
			else
				leaves.addAll(getNamePropertyLeaves(child));
		}
		return leaves;
	}
}
