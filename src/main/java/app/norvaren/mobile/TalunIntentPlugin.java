/*
 * Bridges Android intents and the Tauri web layer: it records share, view and new-memo intents the
 * activity receives, and hands the latest one to the web side on request. On attach it also tries
 * to publish a launcher shortcut that fires the new-memo action. Commands open the document
 * picker, show the keyboard, and open a cached file or a URL in other apps. storeIncomingIntent
 * fills the shared pendingIntent field and takeIncoming consumes it. buildIncomingPayload then
 * classifies that intent and calls buildFileObject for each URI, which resolves name, mime and
 * sometimes a filesystem path, then copies the content into the cache under a size limit.
 */
package app.norvaren.mobile;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import app.tauri.annotation.ActivityCallback;
import app.tauri.annotation.Command;
import app.tauri.annotation.TauriPlugin;
import app.tauri.plugin.Invoke;
import app.tauri.plugin.JSArray;
import app.tauri.plugin.JSObject;
import app.tauri.plugin.Plugin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import unnamed.IntentResult;
import unnamed.IntentTask;
import unnamed.ObjectUtils;
import unnamed.ListUtils;
import unnamed.UiTask;
import unnamed.CollectionUtils;
import unnamed.ShortcutSpec;
import unnamed.StringSplitter;
import unnamed.ShortcutPublisher;
import unnamed.CloseUtils;
import unnamed.UriListTask;
import unnamed.IntentExtras;

@TauriPlugin
public final class TalunIntentPlugin extends Plugin {
  public WebView webView;
  /**
   * Latest accepted incoming intent; written by storeIncomingIntent and cleared by takeIncoming,
   * so a stored intent is handed over at most once.
   */
  public Intent pendingIntent;
  /**
   * Set by pickFiles from the command's limit argument before the picker starts.
   */
  public long pickLimit;
  public final Activity activity;

  public TalunIntentPlugin(Activity activity) {
    super(activity);
    this.activity = activity;
  }

  /**
   * Stores the web view and records the intent that launched the activity. It then tries to
   * publish a "new_memo" launcher shortcut whose intent relaunches MainActivity with the NEW_MEMO
   * action.
   */
  @Override
  public final void a(WebView webView) {
    this.webView = webView;
    Activity act = this.activity;
    // Recording the launch intent here means a share that cold-started the app is still pending
    // when the web side asks for it.
    this.storeIncomingIntent(act.getIntent());
    try {
      Intent intent = new Intent(act, MainActivity.class)
          .setAction("app.norvaren.mobile.NEW_MEMO");
      ShortcutSpec builder = new ShortcutSpec();
      builder.context = act;
      builder.id = "new_memo";
      // Both labels come from the same string resource; if it resolves to empty, the check below
      // rejects the shortcut.
      builder.shortLabel = act.getString(2131689637);
      builder.longLabel = act.getString(2131689637);
      builder.icon = androidx.core.graphics.drawable.IconCompat.b(act);
      builder.intents = new Intent[] { intent };
      // These checks throw, and the catch below swallows the exception, so an invalid shortcut is
      // simply not published.
      if (TextUtils.isEmpty(builder.shortLabel)) {
        throw new IllegalArgumentException("Shortcut must have a non-empty label");
      }
      if (builder.intents == null || builder.intents.length == 0) {
        throw new IllegalArgumentException("Shortcut must have an intent");
      }
      ShortcutPublisher.publish(act, ListUtils.listOf(builder));
    } catch (Exception e) {
      // the launcher shortcut is optional
    }
  }

  /**
   * Passes the given intent through the same filter as the launch intent.
   */
  @Override
  public final void b(Intent intent) {
    this.storeIncomingIntent(intent);
  }

  /**
   * Only SEND, VIEW, SEND_MULTIPLE and NEW_MEMO replace pendingIntent. A null intent, a null
   * action or any other action keeps the previous value, so a later ACTION_MAIN does not discard
   * an unconsumed share.
   */
  public final void storeIncomingIntent(Intent intent) {
    String action = intent != null ? intent.getAction() : null;
    if (action == null) return;
    switch (action) {
      case Intent.ACTION_SEND:
      case Intent.ACTION_VIEW:
      case Intent.ACTION_SEND_MULTIPLE:
      case "app.norvaren.mobile.NEW_MEMO":
        this.pendingIntent = intent;
        break;
    }
  }

  /**
   * A multi-select pick returns its URIs in ClipData and a single pick returns one in getData(). A
   * cancelled pick yields an empty list, which is still handed to UriListTask on a new thread.
   */
  @ActivityCallback
  private final void filesPicked(Invoke invoke, IntentResult result) {
    Intent data = result.data;
    List<Uri> uris = new ArrayList<>();
    if (result.resultCode == Activity.RESULT_OK && data != null) {
      ClipData clip = data.getClipData();
      if (clip != null) {
        for (int i = 0; i < clip.getItemCount(); i++) {
          uris.add(clip.getItemAt(i).getUri());
        }
      } else {
        Uri uri = data.getData();
        if (uri != null) uris.add(uri);
      }
    }
    new Thread(new UriListTask(this, uris, invoke, 6)).start();
  }

