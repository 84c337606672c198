/*
 * Downloads a URL to a local file with an authenticated GET. It returns that file, or null when
 * the status is not 200 or any exception is thrown.
 */
package com.zenroto.loan.network;

import cn.a.a.a.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpDownloader {
    public static File downloadFile(String urlStr, String filePath, String accessToken){
        File file = null;
        try {
            URL url = new URL(urlStr);
            HttpURLConnection urlConn = null;
            urlConn = (HttpURLConnection) url.openConnection();
            urlConn.setRequestMethod("GET");
            // Only the connect step is limited to 5000 ms; no read timeout is set here.
            urlConn.setConnectTimeout(5000);
            urlConn.setRequestProperty("Content-Type", "application/json");
            // The token is sent as the Authorization value exactly as given, with no prefix added.
            urlConn.setRequestProperty("Authorization", accessToken);
            urlConn.setRequestProperty("os-type", "android");
            urlConn.setRequestProperty("ver", "1.0.1");

            urlConn.connect();
            int code = urlConn.getResponseCode();
            Logger.log("downFile: code = " + code);
            // Any other status leaves file null, so a non-200 reply and an exception both come
            // back as null.
            if (code == HttpURLConnection.HTTP_OK) {
                InputStream input = urlConn.getInputStream();
                file = new File(filePath);
                FileOutputStream output = new FileOutputStream(file);
                int count = 0;
                // Copies in 1024-byte chunks. read returns -1 at end of stream, and only the count
                // actually read is written each time.
                byte[] buffer = new byte[1024];
                while ((count = input.read(buffer)) != -1) {
                    output.write(buffer, 0, count);
                }
                output.flush();
                output.close();

                input.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
            file = null;
        }
        return file;

    }
}
