/*
 * Stand-in for androidx.core's IconCompat, which is not served here: b(Context) is the app's
 * icon, and toIcon hands it to the platform.
 */
package androidx.core.graphics.drawable;

import android.content.Context;
import android.graphics.drawable.Icon;

public final class IconCompat {
  private final Icon icon;

  private IconCompat(Icon icon) {
    this.icon = icon;
  }

  public static IconCompat b(Context context) {
    return new IconCompat(Icon.createWithResource(context, context.getApplicationInfo().icon));
  }

  public Icon toIcon() {
    return icon;
  }
}
