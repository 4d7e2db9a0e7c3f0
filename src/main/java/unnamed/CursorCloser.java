/*
 * Closes a cursor as CloseUtils.closeFinally does.
 */
package unnamed;

import android.database.Cursor;

import java.io.IOException;

public final class CursorCloser {
    private CursorCloser() {
    }

    public static void closeFinally(Cursor cursor, Throwable cause) throws IOException {
        CloseUtils.closeFinally(cursor, cause);
    }
}
