/*
 * Shows messages as toasts on the UI thread. MainActivity, which creates the plug-ins, gives it
 * its context.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class Toaster {
    public static volatile Context context;

    private Toaster() {
    }

    public static void show(String message) {
        Context context = Toaster.context;
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, message, Toast.LENGTH_LONG).show());
    }

    public static void showRenameFailure(String prefix, String path) {
        show(prefix + path);
    }

    public static void showFailedCreate(String prefix, String path) {
        show(prefix + path);
    }
}
