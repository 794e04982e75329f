// Stand-in for the media host that a track's URL points at: serves the files of a folder over HTTP on this
// machine (GET /<name>, with Range requests answered 206 so a download can resume; 404 for a file it lacks).
// An optional rate (bytes per second) plays a slow network.
package stubs.mediafiles

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.io.RandomAccessFile
import java.net.InetSocketAddress

class MediaFileServer(private val folder: File, port: Int = 0, private val bytesPerSecond: Long = 0) {
  private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
  val port: Int get() = server.address.port

  /** The URL of [name] on this server. */
  fun url(name: String) = "http://127.0.0.1:$port/$name"

  init {
    server.executor = java.util.concurrent.Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
    server.createContext("/") { exchange ->
      try {
        val file = File(folder, exchange.requestURI.path.removePrefix("/"))
        if (!file.isFile || !file.canonicalPath.startsWith(folder.canonicalPath)) {
          exchange.sendResponseHeaders(404, -1)
          return@createContext
        }
        val start = Regex("bytes=(\\d+)-").find(exchange.requestHeaders.getFirst("Range").orEmpty())
          ?.groupValues?.get(1)?.toLong()?.coerceAtMost(file.length()) ?: 0L
        val length = file.length() - start
        exchange.responseHeaders.add("Content-Type", contentType(file.name))
        exchange.responseHeaders.add("Accept-Ranges", "bytes")
        if (start > 0) exchange.responseHeaders.add("Content-Range", "bytes $start-${file.length() - 1}/${file.length()}")
        exchange.sendResponseHeaders(if (start > 0) 206 else 200, if (length == 0L) -1 else length)
        RandomAccessFile(file, "r").use { input ->
          input.seek(start)
          val buffer = ByteArray(if (bytesPerSecond > 0) (bytesPerSecond / 20).coerceIn(1, 16384).toInt() else 16384)
          while (true) {
            val read = input.read(buffer)
            if (read < 0) break
            exchange.responseBody.write(buffer, 0, read)
            if (bytesPerSecond > 0) Thread.sleep(read * 1000L / bytesPerSecond)
          }
        }
      } catch (_: java.io.IOException) {
        // The client went away (a paused or cancelled download).
      } finally {
        exchange.close()
      }
    }
  }

  fun start() = apply { server.start() }

  fun stop() = server.stop(0)

  private fun contentType(name: String) = when (name.substringAfterLast('.').lowercase()) {
    "mp3" -> "audio/mpeg"
    "wav" -> "audio/wav"
    "m4a", "mp4" -> "audio/mp4"
    "ogg" -> "audio/ogg"
    else -> "application/octet-stream"
  }

  companion object {
    /** `PORT FOLDER [BYTES_PER_SECOND]` */
    @JvmStatic
    fun main(args: Array<String>) {
      val server = MediaFileServer(File(args[1]), args[0].toInt(), args.getOrNull(2)?.toLong() ?: 0).start()
      println("Serving ${args[1]} at http://127.0.0.1:${server.port}/")
    }
  }
}
