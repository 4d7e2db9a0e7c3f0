/*
 * Publishes shortcuts as dynamic shortcuts through the platform ShortcutManager.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import java.util.ArrayList;
import java.util.List;

public final class ShortcutPublisher {
    private ShortcutPublisher() {
    }

    public static void publish(Context context, List<ShortcutSpec> specs) {
        List<ShortcutInfo> infos = new ArrayList<>();
        for (ShortcutSpec spec : specs) {
            infos.add(new ShortcutInfo.Builder(spec.context, spec.id)
                    .setShortLabel(spec.shortLabel)
                    .setLongLabel(spec.longLabel)
                    .setIcon(spec.icon.toIcon())
                    .setIntents(spec.intents)
                    .build());
        }
        context.getSystemService(ShortcutManager.class).addDynamicShortcuts(infos);
    }
}
