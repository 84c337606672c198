/*
 * Saves a phone number and a password as UTF-8 text joined by one newline in a single file under
 * the app's external files directory, and reads that file back as an array split on newlines. Each
 * save replaces the earlier pair. PasswordFileChecker builds the same path from FILE_NAME, so both
 * classes must keep using this one constant.
 */
package com.zenroto.loan.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps the phone number and the password, one a line, in a file in the app's external files
 * directory.
 */
public class CredentialStore {
    /**
     * Package-private so PasswordFileChecker can find the same file without going through this
     * class.
     */
    static final String FILE_NAME = "password";

    public static void saveCredentials(Context context, String phone, String password) {
        try {
            // The stream is opened without append, so the file is truncated and only the newest
            // pair remains.
            FileOutputStream out = new FileOutputStream(new File(context.getExternalFilesDir(null), FILE_NAME));
            try {
                out.write((phone + "\n" + password).getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            // A failed write is only logged, and the caller gets no signal that nothing was
            // stored.
            e.printStackTrace();
        }
    }

    /**
     * Returns {phone, password}, or an empty array when nothing is stored.
     */
    public static String[] loadCredentials(Context context) {
        File file = new File(context.getExternalFilesDir(null), FILE_NAME);
        if (!file.exists()) {
            // A missing file gives an empty array rather than null, so callers test the length
            // before indexing.
            return new String[0];
        }
        try {
            FileInputStream in = new FileInputStream(file);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[256];
                int n;
                // Reads in 256-byte chunks until read returns -1, so a file of any length is
                // collected whole.
                while ((n = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            // String.split drops trailing empty strings, so a saved empty password ("p\n") comes
            // back as one element, and a newline inside either value gives more than two.
            return bytes.toString("UTF-8").split("\n");
        } catch (IOException e) {
            e.printStackTrace();
            // A read failure gives the same empty result as a missing file.
            return new String[0];
        }
    }
}
