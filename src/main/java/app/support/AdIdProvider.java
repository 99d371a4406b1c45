/*
 * Wraps one private SharedPreferences file that stores an ad id string and a set of JAN codes. The
 * factory methods open the file named "barcode" or "adid"; both use the same keys, so the chosen
 * factory decides where the data lives. Writes go through a single editor created in the
 * constructor and are committed synchronously.
 */
package app.support;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class AdIdProvider {

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public AdIdProvider(Context context,String myPrefs) {
        prefs = context.getSharedPreferences(myPrefs, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public static AdIdProvider barcodeStore(Context context) {
        return new AdIdProvider(context,"barcode");
    }
    public static AdIdProvider adidStore(Context context) {
        return new AdIdProvider(context,"adid");
    }

    private String getString(String key, String val) {
        return prefs.getString(key, val);
    }

    private Set<String> getStringSet(String key, Set<String> val) {
        return prefs.getStringSet(key, val);
    }

    private void putStringSet(String key,Set<String> val){
        editor.putStringSet(key, val);
        // commit writes before returning, so a following read on any thread sees the new set.
        editor.commit();
    }

    public void addJanCode(String jan) {
        // Copy, since the set returned by SharedPreferences must not be modified.
        Set<String> jans = new HashSet<>(getJanCodes());
        // Adding a code that is already present leaves the set unchanged, but the set is still
        // written back.
        jans.add(jan);
        saveJanCodes(jans);
    }

    public boolean containsJanCode(String jan) {
        Set<String> jans = getJanCodes();
        return jans.contains(jan);
    }

    public String getAdid() {
        // Falls back to the empty string when the key has never been stored; no method here writes
        // it.
        return getString("adid", "");
    }

    public Set<String> getJanCodes() {
        // An empty set is the fallback when no codes are stored.
        return getStringSet("jan_code_array", new HashSet<>());
    }

    public void saveJanCodes(Set<String> codes) {
        putStringSet("jan_code_array", codes);
    }

}
