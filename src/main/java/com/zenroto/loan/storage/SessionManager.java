/*
 * Singleton wrapper over the preference store that reads and writes user session values: access
 * token, remember-password, logout, logged-in and update flags, birthday and address. Every value
 * lives in the store's UserTable under a fixed key string.
 */
package com.zenroto.loan.storage;

import android.content.Context;

import cn.framework.android.core.net.prefs.PreferenceStore;
import cn.framework.android.core.net.prefs.StoreProvider;

public class SessionManager {
    private Context context                = null;
    private PreferenceStore preferences = null;

    private static SessionManager instance                   = null;

    private SessionManager(Context applicationContext) {
        context = applicationContext;
        try {
            // If opening the store throws, the trace is printed and preferences stays null, yet
            // the instance is still cached by getInstance.
            preferences = StoreProvider.getInstance(this.context).getStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * singleton pattern！
     *
     * @param applicationContext
     *            context
     * @return user storage
     */
    public static SessionManager getInstance(Context applicationContext) {
        // Only the first call's context is kept; later arguments are ignored.
        if (instance == null) instance = new SessionManager(applicationContext);
        return instance;
    }

    public String getAccessToken(){
        return preferences.getString(PreferenceStore.Table.UserTable,"KEY_ACCESS_TOKEN");
    }

    public boolean isRememberPass(){
        return preferences.getBoolean(PreferenceStore.Table.UserTable,"KEY_REMEMBER_PASS");
    }

    public void setRememberPass(Boolean flg){
        preferences.putBoolean(PreferenceStore.Table.UserTable,"KEY_REMEMBER_PASS",flg);
    }

    public void setAccessToken(String token){
        preferences.putString(PreferenceStore.Table.UserTable,"KEY_ACCESS_TOKEN",token);
    }

    public boolean isLogout(){
        return preferences.getBoolean(PreferenceStore.Table.UserTable,"KEY_LOGOUT");
    }

    public void setLogout(boolean logout){
        preferences.putBoolean(PreferenceStore.Table.UserTable,"KEY_LOGOUT",logout);
    }

    public void setBirthday(String birthday){
        preferences.putString(PreferenceStore.Table.UserTable,"KEY_BIRTHDAY",birthday);
    }

    public void setUpFlag(boolean upFlag){
        preferences.putBoolean(PreferenceStore.Table.UserTable,"KEY_IS_UPFLG",upFlag);
    }

    public void setAddress(String address){
        preferences.putString(PreferenceStore.Table.UserTable,"KEY_ADDRESS",address);
    }

    public boolean isUpFlag(){
        return preferences.getBoolean(PreferenceStore.Table.UserTable,"KEY_IS_UPFLG");
    }

    public void setLoggedIn(boolean loggedIn){
        preferences.putBoolean(PreferenceStore.Table.UserTable,"KEY_LOGGED_IN",loggedIn);
    }

    public void setLoggingIn(boolean loggingIn){
        preferences.putBoolean(PreferenceStore.Table.UserTable,"KEY_LOGGING_IN",loggingIn);
    }

    public boolean hasToken(){
        // True for any non-empty stored token; it reads the same key that getAccessToken and
        // setAccessToken use.
        return preferences.getString(PreferenceStore.Table.UserTable,"KEY_ACCESS_TOKEN").length() != 0;
    }

    public void setShowUpdate(boolean show){
        // Stores the inverse: setShowUpdate(true) writes false to KEY_UPDATE_IGNORED, so
        // isUpdateIgnored then returns false, while setShowUpdate(false) makes it return true.
        preferences.putBoolean(PreferenceStore.Table.UserTable,"KEY_UPDATE_IGNORED",!show);
    }

    public boolean isUpdateIgnored(){
        return preferences.getBoolean(PreferenceStore.Table.UserTable,"KEY_UPDATE_IGNORED");
    }

}
