/*
 * The app's activity: it shows the web view, creates the two plug-ins with itself, registers them
 * with the Tauri host and loads them, and hands new intents and activity results on.
 */
package app.norvaren.mobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import app.tauri.plugin.PluginHost;

import unnamed.Toaster;

public final class MainActivity extends Activity {
  public final PluginHost host = new PluginHost();
  public TalunIntentPlugin intentPlugin;
  public TalunSafPlugin safPlugin;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Toaster.context = this;
    WebView webView = new WebView(this);
    setContentView(webView);
    this.intentPlugin = new TalunIntentPlugin(this);
    this.safPlugin = new TalunSafPlugin(this);
    this.host.register("intent", this.intentPlugin);
    this.host.register("saf", this.safPlugin);
    this.intentPlugin.a(webView);
    this.safPlugin.a(webView);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    this.intentPlugin.b(intent);
    this.safPlugin.b(intent);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    this.host.onActivityResult(requestCode, resultCode, data);
  }
}
