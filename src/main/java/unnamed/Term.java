package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

/**
 * Representing a term whose properties are fetched lazily from the foodexDAO.
 */
public class Term implements Cloneable,ITerm
{
	//_state 0 - term hasn't been fetched from the dao yet
	//_state 1 - term is partially fetched
	//_state 2 - term is completely fetched, all properties have been initialized.
	private final int INITIAL = 0;
	private final int PARTIAL = 1;
	private final int COMPLETE = 2;
	private int _state = INITIAL;
	
	private int _id;
	// A short code of the term.
	private String _code = null;
	// Name of the term.
	private String _name = null;
	// Notes on the term
	private String _notes = null;
	// The flags to represent the Corex flag and the State flag.
	private SimpleProperty _corexFlag;
	private SimpleProperty _stateFlag;
	// Term Attributes objects
	private ArrayList<TermAttribute> _termAttributes = null;
	// Term Attribute Applicabilities objects
	private ArrayList<TermAttributeApplicability> _termAttributeApplicability = null;
	// A list of applied hierarchies. This will be extracted from the foodexDAO.
	private ArrayList<Applicability> _applicabilities;
	// A list of all of the names of the term. This includes all the synonyms and 
	// term attribute values as well.
	private ArrayList<NameProperty> _names = new ArrayList<NameProperty>();

	// The italic font of dismissed terms, made once by getApplicabilityFont.
	private static Font _dismissedFont = null;

	/**
	 * Get the parent term of the current term.
	 * @param hierarchy The hierarchy ID to get the Parent Term from.
	 * @return The parent term of the current term within the specified hierarchy, null
	 * 		   If no parent has been found.
	 */
	public Term getParent(SimpleProperty hierarchy) {
		// Applicabilities are only loaded by a complete fetch, so a partial term is fetched again
		// before the hierarchy list is read.
		if(_state == INITIAL || _state == PARTIAL)
			foodexDAO.fetchTerm(this);
		if(_applicabilities != null) {
			Iterator<Applicability> i = _applicabilities.iterator();
			while(i.hasNext()) {
				Applicability applicability = i.next();
				// Hierarchies are matched by reference, not by id, so the caller must pass the
				// same SimpleProperty instance the term holds.
				if(applicability.getHierarchy() == hierarchy) {
					// Only the first applicability for the hierarchy is used; a parent that is not
					// a Term, such as a SimpleProperty at the top level, yields null.
					ITerm iterm = applicability.getParentTerm();
					//this check is made to return null if the parent is not of Term type.
					if(iterm instanceof Term) {
						return (Term)iterm;
					} else {
						return null;
					}
				}
			}
			return null;
		}
		return null;
	}
	
	/**
	 * Return the sorting id of the current term.
	 * @param hierarchy The hierarchy in which the sorting id has to be found.
	 * @return The sorting node id within the defined hierarchy.
	 */
	int getSortingId(SimpleProperty hierarchy) {
		// No fetch happens here, so on a term that is not yet complete this reads whatever
		// applicabilities are already loaded.
		if(_applicabilities != null) {
			Iterator<Applicability> i = _applicabilities.iterator();
			while(i.hasNext()) {
				Applicability applicability = i.next();
				if(applicability.getHierarchy() == hierarchy)
					return applicability.getSorting();
			}
		}
		
		// Zero means no applicability matched this hierarchy (by reference) or the list is null.
		return 0;
	}

	/**
	 * Set the sorting id of the current term within the specified [hierarchy].
	 * @param hierarchy The applied hierarchy whose sorting id has to be updated. 
	 * @param sortingId The new sorting id.
	 * @throws Exception If the hierarchy is not applied to this term.
	 */
	void setSortingId(SimpleProperty hierarchy, int sortingId) throws Exception {
		boolean found = false;
		
		// Every applicability matching the hierarchy is updated, not just the first, and the
		// lookup is by reference.
		if(_applicabilities != null) {
			Iterator<Applicability> i = _applicabilities.iterator();
			while(i.hasNext()) {
				Applicability applicability = i.next();
				if(applicability.getHierarchy() == hierarchy) {
					found = true;
					applicability.setSorting(sortingId);
				}
			}			
		}
		
		if (!found) {
			System.err.println("Term.setSortCode failed since it tried to update a sort code of an applied hierarchy that was not defined");
			throw new Exception("Cannot find applied hierarchies " + hierarchy.getName() + " for term " + _name);
		}
	}
	
