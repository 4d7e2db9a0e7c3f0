/*
 * Future helpers.
 */
package unnamed;

import java.util.concurrent.ExecutionException;

public final class FutureValues {
    private FutureValues() {
    }

    /** Waits for the value through interrupts, then restores the interrupt flag. */
    public static Object getUninterruptibly(PendingFuture future) throws ExecutionException {
        boolean interrupted = false;
        try {
            while (true) {
                try {
                    return future.get();
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
        } finally {
            if (interrupted) Thread.currentThread().interrupt();
        }
    }
}
