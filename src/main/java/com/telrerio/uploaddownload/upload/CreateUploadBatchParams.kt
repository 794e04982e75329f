package com.telrerio.uploaddownload.upload

/**
 * 创建上传任务批次的参数
 *
 * @param folderId 目标文件夹 ID
 * @param taskName 任务名称（可选）
 * @param apiConfig API 配置
 * @param files 文件输入列表
 * @param options 可选参数
 */
data class CreateUploadBatchParams(
    val folderId: String,
    val taskName: String? = null,
    val apiConfig: UploadApiConfig,
    val files: List<UploadFileInput>,
    val options: UploadOptions = UploadOptions()
)
