/*
 * Stand-in for the Tauri host's Plugin base class. a(WebView) is the load hook, b(Intent) the
 * new-intent hook, and e starts an activity whose result PluginHost hands to the named
 * @ActivityCallback method.
 */
package app.tauri.plugin;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

public class Plugin {
  private final Activity owner;
  PluginHost host;

  public Plugin(Activity activity) {
    this.owner = activity;
  }

  public void a(WebView webView) {
  }

  public void b(Intent intent) {
  }

  public void e(Invoke invoke, Intent intent, String callbackName) {
    owner.startActivityForResult(intent, host.await(this, invoke, callbackName));
  }
}
