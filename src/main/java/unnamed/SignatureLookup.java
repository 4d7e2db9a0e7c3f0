/*
 * Fetches a package's signing certificates from PackageManager's package info; an unknown package
 * name raises NameNotFoundException to the caller.
 */
package unnamed;

import android.content.pm.PackageManager;
import android.content.pm.Signature;

public final class SignatureLookup extends AbstractPackageQuery {
    public SignatureLookup(int i) {
        super(i);
    }

    @Override
    public final Signature[] querySignatures(PackageManager packageManager, String packageName) throws PackageManager.NameNotFoundException {
        return packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
    }
}
