// Stand-in for the cloud file API that CTUploadDownload calls (the real service can't be had here), written
// from ApiClient's requests and the way it reads the replies. Download side: it lists a folder of real files
// page by page, gives a short-lived download URL for a file's download_sign, and serves the file's bytes with
// Range. An expired or unknown URL is answered 403. Listens on 127.0.0.1 only.
package stubs.cloud

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.io.RandomAccessFile
import java.net.InetSocketAddress
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

class CloudServer(port: Int, val folder: File) {
    private val gson = Gson()
    private val http: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    private val issuedUrls = ConcurrentHashMap<String, Pair<File, Long>>()

    /** How long a download URL stays valid. */
    @Volatile var urlTtlMs: Long = System.getProperty("cloud.urlTtlMs")?.toLong() ?: 600_000L
    /** A pause after each 8 KiB sent, as a slow network would make. */
    @Volatile var chunkDelayMs: Long = System.getProperty("cloud.chunkDelayMs")?.toLong() ?: 0L
    /** Whether each listed page carries the folder's file count as total_estimated. */
    @Volatile var sendsTotalEstimate = true
    /** Download requests refused because their URL had expired or was unknown. */
    val refusedDownloads = AtomicInteger()

    val port: Int get() = http.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port"

    init {
        http.executor = Executors.newCachedThreadPool { r -> Thread(r, "cloud-server").apply { isDaemon = true } }
        http.createContext("/api/files/list") { ex -> guarded(ex) { list(ex) } }
        http.createContext("/api/files/download_url") { ex -> guarded(ex) { downloadUrl(ex) } }
        http.createContext("/dl/") { ex -> guarded(ex) { download(ex) } }
        CloudUploadHandlers.register(http, folder)
    }

    fun start(): CloudServer = apply { http.start() }

    fun stop() = http.stop(0)

    /** POST {folder_id, cursor?, limit}: the folder's files, all levels down, ordered by path, one page. */
    private fun list(ex: HttpExchange) {
        val body = readJson(ex)
        val folderId = body["folder_id"] as? String ?: ""
        val dir = resolve(folderId)
        if (dir == null || !dir.isDirectory) return json(ex, 404, mapOf("code" to 404, "message" to "folder not found: $folderId", "data" to null))
        // Names starting with "." are the server's own (the upload side keeps its state in ".uploads").
        val files = dir.walkTopDown().onEnter { it == dir || !it.name.startsWith(".") }.filter { it.isFile && !it.name.startsWith(".") }.sortedBy { it.relativeTo(dir).invariantSeparatorsPath }.toList()
        val offset = (body["cursor"] as? String)?.toIntOrNull() ?: 0
        val limit = (body["limit"] as? Number)?.toInt()?.coerceAtLeast(1) ?: 500
        val page = files.drop(offset).take(limit)
        val next = offset + page.size
        val results = page.map { f ->
            val relative = f.relativeTo(folder).invariantSeparatorsPath
            mapOf(
                "fid" to relative,
                "name" to f.name,
                "path" to (f.parentFile.relativeTo(dir).invariantSeparatorsPath),
                "size" to f.length(),
                "ext" to f.extension,
                "download_sign" to Base64.getUrlEncoder().withoutPadding().encodeToString(relative.toByteArray())
            )
        }
        json(ex, 200, mapOf("code" to 200, "message" to "ok", "data" to mapOf(
            "results" to results,
            "next_cursor" to if (next < files.size) next.toString() else null,
            "has_more" to (next < files.size),
            "total_estimated" to if (sendsTotalEstimate) files.size else null
        )))
    }

    /** POST {download_sign}: a fresh URL for the file the sign names, valid for [urlTtlMs]. */
    private fun downloadUrl(ex: HttpExchange) {
        val sign = readJson(ex)["download_sign"] as? String ?: ""
        val file = runCatching { String(Base64.getUrlDecoder().decode(sign)) }.getOrNull()?.let { resolve(it) }
        if (file == null || !file.isFile) return json(ex, 404, mapOf("code" to 404, "message" to "unknown download_sign", "data" to null))
        val token = UUID.randomUUID().toString()
        issuedUrls[token] = file to System.currentTimeMillis() + urlTtlMs
        json(ex, 200, mapOf("code" to 200, "message" to "ok", "data" to mapOf("download_url" to "$baseUrl/dl/$token")))
    }

    /** GET /dl/<token>, with an optional "Range: bytes=N-": the file's bytes, 206 from N. */
    private fun download(ex: HttpExchange) {
        val (file, expiresAt) = issuedUrls[ex.requestURI.path.removePrefix("/dl/")] ?: (null to 0L)
        if (file == null || System.currentTimeMillis() > expiresAt) {
            refusedDownloads.incrementAndGet()
            return json(ex, 403, mapOf("code" to 403, "message" to "download URL expired"))
        }
        val length = file.length()
        val start = Regex("bytes=(\\d+)-").find(ex.requestHeaders.getFirst("Range") ?: "")?.groupValues?.get(1)?.toLong()
        if (start != null && start >= length) {
            ex.responseHeaders.add("Content-Range", "bytes */$length")
            ex.sendResponseHeaders(416, -1)
            return
        }
        val from = start ?: 0L
        if (start != null) ex.responseHeaders.add("Content-Range", "bytes $from-${length - 1}/$length")
        ex.responseHeaders.add("Accept-Ranges", "bytes")
        ex.sendResponseHeaders(if (start != null) 206 else 200, if (length > from) length - from else -1)
        RandomAccessFile(file, "r").use { raf ->
            raf.seek(from)
            ex.responseBody.use { out ->
                val buffer = ByteArray(8192)
                while (true) {
                    val read = raf.read(buffer)
                    if (read == -1) break
                    out.write(buffer, 0, read)
                    out.flush()
                    if (chunkDelayMs > 0) Thread.sleep(chunkDelayMs)
                }
            }
        }
    }

    /** A path below the data folder, or null when it would leave it. */
    private fun resolve(relative: String): File? {
        val target = File(folder, relative.trim('/')).canonicalFile
        val root = folder.canonicalFile
        return target.takeIf { it == root || it.path.startsWith(root.path + File.separator) }
    }

    private fun readJson(ex: HttpExchange): Map<String, Any?> {
        val text = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        @Suppress("UNCHECKED_CAST")
        return (if (text.isBlank()) null else gson.fromJson(text, Map::class.java) as Map<String, Any?>) ?: emptyMap()
    }

    companion object {
        /** main(port, folder): serves the folder until the process ends. */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = CloudServer(args.getOrNull(0)?.toInt() ?: 8700, File(args.getOrNull(1) ?: ".")).start()
            println("cloud file API on ${server.baseUrl}: POST /api/files/list, POST /api/files/download_url, GET /dl/<token>, POST /api/upload/create_file, /api/upload/put; folder ${server.folder.absolutePath}")
            Thread.currentThread().join()
        }
    }
}
