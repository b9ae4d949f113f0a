/*
 * Static helpers that turn strings, ints and files into OkHttp request bodies. Text is typed as
 * text/plain, and files get a MIME type guessed from their extension.
 */
package com.talvomex.data.network;

import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public final class RetrofitUtils {

    private RetrofitUtils() {
        // Used only to ensure that the class can't be instantiated
    }

    public static RequestBody getRequestBodyFromString(String fields) {
        return RequestBody.create(MediaType.parse("text/plain"), fields);
    }

    public static RequestBody getRequestBodyFromInteger(int fields) {
        // The integer is sent as decimal text, so 25 becomes a text/plain body "25".
        return RequestBody.create(MediaType.parse("text/plain"), String.valueOf(fields));
    }

    public static RequestBody getPartBodyFromFile(File file) {
        return RequestBody.create(MediaType.parse(getMimeType(file)), file);
    }

    /**
     * image/png is kept if the lookup throws, or finds no type for the extension.
     */
    public static String getMimeType(File file) {
        String mimeType = "image/png";
        try {
            String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file)
                    .toString());
            String found = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if (found != null) {
                mimeType = found;
            }
        } catch (Exception e) {
            Log.e("Mime type exception ", e.toString());
        }
        return mimeType;
    }

}
