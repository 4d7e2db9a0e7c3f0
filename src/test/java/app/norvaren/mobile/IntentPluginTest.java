package app.norvaren.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.view.inputmethod.InputMethodManager;

import app.tauri.plugin.Invoke;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class IntentPluginTest {
  private static final String LIMITS = "{\"viewLimit\":1000,\"shareLimit\":4}";
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  private Uri file(String name, String text) throws Exception {
    File file = new File(tmp.getRoot(), name);
    Files.write(file.toPath(), text.getBytes());
    return Uri.fromFile(file);
  }

  private static Invoke intent(MainActivity app, String command, String args) throws Exception {
    return Harness.call(app, "intent", command, args);
  }

  @Test
  public void takeIncomingHandsEachIntentOverOnce() throws Exception {
    MainActivity app = Harness.start(new Intent("app.norvaren.mobile.NEW_MEMO"));
    assertEquals("newMemo", intent(app, "takeIncoming", LIMITS).data.getString("action"));
    assertEquals("none", intent(app, "takeIncoming", LIMITS).data.getString("action"));
    app.onNewIntent(new Intent(Intent.ACTION_VIEW, file("v.txt", "viewed")));
    app.onNewIntent(new Intent(Intent.ACTION_MAIN));
    JSONObject view = intent(app, "takeIncoming", LIMITS).data.getJSONObject("view");
    assertEquals("v.txt", view.getString("name"));
    assertTrue(view.getString("path").endsWith("v.txt"));
    assertEquals("viewed", new String(Files.readAllBytes(new File(view.getString("cachePath")).toPath())));
  }

  @Test
  public void sendCopiesFilesUnderLimitAndDropsPrivateUris() throws Exception {
    MainActivity app = Harness.start(null);
    File own = new File(app.getFilesDir(), "own.txt");
    Files.write(own.toPath(), "x".getBytes());
    java.util.ArrayList<Uri> uris = new java.util.ArrayList<>();
    uris.add(file("a:b.txt", "abc"));
    uris.add(Uri.fromFile(own));
    uris.add(file("big.txt", "too long"));
    app.onNewIntent(new Intent(Intent.ACTION_SEND_MULTIPLE)
        .putExtra(Intent.EXTRA_TEXT, "hi").putExtra(Intent.EXTRA_TITLE, "title")
        .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris));
    JSONObject send = intent(app, "takeIncoming", LIMITS).data;
    assertEquals("hi", send.getString("text"));
    assertEquals("title", send.getString("subject"));
    JSONArray files = send.getJSONArray("files");
    assertEquals(2, files.length());
    assertTrue(files.getJSONObject(0).getString("cachePath").endsWith("/0-a_b.txt"));
    assertTrue(files.getJSONObject(1).getBoolean("tooBig"));
    assertEquals(8, files.getJSONObject(1).getLong("size"));
    assertFalse(files.getJSONObject(1).has("cachePath"));
  }

  @Test
  public void newMemoShortcutPublishedOnLoad() {
    MainActivity app = Harness.start(null);
    ShortcutInfo shortcut = app.getSystemService(ShortcutManager.class).getDynamicShortcuts().get(0);
    assertEquals("new_memo", shortcut.getId());
    assertEquals(app.getString(R.string.new_memo), shortcut.getShortLabel().toString());
    assertEquals("app.norvaren.mobile.NEW_MEMO", shortcut.getIntent().getAction());
  }

  @Test
  public void pickFilesCopiesPickedUnderLimit() throws Exception {
    MainActivity app = Harness.start(null);
    Invoke pick = app.host.run("intent", "pickFiles", "{\"limit\":3}");
    ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
    assertEquals(Intent.ACTION_OPEN_DOCUMENT, started.intent.getAction());
    shadowOf(app).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(file("p.txt", "pq")));
    JSONObject picked = pick.await().data.getJSONArray("files").getJSONObject(0);
    assertTrue(picked.getString("cachePath").contains("/picked/"));
    assertFalse(picked.getBoolean("tooBig"));
  }

  @Test
  public void showKeyboardFocusesWebView() throws Exception {
    MainActivity app = Harness.start(null);
    assertNotNull(intent(app, "showKeyboard", "{}").data);
    InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
    assertTrue(shadowOf(imm).isSoftInputVisible());
  }

  @Test
  public void openFileOnlyDirectlyInCacheOpen() throws Exception {
    MainActivity app = Harness.start(null);
    File open = new File(app.getCacheDir(), "open");
    new File(open, "sub").mkdirs();
    Files.write(new File(open, "a.pdf").toPath(), "%PDF".getBytes());
    Files.write(new File(open, "sub/b.pdf").toPath(), "%PDF".getBytes());
    String refused = "\uc5f4 \uc218 \uc5c6\ub294 \ud30c\uc77c\uc785\ub2c8\ub2e4.";
    assertEquals(refused, intent(app, "openFile", "{\"path\":\"" + open + "/sub/b.pdf\"}").error);
    assertEquals(refused, intent(app, "openFile", "{\"path\":\"" + open + "/sub/../../x.pdf\"}").error);
    assertNull(intent(app, "openFile", "{\"path\":\"" + open + "/sub/../a.pdf\",\"mime\":\"application/pdf\"}").error);
    Intent started = shadowOf(app).getNextStartedActivity();
    assertEquals("content://app.norvaren.mobile.fileprovider/open/a.pdf", started.getData().toString());
    assertEquals("application/pdf", started.getType());
    assertEquals("%PDF", new String(app.getContentResolver().openInputStream(started.getData()).readAllBytes()));
  }

  @Test
  public void openUrlStartsViewOrGivesMessage() throws Exception {
    MainActivity app = Harness.start(null);
    assertNull(intent(app, "openUrl", "{\"url\":\"https://example.org/\"}").error);
    assertEquals("https://example.org/", shadowOf(app).getNextStartedActivity().getDataString());
    shadowOf(app.getApplication()).checkActivities(true);
    assertEquals("\uc774 \uc8fc\uc18c\ub97c \uc5f4 \uc571\uc774 \uc5c6\uc2b5\ub2c8\ub2e4.",
        intent(app, "openUrl", "{\"url\":\"https://example.org/\"}").error);
  }
}
