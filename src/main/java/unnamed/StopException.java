package unnamed;

/**
 * Unchecked; thrown by the progress bar's Cancel through the event loop, which catches it and
 * goes on, and by the bar's later progress reports to the job, which stops.
 */
public class StopException extends RuntimeException
{
	/**
	 * The message is the same text that main's loop prints.
	 */
	public StopException()
	{
		super("Stopped by the user");
	}
}