	/**
	 * Both lists start empty so that addApplicability and getTermAttributes never see null on a
	 * new term.
	 */
	public Term() {
		_applicabilities = new ArrayList<Applicability>();
		_termAttributes = new ArrayList<TermAttribute>();
	}
	
	// ---- Getters
	
	/**
	 * Get the ID of the term.
	 */
	public int getId() {
		return _id;
	}
	
	/**
	 * Get the code of the term.
	 */
	public String getCode() {
		// Code, name, flags and notes are loaded by a partial fetch, so only the initial state
		// triggers a fetch here.
		if(_state == INITIAL)
			foodexDAO.fetchTerm(this);
		return _code;
	}
	
	/**
	 * Get the name of the term.
	 */
	public String getName() {
		if(_state == INITIAL)
			foodexDAO.fetchTerm(this);
		return _name;		
	}
	
	/**
	 * Get the Corex flag of the term.
	 * @return The Simple Property of the Corex flag.
	 */
	SimpleProperty getCorexFlag() {
		if(_state == INITIAL)
			foodexDAO.fetchTerm(this);
		return _corexFlag;
	}
	
	/**
	 * Get the state flag of the term.
	 * @return The Simple Property of the state flag.
	 */
	SimpleProperty getStateFlag() {
		if(_state == INITIAL)
			foodexDAO.fetchTerm(this);
		return _stateFlag;
	}

	/**
	 * Get the applied hierarchies of the term.
	 * @return An array list of applied hierarchies.
	 */
	ArrayList<Applicability> getApplicability() {
		if(_state == INITIAL || _state == PARTIAL) 
			foodexDAO.fetchTerm(this);
		return _applicabilities;
	}
	
	/**
	 * Get the names of the term as an array list of name objects.
	 * If the term names were not initialized, they will be 
	 * initialized in an empty list and returned.
	 */
	ArrayList<NameProperty> getNames() {
		// Names belong to the complete data, so a partial term is fetched again.
		if(_state == INITIAL || _state == PARTIAL) {
			foodexDAO.fetchTerm(this);
		}
		// A fetch may set the names to null; an empty list is returned instead so callers can
		// iterate without a null check.
		if(_names == null)
			_names = new ArrayList<NameProperty>();
		return _names;
	}
	
	/**
	 * Get the notes of the term. If the notes have not been initialized, an empty string is returned.
	 * @return The notes of this term as a String.
	 */
	String getNotes() {
		if(_state == INITIAL) {
			foodexDAO.fetchTerm(this);			
		}
		if(_notes == null)
			return "";
		return _notes;
	}
	
	// ---  Setters
	
	/**
	 * Set the id of the term.
	 * @param id the new id of the Term.
	 */
	public void setId(int id) {
		_id = id;
	}
	
	/**
	 * Set the code of the term.
	 * @param code the new code of the Term.
	 */
	public void setCode(String code) {
		_code = code;
	}
	
	/**
	 * Set the name of the term.
	 * @param name The new name of the Term.
	 */
	public void setName(String name) {
		_name = name;
	}
	
	/**
	 * Set the corex flag of the term.
	 * @param corexFlag The corex flag to be assigned to the current term.
	 */
	void setCorexFlag(SimpleProperty corexFlag) {
		_corexFlag = corexFlag;
	}

	/**
	 * Set the state flag of the term.
	 * @param stateFlag The state flag to be assigned to the current term.
	 */	
	void setStateFlag(SimpleProperty stateFlag) {
		_stateFlag = stateFlag;
	}
	
