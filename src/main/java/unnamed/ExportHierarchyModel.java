/*
 * A mutable holder pairing a parent term's id, its sorting code and an integer flag, exposed both
 * as public fields and through getters and setters.
 */
package unnamed;

/**
 *
 * Holds data about one parent of a term.
 */
public class ExportHierarchyModel {
	public String parentTSortingCode;
	public Integer parentTflag;
	public Integer parentTTermId;

	/**
	 * Argument order is id, sorting code, flag, which differs from the order the fields are
	 * declared in.
	 */
	public ExportHierarchyModel(Integer parentTermId, String parentSortingCode, Integer flag ){
		this.parentTTermId= parentTermId;
		this.parentTflag = flag;
		this.parentTSortingCode = parentSortingCode;
	}

	public String getParentTSortingCode() {
		return parentTSortingCode;
	}

	public void setParentTSortingCode(String parentTSortingCode) {
		this.parentTSortingCode = parentTSortingCode;
	}

	public Integer getParentTflag() {
		return parentTflag;
	}

	public void setParentTflag(Integer parentTflag) {
		this.parentTflag = parentTflag;
	}



	public Integer getParentTTermId() {
		return parentTTermId;
	}

	public void setParentTTermId(Integer parentTTermId) {
		this.parentTTermId = parentTTermId;
	}
}
