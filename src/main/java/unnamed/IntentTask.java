/*
 * Resolves the invoke with the plugin's payload for an incoming intent; a failure rejects it with
 * its message.
 */
package unnamed;

import android.content.Intent;

import app.norvaren.mobile.TakeArgs;
import app.norvaren.mobile.TalunIntentPlugin;
import app.tauri.plugin.Invoke;

public final class IntentTask implements Runnable {
    public final Invoke invoke;
    public final TalunIntentPlugin plugin;
    public final Intent intent;
    public final TakeArgs args;
    public final int kind;

    public IntentTask(Invoke invoke, TalunIntentPlugin plugin, Intent intent, TakeArgs args, int kind) {
        this.invoke = invoke;
        this.plugin = plugin;
        this.intent = intent;
        this.args = args;
        this.kind = kind;
    }

    @Override
    public final void run() {
        try {
            this.invoke.d(this.plugin.buildIncomingPayload(this.intent, this.args));
        } catch (Exception e) {
            String msg = e.getMessage();
            this.invoke.b(msg != null ? msg : e.toString(), null);
        }
    }
}
