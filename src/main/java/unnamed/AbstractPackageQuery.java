/*
 * A query on PackageManager for a package's signing certificates.
 */
package unnamed;

import android.content.pm.PackageManager;
import android.content.pm.Signature;

public abstract class AbstractPackageQuery {
    public final int kind;

    public AbstractPackageQuery(int kind) {
        this.kind = kind;
    }

    public abstract Signature[] querySignatures(PackageManager packageManager, String packageName) throws PackageManager.NameNotFoundException;
}
