package unnamed;

/**
 * The place of a term in one hierarchy: its parent (a Term, or the hierarchy's SimpleProperty at
 * the top level), its sorting number among its siblings and its applicability flag.
 */
public class Applicability
{
	/**
	 * The parent is a Term below the top level and the hierarchy's SimpleProperty at the top, so
	 * callers see only ITerm and must check the type before casting.
	 */
	private ITerm _parentTerm;
	private SimpleProperty _hierarchy;
	private int _sorting;
	private SimpleProperty _applicability;

	/**
	 * Takes the applicability flag before the sorting number, which is not the order the fields
	 * are declared in.
	 */
	public Applicability(ITerm parentTerm, SimpleProperty hierarchy, SimpleProperty applicability, int sorting)
	{
		_parentTerm = parentTerm;
		_hierarchy = hierarchy;
		_applicability = applicability;
		_sorting = sorting;
	}

	public ITerm getParentTerm()
	{
		return _parentTerm;
	}

	public SimpleProperty getHierarchy()
	{
		return _hierarchy;
	}

	public int getSorting()
	{
		return _sorting;
	}

	public void setSorting(int sorting)
	{
		_sorting = sorting;
	}

	public SimpleProperty getApplicability()
	{
		return _applicability;
	}

	public void setApplicability(SimpleProperty applicability)
	{
		_applicability = applicability;
	}
}
