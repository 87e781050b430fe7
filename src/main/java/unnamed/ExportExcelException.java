/*
 * A checked exception that passes its message to Exception.
 */
package unnamed;

public class ExportExcelException extends Exception{
	public ExportExcelException(String msg){
		super(msg);
	}
}
