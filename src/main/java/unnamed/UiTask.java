/*
 * Runs on the UI thread: focuses the plugin's web view, shows the soft keyboard for it and
 * resolves the invoke.
 */
package unnamed;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import app.norvaren.mobile.TalunIntentPlugin;
import app.tauri.plugin.Invoke;

public final class UiTask implements Runnable {
    public final int kind;
    public final TalunIntentPlugin plugin;
    public final Invoke invoke;

    public UiTask(int kind, TalunIntentPlugin plugin, Invoke invoke) {
        this.kind = kind;
        this.plugin = plugin;
        this.invoke = invoke;
    }

    @Override
    public final void run() {
        WebView view = this.plugin.webView;
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) this.plugin.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        this.invoke.c();
    }
}
