package unnamed;

/**
 * Unchecked; thrown by the progress bar's Cancel through the event loop, which catches it and
 * goes on.
 */
public class StopException extends RuntimeException
{
}
