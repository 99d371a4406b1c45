/*
 * Runs a background connectivity check through AsyncTask and, once it finishes on the main thread,
 * reads the installed version name and reports true to a VersionCheckListener. doInBackground sets
 * success before checking and clears it only when something is thrown. As a result, the listener
 * is called whenever the check completes without throwing, whether or not a network is connected.
 * When success is false, the listener is not called.
 */
package app.support;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;

public class CheckStatusTask extends AsyncTask<String, Void, String> {

    private String currentVersion = "";
    private String result = "";
    private boolean success;
    private VersionCheckListener listener;
    private Context context;

    public CheckStatusTask(VersionCheckListener listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    private boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The first call guards against a null network before isConnected is read from the second
        // call.
        return connectivityManager.getActiveNetworkInfo() != null
                && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    public void loadVersionName() {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        currentVersion = packageInfo.versionName;
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            // Set first, so only a thrown exception or error can leave it false.
            success = true;
            if (isNetworkAvailable(context)) {
                return "";
            }
        } catch (Exception ex) {
            success = false;
            return result;
        } catch (Throwable t) {
            success = false;
            return result;
        }
        return result;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(String s) {
        // AsyncTask runs this on the main thread, so the listener may update the UI.
        if (success) {
            loadVersionName();
            listener.onResult(true);
        }
    }
}
