/*
 * Removes every child from the activity's root content view.
 */
package cleanup;

import android.app.Activity;
import android.view.ViewGroup;

public class ActivityCleaner {

    /**
     * Detaches the destroyed activity's views so that nothing keeps them alive.
     */
    public static void release(Activity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // Skips the removal when the lookup finds no content view.
        if (content != null) {
            content.removeAllViews();
        }
    }
}
