/*
 * Works on an already resolved SAF document id passed to apply, with the job chosen by kind. Kind
 * 0 reads the document's row and converts it with TalunSafPlugin.toJsObject. Any other kind
 * renames the document and refuses directories, documents without the rename flag, and names that
 * match a sibling case-insensitively. After a rename it rewrites the plugin's shared path cache so
 * the new path maps to the new id. Error messages and cache keys come from the stored args, not
 * from the id.
 */
package app.norvaren.mobile;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;

import app.tauri.plugin.JSObject;

import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.ArgFunction;
import unnamed.CursorCloser;
import unnamed.ObjectUtils;
import unnamed.PredicateAdapter;
import unnamed.RenameKeyFilter;
import unnamed.StringSplitter;
import unnamed.Toaster;

public final class SafEntryRenameFunction implements ArgFunction {
  public final int kind;
  public final TalunSafPlugin plugin;
  /**
   * Holds PathArgs when kind is 0 and RenameArgs otherwise; a mismatch fails with
   * ClassCastException inside apply.
   */
  public final Object args;

  public SafEntryRenameFunction(TalunSafPlugin plugin, Object args, int kind) {
    this.kind = kind;
    this.plugin = plugin;
    this.args = args;
  }

  @Override
  public final Object apply(Object documentId) {
    try {
      JSObject entry;
      switch (this.kind) {
        case 0:
          TalunSafPlugin plugin = this.plugin;
          PathArgs args = (PathArgs) this.args;

          Uri documentUri = plugin.buildDocumentUri((String) documentId);
          Cursor cursor = plugin.queryCursor(documentUri);
          if (cursor == null) throw new Missing(args.getPath());

          try {
            // An empty cursor becomes Missing for the requested path, so toJsObject only ever sees
            // a cursor moved to its first row.
            if (!cursor.moveToFirst()) throw new Missing(args.getPath());
            entry = TalunSafPlugin.toJsObject(cursor);
          } catch (Throwable e) {
            try {
              throw e;
            } finally {
              CursorCloser.closeFinally(cursor, e);
            }
          }
          cursor.close();
          return entry;

        default:
          TalunSafPlugin plugin2 = this.plugin;
          RenameArgs args2 = (RenameArgs) this.args;
          String documentId2 = (String) documentId;

          Uri fileUri = plugin2.buildDocumentUri(documentId2);
          Context context = plugin2.activity;
          ConcurrentHashMap<String, String> cache = plugin2.pathCache;

          Cursor cursor2 = plugin2.queryCursor(fileUri);
          if (cursor2 == null) {
               throw new Missing(args2.getPath());
          }

          try {
            // 파일 존재 및 이름 변경 지원 여부 검사
            if (!cursor2.moveToFirst()) {
                throw new Missing(args2.getPath());
            }
            // A null flags column counts as 0, so the rename test below refuses it.
            int flags = cursor2.isNull(5) ? 0 : cursor2.getInt(5);
            String mimeType = cursor2.getString(2);
            boolean isDirectory = ObjectUtils.equal(mimeType, "vnd.android.document/directory");

            // 이름 변경 지원 플래그(FLAG_SUPPORTS_RENAME)가 없을 때 예외 발생
            if (isDirectory || (flags & DocumentsContract.Document.FLAG_SUPPORTS_RENAME) == 0) {
              throw new IllegalStateException("이 SAF 폴더는 파일 이름 변경을 지원하지 않습니다.");
            }
          } catch (Throwable e) {
            try {
              throw e;
            } finally {
              CursorCloser.closeFinally(cursor2, e);
            }
          }
          cursor2.close();

          // The old path is split into parent and name. The old name is needed both for the
          // same-name test and to undo the rename.
          String parentPath = StringSplitter.parentOf(args2.getPath());
          String name = StringSplitter.nameOf(args2.getPath());
          HashSet<String> siblingsLower = new HashSet<>();
          final ContentResolver resolver = context.getContentResolver();

          Uri parentUri = plugin2.treeUri;
          // Without a tree URI nothing is renamed: a toast is shown and apply returns null, so the
          // caller gets no error.
          if (parentUri == null) {
            // 트리 URI가 없을 때
            Toaster.show("NO_TREE: 서재 폴더를 먼저 고르세요");
          } else {
            // 트리 URI가 있을 때
              String parentDocId = plugin2.resolveDocumentId(parentPath);
              Uri siblingsUri = DocumentsContract.buildChildDocumentsUriUsingTree(parentUri, parentDocId);

              Cursor siblingsCursor = plugin2.queryCursor(siblingsUri);
              if (siblingsCursor == null) throw new Missing(parentPath, 0);

              try {
                // 같은 폴더 안 항목 이름을 소문자로 모은다
                while (siblingsCursor.moveToNext()) {
                    String displayName = siblingsCursor.getString(1);
                    if (displayName != null) {
                        // Locale.ROOT keeps lowercasing independent of the device language; for
                        // example, "I" becomes "i" even under a Turkish locale.
                        String nameLower = displayName.toLowerCase(Locale.ROOT);
                        siblingsLower.add(nameLower);
                    }
                }
              } catch (Throwable e) {
                try {
                  throw e;
                } finally {
                  CursorCloser.closeFinally(siblingsCursor, e);
                }
              }
              siblingsCursor.close();

              // The sibling check runs only when isSameName does not accept the new name as the
              // old one. Otherwise the entry's own name, already in the set, could match itself.
              if (!StringSplitter.isSameName(args2.getName(), name)) {
                  String targetLower = args2.getName().toLowerCase(Locale.ROOT);

                  if (siblingsLower.contains(targetLower)) {
                      throw new Exists(args2.getName());
                  }
              }

              // 이름 변경 작업
              Uri newUri = DocumentsContract.renameDocument(resolver, fileUri, args2.getName());

              if (newUri != null) {
                  String actualFileName;
                  // The provider may store a different name than requested, so the new document's
                  // display name is read back. A null cursor or an empty row leaves it null, and
                  // that case is accepted.
                  Cursor newDocCursor = plugin2.queryCursor(newUri);
                  if (newDocCursor != null) {
                      try {
                          if (newDocCursor.moveToFirst()) {
                              actualFileName = newDocCursor.getString(1);
                          } else {
                              actualFileName = null;
                          }
                      } catch (Throwable e) {
                          try {
                              throw e;
                          } finally {
                              CursorCloser.closeFinally(newDocCursor, e);
                          }
                      }
                      newDocCursor.close();
                  } else {
                      actualFileName = null;
                  }

                  if (actualFileName != null && !actualFileName.equals(args2.getName())) {
                      // 실제 파일명이 요청과 다르면 이름을 되돌린다
                      DocumentsContract.renameDocument(resolver, newUri, name);
                      // Before failing, the keys selected by RenameKeyFilter are dropped. For
                      // example, a request for a.md that the provider stored as a (1).md is
                      // renamed back and reported as Exists for a.md.
                      cache.keySet().removeIf(new PredicateAdapter(new RenameKeyFilter(args2, 0), 1));
                      throw new Exists(args2.getName());
                  }

                  // 캐시 업데이트
                  String newPath = parentPath.length() == 0 ? args2.getName() : parentPath + '/' + args2.getName();

                  // Stale keys chosen by RenameKeyFilter are removed first. Then the new path is
                  // mapped to the id taken from the returned URI, which may differ from the old
                  // id.
                  cache.keySet().removeIf(new PredicateAdapter(new RenameKeyFilter(args2, 1), 2));

                  String newDocId = DocumentsContract.getDocumentId(newUri);
                  cache.put(newPath, newDocId);
              } else {
                  // A null rename result only shows a toast, and apply still returns null.
                  Toaster.showRenameFailure("파일 이름을 바꾸지 못했습니다: ", args2.getPath());
              }
          }

          return null;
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
