// Stand-in for the backup API server that CTSyncBackup's BackupWorker calls (written from its requests and
// the way it reads the replies): runs of a device, the assets it scanned, upload grants (signed flow) and
// prepared uploads, the uploaded bytes (stored under FOLDER/uploads/<path>), failures and the assets
// deleted on the device. JSON in, JSON out; its state is written to FOLDER/state.json after each change.
// Start: mvn -q compile exec:java -Dexec.mainClass=stubs.backup.BackupServer -Dexec.args="PORT FOLDER [MAX_UPLOAD_BYTES]"
package stubs.backup

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.UUID

class BackupServer(port: Int, private val folder: File, private val maxUploadBytes: Long = Long.MAX_VALUE) {
  class Run(val id: Long, val deviceId: String, val triggerSource: String, val runId: String) {
    var status = "running"
    var counts: Map<String, Any?> = emptyMap()
    var error: String? = null
  }

  class Asset(val deviceId: String, val assetId: String, var fileName: String, var fileSize: Long) {
    var status = "scanned"
    var error: String? = null
    var storedPath: String? = null
  }

  /** An upload URL handed out: where its bytes go and, in the prepared flow, which asset they are. */
  private class Ticket(val deviceId: String?, val assetId: String?)

  private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
  val uploadsFolder = File(folder, "uploads")
  val runs = LinkedHashMap<Long, Run>()
  val assets = LinkedHashMap<String, Asset>()
  /** Stored path -> checksum that the uploader gave. */
  val checksums = LinkedHashMap<String, String>()
  private val signatures = HashMap<String, Long>()
  private val tickets = HashMap<String, Ticket>()
  /** The Authorization headers the API calls carried. */
  val authorizations = ArrayList<String>()
  /** How many upload PUTs arrived. */
  @Volatile var uploadRequests = 0
  /** The next this many uploads are answered 503, as a busy server does. */
  @Volatile var unavailableUploads = 0

  val port: Int get() = server.address.port
  val baseUrl: String get() = "http://127.0.0.1:$port"

  init {
    uploadsFolder.mkdirs()
    server.createContext("/") { exchange ->
      try {
        synchronized(this) { handle(exchange) }
      } catch (e: Exception) {
        reply(exchange, 500, JsonObject().apply { addProperty("error", e.toString()) })
      } finally {
        exchange.close()
      }
    }
  }

  fun start() = apply { server.start() }

  fun stop() = server.stop(0)

  private fun key(deviceId: String, assetId: String) = "$deviceId/$assetId"

  private fun handle(exchange: HttpExchange) {
    val path = exchange.requestURI.path
    if (exchange.requestMethod == "PUT" && path.startsWith("/upload/")) return upload(exchange, path.removePrefix("/upload/"))
    if (exchange.requestMethod != "POST") return reply(exchange, 405, JsonObject())
    exchange.requestHeaders.getFirst("Authorization")?.let { authorizations += it }
    val body = JsonParser.parseString(exchange.requestBody.readBytes().decodeToString().ifBlank { "{}" }).asJsonObject
    val data = JsonObject()
    when (path) {
      "/runs/start" -> {
        val run = Run(runs.size + 1L, body.string("device_id")!!, body.string("trigger_source") ?: "auto", body.string("run_id") ?: "")
        runs[run.id] = run
        data.add("run", JsonObject().apply { addProperty("id", run.id) })
      }
      "/runs/finish" -> {
        val run = runs[body.get("run_pk").asLong] ?: return reply(exchange, 404, JsonObject())
        run.status = body.string("status") ?: "completed"
        run.error = body.string("error")
        run.counts = listOf("queued", "uploaded", "skipped", "failed", "uploaded_bytes").associateWith { body.get(it)?.asLong }
      }
      "/assets/scan" -> {
        val deviceId = body.string("device_id")!!
        for (item in body.getAsJsonArray("assets")) {
          val row = item.asJsonObject
          val assetId = row.string("asset_id")!!
          val asset = assets.getOrPut(key(deviceId, assetId)) { Asset(deviceId, assetId, "", 0) }
          asset.fileName = row.string("file_name") ?: ""
          asset.fileSize = row.get("file_size")?.asLong ?: 0
          // A file seen again on the device is no longer deleted.
          if (asset.status == "deleted") asset.status = "scanned"
        }
        data.addProperty("count", body.getAsJsonArray("assets").size())
      }
      "/assets/list" -> {
        val deviceId = body.string("device_id")
        val ids = assets.values.filter { it.deviceId == deviceId && it.status != "deleted" }.map { it.assetId }
        data.add("asset_ids", GSON.toJsonTree(ids))
      }
      "/assets/fail" -> {
        val asset = assets.getOrPut(key(body.string("device_id")!!, body.string("asset_id")!!)) {
          Asset(body.string("device_id")!!, body.string("asset_id")!!, "", 0)
        }
        asset.status = "failed"
        asset.error = body.string("error")
      }
      "/assets/deleted" -> {
        val deviceId = body.string("device_id")!!
        var count = 0
        for (id in body.getAsJsonArray("asset_ids")) {
          assets[key(deviceId, id.asString)]?.let { it.status = "deleted"; count++ }
        }
        data.addProperty("deleted", count)
      }
      "/uploads/auth" -> {
        val signature = UUID.randomUUID().toString()
        val expiresAt = System.currentTimeMillis() + 3_600_000L
        signatures[signature] = expiresAt
        data.addProperty("userid", 1)
        data.addProperty("uploader_id", 1)
        data.addProperty("folder_id", body.string("folder_id")?.toLongOrNull() ?: 1L)
        data.addProperty("workspace_id", body.string("workspace_id"))
        data.addProperty("expires_at", expiresAt)
        data.addProperty("upload_signature", signature)
      }
      "/uploads/signed" -> {
        val expiresAt = signatures[body.string("upload_signature")]
        if (expiresAt == null || expiresAt < System.currentTimeMillis()) return reply(exchange, 403, JsonObject())
        val target = body.string("path")!!
        // The same content at the same path is already stored.
        if (checksums[target] == body.string("checksum")) {
          data.addProperty("exists", 1)
        } else {
          data.addProperty("upload_url", newTicket(Ticket(null, null)))
        }
      }
      "/uploads/prepare" -> {
        val deviceId = body.string("device_id")!!
        val assetId = body.string("asset_id")!!
        if (assets[key(deviceId, assetId)]?.status == "uploaded") {
          data.addProperty("skip_upload", true)
        } else {
          data.add("upload", JsonObject().apply { addProperty("upload_url", newTicket(Ticket(deviceId, assetId))) })
        }
      }
      else -> return reply(exchange, 404, JsonObject())
    }
    save()
    reply(exchange, 200, JsonObject().apply { add("data", data) })
  }

