package unnamed

/**
 * One media asset of the backup: what a scan finds (MediaFileQuery), what JS hands in (the module's
 * ScanAssetRecord) and a row of BackupDatabase's backup_assets (with its sync status and error).
 */
class AssetRecord @JvmOverloads constructor(
  @JvmField val assetId: String,
  @JvmField val uri: String,
  @JvmField val fileName: String,
  @JvmField val fileSize: Long,
  @JvmField val mimeType: String?,
  @JvmField val createdAt: Long,
  @JvmField val modifiedAt: Long,
  @JvmField val mediaType: String,
  @JvmField val syncStatus: String? = null,
  @JvmField val error: String? = null,
  @JvmField val width: Long? = null,
  @JvmField val height: Long? = null,
) {
  // The worker's names for the same values.
  val id: String get() = assetId
  val name: String get() = fileName
  val size: Long get() = fileSize
  val capturedAt: Long get() = createdAt

  fun toMap(): Map<String, Any?> = mapOf(
    "assetId" to assetId,
    "uri" to uri,
    "fileName" to fileName,
    "fileSize" to fileSize,
    "mimeType" to mimeType,
    "createdAt" to createdAt,
    "modifiedAt" to modifiedAt,
    "mediaType" to mediaType,
    "status" to syncStatus,
    "error" to error,
  )
}

typealias ScanAssetRecord = AssetRecord

/** A row of BackupDatabase's backup_runs. */
class BackupRun(
  val runId: String,
  val workspaceId: String,
  val type: String,
  val startedAt: Long,
  val finishedAt: Long,
  val scanned: Int,
  val uploaded: Int,
  val failed: Int,
  val status: String,
  val error: String?,
) {
  fun toMap(): Map<String, Any?> = mapOf(
    "runId" to runId,
    "workspaceId" to workspaceId,
    "type" to type,
    "startedAt" to startedAt,
    "finishedAt" to finishedAt.takeIf { it > 0 },
    "scanned" to scanned,
    "uploaded" to uploaded,
    "failed" to failed,
    "status" to status,
    "error" to error,
  )
}
