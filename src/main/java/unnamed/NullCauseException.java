/*
 * A failed future that gave no cause.
 */
package unnamed;

public final class NullCauseException extends RuntimeException {
}
