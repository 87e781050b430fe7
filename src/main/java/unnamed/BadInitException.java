/*
 * A checked exception with no members of its own.
 */
package unnamed;

public class BadInitException extends Exception {
		
}