	/**
	 * Set the applied hierarchies of the term.
	 * @param applicabilities The new applicabilities array list.
	 */
	void setApplicability(ArrayList<Applicability> applicabilities) {
		_applicabilities = applicabilities;
	}
	
	/**
	 * Set the names of the term as an array list of name objects.
	 * @param names The new names array list.
	 */
	void setNames(ArrayList<NameProperty> names) {
		_names = names;
	}
	
	/**
	 * Set the notes of the term. 
	 * @param notes The new notes for this term as a String.
	 */
	void setNotes(String notes) {
		_notes = notes;
	}
	
	// Other methods
	
	/**
	 * Returns always a list of hierarchies to which this term is applicable. 
	 * An exception is raised if the list is empty.
	 */
	ArrayList<SimpleProperty> getApplicableHierarchies() throws Exception
	{
		// Applicability is read through the getter so that the lazy fetch runs before the list is
		// used.
		ArrayList<SimpleProperty> hierarchies = null;
		if (getApplicability()!=null)
		{
			hierarchies = new ArrayList<SimpleProperty>();
			Iterator<Applicability> i = _applicabilities.iterator();
			while(i.hasNext()) 
				hierarchies.add(i.next().getHierarchy());
		}
		// A null list and an empty list are both treated as errors; the method never returns an
		// empty result.
		if (hierarchies !=null && hierarchies.size()!=0)
			return hierarchies;
		else{
			System.err.println("Error! Term.getApplicableHierarchies did not return any hierarchy for term " + _name);
			throw new Exception("Error! Term.getApplicableHierarchies did not return any hierarchy for term " + _name);
		}
			
	}

	public void setType(int type) {
	}

	/**
	 * This overloads equals rather than overriding equals(Object), so collections that use
	 * equals(Object) still compare by identity.
	 */
	public boolean equals(Term t) {
		// Codes win when both are non-empty; ids are compared only when at least one code is
		// empty. A null code throws here.
		if (!this.getCode().isEmpty() && !t.getCode().isEmpty()) {
			return (this.getCode().equals(t.getCode()));
		}
		else if (this.getId()==t.getId())
			return true;
		return false;
		}

	public int hashCode() {
		// A null name or code counts as 0. This does not fetch, so on a term still in the
		// initial state it hashes unloaded fields.
		return 1 + _id + Objects.hashCode(_name) + Objects.hashCode(_code);
	}

	public int getType() {
		// Every Term reports type 3.
		return 3;
	}
	
	public void removeNameProperty(NameProperty namePropertyToRemove)
	{
		_names.remove(namePropertyToRemove);
	}
	
	public String toString(){
		return _name + "[" + _code +"]";
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// The copy is shallow, so the clone and the original share their lists of applicabilities,
		// names and attributes.
		return super.clone();
	}

	public void addAsLastSibbling(Applicability applicability)
	{
        ArrayList<Term> children = null;
        // The new applicability goes one past the current number of children, so with three
        // children its sorting is 4.
        if (applicability.getParentTerm() instanceof SimpleProperty)
            children = foodexDAO.getFirstLevelNodes(applicability.getHierarchy());
        else if (applicability.getParentTerm() instanceof Term)
            children = foodexDAO.getChildren((Term)applicability.getParentTerm(), applicability.getHierarchy());
        // When no children list is available the applicability is not added at all.
        if (children==null) //parent is neither a simple property nor a term, or it has no children list
            return;
		final int lastSibblingSortingId = children.size();
		applicability.setSorting(lastSibblingSortingId + 1);
		_applicabilities.add(applicability);
	}
	
	public ArrayList<TermAttribute> getTermAttributes()
	{
		if(_state == INITIAL || _state == PARTIAL) {
			foodexDAO.fetchTerm(this);
		}
			return _termAttributes;
	}
	
