// Stand-in for the upload side of the cloud file API that CTUploadDownload calls (the real service can't be had
// here), written from UploadApiClient's and UploadEngine's requests and the way they read the replies.
// POST /api/upload/create_file {folder_id, name, size, path, checksum}: a file whose checksum the server already
// holds is copied to the new path and answered "exists"; a name taken by other content is renamed "name (1).ext";
// otherwise an upload URL. GET on that URL with ?hash= answers the bytes held for the upload; PUT appends the
// chunk at Start-Point and answers 200 once the file is whole (stored under <folder_id>/<path> in the data
// folder), else 503 {partial, uploaded}. Listens on 127.0.0.1 only.
package stubs.cloud

import com.google.gson.GsonBuilder
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.io.RandomAccessFile
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

class CloudUploadHandlers(private val server: HttpServer, val folder: File) {
    private class Upload(val folderId: String, val path: String, val checksum: String?)

    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private val state = File(folder, ".uploads").apply { mkdirs() }
    private val index = File(state, "checksums.tsv")
    private val uploads = ConcurrentHashMap<String, Upload>()
    private val byChecksum = ConcurrentHashMap<String, String>()
    private val completedSizes = ConcurrentHashMap<String, Long>()
    private val lock = Any()
    private val partLocks = ConcurrentHashMap<String, Any>()

    /** Statuses answered, one each, to the next create or PUT requests instead of handling them. */
    val faults = ConcurrentLinkedQueue<Int>()
    /** A pause after each 64 KiB read, as a slow network would make. */
    @Volatile var readDelayMs: Long = 0L
    /** The body size of every PUT received, in order. */
    val receivedChunks = CopyOnWriteArrayList<Long>()

    init {
        if (index.isFile) index.readLines().map { it.split('\t') }.filter { it.size == 2 }.forEach { byChecksum[it[0]] = it[1] }
        server.createContext("/api/upload/create_file") { ex -> guarded(ex) { createFile(ex) } }
        server.createContext("/api/upload/put") { ex -> guarded(ex) { if (ex.requestMethod == "PUT") put(ex) else offset(ex) } }
    }

    private fun createFile(ex: HttpExchange) {
        faults.poll()?.let { return json(ex, it, mapOf("code" to it, "message" to "injected failure")) }
        @Suppress("UNCHECKED_CAST")
        val body = gson.fromJson(ex.requestBody.readBytes().toString(Charsets.UTF_8), Map::class.java) as? Map<String, Any?> ?: emptyMap()
        val folderId = body["folder_id"]?.toString() ?: ""
        val name = body["name"] as? String
        val path = (body["path"] as? String)?.trim('/')
        val checksum = body["checksum"] as? String
        if (name.isNullOrBlank() || path.isNullOrBlank() || resolve("$folderId/$path") == null) {
            return json(ex, 400, mapOf("code" to 400, "message" to "bad folder_id, name or path"))
        }
        synchronized(lock) {
            val target = resolve("$folderId/$path")!!
            val known = checksum?.let { byChecksum[it] }?.let { resolve(it) }?.takeIf { it.isFile }
            if (known != null) {
                // Already held: the new path gets the same bytes at once
                val placed = if (known.canonicalPath == target.canonicalPath) target else uniqueName(target).also {
                    it.parentFile.mkdirs()
                    known.copyTo(it)
                }
                return json(ex, 200, mapOf("code" to 200, "message" to "ok", "data" to mapOf("exists" to 1, "file_name" to placed.name, "file_id" to checksum)))
            }
            val stored = uniqueName(target)
            val storedPath = (path.substringBeforeLast('/', "") + "/" + stored.name).trim('/')
            val id = UUID.randomUUID().toString()
            uploads[id] = Upload(folderId, storedPath, checksum)
            val url = "http://127.0.0.1:${server.address.port}/api/upload/put?upload_id=$id"
            json(ex, 200, mapOf("code" to 200, "message" to "ok", "data" to mapOf("upload_url" to url, "file_name" to stored.name, "exists" to 0, "file_id" to id)))
        }
    }

    /** GET ?upload_id&hash: how many bytes of the upload the server holds. */
    private fun offset(ex: HttpExchange) {
        val query = query(ex)
        if (uploads[query["upload_id"]] == null) return json(ex, 404, mapOf("code" to 404, "message" to "unknown upload"))
        val hash = query["hash"] ?: ""
        // Waits for a PUT of the same upload that is still being read
        val size = synchronized(partLocks.getOrPut(hash) { Any() }) { completedSizes[hash] ?: part(hash).length() }
        json(ex, 200, mapOf("code" to 200, "message" to "ok", "data" to mapOf("uploaded_size" to size)))
    }

