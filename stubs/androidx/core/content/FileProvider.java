/*
 * Stand-in for androidx.core's FileProvider, which is not served here. It serves files under the
 * cache-path roots of its android.support.FILE_PROVIDER_PATHS xml as content://<authority>/<name>/...
 */
package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class FileProvider extends ContentProvider {

  public static Uri getUriForFile(Context context, String authority, File file) {
    try {
      String path = file.getCanonicalPath();
      for (Map.Entry<String, File> root : roots(context, authority).entrySet()) {
        String base = root.getValue().getCanonicalPath() + File.separator;
        if (path.startsWith(base)) {
          return new Uri.Builder().scheme("content").authority(authority)
              .appendPath(root.getKey()).appendEncodedPath(Uri.encode(path.substring(base.length()), "/"))
              .build();
        }
      }
    } catch (IOException e) {
      // falls through to the refusal
    }
    throw new IllegalArgumentException("Failed to find configured root that contains " + file);
  }

  private static Map<String, File> roots(Context context, String authority) throws IOException {
    Map<String, File> roots = new HashMap<>();
    ProviderInfo info = context.getPackageManager()
        .resolveContentProvider(authority, PackageManager.GET_META_DATA);
    if (info == null || info.metaData == null) return roots;
    try (XmlResourceParser xml = context.getResources()
        .getXml(info.metaData.getInt("android.support.FILE_PROVIDER_PATHS"))) {
      for (int type = xml.next(); type != XmlPullParser.END_DOCUMENT; type = xml.next()) {
        if (type == XmlPullParser.START_TAG && "cache-path".equals(xml.getName())) {
          String path = xml.getAttributeValue(null, "path");
          roots.put(xml.getAttributeValue(null, "name"),
              new File(context.getCacheDir(), path != null ? path : ""));
        }
      }
    } catch (org.xmlpull.v1.XmlPullParserException e) {
      throw new IOException(e);
    }
    return roots;
  }

  private File fileFor(Uri uri) throws FileNotFoundException {
    List<String> segments = uri.getPathSegments();
    try {
      File root = segments.isEmpty() ? null : roots(getContext(), uri.getAuthority()).get(segments.get(0));
      if (root != null) {
        File file = new File(root, String.join("/", segments.subList(1, segments.size())))
            .getCanonicalFile();
        if (file.getPath().startsWith(root.getCanonicalPath() + File.separator)) return file;
      }
    } catch (IOException e) {
      // falls through to the refusal
    }
    throw new FileNotFoundException(uri.toString());
  }

  @Override
  public boolean onCreate() {
    return true;
  }

  @Override
  public String getType(Uri uri) {
    String name = uri.getLastPathSegment();
    int dot = name != null ? name.lastIndexOf('.') : -1;
    String mime = dot < 0 ? null
        : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1));
    return mime != null ? mime : "application/octet-stream";
  }

  @Override
  public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
    return ParcelFileDescriptor.open(fileFor(uri), ParcelFileDescriptor.parseMode(mode));
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
    try {
      File file = fileFor(uri);
      MatrixCursor cursor = new MatrixCursor(
          new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE });
      cursor.addRow(new Object[] { file.getName(), file.length() });
      return cursor;
    } catch (FileNotFoundException e) {
      return null;
    }
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    throw new UnsupportedOperationException("No external inserts");
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] args) {
    throw new UnsupportedOperationException("No external updates");
  }

  @Override
  public int delete(Uri uri, String selection, String[] args) {
    return 0;
  }
}
