package com.telrerio.uploaddownload.upload

import com.google.gson.annotations.SerializedName

/**
 * The server's answer to the offset query: how many bytes of the upload it already holds.
 */
data class UploadStatusResponse(
    @SerializedName(value = "uploaded_size", alternate = ["uploadedSize"]) val uploadedSize: Long = 0
)
