// Stand-in for a DLNA media renderer (a device on the network, not served here): a plain UPnP MediaRenderer with a
// small state machine (the media URI, the transport state, the position that advances while playing, the volume
// and mute). It answers SSDP M-SEARCH on a UDP port of this machine (127.0.0.1), and serves its description XML
// and the AVTransport and RenderingControl SOAP actions over HTTP (JDK com.sun.net.httpserver), on 127.0.0.1 only.
// Run: mvn -q compile exec:java -Dexec.mainClass=stubs.dlna.DlnaRenderer -Dexec.args="PORT [NAME] [MEDIA_SECONDS]"
package stubs.dlna

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.UUID
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Element

/** A renderer named [name] whose every media lasts [mediaSeconds]; SSDP on [ssdpPort] (0: any free port). */
class DlnaRenderer(val name: String = "Stand-in Renderer", private val mediaSeconds: Int = 60, ssdpPort: Int = 0) : Closeable {
  private val loopback = InetAddress.getLoopbackAddress()
  /**
   * The socket is bound to the loopback address and never joins the SSDP multicast group, so only
   * an M-SEARCH sent straight to this port reaches it, and it never sends NOTIFY announcements,
   * unlike a real renderer on the network.
   */
  private val ssdp = DatagramSocket(InetSocketAddress(loopback, ssdpPort))
  private val http = HttpServer.create(InetSocketAddress(loopback, 0), 0)
  val ssdpPort: Int get() = ssdp.localPort
  val udn = "uuid:" + UUID.nameUUIDFromBytes(name.toByteArray())
  private val location get() = "http://${loopback.hostAddress}:${http.address.port}/description.xml"

  /** Told each change of the device's state (the command line prints it). */
  var log: ((String) -> Unit)? = null

  // The device's state
  var uri = ""
    private set
  var volume = 50
    private set
  var muted = false
    private set
  private var state = "NO_MEDIA_PRESENT"
  private var positionMs = 0L
  private var playingSinceMs = 0L

  /** The transport state; a media that played to its end has stopped. */
  val transportState: String get() = synchronized(this) { advance(); state }

  /** The position in milliseconds, advancing while playing. */
  val positionMillis: Long get() = synchronized(this) { advance(); positionMs }

  private fun advance() {
    if (state != "PLAYING") return
    val now = System.currentTimeMillis()
    positionMs += now - playingSinceMs
    playingSinceMs = now
    if (positionMs >= mediaSeconds * 1000L) {
      state = "STOPPED"
      positionMs = 0
    }
  }

  init {
    http.createContext("/description.xml") { reply(it, 200, description()) }
    // Only the description and the control URLs have handlers, so the SCPD and event URLs listed
    // in the description get a 404 from the JDK server, whereas a real renderer serves its service
    // descriptions and accepts event subscriptions.
    http.createContext("/upnp/control/") { exchange ->
      val answer = runCatching { control(exchange) }
      val fault = answer.exceptionOrNull() as? UpnpError ?: UpnpError(501, "Action Failed")
      answer.getOrNull()?.let { reply(exchange, 200, it) } ?: reply(exchange, 500, faultXml(fault))
    }
    http.start()
    Thread(::answerSearches, "dlna-renderer-ssdp").apply { isDaemon = true }.start()
  }

  override fun close() {
    ssdp.close()
    http.stop(0)
  }

  // SSDP: each M-SEARCH for all devices or one of this device's types gets a unicast answer to its sender.
  private fun answerSearches() {
    val buffer = ByteArray(8192)
    while (!ssdp.isClosed) {
      val packet = DatagramPacket(buffer, buffer.size)
      try {
        ssdp.receive(packet)
      } catch (e: Exception) {
        continue
      }
      val message = String(packet.data, 0, packet.length, Charsets.UTF_8)
      if (!message.startsWith("M-SEARCH")) continue
      val st = Regex("(?im)^ST:\\s*(.*?)\\s*$").find(message)?.groupValues?.get(1) ?: continue
      val types = listOf("upnp:rootdevice", udn, DEVICE_TYPE) + SERVICES.map { it.second }
      if (st != "ssdp:all" && st !in types) continue
      // An ssdp:all search gets a single answer for the device type, whereas a real UPnP device
      // sends one answer each for the root device, its UDN, its device type and every service.
      val answerType = if (st == "ssdp:all") DEVICE_TYPE else st
      val answer = "HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\nLOCATION: $location\r\n" +
        "SERVER: Linux/1.0 UPnP/1.0 stubs.dlna/1.0\r\nST: $answerType\r\nUSN: $udn::$answerType\r\n\r\n"
      val bytes = answer.toByteArray(Charsets.UTF_8)
      runCatching { ssdp.send(DatagramPacket(bytes, bytes.size, packet.socketAddress)) }
    }
  }

