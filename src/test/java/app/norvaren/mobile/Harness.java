package app.norvaren.mobile;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.provider.DocumentsContract;

import app.tauri.plugin.Invoke;

import java.io.File;

import org.robolectric.Robolectric;

import stubs.documents.LocalDocumentsProvider;

/** Starts MainActivity and plays the host's part: commands, and the folder picker's grant. */
final class Harness {
  static final String AUTHORITY = "stubs.documents";

  static MainActivity start(Intent intent) {
    return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
  }

  static Invoke call(MainActivity activity, String plugin, String command, String args)
      throws InterruptedException {
    return activity.host.run(plugin, command, args).await();
  }

  /** Serves the folder as a document tree and, with grant, persists read and write on it. */
  static Uri tree(MainActivity activity, File folder, boolean grant) {
    LocalDocumentsProvider.folder = folder;
    ProviderInfo info = new ProviderInfo();
    info.authority = AUTHORITY;
    info.exported = true;
    info.grantUriPermissions = true;
    info.readPermission = Manifest.permission.MANAGE_DOCUMENTS;
    info.writePermission = Manifest.permission.MANAGE_DOCUMENTS;
    Robolectric.buildContentProvider(LocalDocumentsProvider.class).create(info);
    Uri tree = DocumentsContract.buildTreeDocumentUri(AUTHORITY, "root");
    if (grant) {
      activity.getContentResolver().takePersistableUriPermission(tree,
          Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }
    return tree;
  }
}