    /** PUT ?upload_id&hash&path&contentlength, Start-Point and Chunked-Length (bytes from there to the end). */
    private fun put(ex: HttpExchange) {
        faults.poll()?.let { return json(ex, it, mapOf("code" to it, "message" to "injected failure")) }
        val query = query(ex)
        val upload = uploads[query["upload_id"]] ?: return json(ex, 404, mapOf("code" to 404, "message" to "unknown upload"))
        val hash = query["hash"] ?: return json(ex, 400, mapOf("code" to 400, "message" to "hash missing"))
        val start = ex.requestHeaders.getFirst("Start-Point")?.toLongOrNull() ?: 0L
        val total = start + (ex.requestHeaders.getFirst("Chunked-Length")?.toLongOrNull() ?: query["contentlength"]?.toLongOrNull() ?: 0L)
        val target = resolve(upload.folderId + "/" + (query["path"]?.trim('/')?.takeIf { it.isNotEmpty() } ?: upload.path))
            ?: return json(ex, 400, mapOf("code" to 400, "message" to "bad path"))
        synchronized(partLocks.getOrPut(hash) { Any() }) { putLocked(ex, query, upload, hash, start, total, target) }
    }

    private fun putLocked(ex: HttpExchange, query: Map<String, String>, upload: Upload, hash: String, start: Long, total: Long, target: File) {
        val part = part(hash)
        if (start > part.length()) return json(ex, 400, mapOf("code" to 400, "message" to "Start-Point $start past the ${part.length()} bytes held"))
        var received = 0L
        RandomAccessFile(part, "rw").use { raf ->
            raf.setLength(start)
            raf.seek(start)
            val buffer = ByteArray(65536)
            try {
                ex.requestBody.use { input ->
                    while (true) {
                        val read = input.read(buffer)
                        if (read == -1) break
                        raf.write(buffer, 0, read)
                        received += read
                        if (readDelayMs > 0) Thread.sleep(readDelayMs)
                    }
                }
            } finally {
                // A body cut short (the client paused or canceled) keeps what arrived
                receivedChunks.add(received)
            }
        }
        if (part.length() < total) {
            return json(ex, 503, mapOf("code" to 503, "partial" to true, "uploaded" to part.length()))
        }
        synchronized(lock) {
            target.parentFile.mkdirs()
            part.copyTo(target, overwrite = true)
            part.delete()
            completedSizes[hash] = target.length()
            upload.checksum?.let {
                val relative = target.relativeTo(folder).invariantSeparatorsPath
                byChecksum[it] = relative
                index.appendText("$it\t$relative\n")
            }
        }
        json(ex, 200, mapOf("code" to 200, "message" to "ok", "data" to mapOf("file_id" to query["upload_id"])))
    }

    private fun part(hash: String) = File(state, hash.replace(Regex("[^A-Za-z0-9._-]"), "_") + ".part")

    /** The target itself when free, else "name (n).ext" with the first free n. */
    private fun uniqueName(target: File): File {
        if (!target.exists()) return target
        val base = target.nameWithoutExtension
        val ext = target.extension.let { if (it.isEmpty()) "" else ".$it" }
        return generateSequence(1) { it + 1 }.map { File(target.parentFile, "$base ($it)$ext") }.first { !it.exists() }
    }

    /** A path below the data folder, or null when it would leave it. */
    private fun resolve(relative: String): File? {
        val target = File(folder, relative.trim('/')).canonicalFile
        val root = folder.canonicalFile
        return target.takeIf { it.path.startsWith(root.path + File.separator) }
    }

    private fun query(ex: HttpExchange): Map<String, String> =
        (ex.requestURI.rawQuery ?: "").split('&').filter { '=' in it }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
        }

    companion object {
        /** Adds the upload side's contexts to a server whose data folder is [folder]. */
        @JvmStatic
        fun register(server: HttpServer, folder: File): CloudUploadHandlers = CloudUploadHandlers(server, folder)

        /** main(port, folder): the upload side alone, until the process ends. */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = HttpServer.create(InetSocketAddress("127.0.0.1", args.getOrNull(0)?.toInt() ?: 8701), 0)
            server.executor = Executors.newCachedThreadPool { r -> Thread(r, "cloud-upload").apply { isDaemon = true } }
            val handlers = register(server, File(args.getOrNull(1) ?: ".").apply { mkdirs() })
            server.start()
            println("cloud upload API on http://127.0.0.1:${server.address.port}: POST /api/upload/create_file, GET|PUT /api/upload/put; folder ${handlers.folder.absolutePath}")
            Thread.currentThread().join()
        }
    }
}

/** Sends [body] as a JSON reply (both sides of the cloud API stand-in answer this way). */
internal fun json(ex: HttpExchange, status: Int, body: Any) {
    val bytes = replyGson.toJson(body).toByteArray()
    ex.responseHeaders.add("Content-Type", "application/json")
    ex.sendResponseHeaders(status, bytes.size.toLong())
    ex.responseBody.use { it.write(bytes) }
}

/** Runs a handler; an exception becomes a 500 reply, and the exchange is closed either way. */
internal fun guarded(ex: HttpExchange, block: () -> Unit) {
    try {
        block()
    } catch (e: Exception) {
        runCatching { json(ex, 500, mapOf("code" to 500, "message" to (e.message ?: e.toString()))) }
    } finally {
        ex.close()
    }
}

private val replyGson = GsonBuilder().disableHtmlEscaping().create()