	public ArrayList<TermAttribute> getAllTermAttributes()
	{
		ArrayList<TermAttribute> taList = new ArrayList<TermAttribute>();
		// Inheritance follows the DefaultHierarchy only, recursing up to the root, so the
		// ancestors' attributes come first in the list.
		Term parent = foodexDAO.getParent(this,
				foodexDAO.DefaultHierarchy, false);
		if (parent != null) {
			// inherited attributes are copied and marked as not defined on this term
			ArrayList<TermAttribute> tas = parent.getAllTermAttributes();
			for (int i = 0; i < tas.size(); ++i) {
				TermAttribute ta;
				try {
					ta = (TermAttribute) (tas.get(i)).clone();
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
					ta = null;
				}
				ta.setDefined(false);
				taList.add(ta);
			}
		}
		
		// The term's own attributes come last and keep their defined flag as stored.
		taList.addAll(getTermAttributes());
		return taList;
	}
	
	public void setTermAttributes(ArrayList<TermAttribute> termAttributes)
	{
		_termAttributes = termAttributes;
	}
	
	public void setTermAttributeApplicability(ArrayList<TermAttributeApplicability> termAttributeApplicability)
	{
		_termAttributeApplicability = termAttributeApplicability;
	}
	
	public ArrayList<TermAttributeApplicability> getTermAttributeApplicability() 
	{
		if(_state == INITIAL || _state == PARTIAL) 
			foodexDAO.fetchTerm(this);
		return _termAttributeApplicability;
	}
	
	/**
	 * This reads the field directly with no fetch, so the term should already be complete before
	 * it is called.
	 */
	public ArrayList<Term> getTermAttributeApplicability(TermAttribute termAttribute)
	{
		ArrayList<Term> terms = new ArrayList<Term>();
		for (int i=0;i<_termAttributeApplicability.size();++i)
		{
			if (termAttribute.getId()==_termAttributeApplicability.get(i).termAttribute.getId())
				terms.add(_termAttributeApplicability.get(i).applicableTerm);
		}
		return terms;
	}
	
	public ArrayList<NameProperty> getAllNamesByTermAttribute(TermAttribute ta)
	{
		ArrayList<NameProperty> ret = new ArrayList<NameProperty>();
		{
			// Only when the term has no facet names for this attribute are the ancestors searched,
			// and the search stops at the first ancestor that has some.
			ret = getNamesByTermAttribute(ta);
			if (ret.size()==0)
			{
				Term parent = foodexDAO.getParent(this, foodexDAO.DefaultHierarchy, false);
				if (parent!=null) {
					ret.addAll(parent.getAllNamesByTermAttribute(ta));
				}
			}
		}
		return ret;
	}
	
	public ArrayList<NameProperty> getNamesByTermAttribute(TermAttribute ta)
	{
		if(_state == INITIAL || _state == PARTIAL) {
			foodexDAO.fetchTerm(this);
		}
		ArrayList<NameProperty> ret = new ArrayList<NameProperty>();
		if (_names!=null){
		for (int i=0;i<_names.size();++i)
		{
			// Only FACET names count, and they are matched on the attribute id, not on the
			// reference.
			if (_names.get(i).getNameClass()==NameProperty.NameClass.FACET && _names.get(i).getTermAttribute().getId()==ta.getId())
				ret.add(_names.get(i));
		}
		}
		else
			return ret;

		return ret;
	}
	
	public Applicability getApplicability(SimpleProperty selectedHierarchy)
	{
		if(_state == INITIAL || _state == PARTIAL) 
			foodexDAO.fetchTerm(this);
		Applicability app = null;
		if (selectedHierarchy!=null) {
			for (int k = 0; k < _applicabilities.size(); ++k)
				if (_applicabilities.get(k).getHierarchy().getId() == selectedHierarchy.getId()) {
					app = _applicabilities.get(k);
					break;
				}
		}
		return app;
	}
	
	// --- Term Tree functions
	
	public Term getPreviousSiblingTerm(SimpleProperty hierarchy)
	{
		return foodexDAO.getPreviousSiblingTerm(this, hierarchy);
	}
	
	public Term getNextSiblingTerm(SimpleProperty hierarchy)
	{
		return foodexDAO.getNextSiblingTerm(this, hierarchy);
	}
	
