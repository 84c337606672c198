package com.zenroto.loan.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

/**
 * 图片验证码解码与手机号校验
 */
public class BitmapUtils {

    /**
     * Decodes a base64 image (the captcha) into a Bitmap.
     */
    public static Bitmap toBitmap(String base64) {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * A mobile number: 11 digits beginning with 1.
     */
    public static boolean isPhoneNumber(String phone) {
        return phone.matches("1\\d{10}");
    }
}
