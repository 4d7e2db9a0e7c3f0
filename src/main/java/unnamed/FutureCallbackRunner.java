/*
 * Delivers a future's outcome to a callback in one of two modes chosen at construction. A
 * cancelled future cancels the callback, a value goes to resumeWith, and a failure goes to
 * resumeWith as a WrappedException around the cause. Mode 0 waits on get itself; any other mode
 * uses FutureValues.getUninterruptibly.
 */
package unnamed;

import java.util.concurrent.ExecutionException;

public final class FutureCallbackRunner implements Runnable {
    public final PendingFuture future;
    public final ResultCallback callback;
    public final int mode;

    public FutureCallbackRunner(PendingFuture future, ResultCallback callback, int mode) {
        this.mode = mode;
        this.future = future;
        this.callback = callback;
    }

    @Override
    public final void run() {
        if (this.mode != 0) {
            PendingFuture future = this.future;
            if (future.isCancelled()) {
                this.callback.cancel(null);
            } else {
                try {
                    Object value = FutureValues.getUninterruptibly(future);
                    this.callback.resumeWith(value);
                } catch (ExecutionException e) {
                    Throwable cause = e.getCause();
                    // A failure with no cause cannot be wrapped, so this mode throws
                    // NullCauseException from run instead of notifying the callback.
                    if (cause == null) {
                        NullCauseException exception = new NullCauseException();
                        ObjectUtils.sanitizeStackTrace(exception, ObjectUtils.class.getName());
                        throw exception;
                    }

                    // Failures reach the callback as a value rather than a throw.
                    this.callback.resumeWith(new WrappedException(cause));
                }
            }
        } else {
            PendingFuture future = this.future;
            ResultCallback callback = this.callback;
            if (!future.isCancelled()) {
                // Keep waiting through interrupts, then restore the interrupt flag.
                boolean wasInterrupted = false;
                Object value;

                while (true) {
                    try {
                        value = future.get();
                        break;
                    } catch (InterruptedException e) {
                        // An interrupt is only recorded and get is called again, so the callback
                        // still gets the real outcome; the flag is restored on every exit path.
                        wasInterrupted = true;
                    } catch (ExecutionException e) {
                        if (wasInterrupted) {
                            Thread.currentThread().interrupt();
                        }

                        Throwable cause = e.getCause();
                        // Dereferences the cause, so a missing one fails here with a
                        // NullPointerException.
                        cause.getClass();
                        callback.resumeWith(new WrappedException(cause));
                        return;
                    } catch (Throwable t) {
                        if (wasInterrupted) {
                            Thread.currentThread().interrupt();
                        }

                        // Unchecked errors from get, such as a CancellationException when the
                        // future is cancelled after the check, propagate with the interrupt flag
                        // restored.
                        throw t;
                    }
                }

                if (wasInterrupted) {
                    Thread.currentThread().interrupt();
                }

                callback.resumeWith(value);
            } else {
                callback.cancel(null);
            }
        }
    }
}
