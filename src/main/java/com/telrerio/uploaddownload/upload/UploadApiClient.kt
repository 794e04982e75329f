package com.telrerio.uploaddownload.upload

import unnamed.vja

class UploadApiClient {

    /**
     * The exists field only counts when it equals 1, so 0, other values and null all mean not
     * uploaded. fileName accepts either key through alternate.
     */
    data class UploadUrlResponse(
        @vja(value = "upload_url") private val uploadUrl: String? = null,
        @vja(value = "uploadUrl") private val uploadUrlCamel: String? = null,
        @vja(value = "file_name", alternate = arrayOf("fileName")) val fileName: String? = null,
        private val exists: Int? = null,
        @vja(value = "file_id") val fileId: String? = null,
        @vja(value = "instant_upload") private val instantUpload: Boolean? = null
    ) {
        // Either flag marks a file the server already holds
        val isAlreadyUploaded: Boolean get() = exists == 1 || instantUpload == true
        // The snake_case key takes precedence over the camelCase one
        val resolvedUploadUrl: String? get() = uploadUrl ?: uploadUrlCamel
    }
}
