/*
 * Counts entries by parsing the stored array, so unreadable data counts as zero.
 */
package storage;

import android.content.Context;

public class PushCountStore {

    /**
     * How many messages the history under key holds.
     */
    public int getPushCount(Context context, String key) {
        return PushContentsStore.load(context, key).length();
    }
}
