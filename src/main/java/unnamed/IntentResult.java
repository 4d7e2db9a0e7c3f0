/*
 * The result of an activity started for a plug-in: its result code and data intent.
 */
package unnamed;

import android.content.Intent;

public final class IntentResult {
    public final int resultCode;
    public final Intent data;

    public IntentResult(int resultCode, Intent data) {
        this.resultCode = resultCode;
        this.data = data;
    }
}
