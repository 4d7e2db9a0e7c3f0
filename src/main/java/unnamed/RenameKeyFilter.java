/*
 * Picks the path cache keys that a rename made stale. Kind 0, after a rolled-back rename, picks
 * the requested new path; any other kind picks the old path and the keys under it.
 */
package unnamed;

import app.norvaren.mobile.RenameArgs;

public final class RenameKeyFilter implements ArgFunction {
    public final RenameArgs args;
    public final int kind;

    public RenameKeyFilter(RenameArgs args, int kind) {
        this.args = args;
        this.kind = kind;
    }

    @Override
    public final Object apply(Object key) {
        String path = this.args.getPath();
        if (this.kind == 0) {
            String parent = StringSplitter.parentOf(path);
            return key.equals(parent.length() == 0 ? this.args.getName() : parent + '/' + this.args.getName());
        }
        return key.equals(path) || ((String) key).startsWith(path + '/');
    }
}
