/*
 * Copies picked files into a fresh cache folder under the plugin's pickLimit and resolves the
 * invoke with their file objects; a failure rejects it with its message.
 */
package unnamed;

import android.net.Uri;

import app.norvaren.mobile.TalunIntentPlugin;
import app.tauri.plugin.Invoke;
import app.tauri.plugin.JSArray;
import app.tauri.plugin.JSObject;

import java.io.File;
import java.util.List;

public final class UriListTask implements Runnable {
    public final TalunIntentPlugin plugin;
    public final List<Uri> uris;
    public final Invoke invoke;
    public final int kind;

    public UriListTask(TalunIntentPlugin plugin, List<Uri> uris, Invoke invoke, int kind) {
        this.plugin = plugin;
        this.uris = uris;
        this.invoke = invoke;
        this.kind = kind;
    }

    @Override
    public final void run() {
        try {
            File dir = new File(this.plugin.activity.getCacheDir(), "picked/" + System.nanoTime());
            JSArray files = new JSArray();
            int index = 0;
            for (Uri uri : this.uris) {
                files.put(this.plugin.buildFileObject(uri, null, dir, index++, this.plugin.pickLimit, false));
            }
            this.invoke.d(new JSObject().put("files", files));
        } catch (Exception e) {
            String msg = e.getMessage();
            this.invoke.b(msg != null ? msg : e.toString(), null);
        }
    }
}
