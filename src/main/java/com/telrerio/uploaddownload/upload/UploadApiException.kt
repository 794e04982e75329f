package com.telrerio.uploaddownload.upload

/**
 * 上传 API 异常
 *
 * @param errorCode 错误码
 * @param message 错误消息
 */
class UploadApiException(
    val errorCode: Int,
    override val message: String
) : Exception(message)
