/*
 * Reports whether there is an active network and Android marks it available.
 */
package com.zenroto.loan.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // With nothing connected the active network info is null, which counts as unavailable
        // instead of throwing.
        return (networkInfo != null) ? networkInfo.isAvailable() : false;
    }
}
