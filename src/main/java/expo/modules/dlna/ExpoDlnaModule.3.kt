package expo.modules.dlna

import android.os.Handler
import android.os.Looper
import android.util.Log
import expo.modules.kotlin.modules.Module
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class ExpoDlnaModule : Module() {
    // 全局状态
    private var currentDevice: JSONObject? = null

    // 服务
    private val executor: ExecutorService = Executors.newCachedThreadPool()
    internal val mainHandler = Handler(Looper.getMainLooper())

    // 状态更新定时器
    private var statusUpdateHandler: Handler? = null
    private var statusUpdateRunnable: Runnable? = null
    private val STATUS_UPDATE_INTERVAL: Long // 播放状态更新间隔(毫秒)

    // 更新播放状态
    private fun updatePlaybackStatus() {
        // The status request runs on the executor so the network call stays off the main thread.
        // Only sendEvent is posted back to the main handler. Failures are logged, and no event is
        // sent for them.
        executor.execute {
            try {
                val status = getConnectionManagerInstance().getPlaybackStatus()
                mainHandler.post { sendEvent("onPlaybackStatusChanged", status) }
            } catch (e: Exception) {
                Log.e(TAG, "Error updating playback status", e)
            }
        }
    }

    // 启动状态更新定时器
    private fun startStatusUpdates() {
        if (statusUpdateHandler == null) {
            statusUpdateHandler = Handler(android.os.Looper.getMainLooper())
        }

        // 移除之前的任务
        stopStatusUpdates()

        // 创建新的定时任务
        statusUpdateRunnable = object : Runnable {
            override fun run() {
                // The loop keeps itself going only while the module's currentDevice is set and the
                // manager reports a connection. Otherwise it clears the runnable and ends, and
                // start has to be called again.
                if (currentDevice != null && getConnectionManagerInstance().isConnected()) {
                    updatePlaybackStatus()
                    statusUpdateHandler?.postDelayed(this, STATUS_UPDATE_INTERVAL)
                } else {
                    // 如果没有连接设备，则停止更新
                    stopStatusUpdates()
                }
            }
        }

        // 立即开始第一次更新并设置定时器
        statusUpdateHandler?.post(statusUpdateRunnable!!)
        Log.i(TAG, "已启动播放状态定期更新")
    }

    // 停止状态更新定时器
    private fun stopStatusUpdates() {
        statusUpdateRunnable?.let {
            statusUpdateHandler?.removeCallbacks(it)
            statusUpdateRunnable = null
            Log.i(TAG, "已停止播放状态定期更新")
        }
    }

    // 错误处理辅助方法
    private fun sendErrorEvent(code: String, message: String, deviceId: String? = null) {
        // The deviceId key is added only when an id is given, so listeners should treat it as
        // optional.
        val errorData = mutableMapOf<String, Any?>(
            "code" to code,
            "message" to message
        )
        if (deviceId != null) {
            errorData["deviceId"] = deviceId
        }

        Log.e(TAG, "Error: [$code] $message${if (deviceId != null) " (Device: $deviceId)" else ""}")
        sendEvent("onError", errorData)
    }

    /**
     * Logs the exception and reports it as PLAY_ERROR. The same exception is returned so the
     * caller can throw it. A null message is replaced with fixed text.
     */
    private fun handleException(e: Exception, deviceId: String? = null): Exception {
        val message = e.message ?: "Unknown error during play media"
        Log.e(TAG, "play media failed: $message", e)
        sendErrorEvent("PLAY_ERROR", message, deviceId)
        return e
    }

    private fun guessMimeType(url: String): String {
        return when {
            url.substringBefore('?').endsWith(".mp4", ignoreCase = true) -> "video/mp4"
            url.substringBefore('?').endsWith(".m3u8", ignoreCase = true) -> "application/x-mpegURL"
            url.substringBefore('?').endsWith(".mpd", ignoreCase = true) -> "application/dash+xml"
            url.substringBefore('?').endsWith(".mp3", ignoreCase = true) -> "audio/mpeg"
            url.substringBefore('?').endsWith(".wav", ignoreCase = true) -> "audio/wav"
            url.substringBefore('?').endsWith(".jpg", ignoreCase = true) || url.substringBefore('?').endsWith(
                ".jpeg",
                ignoreCase = true
            ) -> "image/jpeg"

            url.substringBefore('?').endsWith(".png", ignoreCase = true) -> "image/png"
            else -> "video/mp4"
        }
    }

    // JSONObject转Map的辅助方法
    internal fun toMap(json: JSONObject): Map<String, Any?> {
        Log.d(TAG, "开始转换JSONObject到Map: $json")

        // 诊断关键字段
        val hasControlUrl = json.has("controlURL")
        var controlUrl: String? = null
        if (hasControlUrl) {
            controlUrl = json.optString("controlURL")
        }
        // optString returns "" for a null or missing value, so only a non-empty controlURL counts
        // here.
        if (controlUrl != null && controlUrl.isNotEmpty()) {
            Log.i(TAG, "JSONObject中发现controlURL: $controlUrl")
        }

        val map = mutableMapOf<String, Any?>()
        val keys = json.keys()

        while (keys.hasNext()) {
            val key = keys.next()
            val value = json.opt(key) // 使用opt来安全获取值

            // 特殊处理controlURL字段
            if (key == "controlURL") {
                Log.i(TAG, "处理controlURL，值为: $value")
            }

            try {
                when (value) {
                    is JSONObject -> map[key] = toMap(value) // 递归转换嵌套对象
                    is JSONArray -> {
                        val list = mutableListOf<Any?>()
                        for (i in 0 until value.length()) {
                            list.add(convertJsonValue(value.opt(i)))
                        }
                        map[key] = list
                    }

                    JSONObject.NULL -> map[key] = null
                    else -> map[key] = value // 直接存储其他类型值
                }
            } catch (e: Exception) {
                Log.e(TAG, "转换${key}时出错: ${e.message}")
                map[key] = value?.toString() // 错误时转换为字符串
            }
        }

        // 验证controlURL是否在结果中
        // 如果上面没有正确添加controlURL，手动添加
        if (controlUrl != null && controlUrl.isNotEmpty() && !map.containsKey("controlURL")) {
            Log.w(TAG, "controlURL在JSONObject中存在但未被添加到Map，手动添加: $controlUrl")
            map["controlURL"] = controlUrl
        }

        // 特殊处理一些特定字段问题
        // 1. 如果没有controlURL但有renderControlURL，尝试从中获取
        if (!map.containsKey("controlURL") && map.containsKey("renderControlURL")) {
            val renderControlURL = map["renderControlURL"] as? String
            if (!renderControlURL.isNullOrEmpty()) {
                // 尝试将RenderingControl替换为AVTransport
                val guessedControlURL = renderControlURL.replace("RenderingControl", "AVTransport")
                Log.w(TAG, "设备没有controlURL但有renderControlURL，使用修改后的renderControlURL作为控制URL")
                map["controlURL"] = guessedControlURL
                Log.i(TAG, "基于renderControlURL推测的controlURL: $guessedControlURL")
            }
        }

        // 输出关键字段，确认转换成功
        val finalControlURL = map["controlURL"]
        Log.d(TAG, "JSONObject转换为Map完成。controlURL: ${finalControlURL ?: "不存在"}")

        return map
    }

    // 辅助方法：递归转换JSON值
    private fun convertJsonValue(value: Any?): Any? {
        // Applies the same rules as toMap to array elements, so arrays nested inside arrays are
        // converted too.
        return when (value) {
            is JSONObject -> toMap(value)
            is JSONArray -> {
                val list = mutableListOf<Any?>()
                for (i in 0 until value.length()) {
                    list.add(convertJsonValue(value.opt(i)))
                }
                list
            }

            JSONObject.NULL -> null
            else -> value
        }
    }

    /**
     * Each slice runs from "<service" through the next "</service>" inclusive. The scan stops at
     * an open tag with no closing tag. A "<serviceList" opener also matches "<service", so a slice
     * can start there.
     */
    private fun splitXmlServiceTags(serviceListXml: String): List<String> {
        val serviceTags = mutableListOf<String>()
        var startIndex = 0

        while (true) {
            val startTag = serviceListXml.indexOf("<service", startIndex)
            if (startTag == -1) break

            val endTag = serviceListXml.indexOf("</service>", startTag)
            if (endTag == -1) break

            val serviceTag = serviceListXml.substring(startTag, endTag + "</service>".length)
            serviceTags.add(serviceTag)

            // Scanning resumes after the closing tag, so a slice never overlaps the one before it.
            startIndex = endTag + "</service>".length
        }

        return serviceTags
    }

    // AVTransport功能
    private inner class ConnectionManager {
        /**
         * This is separate from the module's currentDevice of the same name. The status timer
         * checks the module's field, not this one.
         */
        private var currentDevice: JSONObject? = null
        private var isConnected = false
        private var mediaUrl: String? = null
        private var mediaTitle: String? = null
        private var mediaMimeType: String? = null
        private var transportState = "STOPPED"
        private var duration = 0L
        private var position = 0L
        private var volume = 50
        private var isMuted = false
        private var rate = 1.0
        private var isBuffering = false

        // 连接设备
        fun connect(device: JSONObject): Boolean {
            return try {
                Log.i(TAG, "ConnectionManager: 开始连接设备 ${device.optString("name")}")

                when (device.optString("type")) {
                    "dlna" -> {
                        // 准备所有可能的控制URL
                        val controlUrls = mutableListOf<String>()

                        // 主控制URL
                        val mainControlUrl = device.optString("controlURL")
                        if (mainControlUrl.isNotEmpty()) {
                            controlUrls.add(mainControlUrl)
                            Log.i(TAG, "尝试主controlURL: $mainControlUrl")
                        }

                        // 检查是否有备用控制URL
                        for (i in 1..5) {
                            // optString gives "" for a missing key, so absent alternates are
                            // skipped.
                            val altControlUrl = device.optString("alternateServiceControl$i")
                            if (!altControlUrl.isNullOrEmpty()) {
                                controlUrls.add(altControlUrl)
                                Log.i(TAG, "备选controlURL $i: $altControlUrl")
                            }
                        }

                        // 检查serviceList中的控制URL
                        if (controlUrls.isEmpty()) {
                            val serviceList = device.optJSONObject("serviceList")
                            if (serviceList != null) {
                                val avTransport =
                                    serviceList.optJSONObject("AVTransport")
                                if (avTransport != null) {
                                    val serviceCtlUrl = avTransport.optString("controlURL")
                                    if (serviceCtlUrl.isNotEmpty()) {
                                        controlUrls.add(serviceCtlUrl)
                                        Log.i(TAG, "从serviceList中获取到controlURL: $serviceCtlUrl")
                                    }
                                }
                            }
                        }

                        // 如果以上都没有，尝试使用renderControlURL替换成AVTransport
                        if (controlUrls.isEmpty()) {
                            val renderUrl = device.optString("renderControlURL", "")
                            if (renderUrl.isNotEmpty()) {
                                val guessedUrl = renderUrl.replace(
                                    "RenderingControl",
                                    "AVTransport"
                                )
                                controlUrls.add(guessedUrl)
                                Log.i(TAG, "从renderControlURL推断的controlURL: $guessedUrl")
                            }
                        }

                        if (controlUrls.isEmpty()) {
                            Log.e(TAG, "ConnectionManager: DLNA设备缺少控制URL")
                            return false
                        }

                        // 尝试所有可用的控制URL，直到找到一个可用的
                        var validControlUrl = ""
                        var foundValid = false

                        for (testUrl in controlUrls) {
                            Log.i(TAG, "正在测试控制URL: $testUrl")

                            // Each URL gets two tries. The 500 ms sleep happens only after the
                            // first failure, so one dead URL costs at most one sleep.
                            for (attempt in 0..1) {
                                try {
                                    // 先在当前线程测试连接 - 使用GetTransportInfo测试连接
                                    sendSoapRequest(
                                        testUrl,
                                        "urn:schemas-upnp-org:service:AVTransport:1",
                                        "GetTransportInfo",
                                        mapOf("InstanceID" to "0")
                                    )

                                    // 如果走到这里没有异常，说明连接成功
                                    validControlUrl = testUrl
                                    foundValid = true
                                    Log.i(TAG, "ConnectionManager: URL有效! $testUrl")
                                    // This leaves only the attempt loop. The foundValid check
                                    // below then leaves the URL loop.
                                    break
                                } catch (e: Exception) {
                                    Log.w(
                                        TAG,
                                        "ConnectionManager: 测试URL失败 $testUrl",
                                        e
                                    )

                                    if (attempt < 1) {
                                        Log.w(TAG, "连接失败，尝试重试 (${attempt + 1}/${1})")
                                        Thread.sleep(500)
                                    }
                                }
                            }

                            if (foundValid) {
                                break
                            }
                        }

                        if (!foundValid) {
                            Log.e(TAG, "ConnectionManager: 所有控制URL都无效")
                            return false
                        }

                        // 更新设备的控制URL
                        device.put("controlURL", validControlUrl)
                        Log.i(TAG, "ConnectionManager: 已更新为可用的控制URL: $validControlUrl")

                        // 保存设备信息
                        currentDevice = device
                        isConnected = true
                        return true
                    }

                    "airplay" -> {
                        Log.i(TAG, "ConnectionManager: 连接AirPlay设备")
                        // 保存设备信息
                        currentDevice = device
                        isConnected = true
                        return true
                    }

                    "miracast" -> {
                        // Miracast需要系统对话框连接
                        Log.i(
                            TAG,
                            "ConnectionManager: Miracast设备将通过系统对话框连接"
                        )
                        // Returns true without setting isConnected or currentDevice, so
                        // isConnected() stays false for this type.
                        return true
                    }

                    else -> {
                        Log.e(
                            TAG,
                            "ConnectionManager: 不支持的设备类型 ${device.optString("type")}"
                        )
                        return false
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "ConnectionManager: 连接失败", e)
                return false
            }
        }

        // 断开连接
        fun disconnect() {
            try {
                stop()
                // 停止状态更新
                mainHandler.post { stopStatusUpdates() }

                currentDevice = null
                isConnected = false
                mediaUrl = null
                mediaTitle = null
                mediaMimeType = null
                transportState = "STOPPED"
                duration = 0L
                position = 0L
                rate = 1.0
                isMuted = false
                isBuffering = false
            } catch (e: Exception) {
                Log.e(TAG, "Disconnection error", e)
            }
        }

        // 检查连接状态
        fun isConnected(): Boolean {
            return isConnected
        }

        // XML转义
        private fun escapeXml(value: String): String {
            // & is replaced first so the entities added after it are not escaped again. "<"
            // becomes "&lt;", not "&amp;lt;".
            return value.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&apos;")
        }

        // 构建DLNA元数据XML
        private fun buildDIDLMetadata(url: String, title: String, mimeType: String): String {
            // 简化的DIDL-Lite元数据
            val ENCODED_VIDEO_URL = escapeXml(url)

            // Title and URL are escaped. mimeType goes into protocolInfo unchanged.
            return """
          <DIDL-Lite xmlns="urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/"
                    xmlns:dc="http://purl.org/dc/elements/1.1/"
                    xmlns:upnp="urn:schemas-upnp-org:metadata-1-0/upnp/"
                    xmlns:dlna="urn:schemas-dlna-org:metadata-1-0/">
            <item id="0" parentID="-1" restricted="false">
              <dc:title>${escapeXml(title)}</dc:title>
              <upnp:class>object.item.videoItem</upnp:class>
              <res protocolInfo="http-get:*:$mimeType:DLNA.ORG_OP=01;DLNA.ORG_CI=0;DLNA.ORG_FLAGS=01700000000000000000000000000000">${ENCODED_VIDEO_URL}</res>
            </item>
          </DIDL-Lite>
        """.trimIndent()
        }
    }

    companion object {
        private const val TAG = "ExpoDlnaModule"
    }
}
