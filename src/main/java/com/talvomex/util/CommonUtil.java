/*
 * Static helpers for an Android app: connectivity checks, toasts, dp/px conversion, file-to-Base64
 * encoding, email checks, keyboard hiding, share and store intents, focus chaining across
 * fixed-length input fields, tap debouncing, and date-string conversion between formats and time
 * zones. The class holds only one piece of mutable state, the last-click timestamp, which every
 * caller of isFirstClick shares. Most date converters parse with one SimpleDateFormat and render
 * with another. If parsing fails they keep a timestamp of 0, so bad input renders the epoch
 * instead of throwing. getLastUpdated builds on the ISO parser and falls back to
 * changeDateFromISOFormat for older times.
 */
package com.talvomex.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.app.ShareCompat;

import com.talvomex.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public final class CommonUtil {
    /**
     * The private constructor stops instantiation, so every member is used statically.
     */
    private CommonUtil() {

    }

    public static boolean isNetworkAvailable() {
        // This overload needs MyApplication's global context to be set up before it is called; the
        // overload below takes the context from the caller instead.
        final ConnectivityManager connectivityManager = ((ConnectivityManager) MyApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network means no default network at all, so both that case and a network
        // that exists but is not connected return false.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static boolean isNetworkAvailable(Context context) {
        final ConnectivityManager connectivityManager = ((ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static void showToast(Context applicationContext, String message) {

        // Null contexts, null messages and empty messages are silently dropped instead of showing
        // a blank toast.
        if (applicationContext != null && message != null && !message.isEmpty())

        {
            Toast.makeText(applicationContext,
                    message,
                    Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * The logical density, the ratio of the density bucket's dpi to 160; a density of 2 maps 10 dp
     * to 20 px, as the platform does.
     */
    private static float getPixelScaleFactor(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return displayMetrics.density;
    }

    public static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel; at density 2.5, 10 dp becomes 25 px and 3 dp becomes 7.5,
        // which rounds to 8.
        return Math.round(dp * getPixelScaleFactor(context));
    }

    public static int pxToDp(Context context, int px) {
        // This is the inverse of dpToPx, also rounded, so a round trip can drift by one unit at
        // fractional densities.
        return Math.round(px / getPixelScaleFactor(context));
    }

    public static int getAppVersionCode(Context context) {
        // Stays 0 when the package lookup fails, so callers get 0 instead of an exception.
        int versionCode = 0;
        try {
            PackageManager manager = context.getApplicationContext().getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            // Reads the int versionCode field, which holds only the low part of a long version
            // code.
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static String getBase64EncodedString(File file) {
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // A missing or unreadable file yields null, not an empty string.
            return null;
        }
        byte[] buffer = new byte[8192];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int len = 0;
        try {
            // Copies the file in 8 KB chunks until read returns -1 at end of stream.
            while ((len = inputStream.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
        } catch (IOException e) {
            // A read error part way through is only logged, so the method goes on to encode
            // whatever bytes were read before it.
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        byte[] byteArray = baos.toByteArray();
        // Base64.DEFAULT wraps its output with line breaks, so long files produce multi-line text.
        String base64File = Base64.encodeToString(byteArray, Base64.DEFAULT);
        return base64File;
    }

    public static boolean isInvalidEmail(String email) {
        // A null email is not handled here and throws; an empty string counts as invalid.
        if (email.isEmpty()) {
            return true;
        }
        // String.matches requires the whole string to match the platform email pattern, so
        // surrounding spaces make the address invalid.
        return !(email.matches(Patterns.EMAIL_ADDRESS.toString()));
    }

    public static void hideKeyboard(Context context, View view) {
        if (context != null) {
            if (view != null) {
                // The cast means the context must be an Activity; any other Context throws
                // ClassCastException.
                InputMethodManager inputMethodManager = (InputMethodManager) ((Activity) context).getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    // Uses the given view's window token, so the keyboard is hidden even if that
                    // view is not the one with focus.
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            } else {
                // Without a view, it falls back to whatever view currently has focus in the
                // Activity.
                hideKeyboard(context);
            }
        }
    }

    public static void hideKeyboard(Context context) {
        if (context != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                // This also casts to Activity, with the same precondition as the two-argument
                // overload.
                Activity activity = (Activity) context;
                if (activity.getCurrentFocus() != null) {
                    // Does nothing when no view is focused, since then there is no window token to
                    // pass.
                    inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
                    // Clearing focus stops the field from reopening the keyboard when it regains
                    // input.
                    activity.getCurrentFocus().clearFocus();
                }
            }
        }
    }

    public static void shareApp(Context context) {
        // The context must be an Activity; the builder shows a chooser with a fixed plain-text
        // message holding two store links.
        ShareCompat.IntentBuilder.from((Activity) context)
                .setType("text/plain")
                .setChooserTitle("Share via")
                .setText("hey! check this app out:" + "\n" + "play store:" + "\n" +
                        "https://play.google.com/store/apps/details?id=com.example.sampleapp" + "" + "\n\n" +
                        "app store:" + "\n" +
                        "https://itunes.apple.com/app/sample-app/id0000000000?mt=8")
                .startChooser();

    }

    public static void shareFact(Context context, String fact) {

        // The fact text goes after a fixed heading line and is followed by both download links,
        // each set off by a blank line.
        String factMessage = "Did you know?" + "\n" + fact;

        String webAddress = "\n\nDownload FOTD from Play Store:" + "\n" +
                "https://play.google.com/store/apps/details?id=com.example.sampleapp" + "";

        String iosAddress = "\n\nDownload FOTD from App Store:" + "\n" +
                "https://itunes.apple.com/app/sample-app/id0000000000?mt=8";

        String finalMessage = factMessage + webAddress + iosAddress;

        ShareCompat.IntentBuilder.from((Activity) context)
                .setType("text/plain")
                .setChooserTitle("Share via")
                .setText(finalMessage)
                .startChooser();

    }

    public static void openPlayStore(Context context) {
        try {
            // Tries the market scheme first so that an installed store app opens this package's
            // page.
            context.startActivity(
                    new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                            + context.getPackageName())));
        } catch (ActivityNotFoundException ignored) {
            // If no app handles the market scheme, it opens the web page for the same package id
            // in a browser.
            context.startActivity(
                    new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="
                            + context.getPackageName())));
        }
    }

    /**
     * Wires a chain of fields such as PIN boxes. With four boxes and mSize 1, typing one character
     * moves focus forward, and pressing delete in an empty box moves focus back.
     */
    public static void moveFrontAndBack(final int mSize, EditText... ets) {
        // Stops one short of the end because the last field has no next field to move to.
        for (int i = 0; i < ets.length - 1; i++) {
            final EditText mCurrentEt = ets[i];
            final EditText mNextEt = ets[i + 1];
            moveToNextEt(mCurrentEt, mNextEt, mSize);
        }
        // Starts at 1 because the first field has no previous field.
        for (int i = 1; i < ets.length; i++) {
            final EditText mCurrentEt = ets[i];
            final EditText mPrevEt = ets[i - 1];
            moveToPreviousEt(mCurrentEt, mPrevEt);
        }
    }

    public static void moveToNextEt(final EditText mCurrentEt, final EditText mNextEt, final int mSize) {
        // This adds a listener rather than replacing one, so calling it twice on the same field
        // stacks two watchers.
        mCurrentEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Compares the field's whole length with mSize exactly, so pasting text longer
                // than mSize does not advance focus.
                if (mCurrentEt.getText().toString().length() == mSize) {
                    mNextEt.requestFocus();
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    public static void moveToPreviousEt(final EditText mCurrentEt, final EditText mPrevEt) {
        // This replaces any key listener already set on the field, since a view holds only one.
        mCurrentEt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Checking ACTION_DOWN alone keeps one delete press from firing twice for its down
                // and up events.
                if (keyCode == KeyEvent.KEYCODE_DEL && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    if (mCurrentEt.getText().toString().isEmpty()) {
                        mPrevEt.requestFocus();
                    }
                }
                // Returning false leaves the event unconsumed, so delete still edits the text as
                // usual.
                return false;
            }
        });
    }

    /**
     * The shared timestamp of the last accepted or rejected tap, in elapsedRealtime milliseconds;
     * it starts at 0 so the first call passes.
     */
    private static long mLastClickTime = 0;

    public static boolean isFirstClick() {
        // elapsedRealtime is used because it is unaffected by wall-clock changes. A tap within
        // 1500 ms of the previous one is rejected.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1500) {
            // The timestamp is updated even on a rejected tap, so steady tapping every second
            // stays rejected until a 1.5 s pause.
            mLastClickTime = SystemClock.elapsedRealtime();
            return false;

        } else {
            mLastClickTime = SystemClock.elapsedRealtime();
            return true;
        }
    }

    public static String changeDateFromISOFormat(String inputDate,
                                                 String outputFormatString, boolean isLocal) {
        String outputDate = "";
        long timestamp = 0;
        // Parses the fixed ISO pattern as UTC with an English locale, so the result does not
        // depend on the device locale.
        SimpleDateFormat inputFormat = new SimpleDateFormat(UTC_FORMAT, Locale.ENGLISH);
        inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat outputFormat = null;
        if (isLocal) {
            outputFormat = new SimpleDateFormat(outputFormatString, Locale.ENGLISH);
            outputFormat.setTimeZone(TimeZone.getDefault());
        } else {
            outputFormat = new SimpleDateFormat(outputFormatString, Locale.ENGLISH);
        }
        Date parsedDate = null;
        try {
            parsedDate = inputFormat.parse(inputDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (parsedDate != null) {
            // When parsing fails, timestamp stays 0 and the output is the epoch rendered in the
            // output zone.
            timestamp = parsedDate.getTime();
        }

        outputDate = outputFormat.format(new Date(timestamp));

        return outputDate;
    }

    /**
     * Has no fraction or zone field. Because parse(String) ignores trailing text, inputs with
     * milliseconds or a zone suffix still parse to the second.
     */
    private static final String UTC_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    public static String convertDateFromUTC(final String dateStr, String dateFormat) {
        // Uses the device default locale, unlike the other converters, which fix English or US.
        final SimpleDateFormat dateFormatUTC = new SimpleDateFormat(UTC_FORMAT);
        dateFormatUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            final Date date = dateFormatUTC.parse(dateStr);
            dateFormatUTC.setTimeZone(TimeZone.getDefault());
            final SimpleDateFormat dateFormatLocal = new SimpleDateFormat(dateFormat);
            return dateFormatLocal.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Unparseable input is returned unchanged instead of as an epoch date.
        return dateStr;
    }

    public static String changeDateFromLOcalFormat(String inputDate,
                                                   String outputFormatString, boolean isLocal) {
        String outputDate = "";
        long timestamp = 0;
        // Expects a date-only input read as midnight in the device zone.
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        inputFormat.setTimeZone(TimeZone.getDefault());
        SimpleDateFormat outputFormat = null;
        if (isLocal) {
            outputFormat = new SimpleDateFormat(outputFormatString, Locale.ENGLISH);
            outputFormat.setTimeZone(TimeZone.getDefault());
        } else {
            outputFormat = new SimpleDateFormat(outputFormatString, Locale.ENGLISH);
        }
        Date parsedDate = null;
        try {
            parsedDate = inputFormat.parse(inputDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (parsedDate != null) {
            timestamp = parsedDate.getTime();
        }

        outputDate = outputFormat.format(new Date(timestamp));

        return outputDate;
    }


    public static String changeDateFromISOFormatUTC(String inputDate,
                                                    String outputFormatString, boolean isLocal) {
        String outputDate = "";
        long timestamp = 0;
        SimpleDateFormat inputFormat = new SimpleDateFormat(UTC_FORMAT, Locale.ENGLISH);
        inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Both sides use UTC, so only the layout changes and the clock time stays the same.
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputFormatString, Locale.ENGLISH);
        outputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date parsedDate = null;
        try {
            parsedDate = inputFormat.parse(inputDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (parsedDate != null) {
            timestamp = parsedDate.getTime();
        }

        outputDate = outputFormat.format(new Date(timestamp));

        return outputDate;
    }

    public static String changeDateFromGivenFormat(String inputDate, String inputFormatString,
                                                   String outputFormatString, boolean isLocal) {
        String outputDate = "";
        long timestamp = 0;
        // Both formatters use Locale.US, so month and day names in either pattern are English.
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputFormatString, Locale.US);

        SimpleDateFormat outputFormat = new SimpleDateFormat(outputFormatString, Locale.US);


        Date parsedDate = null;
        try {
            // The input is read as device-local time.
            inputFormat.setTimeZone(TimeZone.getDefault());
            parsedDate = inputFormat.parse(inputDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (parsedDate != null) {
            timestamp = parsedDate.getTime();
            // With isLocal set, output is rendered in UTC. The zone is applied only after a
            // successful parse, so a failed parse formats the epoch in the device zone.
            if (isLocal) {
                outputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            }
        }

        outputDate = outputFormat.format(new Date(timestamp));

        return outputDate;
    }

    public static String checDateSameOrNot(String inputDate,
                                           String outputFormatString, String outputFormats, boolean isLocal) {
        String outputDate = "";
        long timestamp = 0;
        // The second argument is used as the input pattern and the third as the output pattern.
        SimpleDateFormat inputFormat = new SimpleDateFormat(outputFormatString, Locale.US);

        // Output uses the device locale, so text fields such as month names follow the user's
        // language.
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputFormats, Locale.getDefault());


        Date parsedDate = null;
        try {
            // The input is read as UTC.
            inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            parsedDate = inputFormat.parse(inputDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (parsedDate != null) {
            timestamp = parsedDate.getTime();
            if (isLocal) {
                outputFormat.setTimeZone(TimeZone.getDefault());
            }
        }

        outputDate = outputFormat.format(new Date(timestamp));


        return outputDate;
    }


    public static String getLastUpdated(String updatedDateInISOString) {

        // Null or empty input yields an empty string.
        if (updatedDateInISOString != null && !updatedDateInISOString.isEmpty()) {

            long lastUpdatedTimeMiliiSec = convertISODateToMillis(updatedDateInISOString);
            long currentTimeMilliiSec = System.currentTimeMillis();
            // Both times are truncated to whole minutes before subtracting, so 59 seconds across a
            // minute boundary counts as 1 minute.
            long currentTimeMinutes = TimeUnit.MILLISECONDS.toMinutes(currentTimeMilliiSec);
            long lastTimeMinutes = TimeUnit.MILLISECONDS.toMinutes(lastUpdatedTimeMiliiSec);
            long timeDiffInMinutes = currentTimeMinutes - lastTimeMinutes;

            // A difference within one minute either way, including slightly future times from
            // clock skew, reads as "Just now".
            if (timeDiffInMinutes == 0 || timeDiffInMinutes == 1 || timeDiffInMinutes == -1) {
                return "Just now";
            } else if (timeDiffInMinutes > 1 && timeDiffInMinutes <= 60 ||
                    timeDiffInMinutes < -1 && timeDiffInMinutes >= -60) {
                // Covers 2 to 60 minutes in either direction, shown without a sign; for example,
                // 45 minutes ago gives "45 mins".
                return (Math.abs(timeDiffInMinutes) + " mins");
            } else if (timeDiffInMinutes > 60 && timeDiffInMinutes <= (24 * 60) ||
                    timeDiffInMinutes < -60 && timeDiffInMinutes >= -(24 * 60)) {
                // Integer division truncates; 90 minutes gives "1 hours" and 1439 minutes gives
                // "23 hours".
                return (Math.abs((timeDiffInMinutes / 60)) + " hours");
            } else if (timeDiffInMinutes > (24 * 60) && timeDiffInMinutes <= (24 * 60 * 5) ||
                    timeDiffInMinutes < -(24 * 60) && timeDiffInMinutes >= -(24 * 60 * 5)) {
                // Up to five days ago is shown in whole days; 3000 minutes divided by 1440 gives
                // "2 days".
                return (Math.abs((timeDiffInMinutes / (24 * 60))) + " days");
            } else {
                // Anything older or further ahead than five days is shown as a local calendar
                // date.
                return changeDateFromISOFormat(updatedDateInISOString, "dd MMM, yyyy", true);
            }
        } else {
            return "";
        }

    }

    private static long convertISODateToMillis(String utcTime) {

        try {
            SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            final Date lastSyncTime = utcFormat.parse(utcTime);
            return lastSyncTime.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A parse failure returns 0, which makes getLastUpdated see a gap of decades and fall
        // through to the date branch.
        return 0;
    }

    public static int getTimeZone() {

        TimeZone tz = TimeZone.getDefault();
        // The raw offset ignores daylight saving. A zone at UTC+5:30 gives 19800000 ms, which is
        // 330 minutes, and zones west of UTC give negative values.
        return (tz.getRawOffset() / 1000 / 60); // Get in minutes
    }


    public static String getDeviceId() {
        // Reads the platform's ANDROID_ID through the application context, so MyApplication must
        // already be set up.
        return Settings.Secure.getString(MyApplication.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getCurrentDate(String format) {

        Calendar calendar = Calendar.getInstance();
        Date d1 = calendar.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        return sdf.format(d1);
    }

    public static String getNextMonthDate(String format) {
        Calendar calendar = Calendar.getInstance();
        // Calendar.add clamps the day to the target month's length, so the 31st moves to the last
        // day of a shorter following month.
        calendar.add(Calendar.MONTH, 1);
        Date d1 = calendar.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        return sdf.format(d1);
    }

    public static int getColor(Context context, int id) {
        final int version = Build.VERSION.SDK_INT;
        // API 23 added the theme-aware getColor; a null theme resolves the plain resource,
        // matching the older call used below that level.
        if (version >= 23) {
            return context.getResources().getColor(id, null);
        } else {
            return context.getResources().getColor(id);
        }

    }
}
