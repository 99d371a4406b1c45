package app.support;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class VersionChecker {
    Context context;

    public VersionChecker(Context context) {
        this.context = context;
    }

    /**
     * Returns the versionName of this app's own installed package.
     */
    public String getVersionName(){
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo.versionName;
    }


    /**
     * Both strings need at least three dot-separated integer parts, as in "1.2.3". Any extra parts
     * are ignored. The result is false when one of the first three parts of currentVersion is
     * empty, as in "1..2".
     */
    public boolean isOlderVersion(String currentVersion,String newVersion){
        // v1 current version v2 new version
        String[] v1Ve = currentVersion.split("\\.");
        if (!TextUtils.isEmpty(v1Ve[0]) && !TextUtils.isEmpty(v1Ve[1]) && !TextUtils.isEmpty(v1Ve[2]) ) {
            int v1vt1 = Integer.parseInt(v1Ve[0]);
            int v1vt2 = Integer.parseInt(v1Ve[1]);
            int v1vt3 = Integer.parseInt(v1Ve[2]);

            String[] v2Ve = newVersion.split("\\.");
            int v2vt1 = Integer.parseInt(v2Ve[0]);
            int v2vt2 = Integer.parseInt(v2Ve[1]);
            int v2vt3 = Integer.parseInt(v2Ve[2]);

            // The first part that differs decides.
            if (v2vt1 != v1vt1) {
                return v2vt1 < v1vt1;
            }
            if (v2vt2 != v1vt2) {
                return v2vt2 < v1vt2;
            }
            return v2vt3 < v1vt3;
        }
        return false;
    }
}