	public Term getLastSibling(SimpleProperty hierarchy)
	{
		ArrayList<Term> terms = foodexDAO.getChildren(this, hierarchy);
		Term lastSibbling = null;
		if (terms!=null && terms.size()>0) {
			lastSibbling = terms.get(terms.size()-1);
		}
		return lastSibbling;
	}
	
	public void addAsLastSibling(ArrayList<Term> sources, SimpleProperty hierarchy) throws Exception
	{
		Term targetParent = this;
		boolean found = false;
		// The move is refused if any source has this term as an ancestor; the check happens before
		// anything is written.
		for (int i=0;i<sources.size() && !found;++i)
		{
			final Term source = sources.get(i);
			found = foodexDAO.hasAncestor(source, this);
		}
		if (found)
			throw new Exception("Cannot move an higer level under a lower level");

		Term lastSibling = targetParent.getLastSibling(hierarchy);
		// The first source gets the number after the last child's sorting number; with no children
		// it starts at 1.
		int targetSortingId = 1;
		if (lastSibling!=null)
			targetSortingId = lastSibling.getApplicability(hierarchy).getSorting() + 1;
		
		for (int s=0;s<sources.size();++s) {
			Term source = sources.get(s);
			Applicability app = source.getApplicability(hierarchy);
			foodexDAO.setParentChildRelationship(source, targetParent, hierarchy, app.getApplicability(), targetSortingId);
			// Each moved source and each child of the target drops to partial so its
			// applicabilities are fetched again on the next read.
			source.setPartialState();
			targetSortingId++;
		}	

		ArrayList<Term> terms = null;
		if (targetParent!=null)
			terms = foodexDAO.getChildren(targetParent);
		else			
			terms = foodexDAO.getFirstLevelNodes();
		for (int j=0;j<terms.size();++j) 
			terms.get(j).setPartialState();
	}
	
	public void addAfterTerm(ArrayList<Term> sources, SimpleProperty hierarchy) throws Exception
	{
		Term targetParent = foodexDAO.getParent(this);
		boolean found = false;
		for (int i=0;i<sources.size() && !found;++i)
		{
			final Term source = sources.get(i);
			found = foodexDAO.hasAncestor(source, this);
		}
		if (found)
			throw new Exception("Cannot move an higer level under a lower level");

		// The sources are placed right after this term, so the gap starts at its sorting plus one.
		// With sorting 4 and two sources, they take 5 and 6 once the later siblings have been
		// shifted.
		int targetSortingId = getApplicability(hierarchy).getSorting();
		targetSortingId++;
		foodexDAO.setSortingSibblings(targetParent, hierarchy, targetSortingId, sources.size());
		for (int s=0;s<sources.size();++s) {
			Term source = sources.get(s);
			Applicability app = source.getApplicability(hierarchy);
			SimpleProperty isApplicable;
			if (app!=null)
				isApplicable = app.getApplicability();
			else
				isApplicable = foodexDAO.getSimplePropertyFromCode(foodexDAO.ApplicabilityFlags, "1");
			foodexDAO.setParentChildRelationship(source, targetParent, hierarchy, isApplicable, targetSortingId);
			source.setPartialState();
			targetSortingId++;
		}
		ArrayList<Term> terms = null;
		if (targetParent!=null)
			terms = foodexDAO.getChildren(targetParent);
		else			
			terms = foodexDAO.getFirstLevelNodes();
		for (int j=0;j<terms.size();++j) 
			terms.get(j).setPartialState();
	}
	
