/*
 * Runs one of two Storage Access Framework jobs on a path, chosen by which constructor built the
 * task. The delete job checks that the document exists, is not a directory and allows deletion,
 * then deletes it and drops its path from the plugin's path cache. The open job opens a descriptor
 * through withResolvedPath and returns the raw fd in a JSObject. Checked exceptions leave get()
 * undeclared through sneakyThrow, so callers can still catch Missing and Exists.
 */
package app.norvaren.mobile;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;

import app.tauri.plugin.JSObject;

import unnamed.CursorCloser;
import unnamed.ObjectUtils;
import unnamed.PathOpenFunction;
import unnamed.ResultSupplier;
import unnamed.Toaster;

public final class SafDeleteOrOpenTask implements ResultSupplier {
  /**
   * Set only by the constructors: 0 selects delete and 1 selects open. Any value other than 0
   * takes the open branch.
   */
  public final int kind;
  public final PathArgs args;
  public final TalunSafPlugin plugin;

  // 열기 작업
  public SafDeleteOrOpenTask(PathArgs args, TalunSafPlugin plugin) {
    // Only the argument order tells the two constructors apart: (args, plugin) builds the open
    // job.
    this.kind = 1;
    this.args = args;
    this.plugin = plugin;
  }

  // 삭제 작업
  public SafDeleteOrOpenTask(TalunSafPlugin plugin, PathArgs args) {
    this.kind = 0;
    this.plugin = plugin;
    this.args = args;
  }

  @Override
  public final Object get() {
    try {
      JSObject payload;
      switch (this.kind) {
        case 0:
          TalunSafPlugin plugin = this.plugin;
          PathArgs args = this.args;
          String documentId = plugin.resolveDocumentId(args.getPath());
          final Uri documentUri = plugin.buildDocumentUri(documentId);

          Cursor cursor = plugin.queryCursor(documentUri);
          if (cursor == null) throw new Missing(args.getPath());

          try {
            if (!cursor.moveToFirst()) throw new Missing(args.getPath());
            // A null flags column counts as 0, which fails the delete-support test below, so such
            // documents are refused.
            int flags = cursor.isNull(5) ? 0 : cursor.getInt(5);
            String mimeType = cursor.getString(2);

            boolean isDirectory = ObjectUtils.equal(mimeType, "vnd.android.document/directory");
            if (isDirectory || (flags & DocumentsContract.Document.FLAG_SUPPORTS_DELETE) == 0) {
              throw new IllegalStateException("이 SAF 파일은 삭제를 지원하지 않습니다.");
            }
          } catch (Throwable e) {
            // On failure, the cursor is closed through CursorCloser with the pending exception and
            // that same exception keeps going. On success, the cursor is closed right after this
            // block.
            try {
              throw e;
            } finally {
              CursorCloser.closeFinally(cursor, e);
            }
          }
          cursor.close();

          final ContentResolver resolver = plugin.activity.getContentResolver();

          boolean deleted = DocumentsContract.deleteDocument(resolver, documentUri);

          // A false result only shows a toast: get() still returns null and the cache entry is
          // kept.
          if (!deleted) {
            Toaster.show("빈 메모를 지우지 못했습니다.");
          } else {
            plugin.pathCache.remove(args.getPath());
          }

          return null;

        default:
          TalunSafPlugin plugin2 = this.plugin;
          PathArgs openArgs = this.args;

          String modeString = "r";
          // Only an exact "wt" mode opens for writing; null or any other mode falls back to
          // read-only "r".
          if (ObjectUtils.equal(openArgs.getMode(), "wt")) {
            modeString = "wt";
          }

          ParcelFileDescriptor pfd = (ParcelFileDescriptor) plugin2.withResolvedPath(
              new PathOpenFunction(3, plugin2, modeString),
              openArgs.getPath()
          );

          if (pfd == null) throw new Missing(openArgs.getPath());

          payload = new JSObject();
          // detachFd hands ownership of the raw descriptor to the receiver, so this
          // ParcelFileDescriptor no longer closes it.
          payload.put("fd", pfd.detachFd());
          return payload;
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  // 검사 예외를 선언 없이 다시 던진다.
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is erased, so the original Throwable is thrown unchanged. The RuntimeException
    // return type only lets callers write throw sneakyThrow(...).
    throw (T) thrown;
  }
}
