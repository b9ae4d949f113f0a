package com.talvomex.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Small helpers for passwords, amounts and the intents that leave the app.
 */
public class Utils {

    /**
     * A password is valid when it has at least AppConstants.PASS_MIN_LENGTH characters.
     */
    public static boolean isValidPassword(String password) {
        return password != null && password.length() >= AppConstants.PASS_MIN_LENGTH;
    }

    /**
     * Rounds an amount half up to two decimals for display, for example 12.345 gives "12.35".
     */
    public static String round(double value) {
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    public static void openLink(Context context, String link) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    public static void phoneCall(Context context, String phoneNumber) {
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
    }

    public static void sendMail(Context context, String email, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        context.startActivity(intent);
    }
}
