/*
 * Builds a map from multipart part name to OkHttp RequestBody through a Builder whose methods each
 * return it, so calls chain before build(). Text values become text/plain bodies via
 * RetrofitUtils, and files get bodies typed by RetrofitUtils.getMimeType.
 */
package com.talvomex.data.network;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * This class creates the ParameterRequestBody based on the field values added
 */
public final class MultipartParams {
    private HashMap<String, RequestBody> map;

    /*
     * Gets the multipart map
     */
    public HashMap<String, RequestBody> getMap() {
        return map;
    }

    private MultipartParams(Builder builder) {
        // The builder's own map is handed over, not copied, so adds made after build() still show
        // up in this instance.
        map = builder.map;
    }

    public static class Builder {

        private HashMap<String, RequestBody> map = new HashMap<>();

        /**
         * Adds only the String Params
         */
        public Builder add(String key, Object value) {
            // Null values and values whose String.valueOf is empty are skipped. For example,
            // add("skip", 0) sends "0", but add("email", "") adds nothing.
            if (!(value == null || String.valueOf(value).isEmpty())) {
                map.put(key, RetrofitUtils.getRequestBodyFromString(String.valueOf(value)));
            }
            return this;
        }

        /**
         * Adds empty key
         */
        public Builder add(String key, Object value, boolean canBeEmpty) {
            // With canBeEmpty true the part is always put, so an empty string is sent as an empty
            // body and null as the text "null".
            if (canBeEmpty || !(value == null || String.valueOf(value).isEmpty())) {
                map.put(key, RetrofitUtils.getRequestBodyFromString(String.valueOf(value)));
            }
            return this;
        }

        /**
         * Add single file format
         */
        public Builder addFile(String key, File file) {
            if (file == null) {
                return this;
            }
            // The filename rides in the key: key "photo" with file a.jpg gives photo";
            // filename="a.jpg, which becomes a filename attribute once wrapped as name="..." in a
            // Content-Disposition header.
            map.put(key + "\"; filename=\"" + file.getName(), RequestBody.create(MediaType.parse(RetrofitUtils.getMimeType(file)), file));
            return this;
        }

        /**
         * Add file array
         */
        public Builder addArrayOfFiles(String paramName, ArrayList<File> file) {
            if (file == null || file.size() == 0) {
                return this;
            }
            for (int i = 0; i < file.size(); i++) {
                // Null entries are skipped. Files sharing a name map to one key, so the later file
                // replaces the earlier one.
                if (file.get(i) != null)
                    map.put(paramName + "\"; filename=\"" + file.get(i).getName(),
                            RequestBody.create(MediaType.parse(RetrofitUtils.getMimeType(file.get(i))), file.get(i)));
            }
            return this;
        }


        public MultipartParams build() {
            return new MultipartParams(this);
        }
    }
}
