/*
 * A launcher shortcut to publish through ShortcutPublisher.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import androidx.core.graphics.drawable.IconCompat;

public final class ShortcutSpec {
    public Context context;
    public String id;
    public String shortLabel;
    public String longLabel;
    public IconCompat icon;
    public Intent[] intents;
}
