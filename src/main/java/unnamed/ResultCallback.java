/*
 * Receives a future's outcome from FutureCallbackRunner; the caller supplies it.
 */
package unnamed;

public interface ResultCallback {
    void cancel(Throwable cause);

    void resumeWith(Object result);
}
