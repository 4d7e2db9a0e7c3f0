/*
 * Runs one of two SAF jobs chosen by kind. Kind 0 moves a document from one path to another after
 * checking that it is a non-directory that supports moving and that the target path is free. Any
 * other kind creates a file or directory in a folder and rejects a name that is taken or that the
 * provider changed; for a file it returns a writable fd. Both jobs list the target folder with
 * listChildren before testing pathCache for the target path, and on success both record the new
 * document id in pathCache.
 */
package app.norvaren.mobile;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;

import app.tauri.plugin.JSObject;

import java.util.concurrent.ConcurrentHashMap;

import unnamed.CursorCloser;
import unnamed.MoveKeyFilter;
import unnamed.ObjectUtils;
import unnamed.PredicateAdapter;
import unnamed.ResultSupplier;
import unnamed.StringSplitter;
import unnamed.Toaster;

public final class SafMoveOrCreateTask implements ResultSupplier {
  public final int kind;
  public final TalunSafPlugin plugin;
  /**
   * Holds MoveArgs for kind 0 and CreateArgs otherwise.
   */
  public final Object args;

  public SafMoveOrCreateTask(TalunSafPlugin plugin, Object args, int kind) {
    this.kind = kind;
    this.plugin = plugin;
    this.args = args;
  }

  @Override
  public final Object get() {
    try {
      switch (this.kind) {
        case 0:
          TalunSafPlugin plugin = this.plugin;
          MoveArgs moveArgs = (MoveArgs) this.args;

          String fromPath = moveArgs.getFrom();
          String fromDocId = plugin.resolveDocumentId(fromPath);
          ConcurrentHashMap<String, String> cache = plugin.pathCache;
          Uri fromUri = plugin.buildDocumentUri(fromDocId);

          Cursor cursor = plugin.queryCursor(fromUri);
          if (cursor == null) {
            throw new Missing(moveArgs.getFrom());
          }

          try {
            if (!cursor.moveToFirst()) {
              throw new Missing(moveArgs.getFrom());
            }

            // A null flags column counts as 0, so the move test refuses it; directories are
            // refused whatever their flags.
            int flags = cursor.isNull(5) ? 0 : cursor.getInt(5);
            String mimeType = cursor.getString(2);
            boolean isDirectory = ObjectUtils.equal(mimeType, "vnd.android.document/directory");

            // SAF 이동 지원 플래그 검증
            if (isDirectory || (flags & DocumentsContract.Document.FLAG_SUPPORTS_MOVE) == 0) {
              throw new IllegalStateException("이 SAF 폴더는 파일 이동을 지원하지 않습니다.");
            }
          } catch (Throwable e) {
            try {
              throw e;
            } finally {
              CursorCloser.closeFinally(cursor, e);
            }
          }
          cursor.close();

          String targetPath = moveArgs.getTo();
          String targetParentPath = StringSplitter.parentOf(targetPath);
          // The target folder is listed first, and only then is pathCache checked; a target path
          // already cached becomes Exists.
          plugin.listChildren(targetParentPath);
          if (cache.containsKey(targetPath)) {
            throw new Exists(moveArgs.getTo());
          }

          String sourceParentPath = StringSplitter.parentOf(moveArgs.getFrom());
          ContentResolver resolver = plugin.activity.getContentResolver();
          Uri sourceParentUri = plugin.buildDocumentUri(plugin.resolveDocumentId(sourceParentPath));
          Uri targetParentUri = plugin.buildDocumentUri(plugin.resolveDocumentId(targetParentPath));

          // moveDocument takes the source parent as well as the target parent, both resolved from
          // paths split with parentOf.
          Uri resultUri = DocumentsContract.moveDocument(resolver, fromUri, sourceParentUri, targetParentUri);
          if (resultUri != null) {
            // 경로 캐시 업데이트
            cache.keySet().removeIf(new PredicateAdapter(new MoveKeyFilter(1, moveArgs), 0));
            String newDocId = DocumentsContract.getDocumentId(resultUri);
            cache.put(moveArgs.getTo(), newDocId);
          } else {
            // A null move result only shows a toast, and the task returns null.
            Toaster.show("파일을 휴지통으로 옮기지 못했습니다.");
          }

          return null;

        default:
          TalunSafPlugin plugin2 = this.plugin;
          CreateArgs createArgs = (CreateArgs) this.args;

          String parentPath = createArgs.getDir();
          // Starts as the bare name; for example, dir notes and name a.md give notes/a.md, while
          // an empty dir leaves a.md.
          String fullPath = createArgs.getName();

          // 경로 합성 로직
          if (parentPath.length() != 0) {
            fullPath = parentPath + '/' + createArgs.getName();
          }

          Context context = plugin2.activity;
          ConcurrentHashMap<String, String> cache2 = plugin2.pathCache;

          // 캐시 제거
          cache2.remove(fullPath);

          // 목록 조회
          plugin2.listChildren(createArgs.getDir());

          // The old cache entry for this path was removed before listing, so a key found here was
          // put back by that listing and becomes Exists.
          if (cache2.containsKey(fullPath)) {
            throw new Exists(fullPath);
          }

          // The directory MIME type makes the provider create a folder; anything else is created
          // with a generic binary type.
          String mimeType = createArgs.getDirectory() ? "vnd.android.document/directory" : "application/octet-stream";

          Uri parentUri = plugin2.buildDocumentUri(plugin2.resolveDocumentId(createArgs.getDir()));
          ContentResolver resolver2 = context.getContentResolver();

          Uri newDocUri = DocumentsContract.createDocument(resolver2, parentUri, mimeType, createArgs.getName());

          if (newDocUri != null) {
            String actualName;
            Cursor nameCursor = plugin2.queryCursor(newDocUri);
            if (nameCursor != null) {
              try {
                // A null cursor or an empty row leaves actualName null.
                actualName = nameCursor.moveToFirst() ? nameCursor.getString(1) : null;
              } catch (Throwable e) {
                try {
                  throw e;
                } finally {
                  CursorCloser.closeFinally(nameCursor, e);
                }
              }
              nameCursor.close();
            } else {
              actualName = null;
            }

            // 실제 생성된 이름과 요청 이름이 다를 경우
            if (!ObjectUtils.equal(actualName, createArgs.getName())) {
              // 생성된 문서를 삭제하고 Exists 예외
              DocumentsContract.deleteDocument(resolver2, newDocUri);
              // The just-created document is deleted before failing; for example, a.md stored as a
              // (1).md under notes ends as Exists for notes/a.md.
              throw new Exists(fullPath);
            }

            // The id is cached only after the name is confirmed, so a rolled-back document never
            // enters the cache.
            cache2.put(fullPath, DocumentsContract.getDocumentId(newDocUri));

            if (createArgs.getDirectory()) {
              return null;
            }

            // 파일 핸들 반환
            ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(newDocUri, "w");
            // Files are opened in mode w and their raw fd is detached for the caller; directories
            // have already returned null without an fd.
            if (pfd == null) {
              throw new Missing(fullPath);
            }

            JSObject handle = new JSObject();
            handle.put("fd", pfd.detachFd());
            return handle;

          } else {
            // A null create result only shows a toast and returns null.
            Toaster.showFailedCreate("만들지 못했습니다: ", fullPath);
            return null;
          }
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  // 검사 예외를 선언 없이 다시 던진다.
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
