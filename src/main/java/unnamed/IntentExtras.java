/*
 * The typed extra getters of SDK 33 and later.
 */
package unnamed;

import android.content.Intent;

import java.util.ArrayList;

public final class IntentExtras {
    private IntentExtras() {
    }

    public static <T> T getParcelable(Intent intent, String name, Class<T> type) {
        return intent.getParcelableExtra(name, type);
    }

    public static <T> ArrayList<T> getParcelableArrayList(Intent intent, String name, Class<T> type) {
        return intent.getParcelableArrayListExtra(name, type);
    }
}