  private fun description(): String = """<?xml version="1.0" encoding="utf-8"?>
<root xmlns="urn:schemas-upnp-org:device-1-0">
  <specVersion><major>1</major><minor>0</minor></specVersion>
  <device>
    <deviceType>$DEVICE_TYPE</deviceType>
    <friendlyName>${escape(name)}</friendlyName>
    <manufacturer>stubs</manufacturer>
    <modelName>DLNA renderer stand-in</modelName>
    <UDN>$udn</UDN>
    <serviceList>
${SERVICES.joinToString("\n") { (id, type) -> "      <service><serviceType>$type</serviceType><serviceId>urn:upnp-org:serviceId:$id</serviceId>" +
      "<SCPDURL>/upnp/$id.xml</SCPDURL><controlURL>/upnp/control/$id</controlURL><eventSubURL>/upnp/event/$id</eventSubURL></service>" }}
    </serviceList>
  </device>
</root>"""

  // SOAP: the action is the first element in the Body; its child elements are the arguments.
  private fun control(exchange: HttpExchange): String {
    val service = exchange.requestURI.path.substringAfterLast('/')
    val serviceType = SERVICES.firstOrNull { it.first == service }?.second ?: throw UpnpError(401, "Invalid Action")
    val factory = DocumentBuilderFactory.newInstance().apply { isNamespaceAware = true }
    val document = exchange.requestBody.use { factory.newDocumentBuilder().parse(it) }
    val body = document.getElementsByTagNameNS(SOAP_NS, "Body").item(0) as Element
    val action = generateSequence(body.firstChild) { it.nextSibling }.filterIsInstance<Element>().first()
    val args = generateSequence(action.firstChild) { it.nextSibling }.filterIsInstance<Element>()
      .associate { it.localName to it.textContent.trim() }
    val out = synchronized(this) { advance(); perform(action.localName, args) }
    if (!action.localName.startsWith("Get")) log?.invoke("${action.localName}: uri=$uri state=$state position=${time(positionMs)} volume=$volume mute=$muted")
    return envelope("<u:${action.localName}Response xmlns:u=\"$serviceType\">" +
      out.entries.joinToString("") { (k, v) -> "<$k>${escape(v)}</$k>" } + "</u:${action.localName}Response>")
  }

