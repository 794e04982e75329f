/*
 * Serializes upload batch entities and file records to JSON through one shared Gson instance.
 */
package com.telrerio.uploaddownload.upload

import com.google.gson.Gson

object UploadModelsJson {
    private val gson = Gson()

    fun toJson(entity: UploadBatchEntity): String = gson.toJson(entity)

    fun toJson(file: UploadFileRoom): String = gson.toJson(file)
}
