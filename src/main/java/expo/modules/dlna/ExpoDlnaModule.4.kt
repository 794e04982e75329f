package expo.modules.dlna

import android.os.Handler
import android.os.Looper
import android.util.Log
import expo.modules.kotlin.modules.Module
import org.json.JSONObject

class ExpoDlnaModule : Module() {
  private val mainHandler = Handler(Looper.getMainLooper())
  private var currentDevice: JSONObject? = null

  // Drives playback, transport control, volume, mute, rate and status queries over UPnP SOAP requests
  private inner class ConnectionManager {
    /**
     * Every method here reads this field, not the module-level currentDevice.
     */
    private var currentDevice: JSONObject? = null
    private var mediaUrl: String? = null

    private var mediaTitle: String? = null
    private var mediaMimeType: String? = null

    private var position: Long = 0     // 当前播放位置(秒)
    /**
     * Seconds, taken from MediaDuration or TrackDuration. It stays 0 until one is reported.
     */
    private var duration: Long = 0
    private var transportState: String = "STOPPED"

    /**
     * Last non-muted level, 0 to 100. Muting does not change it.
     */
    private var volume = 50
    private var rate = 1.0
    private var isMuted = false
    private var isBuffering = false

    // 播放媒体内容
    fun play(url: String, title: String, mimeType: String) {
      // With the two 500 ms sleeps, this blocks the calling thread for about a second, so play
      // must not run on the main thread. Events are posted through mainHandler.
      try {
        mediaUrl = url
        mediaTitle = title
        mediaMimeType = mimeType

        // The media fields are stored before this check, so they change even when no device is
        // connected.
        val device = currentDevice ?: throw Exception("No device connected")
        val controlUrl = device.optString("controlURL")

        if (controlUrl.isNullOrBlank()) {
          throw Exception("Device has no control URL")
        }
        
        Log.i("ExpoDlnaModule", "准备播放媒体")
        Log.i("ExpoDlnaModule", "播放地址: $url")
        Log.i("ExpoDlnaModule", "媒体类型: $mimeType")
        Log.i("ExpoDlnaModule", "媒体标题: $title")
        Log.i("ExpoDlnaModule", "目标控制URL: $controlUrl")
        Log.i("ExpoDlnaModule", "目标设备信息: $device")

        // 立即发送缓冲中事件
        isBuffering = true
        mainHandler.post {
          // The event reports TRANSITIONING with zero position and duration. The transportState
          // field keeps its previous value until Play succeeds.
          this@ExpoDlnaModule.sendEvent("onPlaybackStatusChanged", mapOf(
            "isPlaying" to false,
            "isBuffering" to true,
            "duration" to 0,
            "position" to 0,
            "rate" to rate,
            "isMuted" to isMuted,
            "volume" to volume,
            "transportState" to "TRANSITIONING"
          ))
        }

        // 创建DIDL-Lite元数据
        val metadata = buildDIDLMetadata(url, title, mimeType)
        Log.i("ExpoDlnaModule", "生成的DIDL-Lite元数据: \n$metadata")

        // 尝试直接停止当前媒体
        try {
          stop()
          Log.i("ExpoDlnaModule", "已停止当前播放内容")
          // stop() logs and swallows its own errors, so this catch mostly sees an interrupted
          // sleep. Play continues either way.
          Thread.sleep(500) // 等待一下确保停止完成
        } catch (e: Exception) {
          Log.w("ExpoDlnaModule", "停止播放内容时发生警告", e)
          // 继续执行，不中断流程
        }

        // 设置媒体
        try {
          val setMediaParams = mapOf(
            "InstanceID" to "0",
            "CurrentURI" to url,
            "CurrentURIMetaData" to metadata
          )

          Log.i("ExpoDlnaModule", "发送 SetAVTransportURI 请求1")
          sendSoapRequest(controlUrl, "urn:schemas-upnp-org:service:AVTransport:1", "SetAVTransportURI", setMediaParams)
          Log.i("ExpoDlnaModule", "成功设置媒体URI")
        } catch (e: Exception) {
          Log.e("ExpoDlnaModule", "设置媒体URI失败", e)
          // 发送错误事件
          isBuffering = false
          mainHandler.post {
            this@ExpoDlnaModule.sendEvent("onError", mapOf(
              "code" to "MEDIA_URI_ERROR",
              "message" to "设置媒体URI失败: ${e.message}"
            ))
          }
          // The failure is both posted as an onError event and thrown to the caller. The outer
          // catch logs it again.
          throw Exception("设置媒体失败: ${e.message}")
        }

        // 给设备一点时间处理媒体设置
        Thread.sleep(500)

        // 发送播放请求
        try {
          val playParams = mapOf(
            "InstanceID" to "0",
            "Speed" to "1"
          )

          Log.i("ExpoDlnaModule", "发送 Play 请求，参数: $playParams")
          sendSoapRequest(controlUrl, "urn:schemas-upnp-org:service:AVTransport:1", "Play", playParams)
          Log.i("ExpoDlnaModule", "成功开始播放")

          // 如果成功，更新状态为播放中
          transportState = "PLAYING"
          isBuffering = false

          // 主线程中开始状态更新
          mainHandler.post {
            this@ExpoDlnaModule.startStatusUpdates()
          }
        } catch (e: Exception) {
          Log.e("ExpoDlnaModule", "播放失败", e)
          // 发送错误事件
          isBuffering = false
          mainHandler.post {
            this@ExpoDlnaModule.sendEvent("onError", mapOf(
              "code" to "PLAY_ERROR",
              "message" to "播放失败: ${e.message}"
            ))
          }
          throw Exception("播放失败: ${e.message}")
        }
        
        // 请求媒体信息
        requestMediaInfo()
      } catch (e: Exception) {
        Log.e("ExpoDlnaModule", "播放媒体失败", e)
        throw e
      }
    }

    fun pause() {
      try {
        val device = currentDevice ?: throw Exception("No device connected")
        val controlUrl = device.optString("controlURL")

        if (controlUrl.isNullOrBlank()) {
          throw Exception("Device has no control URL")
        }

        val pauseParams = mapOf(
          "InstanceID" to "0"
        )

        sendSoapRequest(controlUrl, "urn:schemas-upnp-org:service:AVTransport:1", "Pause", pauseParams)
        transportState = "PAUSED_PLAYBACK"
      } catch (e: Exception) {
        Log.e("ExpoDlnaModule", "Pause error", e)
        throw e
      }
    }

    fun resume() {
      try {
        val device = currentDevice ?: throw Exception("No device connected")
        val controlUrl = device.optString("controlURL")

        if (controlUrl.isNullOrBlank()) {
          throw Exception("Device has no control URL")
        }

        val playParams = mapOf(
          "InstanceID" to "0",
          "Speed" to "1"
        )

        sendSoapRequest(controlUrl, "urn:schemas-upnp-org:service:AVTransport:1", "Play", playParams)
        transportState = "PLAYING"
      } catch (e: Exception) {
        Log.e("ExpoDlnaModule", "Resume error", e)
        throw e
      }
    }

    fun stop() {
      try {
        // With no device or no control URL, stop returns silently. Status updates stop only after
        // a successful Stop request.
        val device = currentDevice ?: return
        val controlUrl = device.optString("controlURL")

        if (controlUrl.isNullOrBlank()) {
          return
        }

        val stopParams = mapOf(
          "InstanceID" to "0"
        )

        sendSoapRequest(controlUrl, "urn:schemas-upnp-org:service:AVTransport:1", "Stop", stopParams)
        transportState = "STOPPED"
        
        // 停止状态更新
        mainHandler.post {
          this@ExpoDlnaModule.stopStatusUpdates()
        }
      } catch (e: Exception) {
        // 停止错误只记录，不抛出
        Log.e("ExpoDlnaModule", "Stop error", e)
      }
    }

    fun seek(position: Long) {
      try {
        val device = currentDevice ?: throw Exception("No device connected")
        val controlUrl = device.optString("controlURL")

        if (controlUrl.isNullOrBlank()) {
          throw Exception("Device has no control URL")
        }

        // 格式化时间为 HH:MM:SS
        val hours = position / 3600
        val minutes = (position % 3600) / 60
        val seconds = position % 60
        // Seconds become REL_TIME, e.g. 3725 gives 01:02:05. Hours are not wrapped, so 360000
        // gives 100:00:00.
        val timeStr = String.format("%02d:%02d:%02d", hours, minutes, seconds)

        val seekParams = mapOf(
          "InstanceID" to "0",
          "Unit" to "REL_TIME",
          "Target" to timeStr
        )

        // The local position changes only after the device accepts the Seek.
        sendSoapRequest(controlUrl, "urn:schemas-upnp-org:service:AVTransport:1", "Seek", seekParams)
        
        // 更新本地位置
        this.position = position
      } catch (e: Exception) {
        Log.e("ExpoDlnaModule", "Seek error", e)
        throw e
      }
    }

    fun setVolume(volume: Int) {
      try {
        val device = currentDevice ?: throw Exception("No device connected")
        // Volume goes through the RenderingControl service, so it needs renderControlURL rather
        // than controlURL.
        val controlUrl = device.optString("renderControlURL")

        if (controlUrl.isNullOrBlank()) {
          throw Exception("Device has no render control URL")
        }

        // 确保音量在 0-100 范围内
        val normalizedVolume = volume.coerceIn(0, 100)

        // Out-of-range input is clamped, e.g. 150 is sent as 100 and -5 as 0.
        val volumeParams = mapOf(
          "InstanceID" to "0",
          "Channel" to "Master",
          "DesiredVolume" to normalizedVolume.toString()
        )

        sendSoapRequest(controlUrl, "urn:schemas-upnp-org:service:RenderingControl:1", "SetVolume", volumeParams)
        
        // 更新本地音量
        this.volume = normalizedVolume
      } catch (e: Exception) {
        Log.e("ExpoDlnaModule", "Set volume error", e)
        throw e
      }
    }

    fun getPlaybackStatus(): Map<String, Any> {
      try {
        // 获取最新位置信息
        requestPositionInfo()
        
        // Position and transport state are refreshed first, so this call blocks on network
        // requests. isBuffering comes from the state of the previous poll, because it is set
        // before GetTransportInfo runs.
        return mapOf(
          "isPlaying" to (transportState == "PLAYING"),
          "duration" to duration,
          "position" to position,
          "volume" to volume,
          "rate" to rate,
          "isMuted" to isMuted,
          "isBuffering" to isBuffering,
          "transportState" to transportState
        )
      } catch (e: Exception) {
        Log.e("ExpoDlnaModule", "Get playback status error", e)
        throw e
      }
    }

    fun getBufferingStatus(): Map<String, Any> {
      // Returns cached values without querying the device.
      return mapOf(
        "isBuffering" to isBuffering,
        "duration" to duration,
        "position" to position,
        "transportState" to transportState
      )
    }

    fun setRate(newRate: Double) {
      try {
        val device = currentDevice ?: throw Exception("设备未连接")
        val controlUrl = device.optString("controlURL")
        
        if (controlUrl.isNullOrBlank()) {
          throw Exception("设备没有控制URL")
        }

        // 这里仅记录请求的播放速率，但可能不会实际生效
        Log.i("ExpoDlnaModule", "设置播放速率: $newRate (注意：设备可能不支持)")
        
        // 如果处于暂停状态，恢复播放
        if (transportState == "PAUSED_PLAYBACK" && newRate > 0) {
          // No rate request is sent. The rate is only stored, and a positive rate resumes a paused
          // transport.
          resume()
        }

        // 更新本地速率
        rate = newRate
      } catch (e: Exception) {
        Log.e("ExpoDlnaModule", "设置播放速率失败", e)
        throw e
      }
    }
    
    fun setMuted(muted: Boolean) {
      try {
        val device = currentDevice ?: throw Exception("设备未连接")
        val controlUrl = device.optString("renderControlURL")
        
        if (controlUrl.isNullOrBlank()) {
          // 如果没有呈现控制URL，只记录静音状态
          Log.i("ExpoDlnaModule", "设备没有音量控制URL，仅记录静音状态: $muted")
          // Without renderControlURL the flag is recorded locally and nothing is sent.
          isMuted = muted
          return
        }

        // Muting sends volume 0 but leaves the stored volume alone, so unmuting restores the
        // earlier level.
        val volumeParams = mapOf(
          "InstanceID" to "0",
          "Channel" to "Master",
          "DesiredVolume" to if (muted) "0" else volume.toString()
        )

        sendSoapRequest(controlUrl, "urn:schemas-upnp-org:service:RenderingControl:1", "SetVolume", volumeParams)
        
        // 更新本地静音状态
        isMuted = muted
        
        // 如果取消静音，确保音量不为0
        if (!muted && volume == 0) {
          // Unmuting with a stored level of 0 would stay silent, so a second request sets 50.
          setVolume(50) // 设置一个默认音量
        }
      } catch (e: Exception) {
        Log.e("ExpoDlnaModule", "设置静音状态失败", e)
        throw e
      }
    }
    
    private fun requestMediaInfo() {
      try {
        val device = currentDevice ?: return
        val controlUrl = device.optString("controlURL")
        
        if (controlUrl.isNullOrBlank()) {
          return
        }
        
        // 获取媒体信息
        val mediaInfoResult = sendSoapRequest(
          controlUrl, 
          "urn:schemas-upnp-org:service:AVTransport:1", 
          "GetMediaInfo", 
          mapOf("InstanceID" to "0")
        )
        
        // 更新时长信息
        val mediaDuration = mediaInfoResult["MediaDuration"]
        // NOT_IMPLEMENTED marks a value the renderer does not report, so the previous duration is
        // kept.
        if (mediaDuration != null && mediaDuration != "NOT_IMPLEMENTED") {
          duration = XMLUtils.parseTimeToSeconds(mediaDuration)
          Log.i("ExpoDlnaModule", "媒体时长: $duration 秒")
        }
        
        // 记录当前媒体URI
        val currentURI = mediaInfoResult["CurrentURI"]
        if (currentURI != null && currentURI.isNotEmpty()) {
          Log.i("ExpoDlnaModule", "当前媒体URI: $currentURI")
        }
      } catch (e: Exception) {
        // Failures are only logged, so play still completes when GetMediaInfo fails.
        Log.e("ExpoDlnaModule", "获取媒体信息失败", e)
      }
    }
    
    private fun requestPositionInfo() {
      try {
        val device = currentDevice ?: return
        val controlUrl = device.optString("controlURL")
        
        if (controlUrl.isNullOrBlank()) {
          return
        }
        
        // 获取位置信息
        val posResult = sendSoapRequest(
          controlUrl, 
          "urn:schemas-upnp-org:service:AVTransport:1", 
          "GetPositionInfo", 
          mapOf("InstanceID" to "0")
        )
        
        // 更新位置信息
        val relTime = posResult["RelTime"]
        // Same rule as for duration: an unreported position leaves the last value in place.
        if (relTime != null && relTime != "NOT_IMPLEMENTED") {
          position = XMLUtils.parseTimeToSeconds(relTime)
          Log.i("ExpoDlnaModule", "当前播放位置: $position 秒")
        }
        
        // 更新总时长
        val trackDuration = posResult["TrackDuration"]
        if (trackDuration != null && trackDuration != "NOT_IMPLEMENTED") {
          duration = XMLUtils.parseTimeToSeconds(trackDuration)
          Log.i("ExpoDlnaModule", "轨道总时长: $duration 秒")
        }
        
        // 更新当前轨道
        val trackURI = posResult["TrackURI"]
        if (trackURI != null && trackURI.isNotEmpty()) {
          Log.i("ExpoDlnaModule", "当前轨道URI: $trackURI")
        }
        
        // 查询是否处于缓冲状态 - 从Transport状态获取
        isBuffering = transportState == "TRANSITIONING"
        
        // 请求传输状态更新
        requestTransportInfo()
      } catch (e: Exception) {
        Log.e("ExpoDlnaModule", "获取位置信息失败", e)
      }
    }
    
    private fun requestTransportInfo() {
      try {
        val device = currentDevice ?: return
        val controlUrl = device.optString("controlURL")
        
        if (controlUrl.isNullOrBlank()) {
          return
        }
        
        // 获取传输状态
        val transResult = sendSoapRequest(
          controlUrl, 
          "urn:schemas-upnp-org:service:AVTransport:1", 
          "GetTransportInfo", 
          mapOf("InstanceID" to "0")
        )
        
        // 我们保存之前的状态以检测状态变化
        val previousState = transportState
        
        // 更新传输状态
        val currentTransportState = transResult["CurrentTransportState"]
        // previousState is read before the overwrite so that a change from PLAYING to STOPPED or
        // NO_MEDIA_PRESENT between two polls can be seen. stop() sets STOPPED itself, so a
        // requested stop does not count as completion.
        if (currentTransportState != null && currentTransportState.isNotEmpty()) {
          transportState = currentTransportState
          Log.i("ExpoDlnaModule", "当前传输状态: $currentTransportState")
          
          // 检测播放完成的情况
          // 从PLAYING状态转变为STOPPED或NO_MEDIA_PRESENT状态时视为完成
          if (previousState == "PLAYING" && 
              (transportState == "STOPPED" || transportState == "NO_MEDIA_PRESENT")) {
            
            Log.i("ExpoDlnaModule", "检测到媒体播放可能已完成")
            
            // 触发播放完成事件
            mainHandler.post {
              handleTransportCompletion(this@ExpoDlnaModule, this)
            }
          }
        }
      } catch (e: Exception) {
        Log.e("ExpoDlnaModule", "获取传输信息失败", e)
      }
    }

  }
}