  /**
   * The InstanceID, Channel and Speed arguments are ignored, and the ConnectionManager's actions
   * fall through to 401 Invalid Action, though a real renderer implements them.
   */
  private fun perform(action: String, args: Map<String, String>): Map<String, String> {
    // Every media gets the same fixed duration, whatever its URI, instead of one read from the
    // media itself.
    val duration = time(mediaSeconds * 1000L)
    when (action) {
      "SetAVTransportURI" -> {
        uri = args["CurrentURI"].orEmpty()
        state = if (uri.isEmpty()) "NO_MEDIA_PRESENT" else "STOPPED"
        positionMs = 0
      }
      "Play" -> {
        if (state == "NO_MEDIA_PRESENT") throw UpnpError(701, "Transition not available")
        if (state != "PLAYING") playingSinceMs = System.currentTimeMillis()
        state = "PLAYING"
      }
      "Pause" -> {
        if (state != "PLAYING") throw UpnpError(701, "Transition not available")
        state = "PAUSED_PLAYBACK"
      }
      "Stop" -> {
        if (state == "NO_MEDIA_PRESENT") throw UpnpError(701, "Transition not available")
        state = "STOPPED"
        positionMs = 0
      }
      "Seek" -> {
        if (state == "NO_MEDIA_PRESENT") throw UpnpError(701, "Transition not available")
        val target = parseTime(args["Target"].orEmpty())
        if (args["Unit"] != "REL_TIME" || target == null || target > mediaSeconds * 1000L) throw UpnpError(711, "Illegal seek target")
        positionMs = target
        playingSinceMs = System.currentTimeMillis()
      }
      "GetTransportInfo" -> return mapOf("CurrentTransportState" to state, "CurrentTransportStatus" to "OK", "CurrentSpeed" to "1")
      "GetMediaInfo" -> return mapOf("NrTracks" to if (uri.isEmpty()) "0" else "1", "MediaDuration" to duration, "CurrentURI" to uri,
        "CurrentURIMetaData" to "", "NextURI" to "", "NextURIMetaData" to "", "PlayMedium" to "NETWORK", "RecordMedium" to "NOT_IMPLEMENTED",
        "WriteStatus" to "NOT_IMPLEMENTED")
      "GetPositionInfo" -> return mapOf("Track" to if (uri.isEmpty()) "0" else "1", "TrackDuration" to duration, "TrackMetaData" to "",
        "TrackURI" to uri, "RelTime" to time(positionMs), "AbsTime" to time(positionMs), "RelCount" to "2147483647", "AbsCount" to "2147483647")
      "SetVolume" -> volume = args["DesiredVolume"]?.toIntOrNull()?.takeIf { it in 0..100 } ?: throw UpnpError(402, "Invalid Args")
      "GetVolume" -> return mapOf("CurrentVolume" to volume.toString())
      "SetMute" -> muted = args["DesiredMute"] == "1" || args["DesiredMute"] == "true"
      "GetMute" -> return mapOf("CurrentMute" to if (muted) "1" else "0")
      else -> throw UpnpError(401, "Invalid Action")
    }
    return emptyMap()
  }

  private class UpnpError(val code: Int, message: String) : Exception(message)

  private fun faultXml(error: UpnpError) = envelope("<s:Fault><faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring>" +
    "<detail><UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\"><errorCode>${error.code}</errorCode>" +
    "<errorDescription>${error.message}</errorDescription></UPnPError></detail></s:Fault>")

  private fun envelope(body: String) = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<s:Envelope xmlns:s=\"$SOAP_NS\" " +
    "s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>$body</s:Body></s:Envelope>"

  private fun reply(exchange: HttpExchange, code: Int, text: String) {
    val bytes = text.toByteArray(Charsets.UTF_8)
    exchange.responseHeaders.add("Content-Type", "text/xml; charset=\"utf-8\"")
    exchange.sendResponseHeaders(code, bytes.size.toLong())
    exchange.responseBody.use { it.write(bytes) }
  }

  companion object {
    const val DEVICE_TYPE = "urn:schemas-upnp-org:device:MediaRenderer:1"
    private const val SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/"
    private val SERVICES = listOf("AVTransport", "RenderingControl", "ConnectionManager")
      .map { it to "urn:schemas-upnp-org:service:$it:1" }

    private fun escape(text: String) =
      text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

    /** UPnP time, H:MM:SS.mmm */
    private fun time(ms: Long) = "%d:%02d:%02d.%03d".format(ms / 3600000, ms / 60000 % 60, ms / 1000 % 60, ms % 1000)

    private fun parseTime(text: String): Long? {
      val parts = text.split(":")
      if (parts.size != 3) return null
      val seconds = parts[2].toDoubleOrNull() ?: return null
      return ((parts[0].toLongOrNull() ?: return null) * 3600 + (parts[1].toLongOrNull() ?: return null) * 60) * 1000 + (seconds * 1000).toLong()
    }

    /** Arguments: the SSDP port, then optionally the friendly name and the length of every media in seconds. */
    @JvmStatic
    fun main(args: Array<String>) {
      val renderer = DlnaRenderer(args.getOrNull(1) ?: "Stand-in Renderer", args.getOrNull(2)?.toInt() ?: 60, args.getOrNull(0)?.toInt() ?: 1900)
      renderer.log = ::println
      println("DLNA renderer '${renderer.name}' answers SSDP on 127.0.0.1:${renderer.ssdpPort}, description at ${renderer.location}")
      Thread.currentThread().join()
    }
  }
}
