/*
 * Picks the path cache keys that a move made stale: the old path and the keys under it.
 */
package unnamed;

import app.norvaren.mobile.MoveArgs;

public final class MoveKeyFilter implements ArgFunction {
    public final int kind;
    public final MoveArgs args;

    public MoveKeyFilter(int kind, MoveArgs args) {
        this.kind = kind;
        this.args = args;
    }

    @Override
    public final Object apply(Object key) {
        String path = this.args.getFrom();
        return key.equals(path) || ((String) key).startsWith(path + '/');
    }
}