  private fun newTicket(ticket: Ticket): String {
    val token = UUID.randomUUID().toString()
    tickets[token] = ticket
    return "$baseUrl/upload/$token"
  }

  /** A PUT of the whole file at Start-Point 0, with hash, path and contentlength in the query. */
  private fun upload(exchange: HttpExchange, token: String) {
    uploadRequests++
    val ticket = tickets[token] ?: return reply(exchange, 404, JsonObject())
    val query = (exchange.requestURI.rawQuery ?: "").split('&').filter { '=' in it }
      .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
    val length = query["contentlength"]?.toLongOrNull() ?: return reply(exchange, 400, JsonObject())
    val target = query["path"]?.takeIf { it.isNotEmpty() } ?: return reply(exchange, 400, JsonObject())
    if (unavailableUploads > 0) {
      unavailableUploads--
      return reply(exchange, 503, JsonObject())
    }
    if (length > maxUploadBytes) return reply(exchange, 413, JsonObject())
    if (exchange.requestHeaders.getFirst("Start-Point") != "0") return reply(exchange, 416, JsonObject())
    val bytes = exchange.requestBody.readBytes()
    if (bytes.size.toLong() != length) return reply(exchange, 400, JsonObject())
    // Path segments are kept, but none may climb out of the uploads folder.
    val relative = target.split('/').filter { it.isNotEmpty() && it != "." && it != ".." }.joinToString("/")
    val file = File(uploadsFolder, relative).apply { parentFile.mkdirs() }
    file.writeBytes(bytes)
    checksums[target] = query["hash"] ?: md5(bytes)
    tickets.remove(token)
    if (ticket.deviceId != null && ticket.assetId != null) {
      val asset = assets.getOrPut(key(ticket.deviceId, ticket.assetId)) { Asset(ticket.deviceId, ticket.assetId, file.name, length) }
      asset.status = "uploaded"
      asset.storedPath = relative
    }
    save()
    reply(exchange, 200, JsonObject().apply { add("data", JsonObject().apply { addProperty("stored", relative) }) })
  }

  private fun md5(bytes: ByteArray) = MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }

  private fun save() {
    File(folder, "state.json").writeText(GSON.toJson(mapOf("runs" to runs.values, "assets" to assets.values, "stored" to checksums)))
  }

  private fun reply(exchange: HttpExchange, status: Int, body: JsonObject) {
    val bytes = body.toString().toByteArray()
    exchange.responseHeaders.add("Content-Type", "application/json")
    exchange.sendResponseHeaders(status, bytes.size.toLong())
    exchange.responseBody.write(bytes)
  }

  private fun JsonObject.string(name: String): String? = get(name)?.takeIf { !it.isJsonNull }?.asString

  companion object {
    private val GSON = GsonBuilder().setPrettyPrinting().create()

    @JvmStatic
    fun main(args: Array<String>) {
      val server = BackupServer(args[0].toInt(), File(args[1]).apply { mkdirs() }, args.getOrNull(2)?.toLong() ?: Long.MAX_VALUE).start()
      println("Backup API stand-in on ${server.baseUrl}, data in ${args[1]}")
    }
  }
}
