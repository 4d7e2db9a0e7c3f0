/*
 * A future whose outcome FutureCallbackRunner hands on; the caller supplies it.
 */
package unnamed;

import java.util.concurrent.ExecutionException;

public interface PendingFuture {
    boolean isCancelled();

    Object get() throws InterruptedException, ExecutionException;
}
