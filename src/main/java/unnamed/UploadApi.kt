package unnamed

import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/** One endpoint of the backup API: its URL and HTTP method. */
class ApiEndpoint(val url: String, val method: String)

/** Reads an endpoint of the API config: {"url": ..., "method": "POST"}. */
fun parseApiEndpoint(json: JSONObject): ApiEndpoint =
  ApiEndpoint(json.getString("url"), json.optString("method", "POST").uppercase())

fun toHeaderMap(json: JSONObject): Map<String, String> =
  json.keys().asSequence().associateWith { json.optString(it) }

/** The backup API config of one run, as BackupWorker builds it from "api_config_json" and the tokens. */
class UploadConfig(
  val createUploadAuthApi: ApiEndpoint?,
  val uploadWithSignatureApi: ApiEndpoint?,
  val startRunApi: ApiEndpoint?,
  val finishRunApi: ApiEndpoint?,
  val upsertScanApi: ApiEndpoint?,
  val prepareUploadApi: ApiEndpoint?,
  val failAssetApi: ApiEndpoint?,
  val markLocalDeletedApi: ApiEndpoint?,
  val listAssetsApi: ApiEndpoint?,
  val refreshTokenApi: ApiEndpoint?,
  val refreshToken: String?,
  val commonHeaders: LinkedHashMap<String, String>,
  val carrier: Int,
)

/** The signed-upload grant that createUploadAuth returns, reused for every asset of a run. */
class UploadAuth(
  val userId: Long,
  val uploaderId: Long,
  val folderId: Long,
  val workspaceId: String,
  val expiresAt: Long,
  val uploadSignature: String,
)

/** How the upload of one asset ended: an error, or success, skipped when the server already had it. */
class UploadResult(val error: String?, val success: Boolean, val skipped: Boolean)

/**
 * BackupWorker's client of the backup API: JSON bodies posted with the config's common headers; the
 * reply is a JSON object; any other status than 2xx throws "HTTP_<code>".
 */
class UploadApi {
  private val client = OkHttpClient.Builder()
    .connectTimeout(30, TimeUnit.SECONDS)
    .readTimeout(60, TimeUnit.SECONDS)
    .build()

  fun post(endpoint: ApiEndpoint, config: UploadConfig, body: Map<String, Any?>): JSONObject {
    val request = Request.Builder()
      .url(endpoint.url)
      .method(endpoint.method, JSONObject(body).toString().toRequestBody("application/json".toMediaType()))
      .apply { config.commonHeaders.forEach { (name, value) -> header(name, value) } }
      .build()
    client.newCall(request).execute().use { response ->
      if (!response.isSuccessful) throw IOException("HTTP_${response.code}")
      val text = response.body?.string().orEmpty()
      return if (text.isBlank()) JSONObject() else JSONObject(text)
    }
  }

  private fun require(endpoint: ApiEndpoint?, name: String) = endpoint ?: throw IllegalStateException("$name is missing")

  fun startRemoteRun(config: UploadConfig, deviceId: String, triggerSource: String, runId: String): JSONObject =
    post(require(config.startRunApi, "startRunApi"), config, mapOf("device_id" to deviceId, "trigger_source" to triggerSource, "run_id" to runId))

  fun finishRemoteRun(
    config: UploadConfig,
    runPk: Long,
    status: String,
    queued: Int,
    uploaded: Int,
    skipped: Int,
    failed: Int,
    uploadedBytes: Long,
    error: String?,
  ) {
    post(
      require(config.finishRunApi, "finishRunApi"),
      config,
      mapOf(
        "run_pk" to runPk,
        "status" to status,
        "queued" to queued,
        "uploaded" to uploaded,
        "skipped" to skipped,
        "failed" to failed,
        "uploaded_bytes" to uploadedBytes,
        "error" to error,
      ),
    )
  }

  /** The ids of the device's assets that the server knows, from "asset_ids" (in "data" or at the top). */
  fun fetchRemoteAssetIds(config: UploadConfig, deviceId: String): List<String> {
    val reply = post(require(config.listAssetsApi, "listAssetsApi"), config, mapOf("device_id" to deviceId))
    val ids = (reply.optJSONObject("data") ?: reply).optJSONArray("asset_ids") ?: JSONArray()
    return (0 until ids.length()).map { ids.getString(it) }
  }

  fun upsertScannedAssets(config: UploadConfig, deviceId: String, runPk: Long?, assets: List<AssetRecord>) {
    val rows = assets.map {
      mapOf(
        "asset_id" to it.assetId,
        "file_name" to it.fileName,
        "file_size" to it.fileSize,
        "mime_type" to it.mimeType,
        "media_type" to it.mediaType,
        "created_at" to it.createdAt,
        "modified_at" to it.modifiedAt,
      )
    }
    post(require(config.upsertScanApi, "upsertScanApi"), config, mapOf("device_id" to deviceId, "run_pk" to runPk, "assets" to rows))
  }

  fun createUploadAuth(config: UploadConfig, workspaceId: String, folderId: String?): UploadAuth {
    val reply = post(require(config.createUploadAuthApi, "createUploadAuthApi"), config, mapOf("workspace_id" to workspaceId, "folder_id" to folderId))
    val data = reply.optJSONObject("data") ?: reply
    return UploadAuth(
      data.optLong("userid"),
      data.optLong("uploader_id"),
      data.optLong("folder_id"),
      data.optString("workspace_id", workspaceId),
      data.optLong("expires_at"),
      data.getString("upload_signature"),
    )
  }

  fun prepareUpload(config: UploadConfig, deviceId: String, assetId: String, runPk: Long?): JSONObject =
    post(require(config.prepareUploadApi, "prepareUploadApi"), config, mapOf("device_id" to deviceId, "asset_id" to assetId, "run_pk" to runPk))

  fun reportAssetFailure(config: UploadConfig, deviceId: String, assetId: String, runPk: Long?, error: String?) {
    post(require(config.failAssetApi, "failAssetApi"), config, mapOf("device_id" to deviceId, "asset_id" to assetId, "run_pk" to runPk, "error" to error))
  }
}