	public void addBeforeTerm(ArrayList<Term> sources, SimpleProperty hierarchy) throws Exception
	{
		Term targetParent = foodexDAO.getParent(this);
		boolean found = false;
		for (int i=0;i<sources.size() && !found;++i)
		{
			final Term source = sources.get(i);
			found = foodexDAO.hasAncestor(source, targetParent);
		}
		if (found)
			throw new Exception("Cannot move an higer level under a lower level");

		// The sources take this term's own sorting number onward, after the siblings from that
		// number on have been shifted by the number of sources.
		int targetSortingId = getApplicability(hierarchy).getSorting();
		
		foodexDAO.setSortingSibblings(targetParent, hierarchy, targetSortingId, sources.size());
		for (int s=0;s<sources.size();++s) {
			Term source = sources.get(s);
			Applicability app = source.getApplicability(hierarchy);
			foodexDAO.setParentChildRelationship(source, targetParent, hierarchy, app.getApplicability(), targetSortingId);
			source.setPartialState();
			targetSortingId++;

		}
		ArrayList<Term> terms = null;
		if (targetParent!=null)
			terms = foodexDAO.getChildren(targetParent);
		else			
			terms = foodexDAO.getFirstLevelNodes();
		for (int j=0;j<terms.size();++j) 
			terms.get(j).setPartialState();
	}
	
	public void addTermAttributeApplicability(Term term,TermAttribute termAttribute)
	{
		if (_termAttributeApplicability==null)
			_termAttributeApplicability = new ArrayList<TermAttributeApplicability>();
		TermAttributeApplicability ta = new TermAttributeApplicability();
		ta.applicableTerm = term;
		ta.termAttribute = termAttribute;
		_termAttributeApplicability.add(ta);
		
	}
	
	public void copyBranch(SimpleProperty destHierarchy, SimpleProperty sourceHierarchy, Term sourceTerm)
	{
		//Recursively copies the child nodes of the source term under this term in the
		//destination hierarchy, keeping their applicability and sorting
		ArrayList<Term> sourceChildTerms = null;
		// This recurses on each child, so the whole subtree is copied depth first. Each child
		// keeps its sorting from the source hierarchy rather than getting new numbers.
		if (sourceTerm == null)
			return;
		sourceChildTerms = foodexDAO.getChildren(sourceTerm, sourceHierarchy); 
		if (sourceChildTerms == null) 
			return;
		if (sourceChildTerms.size()==0) 
			return;

		for (int i=0;i<sourceChildTerms.size();++i) {
			Applicability a = sourceChildTerms.get(i).getApplicability(sourceHierarchy);
			foodexDAO.setParentChildRelationship(sourceChildTerms.get(i), this, destHierarchy, a.getApplicability(), a.getSorting());
			sourceChildTerms.get(i).setPartialState();
			sourceChildTerms.get(i).copyBranch(destHierarchy, sourceHierarchy, sourceChildTerms.get(i));
		}
	}
	
	public void removeTermAttributeApplicability(Term term,TermAttribute termAttribute)
	{
		// The loop runs backwards, so removing an element skips none. The term is matched by
		// reference and the attribute by id.
		for (int i=_termAttributeApplicability.size()-1;i>=0;--i)
		{
			if (_termAttributeApplicability.get(i).applicableTerm==term && _termAttributeApplicability.get(i).termAttribute.getId()==termAttribute.getId())
				_termAttributeApplicability.remove(i);
		}
	}
	
	public String getTermAttributeCodeString()
	{
		String ret = "";
		if (_termAttributes!=null)
		{
			for (int i=0;i<_termAttributes.size();++i)
			{
				ret += _termAttributes.get(i).getCodeString();
				// Entries are joined by "$" with no trailing separator.
				if (i<_termAttributes.size()-1)
					ret +="$";
			}
		}
		else
			return ret;
		return ret;
	}
	
		public String getTermAttributeApplicabilityCodeString()
		{
			String ret = "";
			if (_termAttributeApplicability!=null)
			{
				for (int i=0;i<_termAttributeApplicability.size();++i)
				{
					TermAttributeApplicability taa = _termAttributeApplicability.get(i);
					System.err.println("ref term id,code,name ->" + taa.applicableTerm.getId() + "," + taa.applicableTerm.getCode() + "," + taa.applicableTerm.getName());
					TermAttribute ta = taa.termAttribute;
					if (ta!=null)	 {
						ret += ta.getAttribute().getCode() + "." + taa.applicableTerm.getCode();
						// The "$" depends on the list position, not on what was written, so a last
						// entry with a null termAttribute leaves a trailing "$".
						if (i < _termAttributeApplicability.size() - 1)
							ret += "$";
					}
				}
			}
			else
				return ret;
			return ret;
		}
		
