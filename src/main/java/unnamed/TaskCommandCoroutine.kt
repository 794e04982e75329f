/*
 * Runs one bridge command chosen by kind: 0 creates an upload task, 1 creates a download task, and
 * any other value queries an upload task's files. Each path parses or reads params, does the work
 * on IoDispatcher.io through runParallel, logs the outcome and resolves reply with a map. Any
 * Exception is logged and rejects reply with an error code that depends on the command.
 */
package unnamed

internal class TaskCommandCoroutine(
    private val kind: Int,
    private val module: TaskManager,
    private val params: Map<String, Any?>,
    private val reply: BridgePromise
) {

    suspend operator fun invoke() {
        when (kind) {
            0 -> createUploadTask()
            1 -> createDownloadTask()
            else -> queryUploadFileTasks()
        }
    }

    /**
     * 创建上传任务
     */
    private suspend fun createUploadTask() {
        try {
            val uploadParams = module.parseUploadTask(params)
            module.log(
                LogLevel.DEBUG, "createUploadTask", "Params parsed successfully",
                mapOf(
                    "filesCount" to uploadParams.files.size,
                )
            )

            val executor = module.handler
            // The upload task is created on the io dispatcher with module.handler as executor, and
            // the returned taskId is both logged and resolved as {taskId}.
            val taskId = runParallel(IoDispatcher.io) {
                uploadParams.create(executor)
            }

            module.log(LogLevel.INFO, "createUploadTask", "Task created successfully", mapOf("taskId" to taskId))
            reply.resolve(mapOf("taskId" to taskId))

        } catch (e: Exception) {
            module.log(
                LogLevel.ERROR, "createUploadTask", "Task creation failed", mapOf(
                    "error" to e.message,
                    "errorType" to e.javaClass.simpleName,
                    "stackTrace" to e.stackTraceOf().take(500)  // 限制长度
                )
            )
            // Upload creation rejects with UPLOAD_CREATE_ERROR, while download failures use
            // CREATE_ERROR, so callers can tell the two apart.
            reply.reject("UPLOAD_CREATE_ERROR", e.message, e)
        }
    }

    /**
     * 创建下载任务
     */
    private suspend fun createDownloadTask() {
        try {
            val downloadParams = module.parseDownloadTask(params)
            val executor = module.manager
            // Unlike the upload path, the download task is created with module.manager as
            // executor.
            val taskId = runParallel(IoDispatcher.io) {
                downloadParams.create(executor)
            }
            module.log(LogLevel.INFO, "createDownloadTask", "Task created successfully", mapOf("taskId" to taskId))
            reply.resolve(mapOf("taskId" to taskId))
        } catch (e: Exception) {
            module.log(LogLevel.ERROR, "createDownloadTask", "Task creation failed", mapOf("error" to e.message))
            reply.reject("CREATE_ERROR", e.message, e)
        }
    }

    /**
     * 查询上传任务的文件列表
     */
    private suspend fun queryUploadFileTasks() {
        try {
            // A missing or non-String taskId throws here and ends in the UPLOAD_QUERY_ERROR
            // rejection.
            val taskId = params["taskId"] as? String
                ?: throw IllegalArgumentException("taskId is required")

            // Any Number is accepted and truncated by toInt, so 2.9 becomes 2. Absent or
            // non-numeric values fall back to offset 0 and limit 100.
            val offset = (params["offset"] as? Number)?.toInt() ?: 0
            val limit = (params["limit"] as? Number)?.toInt() ?: 100

            // 解析状态过滤
            @Suppress("UNCHECKED_CAST")
            val statusFilter = params["statusFilter"] as? List<String>

            // 解析排序字段
            val sortByStr = (params["sortBy"] as? String)?.lowercase()
            // sortBy is matched after lowercasing, so "Updated_At" selects UPDATED_AT. A missing
            // or unrecognised value falls back to STATUS_PRIORITY.
            val sortBy = when (sortByStr) {
                "file_path" -> SortField.FILE_PATH
                "updated_at" -> SortField.UPDATED_AT
                else -> SortField.STATUS_PRIORITY
            }

            // 构建查询请求
            val query = UploadQuery(taskId, offset, limit, statusFilter, sortBy)

            // 执行查询
            val executor = module.handler
            val result = runParallel(IoDispatcher.io) {
                // The query runs with module.handler, the same executor used for upload creation.
                query.execute(executor)
            }

            module.log(
                LogLevel.DEBUG,
                "getUploadFileTasks",
                "Fetched file tasks",
                mapOf(
                    "count" to result.items.size,
                    "total" to result.total
                )
            )

            // 转换为 Map 返回
            val itemMaps = result.items.map { item ->
                module.downloadFileStatsToMap(item)
            }

            // Each item is converted with downloadFileStatsToMap, then returned together with
            // total and hasMore taken straight from the query result.
            reply.resolve(mapOf("items" to itemMaps, "total" to result.total, "hasMore" to result.hasMore))
        } catch (e: Exception) {
            module.log(LogLevel.ERROR, "getUploadFileTasks", "Query failed", mapOf("error" to e.message))
            reply.reject("UPLOAD_QUERY_ERROR", e.message, e)
        }
    }
}