  /**
   * The result is delivered to the callback named "filesPicked", so renaming that method breaks
   * the link.
   */
  @Command
  public final void pickFiles(Invoke invoke) {
    PickArgs args = (PickArgs) invoke.a(PickArgs.class);
    this.pickLimit = args.getLimit();
    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT)
        .addCategory(Intent.CATEGORY_OPENABLE)
        .setType("*/*")
        .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
    this.e(invoke, intent, "filesPicked");
  }

  @Command
  public final void showKeyboard(Invoke invoke) {
    Activity act = this.activity;
    // The task is posted with runOnUiThread because view work must run on the UI thread.
    act.runOnUiThread(new UiTask(6, this, invoke));
  }

  /**
   * Reads and clears pendingIntent, then sets the activity's intent to a plain ACTION_MAIN so a
   * later getIntent() does not return the same share. A null intent is still passed on;
   * buildIncomingPayload maps it to action "none".
   */
  @Command
  public final void takeIncoming(Invoke invoke) {
    TakeArgs args = (TakeArgs) invoke.a(TakeArgs.class);
    Intent intent = this.pendingIntent;
    this.pendingIntent = null;
    this.activity.setIntent(new Intent(Intent.ACTION_MAIN));
    new Thread(new IntentTask(invoke, this, intent, args, 2)).start();
  }

  @Command
  public final void openFile(Invoke invoke) {
    Activity act = this.activity;
    try {
      OpenFileArgs args = (OpenFileArgs) invoke.a(OpenFileArgs.class);
      // Both paths are canonicalised, which resolves ".." segments and symlinks before the parent
      // directory is compared.
      File root = new File(act.getCacheDir(), "open").getCanonicalFile();
      File file = new File(args.getPath()).getCanonicalFile();
      // Only regular files directly inside cache/open pass: cache/open/a.pdf is accepted, while
      // cache/open/sub/a.pdf and cache/a.pdf get the error message.
      if (!ObjectUtils.areEqual(file.getParentFile(), root) || !file.isFile()) {
        invoke.b("\uc5f4 \uc218 \uc5c6\ub294 \ud30c\uc77c\uc785\ub2c8\ub2e4.", null);
        return;
      }
      // Uses authority packageName + ".fileprovider". getUriForFile throws
      // IllegalArgumentException for a path that provider does not expose, and the generic catch
      // reports it.
      Uri uri = FileProvider.getUriForFile(act, act.getPackageName() + ".fileprovider", file);
      Intent intent = new Intent(Intent.ACTION_VIEW);
      String mime = args.getMime();
      // A mime type given in the arguments wins; otherwise the resolver's type for the provider
      // URI is used, which may be null.
      if (mime == null) mime = act.getContentResolver().getType(uri);
      intent.setDataAndType(uri, mime);
      // The read grant lets the receiving app open the provider URI.
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      act.startActivity(intent);
      invoke.c();
    } catch (android.content.ActivityNotFoundException e) {
      invoke.b("\uc774 \ud30c\uc77c\uc744 \uc5f4 \uc571\uc774 \uc5c6\uc2b5\ub2c8\ub2e4.", null);
    } catch (Exception e) {
      String msg = e.getMessage();
      invoke.b(msg != null ? msg : e.toString(), null);
    }
  }

  @Command
  public final void openUrl(Invoke invoke) {
    Activity act = this.activity;
    try {
      OpenUrlArgs args = (OpenUrlArgs) invoke.a(OpenUrlArgs.class);
      act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(args.getUrl())));
      invoke.c();
    } catch (android.content.ActivityNotFoundException e) {
      invoke.b("\uc774 \uc8fc\uc18c\ub97c \uc5f4 \uc571\uc774 \uc5c6\uc2b5\ub2c8\ub2e4.", null);
    } catch (Exception e) {
      String msg = e.getMessage();
      invoke.b(msg != null ? msg : e.toString(), null);
    }
  }

  /**
   * A null intent gives action "none", and NEW_MEMO gives "newMemo" with nothing else. VIEW gives
   * "view" with at most one file object that includes a path. Every other action, including SEND
   * and SEND_MULTIPLE, gives "send" with optional text and subject plus a files array.
   */
  public final JSObject buildIncomingPayload(Intent intent, TakeArgs args) throws IOException {
    JSObject result = new JSObject();
    if (intent == null) {
      result.put("action", "none");
      return result;
    }
    // A fresh nanoTime-named folder per call keeps files from separate payloads apart;
    // buildFileObject creates it only when it copies.
    File base = new File(this.activity.getCacheDir(), "incoming/" + System.nanoTime());
    String action = intent.getAction();
    if (action != null) {
      switch (action) {
        case "app.norvaren.mobile.NEW_MEMO":
          result.put("action", "newMemo");
          return result;
        case Intent.ACTION_VIEW: {
          Uri uri = intent.getData();
          result.put("action", "view");
          // A URI into this app's own storage is dropped, leaving "view" absent from the payload.
          if (uri != null && !this.isAppPrivateUri(uri)) {
            result.put("view",
                this.buildFileObject(uri, intent.getType(), base, 0, args.getViewLimit(), true));
          }
          return result;
        }
      }
    }
    result.put("action", "send");
    CharSequence text = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
    if (text != null) result.put("text", text.toString());
    String subject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
    // EXTRA_TITLE is used only when EXTRA_SUBJECT is missing.
    if (subject == null) subject = intent.getStringExtra(Intent.EXTRA_TITLE);
    if (subject != null) result.put("subject", subject);
    // The LinkedHashSet drops a URI that appears in both EXTRA_STREAM and ClipData while keeping
    // first-seen order, so file indexes follow the sender's order.
    Set<Uri> uris = new LinkedHashSet<>();
    if (ObjectUtils.areEqual(intent.getAction(), Intent.ACTION_SEND_MULTIPLE)) {
      List<Uri> list;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
        list = IntentExtras.getParcelableArrayList(intent, Intent.EXTRA_STREAM, Uri.class);
      } else {
        list = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
      }
      if (list != null) uris.addAll(list);
    } else {
      Uri single;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
        single = IntentExtras.getParcelable(intent, Intent.EXTRA_STREAM, Uri.class);
      } else {
        Object extra = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The untyped getter may return some other Parcelable, hence the instanceof check.
        single = extra instanceof Uri ? (Uri) extra : null;
      }
      if (single != null) uris.add(single);
    }
    // URIs carried in ClipData are collected as well
    ClipData clip = intent.getClipData();
    if (clip != null) {
      for (int i = 0; i < clip.getItemCount(); i++) {
        Uri uri = clip.getItemAt(i).getUri();
        if (uri != null) uris.add(uri);
      }
    }
    JSArray infos = new JSArray();
    int index = 0;
    // index grows only for kept URIs, so cached names run 0-, 1-, 2- without gaps, and equal
    // display names do not overwrite each other.
    for (Uri uri : uris) {
      if (this.isAppPrivateUri(uri)) continue;
      infos.put(this.buildFileObject(uri, null, base, index++, args.getShareLimit(), false));
    }
    result.put("files", infos);
    return result;
  }

  /**
   * For file URIs, the path is private when its canonical form equals the data directory or starts
   * with it plus a separator, so ".../app" does not match ".../app2". For content URIs, it is
   * private when the authority resolves to a provider in this package. A null path or authority,
   * or an IOException, counts as private; other schemes do not.
   */
  private boolean isAppPrivateUri(Uri uri) {
    Activity act = this.activity;
    String scheme = uri.getScheme();
    if (ContentResolver.SCHEME_FILE.equals(scheme)) {
      String path = uri.getPath();
      if (path == null) return true;
      try {
        String file = new File(path).getCanonicalPath();
        String data = new File(act.getApplicationInfo().dataDir).getCanonicalPath();
        return file.equals(data) || file.startsWith(data + File.separator);
      } catch (IOException e) {
        return true;
      }
    }
    if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
      String authority = uri.getAuthority();
      if (authority == null) return true;
      ProviderInfo provider = act.getPackageManager().resolveContentProvider(authority, 0);
      return provider != null && act.getPackageName().equals(provider.packageName);
    }
    return false;
  }

  /**
   * Returns name, mime, an optional path, size and tooBig, plus cachePath when the copy finishes
   * within limit.
   */
  public final JSObject buildFileObject(
      Uri uri, String mimeHint, File dir, int index, long limit, boolean withPath)
      throws IOException {
    JSObject info = new JSObject();
    Activity act = this.activity;
    ContentResolver resolver = act.getContentResolver();
    String name = null;
    long size = -1;
    try {
      // If the query fails or returns no row, name stays null and size stays -1.
      Cursor c = resolver.query(
          uri,
          new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE },
          null,
          null,
          null);
      if (c != null) {
        try {
          if (c.moveToFirst()) {
            int ni = c.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            int si = c.getColumnIndex(OpenableColumns.SIZE);
            if (ni >= 0 && !c.isNull(ni)) name = c.getString(ni);
            if (si >= 0 && !c.isNull(si)) size = c.getLong(si);
          }
        } finally {
          CloseUtils.closeFinally(c, null);
        }
      }
    } catch (Exception e) {
      // name and size stay unknown
    }
    if (ObjectUtils.areEqual(uri.getScheme(), ContentResolver.SCHEME_FILE)) {
      String path = uri.getPath();
      File hf = new File(path != null ? path : "");
      if (name == null) name = hf.getName();
      // File.length() returns 0 for a missing file.
      if (size < 0) size = hf.length();
    }
    if (name == null) {
      String segment = uri.getLastPathSegment();
      name = segment != null ? segment : "file";
    }
    name = StringSplitter.normalize(name);
    info.put("name", name);
    String mime = resolver.getType(uri);
    // The resolver's type is preferred over the caller's hint.
    info.put("mime", mime != null ? mime : mimeHint);
    if (withPath) {
      String path = null;
      if (ObjectUtils.areEqual(uri.getScheme(), ContentResolver.SCHEME_FILE)) {
        path = uri.getPath();
      } else {
        try {
          Cursor c = resolver.query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
          if (c != null) {
            try {
              if (c.moveToFirst()) {
                int di = c.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (di >= 0 && !c.isNull(di)) path = c.getString(di);
              }
            } finally {
              CloseUtils.closeFinally(c, null);
            }
          }
        } catch (Exception e) {
          // no _data column
        }
        if (path == null) {
          // external-storage documents map back to a real path
          try {
            // An external-storage document id has the form "primary:Download/a.txt". Splitting at
            // the first colon gives "/storage/emulated/0/Download/a.txt"; ids for other volumes
            // give no path.
            if (android.provider.DocumentsContract.isDocumentUri(act, uri)
                && ObjectUtils.areEqual(uri.getAuthority(),
                    "com.android.externalstorage.documents")) {
              String docId = android.provider.DocumentsContract.getDocumentId(uri);
              List<String> parts = StringSplitter.split(docId, new String[]{":"}, 2);
              if (parts.size() == 2 && ObjectUtils.areEqual(parts.get(0), "primary")) {
                path = "/storage/emulated/0/" + parts.get(1);
              }
            }
          } catch (Exception e) {
            // not a documents provider
          }
        }
        if (path == null) {
          // URIs that embed the storage path after "device_storage/0/"
          List<String> segs = uri.getPathSegments();
          // Segments [..., "device_storage", "0", "Docs", "a.txt"] become
          // "/storage/emulated/0/Docs/a.txt"; at least one segment must follow "0".
          int di = segs.indexOf("device_storage");
          if (di >= 0 && segs.size() > di + 2 && ObjectUtils.areEqual(segs.get(di + 1), "0")) {
            StringBuilder pb = new StringBuilder("/storage/emulated/0/");
            List<String> rest = new ArrayList<>();
            for (int k = di + 2; k < segs.size(); k++) {
              rest.add(segs.get(k));
            }
            pb.append(CollectionUtils.joinToString(rest, "/", null, 62));
            path = pb.toString();
          }
        }
      }
      if (path != null) info.put("path", path);
    }
    // A limit of zero or less disables the check. An unknown size (-1) skips this early exit and
    // is checked while streaming instead.
    if (limit > 0 && size > limit) {
      info.put("size", size);
      info.put("tooBig", true);
      return info;
    }
    dir.mkdirs();
    Pattern specials = Pattern.compile("[\\\\/:*?\"<>|]");
    // Characters invalid in file names become "_": "a:b/c.txt" at index 2 is stored as
    // "2-a_b_c.txt".
    String safe = specials.matcher(name).replaceAll("_");
    String fileName = index + "-" + safe;
    File out = new File(dir, fileName);
    long copied = 0;
    boolean tooBig = false;
    InputStream input = resolver.openInputStream(uri);
    if (input != null) {
      try {
        FileOutputStream output = new FileOutputStream(out);
        try {
          byte[] buf = new byte[64 * 1024];
          while (true) {
            int n = input.read(buf);
            if (n < 0) break;
            copied += n;
            // copied is updated before the write, so the chunk that crosses the limit is never
            // written. With a 100 KB limit, the first 64 KB chunk is written, and the second
            // brings the total to 128 KB and stops.
            if (limit > 0 && copied > limit) {
              tooBig = true;
              break;
            }
            output.write(buf, 0, n);
          }
        } finally {
          CloseUtils.closeFinally(output, null);
        }
      } finally {
        CloseUtils.closeFinally(input, null);
      }
    }
    // The partial file is deleted, and the reported size is the bytes read up to the stop, not the
    // full file size.
    if (tooBig) {
      out.delete();
      info.put("size", copied);
      info.put("tooBig", true);
      return info;
    }
    info.put("size", copied);
    info.put("tooBig", false);
    info.put("cachePath", out.getAbsolutePath());
    return info;
  }
}
