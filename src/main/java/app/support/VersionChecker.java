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
     * are ignored. The result is false when one of the first three parts of requiredVersion is
     * empty, as in "1..2".
     */
    public boolean isOlderVersion(String requiredVersion,String installedVersion){
        String[] requiredParts = requiredVersion.split("\\.");
        if (!TextUtils.isEmpty(requiredParts[0]) && !TextUtils.isEmpty(requiredParts[1]) && !TextUtils.isEmpty(requiredParts[2]) ) {
            int requiredMajor = Integer.parseInt(requiredParts[0]);
            int requiredMinor = Integer.parseInt(requiredParts[1]);
            int requiredPatch = Integer.parseInt(requiredParts[2]);

            String[] installedParts = installedVersion.split("\\.");
            int installedMajor = Integer.parseInt(installedParts[0]);
            int installedMinor = Integer.parseInt(installedParts[1]);
            int installedPatch = Integer.parseInt(installedParts[2]);

            // The first part that differs decides.
            if (installedMajor != requiredMajor) {
                return installedMajor < requiredMajor;
            }
            if (installedMinor != requiredMinor) {
                return installedMinor < requiredMinor;
            }
            return installedPatch < requiredPatch;
        }
        return false;
    }
}
