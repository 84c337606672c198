/*
 * Process-wide holder created once, with the first context passed in. It keeps a session id in a
 * field and opens the shared preference store when constructed.
 */
package com.zenroto.loan.storage;

import android.content.Context;

import com.zenroto.loan.model.AddressItem;

import cn.framework.android.core.net.prefs.PreferenceStore;
import cn.framework.android.core.net.prefs.StoreProvider;

import java.util.ArrayList;
import java.util.List;

public class InstallationInfo {
    private android.content.Context context = null;
    /**
     * Starts empty and lives only in this field. setSessionId does not write it to the store, so
     * it is empty again in a new process.
     */
    private String sessionId = "";
    private PreferenceStore client;
    private List<AddressItem> items=new ArrayList<AddressItem>();
    private  static InstallationInfo instance=null;
    private InstallationInfo(Context applicationContext) {
        this.context = applicationContext;
        try {
            // A failure here is printed and leaves client null, but construction still succeeds.
            client = StoreProvider.getInstance(this.context).getStore();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    public static InstallationInfo getInstance(Context context) {
        // Later calls ignore their context argument and return the first instance.
        if (instance == null) instance = new InstallationInfo(context);
        return instance;
    }


    public String getSessionId() {
       return sessionId;
    }

    public void setSessionId(String sessionId) {
       this.sessionId=sessionId;
    }
}
