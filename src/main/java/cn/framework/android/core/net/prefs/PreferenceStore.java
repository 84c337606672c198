/*
 * Reads and writes string and boolean values in SharedPreferences, where each Table constant names
 * its own private preferences file: UserTable is the file "UserTable". Every call fetches the file
 * again through the stored context. Missing keys read as "" and false. Each put commits
 * synchronously and ignores the success flag commit returns.
 */
package cn.framework.android.core.net.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value store over SharedPreferences, one preferences file a table.
 */
public class PreferenceStore {

    public static enum Table {
        UserTable
    }

    private final Context context;

    /**
     * Package-private, so instances come only from this package; StoreProvider builds one on the
     * application context.
     */
    PreferenceStore(Context context) {
        this.context = context;
    }

    private SharedPreferences table(Table table) {
        return context.getSharedPreferences(table.name(), Context.MODE_PRIVATE);
    }

    public String getString(Table table, String key) {
        return table(table).getString(key, "");
    }

    public boolean getBoolean(Table table, String key) {
        return table(table).getBoolean(key, false);
    }

    public void putString(Table table, String key, String value) {
        table(table).edit().putString(key, value).commit();
    }

    public void putBoolean(Table table, String key, boolean value) {
        table(table).edit().putBoolean(key, value).commit();
    }
}
