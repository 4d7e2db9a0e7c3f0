/*
 * A future's failure handed to ResultCallback.resumeWith as a value; getCause is the failure.
 */
package unnamed;

public final class WrappedException extends RuntimeException {
    public WrappedException(Throwable cause) {
        super(cause);
    }
}
