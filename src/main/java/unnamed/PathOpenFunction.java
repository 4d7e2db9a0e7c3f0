/*
 * Opens a document id of the plugin's tree in the given mode.
 */
package unnamed;

import android.net.Uri;

import app.norvaren.mobile.TalunSafPlugin;

public final class PathOpenFunction implements ArgFunction {
    public final int kind;
    public final TalunSafPlugin plugin;
    public final String mode;

    public PathOpenFunction(int kind, TalunSafPlugin plugin, String mode) {
        this.kind = kind;
        this.plugin = plugin;
        this.mode = mode;
    }

    @Override
    public final Object apply(Object documentId) {
        try {
            Uri uri = this.plugin.buildDocumentUri((String) documentId);
            return this.plugin.activity.getContentResolver().openFileDescriptor(uri, this.mode);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // 검사 예외를 선언 없이 다시 던진다.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
