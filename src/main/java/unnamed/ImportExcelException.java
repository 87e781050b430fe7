package unnamed;

/**
 * An exception class for the management of exceptions when importing excel files
 */

public class ImportExcelException extends Exception
{
	/**
	 * Checked exception carrying only a message; callers must catch or declare it.
	 */
	public ImportExcelException(String message){
		super(message);
	}
}
