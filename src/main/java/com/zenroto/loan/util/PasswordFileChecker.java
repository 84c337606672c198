/*
 * Answers two checks made around credential storage: whether CredentialStore's file exists, and
 * whether the write-external-storage permission is not granted.
 */
package com.zenroto.loan.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.io.File;

/**
 * Whether the credentials file is there, and whether the storage permission is missing.
 */
public class PasswordFileChecker {

    public static boolean hasPasswordFile(Context context) {
        // Uses CredentialStore's FILE_NAME to build the same path, so only existence is tested,
        // not what the file holds.
        return new File(context.getExternalFilesDir(null), CredentialStore.FILE_NAME).exists();
    }

    public static boolean lacksStoragePermission(Context context) {
        // True means the permission is not granted.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED;
    }
}
