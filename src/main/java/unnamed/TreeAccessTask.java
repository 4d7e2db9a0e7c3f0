/*
 * Runs one of two plugin jobs, picked by which constructor built the task: opening a folder tree
 * or renaming an entry. The tree job searches the app's persisted URI grants for one on that tree
 * that allows reading and writing. On a match it makes the tree the plugin's current tree, resets
 * the path cache so the empty path maps to the root document ID, and returns a result object.
 * Otherwise it shows a toast and returns null.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.UriPermission;
import android.net.Uri;
import android.provider.DocumentsContract;

import app.norvaren.mobile.RenameArgs;
import app.norvaren.mobile.SafEntryRenameFunction;
import app.norvaren.mobile.TalunSafPlugin;
import app.norvaren.mobile.TreeArgs;
import app.tauri.plugin.JSObject;

import java.util.Iterator;
import java.util.List;

public final class TreeAccessTask implements ResultSupplier {
    public final TalunSafPlugin plugin;
    public final Object args;
    /**
     * 0 selects the tree job with TreeArgs and 1 the rename job with RenameArgs; get casts
     * args on that basis, and any value other than 0 takes the rename branch.
     */
    public final int mode;

    public TreeAccessTask(TreeArgs args, TalunSafPlugin plugin) {
        this.mode = 0;
        this.args = args;
        this.plugin = plugin;
    }

    public TreeAccessTask(TalunSafPlugin plugin, RenameArgs args) {
        this.mode = 1;
        this.plugin = plugin;
        this.args = args;
    }

    @Override
    public final Object get() {
        switch (this.mode) {
            case 0:
                TreeArgs args = (TreeArgs) this.args;
                TalunSafPlugin plugin = this.plugin;
                Uri uri = Uri.parse(args.getTree());
                ContentResolver contentResolver = plugin.activity.getContentResolver();
                List<UriPermission> persisted = contentResolver.getPersistedUriPermissions();
                if (!persisted.isEmpty()) {
                    Iterator<UriPermission> it = persisted.iterator();
                    UriPermission p;

                    // Look for a persisted grant on this tree with both read and write access.
                    do {
                        if (!it.hasNext()) {
                            Toaster.show("이 폴더를 열 권한이 없습니다. 서재 폴더를 다시 골라 주세요");
                            return null;
                        }

                        p = it.next();
                        if (!ObjectUtils.areEqual(p.getUri(), uri)) {
                            continue;
                        }

                        if (!p.isReadPermission()) {
                            continue;
                        }

                        if (p.isWritePermission()) {
                            plugin.treeUri = uri;
                            // Clearing first keeps cached paths from an earlier tree out of the
                            // new one; the root is then stored under the empty path.
                            plugin.pathCache.clear();
                            String rootDoc = DocumentsContract.getTreeDocumentId(uri);
                            plugin.pathCache.put("", rootDoc);
                            JSObject ret = new JSObject();
                            // Example: a root ID of primary:Books/Notes on the external-storage
                            // authority splits into primary and Books/Notes, so osRoot becomes
                            // /storage/emulated/0/Books/Notes; other volumes or providers leave
                            // the returned object empty.
                            List<String> rootParts = StringSplitter.split(rootDoc, new String[]{":"}, 2);
                            if (ObjectUtils.areEqual(uri.getAuthority(), "com.android.externalstorage.documents") && rootParts.size() == 2 && ObjectUtils.areEqual(rootParts.get(0), "primary")) {
                                ret.put("osRoot", "/storage/emulated/0/" + rootParts.get(1));
                            }

                            return ret;
                        }
                    } while (it.hasNext());
                }

                Toaster.show("이 폴더를 열 권한이 없습니다. 서재 폴더를 다시 골라 주세요");
                return null;
            default:
                // Hands the request path, and a rename function built from the same plugin and
                // arguments, to withResolvedPath, and returns its result.
                return this.plugin.withResolvedPath(new SafEntryRenameFunction(this.plugin, (RenameArgs) this.args, 1), ((RenameArgs) this.args).getPath());
        }
    }
}