	public void setPartialState() {
		_state = PARTIAL;
	}
	
	public void setCompleteState() {
		_state = COMPLETE;
	}
	
	public boolean getCompleteState() {
		if(_state == COMPLETE) 
			return true;
		else
			return false;
	}
	
	public void clearApplicability() {
		_applicabilities.clear();
	}
	
	public void addApplicability(Applicability app) {
		_applicabilities.add(app);
	}
	
	public boolean hasStateComplete() {
		if(_state == COMPLETE)
			return true;
		else
			return false;
	}
	
	public boolean isHierarchy() {
		// Throws if the corex flag is null.
		return (getCorexFlag().getCode().equals("H"));
	}
	
	
	public String getCurrentApplicabilityCode(SimpleProperty currentHierarchy) {
		for(Applicability appl: _applicabilities) {
	 		// Matching is by hierarchy code; an empty string means the term has no applicability
	 		// in that hierarchy.
	 		if(appl.getHierarchy().getCode().equals(currentHierarchy.getCode())) {
	 			
	 			return appl.getApplicability().getCode();				
	 		}
		}
		return "";
	}
	
	public String getApplicabilityFlag(SimpleProperty currentHierarchy) {
		
		String appl = getCurrentApplicabilityCode(currentHierarchy);
		String flag = "";
		if(appl.equals("2"))
			flag = " [DISMISSED] ";
		else if(appl.equals("3"))
			flag = " [NOT REPORTABLE] ";
		return flag;
		
	}
	
	public Font getApplicabilityFont(SimpleProperty currentHierarchy) {
		
		String appl = getCurrentApplicabilityCode(currentHierarchy);
		
		if(appl.equals("2")) {
			FontData fontData = Display.getCurrent().getSystemFont().getFontData()[0];
			// The first call creates the Font from the current Display and every dismissed term
			// shares it, so callers do not dispose it; it must run on the UI thread or getCurrent
			// returns null.
			if (_dismissedFont == null)
				_dismissedFont = new Font(Display.getCurrent(), new FontData(fontData.getName(), fontData.getHeight(), SWT.ITALIC));
			return _dismissedFont;
		} else {
			return Display.getCurrent().getSystemFont();
		}
		
		
	}
	
	public String getCodeAndName(SimpleProperty currentHierarchy, boolean getFullCode) {
				
		StringBuilder sb = new StringBuilder();
		
		if(getFullCode)
			sb.append(foodexDAO.getFullCodeString(this));
		else
			sb.append(getCode());
			
		sb.append("\t");
		sb.append(getName());
		
		String flag= getApplicabilityFlag(currentHierarchy); 
		
		if(flag.isEmpty() == false)
			sb.append(flag);
		
		return sb.toString();
	}
	
	/**
	 * Every applicability in the hierarchy is set to the flag with code newApplFlag and written
	 * back through the DAO.
	 */
	public void setApplicabilityFlag(String newApplFlag, int hierarchyId) {
		for(int i = 0; i <_applicabilities.size(); i++) {
			if(_applicabilities.get(i).getHierarchy().getId() == hierarchyId) {
				
				SimpleProperty sp = foodexDAO.getSimplePropertyFromCode(foodexDAO.ApplicabilityFlags, newApplFlag);
				_applicabilities.get(i).setApplicability(sp);
				// The cast fails if the parent is a SimpleProperty.
				foodexDAO.setParentChildRelationship(this, (Term)_applicabilities.get(i).getParentTerm(), _applicabilities.get(i).getHierarchy(), sp, _applicabilities.get(i).getSorting());
			}	
		}	
		
		for(Applicability appl: _applicabilities) {
			System.out.println("code" + appl.getApplicability().getCode() + " hierarchy" + appl.getHierarchy());
		}
	}	
}
