/*
 * Opens a document id of the plugin's tree read-only.
 */
package unnamed;

import app.norvaren.mobile.TalunSafPlugin;

public final class ResolvedOpenFunction implements ArgFunction {
    public final TalunSafPlugin plugin;
    public final int kind;

    public ResolvedOpenFunction(TalunSafPlugin plugin, int kind) {
        this.plugin = plugin;
        this.kind = kind;
    }

    @Override
    public final Object apply(Object documentId) {
        return new PathOpenFunction(3, this.plugin, "r").apply(documentId);
    }
}
