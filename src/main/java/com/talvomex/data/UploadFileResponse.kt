/*
 * Gson-mapped upload reply carrying the stored file's name and URL, both defaulting to empty
 * strings.
 */
package com.talvomex.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UploadFileResponse {
    @Expose
    @SerializedName("file_name")
    var fileName = ""

    @Expose
    @SerializedName("file_url")
    var fileURL = ""
}
