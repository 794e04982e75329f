/*
 * Lets JavaScript find and drive media receivers on the local network: UPnP/DLNA renderers found
 * by SSDP search and controlled with SOAP requests, and Miracast displays found through Android's
 * MediaRouter. Found devices go from the receiver thread or MediaRouter callbacks, through the
 * callbacks passed in startDiscovery, into deviceList keyed by device id, and out to JS as
 * onDeviceFound events. connectToDevice takes a stored device by id and hands it to
 * ConnectionManager, which probes an AVTransport control URL; each later media command becomes one
 * or more blocking SOAP requests made by that manager. While connected, a main-thread Handler
 * ticks every 2000 ms, and each tick fetches status on the executor and emits
 * onPlaybackStatusChanged. The module-level currentDevice and isProjecting are read and written by
 * the JS handlers, the polling runnable and the discovery callbacks, and release shuts the shared
 * executor down, so work submitted after it is refused.
 */
package expo.modules.dlna

import android.content.Context
import android.content.Intent
import android.hardware.display.DisplayManager
import android.media.MediaRouter
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Handler
import android.os.Looper
import android.util.Log
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import java.io.ByteArrayInputStream
import java.io.InputStream
import java.net.DatagramPacket
import java.net.HttpURLConnection
import java.net.Inet4Address
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.MulticastSocket
import java.net.NetworkInterface
import java.net.SocketAddress
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.URL
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import javax.xml.parsers.DocumentBuilderFactory
import kotlin.text.Charsets
import org.json.JSONArray
import org.json.JSONObject
import org.w3c.dom.Element
import org.w3c.dom.Node

/**
 * The inner manager classes reach this module's executor, mainHandler, sendEvent and status-update
 * methods directly, so they share one thread pool, one main-thread handler and one polling loop
 * with the JS-facing functions.
 */
class ExpoDlnaModule : Module() {
    companion object {
        private const val TAG = "ExpoDlnaModule"
    }

  // 全局状态
  // 投屏相关成员
  // 投屏相关的实例变量
  // Miracast投屏状态
  private var mediaProjection: MediaProjection? = null
  /**
   * Together with mediaProjection above, this is reset only in cleanUp; MiracastManager.playVideo
   * reads mediaProjection to decide whether to launch the system player.
   */
  private var projectionData: Intent? = null
  /**
   * True only between a successful MiracastManager.startProjection and the next stop; canPlayVideo
   * and the JS isConnected read it, and connectToDevice, disconnectFromDevice, stopProjection and
   * cleanUp reset it.
   */
  private var isProjecting = false
  // 状态跟踪
  private var currentDevice: JSONObject? = null
  // 状态更新定时器
  private var statusUpdateHandler: Handler? = null
  /**
   * Non-null exactly while startStatusUpdates has a loop scheduled; stopStatusUpdates removes its
   * pending post and nulls it, so calling stop again does nothing.
   */
  private var statusUpdateRunnable: Runnable? = null
  
  // 延迟初始化UPnP管理器
  private val discoveryManagerInstance: DiscoveryManager by lazy {
    // Created on first use, which may be startDiscovery, stopDiscovery or cleanUp. Its constructor
    // resolves the SSDP host with InetAddress.getByName, so a host property that cannot be
    // resolved makes this first access throw.
    DiscoveryManager(appContext)
  }

  private val connectionManagerInstance: ConnectionManager by lazy {
    // One instance for the life of the module holds the connected renderer and the cached playback
    // state; every media command and every status poll goes through it.
    ConnectionManager()
  }
  
  // 设备列表
  // 设备列表管理
  val deviceList = ConcurrentHashMap<String, JSONObject>()
  
  // 服务
  // 用于线程管理的执行器
  private val executor: ExecutorService = Executors.newCachedThreadPool()
  
  // 主线程Handler
  // 用于UI线程操作的主线程处理器
  val mainHandler = Handler(Looper.getMainLooper())

  // 延迟初始化投屏管理器 - MiracastManager负责管理Miracast功能
  private val miracastManager: MiracastManager by lazy {
    // Its init block looks the three system services up once. Because this is lazy, even the JS
    // isProjectionSupported call or startDiscovery is enough to create it.
    MiracastManager(appContext)
  }
  
  // 设备列表的线程锁
  private val deviceListLock = Any()
  
  // 状态更新间隔（毫秒）
  private val STATUS_UPDATE_INTERVAL = 2000L

  // The managers as the functions name them (the JVM names stay apart from the properties' getters)
  @JvmName("discoveryManager") private fun getDiscoveryManagerInstance() = discoveryManagerInstance

  @JvmName("connectionManager") private fun getConnectionManagerInstance() = connectionManagerInstance

    /**
     * Declares the JS-facing API. The handlers below share currentDevice and isProjecting with the
     * polling runnable and the discovery callbacks; most of them emit an onError event and also
     * rethrow, so JS sees both the event and a rejected promise.
     */
    override fun definition() = ModuleDefinition {
        Name("ExpoDlna")
        
        // Every name passed to sendEvent anywhere in this module is one of these five.
        Events(
            "onDeviceFound",          // 发现新设备
            "onDeviceDisappeared",    // 设备消失
            "onConnectionChanged",    // 连接状态变化
            "onPlaybackStatusChanged",// 播放状态变化
            "onError"                 // 错误事件
        )
        
        // 设备发现方法
        AsyncFunction("startDiscovery") {
            // DiscoveryManager.startDiscovery can return without starting (already running, Wi-Fi
            // off or not the active network, multicast socket unavailable); it reports no error in
            // that case, so this function still resolves. Only exceptions thrown during setup
            // reach the catch below.
            try {
                Log.i(TAG, "开始设备搜索...")
                
                // 启动DLNA设备搜索
                getDiscoveryManagerInstance().startDiscovery { device, isFound ->
                    // 获取设备信息
                    val deviceId = device.getString("id")
                    
                    // Entries are keyed by id, so a renderer that answers several of the five
                    // search types in one round is stored and announced once; later answers with
                    // fresh data are dropped rather than merged. A removal for an id that is not
                    // stored is dropped the same way, so a repeated removal produces a single
                    // event.
                    if (isFound) {
                        // 如果设备已经存在，且已经在列表中，则跳过
                        if (deviceList.containsKey(deviceId)) {
                            Log.d(TAG, "DLNA设备已存在，跳过重复添加: ${device.optString("name")} ($deviceId)")
                            return@startDiscovery
                        }
                        
                        // 添加到设备列表
                        deviceList[deviceId] = device
                        
                        // 计算当前设备总数
                        val totalDevices = deviceList.size
                        
                        Log.i(TAG, "发现新DLNA设备: ${device.optString("name")} ($deviceId), 总设备数: $totalDevices")
                        // toMap may add a controlURL guessed from renderControlURL to the map sent
                        // to JS without changing the stored JSONObject.
                        sendEvent("onDeviceFound", mapOf("device" to toMap(device)))
                    } else {
                        // 如果设备不在列表中，则跳过
                        if (!deviceList.containsKey(deviceId)) return@startDiscovery
                        
                        // 从设备列表中移除
                        deviceList.remove(deviceId)
                        
                        // 计算当前设备总数
                        val totalDevices = deviceList.size
                        
                        Log.i(TAG, "DLNA设备消失: ${device.optString("name")} ($deviceId), 总设备数: $totalDevices")
                        sendEvent("onDeviceDisappeared", mapOf("device" to toMap(device)))
                        
                        // 如果断开的是当前连接设备，更新状态并通知前端
                        if (currentDevice != null && deviceId == currentDevice?.getString("id")) {
                            // Only the module state is cleared; the connection manager keeps its
                            // own device and connected flag until disconnect is called.
                            currentDevice = null
                            sendEvent("onConnectionChanged", mapOf("connected" to false))
                        }
                    }
                }
                
                // 检查设备是否支持Miracast，在支持的情况下才开始Miracast设备搜索
                if (miracastManager.isProjectionSupported()) {
                    // Reached only when MediaRouter, DisplayManager and MediaProjectionManager
                    // were all obtained at construction.
                    Log.i(TAG, "设备支持Miracast，开始搜索Miracast设备...")
                    // Same handling as the DLNA callback. Miracast ids start with "miracast-" from
                    // getRouteId, while DLNA ids come from the UDN or a UUID made from the
                    // description location, and both kinds live in the same deviceList.
                    miracastManager.startDiscovery { device, isFound ->
                        // 获取设备信息
                        val deviceId = device.getString("id")
                        
                        if (isFound) {
                            // 如果设备已经存在，且已经在列表中，则跳过
                            if (deviceList.containsKey(deviceId)) {
                                Log.d(TAG, "Miracast设备已存在，跳过重复添加: ${device.optString("name")} ($deviceId)")
                                return@startDiscovery
                            }
                            
                            // 添加到设备列表
                            deviceList[deviceId] = device
                            
                            // 计算当前设备总数
                            val totalDevices = deviceList.size
                            
                            Log.i(TAG, "发现新Miracast设备: ${device.optString("name")} ($deviceId), 总设备数: $totalDevices")
                            sendEvent("onDeviceFound", mapOf("device" to toMap(device)))
                        } else {
                            // 如果设备不在列表中，则跳过
                            if (!deviceList.containsKey(deviceId)) return@startDiscovery
                            
                            // 从设备列表中移除
                            deviceList.remove(deviceId)
                            
                            // 计算当前设备总数
                            val totalDevices = deviceList.size
                            
                            Log.i(TAG, "Miracast设备消失: ${device.optString("name")} ($deviceId), 总设备数: $totalDevices")
                            sendEvent("onDeviceDisappeared", mapOf("device" to toMap(device)))
                            
                            // 如果断开的是当前连接设备，更新状态
                            if (currentDevice != null && deviceId == currentDevice?.getString("id")) {
                                currentDevice = null
                                sendEvent("onConnectionChanged", mapOf("connected" to false))
                            }
                        }
                    }
                } else {
                    Log.i(TAG, "设备不支持Miracast，跳过Miracast设备搜索")
                }
                
                Log.i(TAG, "设备搜索已启动")
            } catch (e: Exception) {
                // The message falls back to a fixed English text when the exception has none; the
                // exception is then rethrown, so the promise rejects as well.
                Log.e(TAG, "启动设备搜索失败", e)
                sendErrorEvent("DISCOVERY_START_ERROR", e.message ?: "Failed to start discovery")
                throw e
            }
        }
        
        AsyncFunction("stopDiscovery") {
            // The list is emptied without any onDeviceDisappeared events, and currentDevice is
            // kept, so a connection survives a stop. Until a new search refills the list,
            // connectToDevice and startProjection cannot find any id.
            try {
                Log.i(TAG, "停止设备搜索...")
                
                // 清空设备列表
                deviceList.clear()
                
                // 停止DLNA设备搜索
                getDiscoveryManagerInstance().stopDiscovery()
                
                // 停止Miracast设备搜索
                miracastManager.stopDiscovery()
                
                Log.i(TAG, "设备搜索已停止")
            } catch (e: Exception) {
                Log.e(TAG, "停止设备搜索失败", e)
                sendErrorEvent("DISCOVERY_STOP_ERROR", e.message ?: "Failed to stop discovery")
                throw e
            }
        }
        
        // Each entry starts as toMap(device) plus isConnected. controlURL is then chosen in order:
        // the stored controlURL, else activeServiceControl, else whatever toMap guessed from
        // renderControlURL, and only if still empty serviceList.AVTransport.controlURL. For
        // example, a device holding only renderControlURL ".../RenderingControl/ctl" reports
        // ".../AVTransport/ctl" from toMap, and the serviceList step is skipped because the value
        // is no longer empty.
        AsyncFunction("getDevices") {
            Log.i(TAG, "获取设备列表，当前设备数量: ${deviceList.size}")
            
            // 转换设备信息为前端可以使用的格式
            synchronized(deviceListLock) {
                // Takes the same lock as addOrUpdateDevice, removeDevice and getDevice. deviceList
                // is a ConcurrentHashMap, so iterating it while discovery callbacks add or remove
                // entries does not throw.
                return@AsyncFunction deviceList.values.map { device -> 
                    val deviceId = device.optString("id")
                    // When nothing is connected the left side is null, which never equals the
                    // non-null string optString returns, so every entry reads false.
                    val isConnected = currentDevice?.optString("id") == deviceId
                    
                    // 读取设备的controlURL
                    val controlURL = device.optString("controlURL", "")
                    Log.i(TAG, "设备 ${device.optString("name")} ($deviceId) 的controlURL: $controlURL")
                    
                    // 复制设备信息，添加连接状态和确保controlURL
                    val deviceMap = toMap(device).toMutableMap()
                    deviceMap["isConnected"] = isConnected
                    
                    // 显式确保controlURL被传递给前端
                    if (controlURL.isNotEmpty()) {
                        deviceMap["controlURL"] = controlURL
                        Log.i(TAG, "显式添加controlURL到设备Map: $controlURL")
                    } else {
                        // 尝试查找其他可能的控制URL
                        val activeControl = device.optString("activeServiceControl", "")
                        if (activeControl.isNotEmpty()) {
                            deviceMap["controlURL"] = activeControl
                            Log.i(TAG, "使用备选activeServiceControl作为controlURL: $activeControl")
                        } else {
                            Log.w(TAG, "设备无controlURL可用")
                        }
                    }
                    
                    // 特殊处理：有些设备可能在serviceList中包含控制URL
                    if (deviceMap.containsKey("serviceList")) {
                        // toMap has already turned nested JSONObjects into Maps, which is why
                        // these casts to Map succeed; a value of any other shape makes the cast
                        // yield null and the step is skipped.
                        val serviceList = deviceMap["serviceList"] as? Map<*, *>
                        if (serviceList != null) {
                            val avTransport = serviceList["AVTransport"] as? Map<*, *>
                            if (avTransport != null) {
                                val controlUrl = avTransport["controlURL"] as? String
                                Log.i(TAG, "serviceList中的AVTransport controlURL: $controlUrl")
                                
                                // 如果设备目前没有controlURL，但serviceList中有，使用它
                                if ((!deviceMap.containsKey("controlURL") || (deviceMap["controlURL"] as? String).isNullOrEmpty()) 
                                    && !controlUrl.isNullOrEmpty()) {
                                    // 从serviceList中找到的controlURL
                                    deviceMap["controlURL"] = controlUrl
                                    Log.i(TAG, "从serviceList中提取controlURL: $controlUrl")
                                }
                            }
                        }
                    }
                    
                    // 确保在传递给前端的结果中有controlURL
                    if (deviceMap.containsKey("controlURL") && !(deviceMap["controlURL"] as? String).isNullOrEmpty()) {
                        Log.i(TAG, "最终传递给前端的controlURL: ${deviceMap["controlURL"]}")
                    } else {
                        Log.e(TAG, "警告：设备仍然没有controlURL")
                    }
                    
                    deviceMap
                }
            }
        }
        
        // 设备连接方法
        AsyncFunction("connectToDevice") { deviceId: String ->
            try {
                Log.i(TAG, "尝试连接设备: $deviceId")
                
                // 如果已经有设备连接，先断开
                if (currentDevice != null) {
                    val currentDeviceId = currentDevice?.optString("id")
                    // Asking again for the connected id returns true at once without probing the
                    // device again or restarting polling.
                    if (currentDeviceId == deviceId) {
                        Log.i(TAG, "设备已经连接: $deviceId")
                        return@AsyncFunction true
                    }
                    
                    Log.i(TAG, "断开当前设备连接: $currentDeviceId")
                    // The old device is disconnected before the new one is looked up, so a failed
                    // lookup or a failed connect still leaves nothing connected. A running
                    // projection is stopped first, then the connection manager disconnects.
                    if (isProjecting) {
                        miracastManager.stopProjection()
                        isProjecting = false
                    }
                    getConnectionManagerInstance().disconnect()
                    currentDevice = null
                }
                
                // 通过ID获取设备对象
                val device = getDevice(deviceId) ?: run {
                    Log.e(TAG, "连接失败：找不到设备 $deviceId")
                    throw Exception("找不到设备，请确保设备在线并重新搜索")
                }
                
                // 获取设备类型
                val deviceType = device.optString("type", "")
                Log.i(TAG, "设备类型: $deviceType, 设备名称: ${device.optString("name")}")
                
                // 尝试连接
                val success = when (deviceType) {
                    "dlna" -> {
                        // 确保DLNA设备有控制URL
                        var controlUrl = device.optString("controlURL", "")
                        
                        // 如果没有控制URL，尝试基于renderControlURL推断
                        if (controlUrl.isEmpty()) {
                            // The missing controlURL is guessed by replacing the substring
                            // RenderingControl with AVTransport, so
                            // ".../upnp/control/RenderingControl1" becomes
                            // ".../upnp/control/AVTransport1"; a URL without that substring is
                            // used unchanged. The guess is written into the stored JSONObject, so
                            // later getDevices calls see it.
                            val renderUrl = device.optString("renderControlURL", "")
                            if (renderUrl.isNotEmpty()) {
                                Log.i(TAG, "设备没有controlURL但有renderControlURL: $renderUrl")
                                
                                // 尝试将RenderingControl替换为AVTransport
                                controlUrl = renderUrl.replace("RenderingControl", "AVTransport")
                                Log.i(TAG, "基于renderControlURL推断的controlURL: $controlUrl")
                                
                                // 更新设备对象
                                device.put("controlURL", controlUrl)
                                Log.i(TAG, "已将推断的controlURL添加到设备对象")
                            }
                        }
                        
                        // This check runs before ConnectionManager.connect, which could also try
                        // alternateServiceControl1..5 and serviceList; a device with neither
                        // controlURL nor renderControlURL is rejected here whatever those hold.
                        if (controlUrl.isEmpty()) {
                            Log.e(TAG, "DLNA设备缺少控制URL，无法推断")
                            throw Exception("设备不支持DLNA控制")
                        }
                        
                        // 尝试连接设备
                        getConnectionManagerInstance().connect(device)
                            .also { if (it) {
                                // currentDevice is set only after connect returned true; by then
                                // connect may have replaced the device's controlURL with the first
                                // candidate that answered.
                                currentDevice = device
                                Log.i(TAG, "DLNA设备连接成功: ${device.optString("name")}")
                            }}
                    }
                    "airplay" -> {
                        // connect records an airplay device and reports success without any
                        // network request.
                        getConnectionManagerInstance().connect(device)
                            .also { if (it) {
                                currentDevice = device
                                Log.i(TAG, "AirPlay设备连接成功: ${device.optString("name")}")
                            }}
                    }
                    "miracast" -> {
                        // startProjection here only records the route id and mode and returns true
                        // when the device has a name; it does not select a MediaRouter route. The
                        // mode is always SCREEN_MIRRORING on this path, so Miracast video playback
                        // stays unavailable after connecting this way.
                        if (!miracastManager.isProjectionSupported()) {
                            Log.e(TAG, "当前设备不支持Miracast投屏")
                            throw Exception("您的设备不支持Miracast投屏功能")
                        }
                        
                        // Miracast设备检查
                        val routeName = device.optString("routeName", "")
                        if (routeName.isEmpty()) {
                            Log.e(TAG, "Miracast设备缺少路由信息")
                            throw Exception("设备不支持Miracast连接")
                        }
                        
                        // 使用startProjection建立Miracast连接
                        val connected = miracastManager.startProjection(device, "SCREEN_MIRRORING")
                        if (connected) {
                            isProjecting = true
                            currentDevice = device
                            Log.i(TAG, "Miracast设备连接成功: ${device.optString("name")}")
                        }
                        connected
                    }
                    else -> {
                        Log.e(TAG, "不支持的设备类型: $deviceType")
                        throw Exception("不支持的设备类型: $deviceType")
                    }
                }
                
                // A false result from any branch becomes an exception, which the catch turns into
                // a CONNECTION_ERROR event carrying deviceId and a rejected promise.
                if (!success) {
                    Log.e(TAG, "设备连接失败: ${device.optString("name")} ($deviceId)")
                    throw Exception("连接失败，请重试")
                }
                
                // 在主线程中启动状态更新
                mainHandler.post {
                    // 传递设备ID给状态更新方法
                    deviceId?.let { startStatusUpdates() }
                }
                // Polling is started for every device type, but each tick continues only while the
                // connection manager reports a connection, which a Miracast connect does not
                // establish.
                true
            } catch (e: Exception) {
                val errorMsg = e.message ?: "连接设备失败"
                Log.e(TAG, "连接错误: $errorMsg", e)
                sendErrorEvent("CONNECTION_ERROR", errorMsg, deviceId)
                throw e
            }
        }
        
        AsyncFunction("disconnectFromDevice") {
            try {
                // 跳过如果没有任何设备连接
                if (currentDevice == null) {
                    // With nothing connected the call resolves without sending any event.
                    return@AsyncFunction Unit
                }
                
                // 断开连接
                val deviceId = currentDevice?.getString("id")
                val deviceType = currentDevice?.optString("type", "")
                val deviceName = currentDevice?.optString("name")
                
                // The id, type and name are captured here because currentDevice is cleared before
                // the onConnectionChanged event below is built.
                Log.i(TAG, "断开设备连接: $deviceName ($deviceId), 类型: $deviceType")
                
                // 停止状态轮询
                stopStatusUpdates()
                
                // 根据设备类型处理断开连接
                if (deviceType == "miracast") {
                    // 对于Miracast设备，需要停止投屏
                    if (isProjecting) {
                        // For Miracast the connection manager is left untouched; stopProjection
                        // switches live-video routing back to the default route and forgets the
                        // route id.
                        miracastManager.stopProjection()
                        isProjecting = false
                        Log.i(TAG, "Miracast投屏已停止")
                    }
                } else {
                    // 对于DLNA或AirPlay设备，断开连接
                    getConnectionManagerInstance().disconnect()
                    Log.i(TAG, "DLNA/AirPlay设备已断开连接")
                }
                
                // 更新状态
                currentDevice = null
                
                // 发送断开连接事件
                sendEvent("onConnectionChanged", mapOf(
                    "deviceId" to deviceId,
                    "connected" to false,
                    "deviceType" to deviceType
                ))
            } catch (e: Exception) {
                Log.e(TAG, "断开连接失败", e)
                sendErrorEvent("DISCONNECT_ERROR", e.message ?: "断开设备连接失败")
                throw e
            }
        }
        
        AsyncFunction("isConnected") {
            // Both must hold: a device is recorded here, and either a projection is running or the
            // connection manager reports a connection.
            return@AsyncFunction currentDevice != null && (isProjecting || getConnectionManagerInstance().isConnected())
        }
        
        // Returns null to JS when nothing is connected; otherwise the stored device through toMap,
        // so a guessed controlURL may appear that is not stored.
        AsyncFunction("getConnectedDevice") {
            return@AsyncFunction currentDevice?.let { toMap(it) }
        }
        
        // 媒体控制方法
        AsyncFunction("play") { url: String, title: String?, mimeType: String? ->
            try {
                if (currentDevice == null) {
                    throw Exception("未连接设备")
                }
                
                // 使用连接管理器控制媒体播放
                val titleToUse = title ?: "Media"
                // guessMimeType looks only at the part before the first '?', case-insensitively,
                // so a URL ending in "movie.M3U8?token=1" gives application/x-mpegURL; an unknown
                // extension falls back to video/mp4.
                val mimeTypeToUse = mimeType ?: guessMimeType(url)
                
                // 检查当前设备类型，对Miracast设备特殊处理
                val deviceType = currentDevice?.optString("type", "")
                
                Log.i(TAG, "播放媒体: $url, 类型: $mimeTypeToUse, 设备类型: $deviceType")
                
                // canPlayVideo needs mode VIDEO_ONLY and a running projection. connectToDevice
                // always passes SCREEN_MIRRORING, so only startProjection called with VIDEO_ONLY
                // opens this path. Other device types go to ConnectionManager.play, which blocks
                // this call for at least one second plus four SOAP round trips.
                if (deviceType == "miracast") {
                    // 对于Miracast设备，检查是否已经投屏成功
                    if (!isProjecting) {
                        throw Exception("Miracast投屏未启动，请先启动投屏")
                    }
                    
                    // 检查当前模式是否支持视频播放
                    if (!miracastManager.canPlayVideo()) {
                        throw Exception("当前Miracast模式不支持视频播放，请使用VIDEO_ONLY模式")
                    }
                    
                    // 播放视频
                    if (!miracastManager.playVideo(url, titleToUse, mimeTypeToUse)) {
                        throw Exception("Miracast视频播放失败")
                    }
                    
                    Log.i(TAG, "Miracast视频播放已启动")
                } else {
                    // 对于DLNA或AirPlay设备，使用标准播放方式
                    getConnectionManagerInstance().play(url, titleToUse, mimeTypeToUse)
                    
                    Log.i(TAG, "DLNA/AirPlay媒体播放已启动")
                }
                
                // 更新播放状态
                updatePlaybackStatus()
            } catch (e: Exception) {
                Log.e(TAG, "播放媒体失败", e)
                sendErrorEvent("PLAY_ERROR", e.message ?: "播放失败", currentDevice?.optString("id"))
                throw e
            }
        }
        
        // pause, resume, stop, seek and setVolume check only the module's currentDevice and then
        // go straight to the connection manager, also for a Miracast connection. When that manager
        // holds no device, pause, resume, seek and setVolume throw "No device connected" and stop
        // returns quietly.
        AsyncFunction("pause") {
            try {
                if (currentDevice == null) throw Exception("No device connected")
                
                // 使用统一的connectionManager处理暂停
                getConnectionManagerInstance().pause()
                updatePlaybackStatus()
            } catch (e: Exception) {
                sendErrorEvent("PAUSE_ERROR", e.message ?: "Failed to pause media")
                throw e
            }
        }
        
        AsyncFunction("resume") {
            try {
                if (currentDevice == null) throw Exception("No device connected")
                
                // 使用统一的connectionManager处理恢复播放
                getConnectionManagerInstance().resume()
                updatePlaybackStatus()
            } catch (e: Exception) {
                sendErrorEvent("RESUME_ERROR", e.message ?: "Failed to resume media")
                throw e
            }
        }
        
        AsyncFunction("stop") {
            try {
                // ConnectionManager.stop logs its own failures instead of throwing, so this
                // promise resolves even when the Stop request failed.
                if (currentDevice == null) throw Exception("No device connected")
                
                // 使用统一的connectionManager处理停止播放
                getConnectionManagerInstance().stop()
                updatePlaybackStatus()
            } catch (e: Exception) {
                sendErrorEvent("STOP_ERROR", e.message ?: "Failed to stop media")
                throw e
            }
        }
        
        AsyncFunction("seek") { position: Double ->
            try {
                // position arrives in seconds as a Double and is truncated toward zero, so 83.9
                // becomes 83 and is sent as 00:01:23.
                if (currentDevice == null) throw Exception("No device connected")
                
                // 使用统一的connectionManager处理跳转
                getConnectionManagerInstance().seek(position.toLong())
                updatePlaybackStatus()
            } catch (e: Exception) {
                sendErrorEvent("SEEK_ERROR", e.message ?: "Failed to seek media")
                throw e
            }
        }
        
        // 音量控制
        AsyncFunction("setVolume") { volume: Double ->
            try {
                // volume.toInt() truncates and the manager clamps to 0..100, so 150.7 becomes 100.
                // The request goes to renderControlURL, not controlURL.
                if (currentDevice == null) {
                    throw Exception("No device connected")
                }
                
                // 使用统一的connectionManager处理音量调整
                getConnectionManagerInstance().setVolume(volume.toInt())
                updatePlaybackStatus()
            } catch (e: Exception) {
                sendErrorEvent("VOLUME_ERROR", e.message ?: "Failed to set volume")
                throw e
            }
        }
        
        // 获取播放状态
        AsyncFunction("getPlaybackStatus") {
            // The manager sends GetPositionInfo and GetTransportInfo synchronously, but both
            // swallow their errors, so this returns the last cached values instead of rejecting
            // when the renderer does not answer.
            try {
                if (currentDevice == null) {
                    throw Exception("No device connected")
                }
                
                // 使用统一的connectionManager获取播放状态信息
                return@AsyncFunction getConnectionManagerInstance().getPlaybackStatus()
            } catch (e: Exception) {
                sendErrorEvent("STATUS_ERROR", e.message ?: "Failed to get playback status")
                throw e
            }
        }
        
        // 设置播放速率
        AsyncFunction("setRate") { rate: Double ->
            try {
                // rate is clamped before use, so 3.0 becomes 2.0 and 0.1 becomes 0.5. The manager
                // stores it and resumes a paused renderer but sends no rate request.
                if (currentDevice == null) {
                    throw Exception("设备未连接")
                }
                
                // 限制速率范围在0.5-2.0之间
                val safeRate = rate.coerceIn(0.5, 2.0)
                Log.i(TAG, "设置播放速率: $safeRate")
                
                // 调用连接管理器设置速率
                getConnectionManagerInstance().setRate(safeRate)
                updatePlaybackStatus()
                return@AsyncFunction true
            } catch (e: Exception) {
                Log.e(TAG, "设置播放速率失败", e)
                sendErrorEvent("RATE_ERROR", e.message ?: "设置播放速率失败")
                throw e
            }
        }
        
        // 设置静音状态
        AsyncFunction("setMuted") { muted: Boolean ->
            try {
                // Muting sends SetVolume 0 to renderControlURL and unmuting resends the stored
                // volume; without a renderControlURL only the local flag changes.
                if (currentDevice == null) {
                    throw Exception("设备未连接")
                }
                
                Log.i(TAG, "设置静音状态: $muted")
                
                // 调用连接管理器设置静音
                getConnectionManagerInstance().setMuted(muted)
                updatePlaybackStatus()
                return@AsyncFunction true
            } catch (e: Exception) {
                Log.e(TAG, "设置静音状态失败", e)
                sendErrorEvent("MUTE_ERROR", e.message ?: "设置静音状态失败")
                throw e
            }
        }
        
        // 获取当前设备的缓冲状态
        AsyncFunction("getBufferingStatus") {
            // Returns the manager's cached fields without a network request, so they are as fresh
            // as the last poll or command.
            try {
                if (currentDevice == null) {
                    throw Exception("设备未连接")
                }
                
                // 调用连接管理器获取缓冲状态
                return@AsyncFunction getConnectionManagerInstance().getBufferingStatus()
            } catch (e: Exception) {
                Log.e(TAG, "获取缓冲状态失败", e)
                sendErrorEvent("BUFFER_ERROR", e.message ?: "获取缓冲状态失败")
                throw e
            }
        }
        
        // 投屏相关方法
        AsyncFunction("isProjectionSupported") {
            return@AsyncFunction miracastManager.isProjectionSupported()
        }
        
        AsyncFunction("startProjection") { deviceId: String, mode: String? ->
            try {
                // Unlike the other functions, failures here send onError and resolve false instead
                // of rejecting. A second call while projecting is refused with ALREADY_PROJECTING
                // even for the same device, and a null or unknown mode is treated as
                // SCREEN_MIRRORING.
                if (isProjecting) {
                    sendEvent("onError", mapOf(
                        "code" to "ALREADY_PROJECTING",
                        "message" to "已有投屏正在进行中"
                    ))
                    return@AsyncFunction false
                }
                
                // 通过ID获取设备对象
                val device = getDevice(deviceId) ?: run {
                    sendEvent("onError", mapOf(
                        "code" to "DEVICE_NOT_FOUND",
                        "message" to "找不到指定设备"
                    ))
                    return@AsyncFunction false
                }
                
                if (device.optString("type") != "miracast") {
                    sendEvent("onError", mapOf(
                        "code" to "INVALID_DEVICE_TYPE",
                        "message" to "该设备不支持Miracast投屏"
                    ))
                    return@AsyncFunction false
                }
                
                // 启动投屏
                val success = miracastManager.startProjection(device, mode ?: "SCREEN_MIRRORING")
                
                if (success) {
                    isProjecting = true
                    currentDevice = device
                    
                    // 发送连接事件
                    sendEvent("onConnectionChanged", mapOf(
                        "deviceId" to deviceId,
                        "connected" to true
                    ))
                }
                
                return@AsyncFunction success
            } catch (e: Exception) {
                Log.e(TAG, "启动投屏失败", e)
                sendEvent("onError", mapOf(
                    "code" to "PROJECTION_ERROR",
                    "message" to "启动投屏失败: ${e.message ?: "未知错误"}"
                ))
                return@AsyncFunction false
            }
        }
        
        AsyncFunction("stopProjection") {
            try {
                // Returns true when nothing is projecting. isProjecting is cleared only when
                // currentDevice is a Miracast device, and currentDevice itself is kept either way.
                if (!isProjecting) {
                    return@AsyncFunction true
                }
                
                // 获取当前设备
                val device = currentDevice
                if (device != null && device.optString("type") == "miracast") {
                    val deviceId = device.getString("id")
                    miracastManager.stopProjection()
                    isProjecting = false
                    
                    // 发送断开连接事件
                    sendEvent("onConnectionChanged", mapOf(
                        "deviceId" to deviceId,
                        "connected" to false
                    ))
                } else {
                    Log.i(TAG, "没有正在进行的Miracast投屏")
                }
            } catch (e: Exception) {
                Log.e(TAG, "停止投屏失败", e)
                sendEvent("onError", mapOf(
                    "code" to "STOP_PROJECTION_ERROR",
                    "message" to "停止投屏失败: ${e.message ?: "未知错误"}"
                ))
                return@AsyncFunction false
            }
            return@AsyncFunction true
        }
        
        // 投屏模式常量
        Constants(
            "SCREEN_MIRRORING" to "SCREEN_MIRRORING",
            "VIDEO_ONLY" to "VIDEO_ONLY"
        )
        
        // 清理资源方法
        AsyncFunction("release") {
            // After cleanUp the executor is shut down, so later calls that hand work to it, such
            // as a new discovery run or a status update, are refused by the executor.
            cleanUp()
            return@AsyncFunction true
        }
    }

  // 添加设备或更新已有设备信息
  fun addOrUpdateDevice(device: JSONObject) {
    // Called by MiracastManager when a known route changes. Unlike the startDiscovery callbacks it
    // overwrites an existing entry and sends onDeviceFound every time, with the device map itself
    // as the event body rather than wrapped under a device key.
    synchronized(deviceListLock) {
      // 确保设备有ID
      val deviceId = device.optString("id")
      // optString yields an empty string when id is missing, so such a device is only logged and
      // never stored.
      if (deviceId.isNotEmpty()) {
        // Store device information (including controlURL)
        val controlURL = device.optString("controlURL", "")
        if (controlURL.isNotEmpty()) {
          Log.i("ExpoDlnaModule", "设备(ID: $deviceId)拥有controlURL: $controlURL")
        } else {
          Log.i("ExpoDlnaModule", "设备(ID: $deviceId)没有controlURL")
        }
        
        var deviceExists = false
        
        // 如果设备已经存在，更新它
        synchronized(deviceList) {
          // deviceExists only chooses the log line; both branches store the device under its id.
          // The scan compares each stored entry's own id field rather than the map key.
          deviceExists = deviceList.values.any { it.optString("id") == deviceId }
          
          if (deviceExists) {
            Log.i("ExpoDlnaModule", "更新设备列表中的设备: $deviceId")
            deviceList[deviceId] = device
          } else {
            // 新设备，添加到列表
            Log.i("ExpoDlnaModule", "添加新设备到设备列表: $deviceId")
            deviceList[deviceId] = device
          }
        }
        
        // 转换为Map
        val deviceMap = toMap(device).toMutableMap()
        
        // 确保controlURL字段正确传递
        if (controlURL.isNotEmpty() && !deviceMap.containsKey("controlURL")) {
          Log.i("ExpoDlnaModule", "设备Map中缺少controlURL，手动添加它: $controlURL")
          deviceMap["controlURL"] = controlURL
        }
        
        Log.i("ExpoDlnaModule", "发送onDeviceFound事件, 设备ID: $deviceId，包含controlURL: ${deviceMap.containsKey("controlURL")}")
        sendEvent("onDeviceFound", deviceMap)
      } else {
        Log.e("ExpoDlnaModule", "设备缺少ID，无法添加到设备列表")
      }
    }
  }
  
  // 从设备列表中移除设备
  private fun removeDevice(deviceId: String) {
    // Removes by id and logs only when an entry was there; no event is sent.
    synchronized(deviceListLock) {
      val removed = deviceList.remove(deviceId)
      if (removed != null) {
        Log.i("ExpoDlnaModule", "设备已从列表移除: ${removed.optString("name")} ($deviceId)")
      }
    }
  }
  
  // 从设备列表中获取设备信息
  private fun getDevice(deviceId: String): JSONObject? {
    // Returns the very JSONObject stored in deviceList, so connectToDevice's writes to it, a
    // guessed or probed controlURL, show up in later getDevices calls.
    synchronized(deviceListLock) {
      val device = deviceList[deviceId]
      
      if (device != null) {
        Log.i("ExpoDlnaModule", "获取设备信息: ${device.optString("name")} ($deviceId)")
        return device
      }
      
      Log.e("ExpoDlnaModule", "设备未找到: $deviceId")
      return null
    }
  }

  // 清理资源
  private fun cleanUp() {
    // All steps run in order inside one try, so an exception from an early step skips every later
    // one, including the executor shutdown; the error is only logged and release still resolves
    // true.
    try {
      // 停止设备发现
      discoveryManagerInstance.stopDiscovery()
      miracastManager.stopDiscovery()
      
      // 停止状态更新
      stopStatusUpdates()
      
      // 断开连接
      if (connectionManagerInstance.isConnected()) {
        // currentDevice is cleared only on this branch; after a Miracast connection the connection
        // manager reports not connected, so currentDevice keeps pointing at the display.
        connectionManagerInstance.disconnect()
        currentDevice = null
      }
      
      // 停止投影
      if (isProjecting) {
        miracastManager.stopProjection()
        isProjecting = false
      }
      
      // 关闭线程池
      executor.shutdown()
      try {
        // Waits up to 5 seconds for running tasks, such as a discovery run sleeping between
        // rounds, then interrupts them with shutdownNow; an interrupt while waiting goes straight
        // to shutdownNow.
        if (!executor.awaitTermination(5, TimeUnit.SECONDS)) {
          executor.shutdownNow()
        }
      } catch (e: InterruptedException) {
        executor.shutdownNow()
      }
      
      // 清理MediaProjection
      mediaProjection?.stop()
      mediaProjection = null
      projectionData = null

      // 清理其他资源
      statusUpdateHandler = null
      statusUpdateRunnable = null

      Log.i("ExpoDlnaModule", "ExpoDlnaModule资源已清理")
    } catch (e: Exception) {
      Log.e("ExpoDlnaModule", "模块清理时出错", e)
    }
  }

    // 更新播放状态
    private fun updatePlaybackStatus() {
        // The status queries block on the network, so they run on the executor and the event is
        // posted back to the main thread. This runs after every media command and on every polling
        // tick, so a command adds one more GetPositionInfo and GetTransportInfo pair.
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
        // The handler is created once on the main looper and kept. Stopping first means this
        // method never leaves two of its own loops queued; the first tick is posted at once and
        // the next ones 2000 ms apart.
        if (statusUpdateHandler == null) {
            statusUpdateHandler = Handler(android.os.Looper.getMainLooper())
        }

        // 移除之前的任务
        stopStatusUpdates()

        // 创建新的定时任务
        statusUpdateRunnable = object : Runnable {
            // The loop continues only while both the module's currentDevice and the connection
            // manager's connected flag are set; otherwise it unschedules itself. Each tick only
            // queues work on the executor and does not wait for the previous status request to
            // finish.
            override fun run() {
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
        // removeCallbacks drops a queued tick; a tick that is already running reschedules itself
        // through postDelayed only if its connection check passed.
        statusUpdateRunnable?.let {
            statusUpdateHandler?.removeCallbacks(it)
            statusUpdateRunnable = null
            Log.i(TAG, "已停止播放状态定期更新")
        }
    }

    // 错误处理辅助方法
    private fun sendErrorEvent(code: String, message: String, deviceId: String? = null) {
        // deviceId is added only when given, so JS receives it as an optional field.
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
     * Logs, emits PLAY_ERROR with the message or a fixed fallback, and returns the same exception
     * so the caller can throw it.
     */
    private fun handleException(e: Exception, deviceId: String? = null): Exception {
        val message = e.message ?: "Unknown error during play media"
        Log.e(TAG, "play media failed: $message", e)
        sendErrorEvent("PLAY_ERROR", message, deviceId)
        return e
    }

    private fun guessMimeType(url: String): String {
        return when {
            // The match ignores case but not a '#' fragment, so a URL ending in "a.mp3#t=10" gets
            // the video/mp4 default.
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
        // Converts recursively: nested objects through toMap, arrays element by element through
        // convertJsonValue, JSONObject.NULL to null, everything else stored as it is. Afterwards
        // it may add a controlURL derived from renderControlURL to the returned map only, never to
        // the JSON. The whole JSON is logged at debug level on every call, including once per
        // device in getDevices.
        Log.d(TAG, "开始转换JSONObject到Map: $json")

        // 诊断关键字段
        val hasControlUrl = json.has("controlURL")
        var controlUrl: String? = null
        if (hasControlUrl) {
            controlUrl = json.optString("controlURL")
        }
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

                    // JSONObject.NULL is the sentinel org.json uses for a JSON null; this branch
                    // compares by equality and stores a real null.
                    JSONObject.NULL -> map[key] = null
                    else -> map[key] = value // 直接存储其他类型值
                }
            } catch (e: Exception) {
                Log.e(TAG, "转换${key}时出错: ${e.message}")
                // When converting a nested value throws, the key still gets an entry, holding the
                // value's string form instead.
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
            // The guess applies only when the key is absent; a controlURL stored as an empty
            // string is kept empty, and the same RenderingControl-to-AVTransport substring swap as
            // in connectToDevice is used.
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
        // Same rules as the loop in toMap, applied to array elements, so arrays nested in arrays
        // are converted too.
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
     * Cuts the text into pieces running from each "<service" to the next "</service>", stopping at
     * the first start without a matching end. A "<serviceList>" tag also matches "<service", so
     * "<serviceList><service>A</service><service>B</service></serviceList>" gives
     * "<serviceList><service>A</service>" and "<service>B</service>".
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

            startIndex = endTag + "</service>".length
        }

        return serviceTags
    }

  // AVTransport功能
  // Drives playback, transport control, volume, mute, rate and status queries over UPnP SOAP requests
    /**
     * 网络连接管理器
     */
  private inner class ConnectionManager() {
    /**
     * The manager's own reference to the connected DLNA or AirPlay device, separate from the
     * module's currentDevice. connect sets it only for those two types and disconnect clears it;
     * every media command reads controlURL or renderControlURL from it.
     */
    private var currentDevice: JSONObject? = null
    /**
     * Backs isConnected(); the polling runnable stops as soon as this is false.
     */
    private var isConnected = false
    /**
     * The URL, title and MIME type of the last play request are recorded at the start of play,
     * even when play then fails, and cleared on disconnect.
     */
    private var mediaUrl: String? = null

    private var mediaTitle: String? = null
    private var mediaMimeType: String? = null

    private var position: Long = 0     // 当前播放位置(秒)
    /**
     * Position and duration are whole seconds, filled from GetMediaInfo, GetPositionInfo and seek.
     */
    private var duration: Long = 0
    /**
     * Last known UPnP transport state. play, pause, resume and stop set it locally after their
     * request returns, and polling overwrites it with the renderer's CurrentTransportState;
     * isPlaying is derived as state equals PLAYING.
     */
    private var transportState = "STOPPED" // 传输状态

    /**
     * Local level in 0..100, starting at 50 and never read from the renderer; setMuted sends it
     * back on unmute and disconnect does not reset it.
     */
    private var volume = 50
    private var rate = 1.0
    private var isMuted = false
    /**
     * True from the start of play until Play succeeds or a step fails; afterwards each poll
     * derives it from the cached transport state.
     */
    private var isBuffering = false

        // 连接设备
        fun connect(device: JSONObject): Boolean {
            // For dlna, candidate control URLs are gathered in priority order: controlURL, then
            // alternateServiceControl1..5, then serviceList.AVTransport.controlURL only if none so
            // far, then the renderControlURL guess only if still none. Each candidate gets up to
            // two GetTransportInfo probes and the first one that returns wins. The probes block
            // the caller, and each can wait up to the 15 s connect timeout plus the 15 s read
            // timeout.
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
                            // optString returns an empty string for a missing key, so absent
                            // alternates are skipped; the isNullOrEmpty test never sees null here.
                            val altControlUrl = device.optString("alternateServiceControl$i")
                            if (!altControlUrl.isNullOrEmpty()) {
                                controlUrls.add(altControlUrl)
                                Log.i(TAG, "备选controlURL $i: $altControlUrl")
                            }
                        }

                        // 检查serviceList中的控制URL
                        if (controlUrls.isEmpty()) {
                            // optJSONObject returns null when serviceList is absent or not an
                            // object, and the step is skipped.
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

                            // attempt takes the values 0 and 1, and the 500 ms sleep follows only
                            // the first failure, so a URL that fails twice costs two request
                            // failures and one pause.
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
                                    // Any HTTP 200 counts as valid, because sendSoapRequest
                                    // returns a map rather than throwing for every 200 response,
                                    // whatever its body holds.
                                    foundValid = true
                                    Log.i(TAG, "ConnectionManager: URL有效! $testUrl")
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
                        // The winning URL is written into the caller's JSONObject, which is the
                        // instance stored in the module's deviceList.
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
                        // Returns true without setting currentDevice or isConnected, so a later
                        // media command through this manager finds no device.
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
            // stop() sends Stop only when a device with a controlURL is held and never throws.
            // Polling is stopped through the main handler, and every playback field except volume
            // goes back to its starting value.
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

            // Builds a single-item DIDL-Lite document: title and URL are escaped, the MIME type is
            // inserted into protocolInfo unescaped, and upnp:class is object.item.videoItem for
            // every type, audio and image included.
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

    // 播放媒体内容
    fun play(url: String, title: String, mimeType: String) {
      // Order on the wire: Stop, a 500 ms pause, SetAVTransportURI, a 500 ms pause, Play, then
      // GetMediaInfo. Since stop() never throws, both pauses always happen, so the call blocks for
      // at least one second plus four request times.
      try {
        // These fields are written before the device check, so they are recorded even when the
        // call then fails.
        mediaUrl = url
        mediaTitle = title
        mediaMimeType = mimeType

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
        // A TRANSITIONING status is posted before any request so JS can show buffering; duration
        // and position are sent as 0 here whatever the cached values are.
        mainHandler.post {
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
          // stop() posts stopStatusUpdates to the main looper, and the startStatusUpdates posted
          // after a successful Play is queued behind it on the same looper, so polling is running
          // once play returns.
          stop()
          Log.i("ExpoDlnaModule", "已停止当前播放内容")
          Thread.sleep(500) // 等待一下确保停止完成
        } catch (e: Exception) {
          Log.w("ExpoDlnaModule", "停止播放内容时发生警告", e)
          // 继续执行，不中断流程
        }

        // 设置媒体
        try {
          // buildSoapRequestBody escapes every argument value, so the DIDL-Lite markup travels as
          // escaped text inside CurrentURIMetaData, and an '&' in the media URL, already escaped
          // once inside the metadata, appears as "&amp;amp;" in the SOAP body.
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
          // The caller gets a new exception whose message embeds the original one. A
          // MEDIA_URI_ERROR event was already posted, and the module's play handler adds a
          // PLAY_ERROR event, so JS receives two error events for one failure.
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

    /**
     * PAUSED_PLAYBACK is set only after the request returned without an exception.
     */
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

    /**
     * Resume is the same Play action with Speed 1 that play() sends after setting the URI.
     */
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

    /**
     * Returns quietly when no device or controlURL is held and logs instead of throwing on
     * failure, so disconnect and play call it unconditionally. On success it also stops polling
     * through the main handler.
     */
    fun stop() {
      try {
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
        // Whole seconds become HH:MM:SS for a REL_TIME seek, so 3725 gives 01:02:05; hours are not
        // capped, so 360000 gives 100:00:00.
        val timeStr = String.format("%02d:%02d:%02d", hours, minutes, seconds)

        val seekParams = mapOf(
          "InstanceID" to "0",
          "Unit" to "REL_TIME",
          "Target" to timeStr
        )

        // The local position changes only after the request returns; the next poll replaces it
        // with the renderer's RelTime.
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
        // Volume goes to the RenderingControl service at renderControlURL, unlike the transport
        // actions, which use controlURL.
        val controlUrl = device.optString("renderControlURL")

        if (controlUrl.isNullOrBlank()) {
          throw Exception("Device has no render control URL")
        }

        // 确保音量在 0-100 范围内
        val normalizedVolume = volume.coerceIn(0, 100)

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
      // requestPositionInfo calls requestTransportInfo at its end, so one status read sends
      // GetPositionInfo and then GetTransportInfo. Both log their errors instead of throwing, so
      // the map holds cached values whenever the renderer does not answer.
      try {
        // 获取最新位置信息
        requestPositionInfo()
        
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
      return mapOf(
        "isBuffering" to isBuffering,
        "duration" to duration,
        "position" to position,
        "transportState" to transportState
      )
    }

    /**
     * Only records the rate; no SOAP request carries it. A paused renderer is resumed first, so
     * setRate(1.5) while PAUSED_PLAYBACK sends Play with Speed 1 and then stores 1.5.
     */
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
          resume()
        }

        // 更新本地速率
        rate = newRate
      } catch (e: Exception) {
        Log.e("ExpoDlnaModule", "设置播放速率失败", e)
        throw e
      }
    }
    
    /**
     * Mute is done with SetVolume: muting sends 0 without touching the stored volume, unmuting
     * sends the stored volume back. When the stored volume is 0, unmuting first sends 0 and then
     * setVolume(50), which also changes the stored volume to 50.
     */
    fun setMuted(muted: Boolean) {
      try {
        val device = currentDevice ?: throw Exception("设备未连接")
        val controlUrl = device.optString("renderControlURL")
        
        if (controlUrl.isNullOrBlank()) {
          // 如果没有呈现控制URL，只记录静音状态
          Log.i("ExpoDlnaModule", "设备没有音量控制URL，仅记录静音状态: $muted")
          isMuted = muted
          return
        }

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
          setVolume(50) // 设置一个默认音量
        }
      } catch (e: Exception) {
        Log.e("ExpoDlnaModule", "设置静音状态失败", e)
        throw e
      }
    }
    
    /**
     * Called once after a successful Play. Fills duration from MediaDuration unless the renderer
     * answers NOT_IMPLEMENTED, using XMLUtils.parseTimeToSeconds; failures are only logged, so
     * play still succeeds.
     */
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
        Log.e("ExpoDlnaModule", "获取媒体信息失败", e)
      }
    }
    
    /**
     * Reads RelTime and TrackDuration, skipping NOT_IMPLEMENTED values. isBuffering is set from
     * the transport state of the previous poll, because requestTransportInfo refreshes that state
     * only afterwards.
     */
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
    
    /**
     * Completion is detected by comparing the cached state before and after this request: PLAYING
     * turning into STOPPED or NO_MEDIA_PRESENT sends a final status with isCompleted true and
     * position equal to duration, then stops polling. An explicit stop sets STOPPED locally first,
     * so it does not trigger this; a STOPPED reply on the first poll after a successful Play does.
     */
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
              notifyPlaybackCompleted(this@ExpoDlnaModule, this)
            }
          }
        }
      } catch (e: Exception) {
        Log.e("ExpoDlnaModule", "获取传输信息失败", e)
      }
    }

    /**
     * 当播放完成时调用
     */
    private fun notifyPlaybackCompleted(module: ExpoDlnaModule, connection: ConnectionManager) {

        // 发送最终的播放状态，播放位置取总时长
        module.sendEvent(
                "onPlaybackStatusChanged",
                mapOf(
                        "isPlaying" to false,
                        "isCompleted" to true,
                        "duration" to connection.duration,
                        "position" to connection.duration,
                        "rate" to connection.rate,
                        "isMuted" to connection.isMuted,
                        "volume" to connection.volume,
                        "transportState" to connection.transportState
                )
        )

        // 停止位置更新定时器
        module.stopStatusUpdates()

    }

    // MARK: - 统一的SOAP请求处理

    /**
     * 发送SOAP请求到指定设备
     * @param controlURL 控制URL
     * @param serviceType 服务类型
     * @param actionName 动作名称
     * @param arguments 参数
     * @return 解析后的响应
     */
    private fun sendSoapRequest(
            controlURL: String,
            serviceType: String,
            actionName: String,
            arguments: Map<String, String>
    ): Map<String, String> {
      // Posts one SOAP action and returns the response body's elements as a flat map of local name
      // to text, plus rawResponse. HTTP 500 and any other non-200 status throw to the caller; a
      // 200 response never throws here, whatever its body holds.
      Log.i("ExpoDlnaModule", "准备发送SOAP请求到: $controlURL")
      Log.i("ExpoDlnaModule", "服务类型: $serviceType, 动作: $actionName")

      // This check sits outside the try, so an empty URL throws to the caller; every later failure,
      // a SOAP fault too, throws to the caller as well.
      if (controlURL.isEmpty()) {
        val error = Exception("控制URL不能为空")
        Log.e("ExpoDlnaModule", "控制URL为空，无法发送SOAP请求")
        throw error
      }

      var outputStream: java.io.OutputStream? = null
      var inputStream: java.io.InputStream? = null
      var connection: HttpURLConnection? = null

      try {
        // 构建SOAP请求体
        val soapRequest = buildSoapRequestBody(serviceType, actionName, arguments)
        Log.d("ExpoDlnaModule", "构建的SOAP请求体:\n$soapRequest")

        // 创建URL连接
        val url = URL(controlURL)
        // A URL whose scheme gives no HttpURLConnection, such as a file: URL, fails this cast and
        // the exception reaches the caller.
        connection = url.openConnection() as HttpURLConnection

        // 设置请求方法和属性
        connection.apply {
          requestMethod = "POST"
          doOutput = true
          setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"")
          // SOAPAction is the quoted service type and action name joined by '#', for example
          // "urn:schemas-upnp-org:service:AVTransport:1#Play".
          setRequestProperty("SOAPAction", "\"${serviceType}#${actionName}\"")
          setRequestProperty("Connection", "close")
          // Both timeouts are 15 s, so one unreachable request can block for up to 30 s before
          // failing.
          connectTimeout = 15000
          readTimeout = 15000
        }

        // 发送请求
        outputStream = connection.outputStream
        outputStream.write(soapRequest.toByteArray(Charsets.UTF_8))

        // 获取响应
        val responseCode = connection.responseCode
        Log.i("ExpoDlnaModule", "SOAP请求响应码: $responseCode")

        // 特别处理500错误 - 通常表示服务器内部错误
        if (responseCode == 500) {
          // 读取错误详情
          inputStream = connection.errorStream
          // errorStream is null when the server sent no body; the !! then throws a
          // NullPointerException, which reaches the caller as a failed request through the catch
          // below.
          val errorResponse = inputStream!!.bufferedReader().use { it.readText() }
          Log.w("ExpoDlnaModule", "SOAP请求返回500错误: $errorResponse")

          // 创建详细的错误响应
          val parsedError = parseSoapResponse(errorResponse)
          // The parsed map only carries ErrorCode and ErrorDescription into the exception message,
          // read from the errorCode and errorDescription tags; errorCode 123 with errorDescription
          // "Bad value" on Play gives "Play: 123 Bad value".
          parsedError["Error"] = "true"
          parsedError["ErrorCode"] = extractValue(errorResponse, "errorCode") ?: "未知错误码"
          parsedError["ErrorDescription"] =
                  extractValue(errorResponse, "errorDescription") ?: "未知错误描述"

          throw Exception("$actionName: ${parsedError["ErrorCode"]} ${parsedError["ErrorDescription"]}")
        }

        // 处理其他非200响应
        if (responseCode != 200) {
          val errorMsg = "SOAP请求失败，响应码: $responseCode"
          Log.e("ExpoDlnaModule", errorMsg)

          // 尝试读取错误流
          val errorStream = connection.errorStream
          val errorResponse =
                  errorStream?.bufferedReader()?.use { it.readText() } ?: "没有错误详情"
          Log.e("ExpoDlnaModule", "错误详情: $errorResponse")

          // This exception passes through the catch below to the caller.
          throw Exception(errorMsg)
        }

        // 读取成功响应
        inputStream = connection.inputStream
        // The body is decoded as UTF-8, Kotlin's bufferedReader default, whatever charset the
        // response header names.
        val responseText = inputStream.bufferedReader().use { it.readText() }

        // 解析响应
        return parseSoapResponse(responseText)
      } catch (e: Exception) {
        Log.e("ExpoDlnaModule", "发送SOAP请求时出错", e)
        throw e
      } finally {
        // 关闭连接
        try {
          // Each close is attempted on its own, so a failing stream close does not skip the
          // connection disconnect.
          outputStream?.close()
        } catch (e: java.io.IOException) {
          Log.e("ExpoDlnaModule", "关闭输出流失败", e)
        }

        try {
          inputStream?.close()
        } catch (e: java.io.IOException) {
          Log.e("ExpoDlnaModule", "关闭输入流失败", e)
        }

        try {
          connection?.disconnect()
        } catch (e: Exception) {
          Log.e("ExpoDlnaModule", "断开连接失败", e)
        }
      }
    }

    /**
     * 将 时:分:秒 格式的时间解析为秒数
     */
    private fun parseTimeToSeconds(time: String): Long {
      // Accepts exactly three colon-separated integer parts, so "01:02:03" gives 3723. A
      // fractional part such as "00:00:05.500" fails toLong and is logged, and any other shape,
      // NOT_IMPLEMENTED included, returns 0.
      try {
        val parts = time.split(":")
        if (parts.size == 3) {
          val hours = parts[0].toLong()
          val minutes = parts[1].toLong()
          val seconds = parts[2].toLong()
          return hours * 3600 + minutes * 60 + seconds
        }
      } catch (e: Exception) {
        Log.e("ExpoDlnaModule", "Time parsing error: $time", e)
      }
      return 0L
    }

    /**
     * 构建SOAP请求体
     */
    private fun buildSoapRequestBody(
            serviceType: String,
            actionName: String,
            arguments: Map<String, String>
    ): String {
      // Each argument becomes <Name>escaped value</Name> in map order inside the action element,
      // with prefix u bound to the service type; only values are escaped. The XML declaration
      // starts the string with no indentation, so trimIndent finds no common indent and the lines
      // keep their leading spaces.
      return """<?xml version="1.0" encoding="utf-8"?>
            <s:Envelope xmlns:s="http://schemas.xmlsoap.org/soap/envelope/" s:encodingStyle="http://schemas.xmlsoap.org/soap/encoding/">
                <s:Body>
                    <u:$actionName xmlns:u="$serviceType">
                        ${arguments.entries.joinToString("\n") { "<${it.key}>${escapeXml(it.value)}</${it.key}>" }}
                    </u:$actionName>
                </s:Body>
            </s:Envelope>""".trimIndent()
    }

    /**
     * 解析SOAP响应
     */
    private fun parseSoapResponse(response: String): MutableMap<String, String> {
      // rawResponse is always in the result and this method never throws. With a DOM from
      // XMLUtils.parseXmlString, a Fault element returns Error, ErrorCode and ErrorMessage at
      // once; otherwise the leaf elements under the first Body are copied. When parsing yields
      // null, a regex copies each <tag>text</tag> pair instead.
      val result = mutableMapOf<String, String>()

      try {
        // 保存原始响应
        result["rawResponse"] = response

        // 使用DOM解析
        val doc = XMLUtils.parseXmlString(response)
        if (doc != null) {
          val rootElement = doc.documentElement

          // 检查SOAP错误
          val faultElements = rootElement.getElementsByTagName("Fault")
          // The first Fault element found by tag name decides the result, and the body is not read
          // further.
          if (faultElements.length > 0) {
            val faultElement = faultElements.item(0)
            if (faultElement is Element) {
              val faultCode = XMLUtils.getElementTextContent(faultElement, "faultcode")
              val faultString = XMLUtils.getElementTextContent(faultElement, "faultstring")

              result["Error"] = "true"
              result["ErrorCode"] = faultCode
              result["ErrorMessage"] = faultString

              Log.e("ExpoDlnaModule", "SOAP错误: $faultCode - $faultString")
              return result
            }
          }

          // 提取Body部分
          val bodyElements = rootElement.getElementsByTagNameNS("*", "Body")
          if (bodyElements.length > 0) {
            // Only the first Body element is walked.
            val bodyElement = bodyElements.item(0) as Element
            extractElementsToMap(bodyElement, result)
          }
        } else {
          // 回退到正则表达式解析
          Log.w("ExpoDlnaModule", "DOM解析SOAP响应失败，回退到正则表达式")
          // Matches only tags without prefix or attributes whose text sits on one line, so
          // "<RelTime>0:01:02</RelTime>" gives RelTime with the value "0:01:02" while a prefixed
          // response wrapper is not matched itself.
          val pattern = Regex("<([a-zA-Z0-9_]+)>(.*?)</\\1>")
          pattern.findAll(response).forEach { matchResult ->
            val key = matchResult.groupValues[1]
            val value = matchResult.groupValues[2]
            result[key] = value
          }
        }
      } catch (e: Exception) {
        Log.e("ExpoDlnaModule", "解析SOAP响应时出错", e)
        result["Error"] = "true"
        result["ErrorMessage"] = "解析响应失败: ${e.message}"
      }

      return result
    }

    /**
     * 从Element中提取所有子元素并放入Map
     */
    private fun extractElementsToMap(
            element: Element,
            result: MutableMap<String, String>,
            prefix: String = ""
    ) {
      // Walks child elements depth-first. An element whose only child is a text node is stored
      // under its local name; anything else is descended into. Keys are local names only, so a
      // later element with the same name overwrites an earlier one, and an empty element such as
      // <TrackURI/> has no child and yields no key. For example,
      // <u:GetPositionInfoResponse><RelTime>0:00:10</RelTime></u:GetPositionInfoResponse> gives
      // RelTime with the value "0:00:10".
      val childNodes = element.childNodes
      for (i in 0 until childNodes.length) {
        val node = childNodes.item(i)
        if (node is Element) {
          val tagName = node.localName ?: node.nodeName
          if (node.childNodes.length == 1 && node.firstChild.nodeType == Node.TEXT_NODE) {
            // 如果元素只有文本节点，则直接获取文本内容
            result[tagName] = node.textContent?.trim() ?: ""
            Log.d("ExpoDlnaModule", "解析SOAP元素: $tagName = ${result[tagName]}")
          } else {
            // 递归处理子元素
            extractElementsToMap(node, result, "$prefix$tagName.")
          }
        }
      }
    }

        /**
         * 从XML字符串中提取指定标签的值
         * @param xml XML字符串
         * @param tagName 标签名称
         * @return 标签的值，如果未找到则返回null
         */
        private fun extractValue(xml: String, tagName: String): String? {
            // Returns the untrimmed text of the first element with exactly this tag name, or null
            // when there is none. When XMLUtils.parseXmlString yields null or anything throws, a
            // regex takes the text between the first <tag> and </tag> on one line, so
            // "<errorCode>42</errorCode>" gives "42".
            var inputStream: InputStream? = null
            try {
                val xmlBytes = xml.toByteArray(Charsets.UTF_8)
                inputStream = ByteArrayInputStream(xmlBytes)

                val doc = XMLUtils.parseXmlString(xml)
                if (doc == null) {
                    Log.w(TAG, "DOM解析XML失败，回退到正则表达式提取标签值: $tagName")
                    val pattern = "<$tagName>(.*?)</$tagName>"
                    val regex = Regex(pattern)
                    val matchResult = regex.find(xml)
                    return matchResult?.groupValues?.get(1)
                }
                val nodes = doc.getElementsByTagName(tagName)
                return if (nodes.length > 0) {
                    val node = nodes.item(0)
                    node.textContent  // 不修剪，保留原始文本
                } else {
                    null
                }
            } catch (e: Exception) {
                Log.e(TAG, "提取XML标签值出错: $tagName", e)

                // 使用正则表达式作为后备方案
                val pattern = "<$tagName>(.*?)</$tagName>"
                val regex = Regex(pattern)
                val matchResult = regex.find(xml)
                return matchResult?.groupValues?.get(1)
            } finally {
                try {
                    inputStream?.close()
                } catch (e: Exception) {
                    Log.e(TAG, "关闭输入流失败", e)
                }
            }
        }
  }

    /**
     * 设备搜索管理器
     * 负责管理SSDP协议的设备发现过程
     */
    // Stops device discovery and runs the SSDP search and receive loop.
  
  // DLNA 发现管理器
  // DLNA设备发现管理类
  // 设备搜索管理类
    inner class DiscoveryManager(private val context: AppContext) {
        // 常量定义
        // The setting expo.dlna.ssdpHost/expo.dlna.ssdpPort (system properties) points the search elsewhere, e.g. at a
        // renderer on this machine; a unicast address is searched from an ephemeral port, without joining a group.
        private  val SSDP_HOST = System.getProperty("expo.dlna.ssdpHost") ?: "239.255.255.250"
        /**
         * Integer.getInteger falls back to 1900 when the property is absent or not a number.
         */
        private  val SSDP_PORT = Integer.getInteger("expo.dlna.ssdpPort", 1900)
        /**
         * Resolved once, when the manager is constructed; a host name is looked up at that moment
         * and a failed lookup makes construction throw.
         */
        private val SSDP_MULTICAST = InetAddress.getByName(SSDP_HOST).isMulticastAddress
        /**
         * Each round sends one M-SEARCH per entry, one second apart, then waits five seconds, so a
         * round takes about ten seconds.
         */
        private  val SEARCH_TYPES = listOf(
            "ssdp:all",
            "urn:schemas-upnp-org:device:MediaRenderer:1",
            "urn:schemas-upnp-org:service:AVTransport:1",
            "urn:schemas-upnp-org:service:RenderingControl:1",
            "urn:schemas-upnp-org:device:MediaServer:1"
        )

        // 成员变量
        private var multicastLock: WifiManager.MulticastLock? = null
        private var networkCallback: ConnectivityManager.NetworkCallback? = null
        /**
         * Read by the search loop, the receiver thread, the restart logic and the watchdog;
         * stopDiscovery clears it to end them at their next check.
         */
        private var isRunning = false
        private var discoveryWatchdog: Handler? = null
        private var discoveryCheckRunnable: Runnable? = null

        // 发现过程检查间隔（毫秒）
        private  val DISCOVERY_CHECK_INTERVAL = 30000L

        /**
         * Counts retries after "connection abort" socket errors; reset on each start and whenever
         * a Wi-Fi network becomes available.
         */
        private var retryCount = 0
        private  val MAX_RETRY_COUNT = 3

        /**
         * 开始设备搜索
         * @param onDeviceFound 设备发现回调
         */
        fun startDiscovery(onDeviceFound: (JSONObject, Boolean) -> Unit) {
            // A second call while running is ignored, so the callback from the first call stays
            // the one that receives devices.
            if (isRunning) {
                Log.i(TAG, "设备搜索已在运行中")
                return
            }

            // 重置重试计数
            retryCount = 0

            // 首先检查网络环境
            if (!checkNetworkEnvironment()) {
                // Returns with isRunning still false, so a later call can try again; no error
                // reaches JS in this case.
                Log.e(TAG, "网络环境检查失败")
                return
            }

            isRunning = true
            Log.i(TAG, "初始化设备搜索...")

            // 获取并初始化多播锁
            val wifiManager = context.reactContext?.getSystemService(Context.WIFI_SERVICE) as? WifiManager
            if (wifiManager == null) {
                Log.e(TAG, "获取WifiManager失败")
                return
            }

            // While held, the multicast lock lets the Wi-Fi stack deliver multicast packets, SSDP
            // responses among them, to this app. It is reference-counted, so each acquire needs
            // its own release.
            multicastLock = wifiManager.createMulticastLock("DLNAMulticastLock")
            multicastLock?.setReferenceCounted(true)
            multicastLock?.acquire()

            // 设置发现过程监控，定期检查多播锁
            setupDiscoveryWatchdog()

            // 设置网络状态监听器
            setupNetworkCallback()

            // The search runs on the shared executor. Each run takes about 37 seconds (three 10 s
            // rounds, a final 5 s wait, 2 s shutdown grace). When the first run ends while still
            // running, exactly one more run is queued; that second run has no finally of its own,
            // so after it ends no further run is queued unless an error path queues one.
            executor.execute {
                try {
                    // 执行SSDP发现
                    Log.i(TAG, "开始执行SSDP发现...")
                    performSSDPDiscovery(onDeviceFound)
                } catch (e: Exception) {
                    Log.e(TAG, "SSDP发现过程出错", e)
                    handleDiscoveryError(e, onDeviceFound)
                } finally {
                    // 如果发现过程结束但仍处于运行状态，则重新启动
                    if (isRunning) {
                        Log.i(TAG, "SSDP搜索周期完成，准备下一轮搜索...")
                        executor.execute {
                            try {
                                performSSDPDiscovery(onDeviceFound)
                            } catch (e: Exception) {
                                Log.e(TAG, "重新启动SSDP发现过程出错", e)
                                handleDiscoveryError(e, onDeviceFound)
                            }
                        }
                    } else {
                        // The search was stopped meanwhile; stopDiscovery runs again here and
                        // finds nothing left to release.
                        stopDiscovery()
                    }
                }
            }
        }

        /**
         * 处理发现过程中的错误
         * @param e 异常对象
         * @param onDeviceFound 设备发现回调
         */
        private fun handleDiscoveryError(e: Exception, onDeviceFound: (JSONObject, Boolean) -> Unit) {
            // 检查是否应该继续运行
            if (!isRunning) return

            // Only a SocketException whose message contains "Connection abort" or "connection
            // abort" is retried, after a blocking 3 s sleep on the current executor thread. With
            // retryCount going 0, 1, 2, 3, the fourth abort in a row is reported to JS as
            // DISCOVERY_NETWORK_ERROR; any other error is reported as DISCOVERY_ERROR.
            val errorMessage = e.message
            if (e is SocketException &&
                errorMessage != null &&
                (errorMessage.contains("Connection abort") || errorMessage.contains("connection abort"))) {

                if (retryCount < MAX_RETRY_COUNT) {
                    retryCount++
                    Log.w(TAG, "检测到网络连接中断，尝试重新连接 (尝试 $retryCount/$MAX_RETRY_COUNT)")

                    // 重试前等待3秒
                    Thread.sleep(3000)

                    // A failed retry comes back here, so the count spans the whole chain of
                    // retries until a Wi-Fi availability callback resets it.
                    executor.execute {
                        try {
                            performSSDPDiscovery(onDeviceFound)
                        } catch (retryEx: Exception) {
                            Log.e(TAG, "重试SSDP发现失败", retryEx)
                            handleDiscoveryError(retryEx, onDeviceFound)
                        }
                    }
                } else {
                    Log.e(TAG, "达到最大重试次数，停止重试")
                    mainHandler.post {
                        sendEvent("onError", mapOf(
                            "code" to "DISCOVERY_NETWORK_ERROR",
                            "message" to "网络连接问题导致设备搜索失败"
                        ))
                    }
                }
            } else {
                Log.e(TAG, "未处理的发现错误: ${e.message}")
                mainHandler.post {
                    sendEvent("onError", mapOf(
                        "code" to "DISCOVERY_ERROR",
                        "message" to "设备搜索过程中发生错误: ${e.message ?: "未知错误"}"
                    ))
                }
            }
        }

        /**
         * 设置网络状态监听器
         */
        private fun setupNetworkCallback() {
            // Replaces any earlier callback, then listens to Wi-Fi networks only. The callbacks
            // only log and reset retryCount; they do not restart the search.
            try {
                val connectivityManager = context.reactContext?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                if (connectivityManager == null) return

                // 清理可能存在的旧回调
                networkCallback?.let {
                    try {
                        connectivityManager.unregisterNetworkCallback(it)
                    } catch (e: Exception) {
                        Log.e(TAG, "移除旧的网络回调失败", e)
                    }
                }

                // 创建网络状态回调
                networkCallback = object : ConnectivityManager.NetworkCallback() {
                    override fun onAvailable(network: Network) {
                        Log.i(TAG, "WiFi网络已连接")
                        retryCount = 0
                    }

                    override fun onLost(network: Network) {
                        Log.w(TAG, "WiFi网络已断开")
                    }
                }

                // 只监听WiFi网络变化
                val networkRequest = NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .build()

                connectivityManager.registerNetworkCallback(networkRequest, networkCallback!!)
                Log.i(TAG, "已注册网络状态监听器")
            } catch (e: Exception) {
                Log.e(TAG, "设置网络状态监听器失败", e)
            }
        }

        /**
         * 设置设备发现监控
         * 定期检查多播锁，丢失时重新获取
         */
        private fun setupDiscoveryWatchdog() {
            // Every 30 s on the main thread, checks that the multicast lock is still held and
            // otherwise acquires a new lock object; the old object is dropped without a release
            // because it is no longer held.
            discoveryWatchdog = Handler(Looper.getMainLooper())
            discoveryCheckRunnable = object : Runnable {
                override fun run() {
                    // Once isRunning is false the runnable returns without rescheduling, which
                    // ends the loop even if removeCallbacks missed it.
                    if (!isRunning) return

                    // 验证多播锁是否仍然活跃
                    if (multicastLock?.isHeld != true) {
                        Log.w(TAG, "发现多播锁已丢失，重新获取...")
                        try {
                            val wifiManager = context.reactContext?.getSystemService(Context.WIFI_SERVICE) as? WifiManager
                            if (wifiManager != null) {
                                multicastLock = wifiManager.createMulticastLock("DLNAMulticastLock")
                                multicastLock?.setReferenceCounted(true)
                                multicastLock?.acquire()
                                Log.i(TAG, "已重新获取多播锁")
                            }
                        } catch (e: Exception) {
                            Log.e(TAG, "重新获取多播锁失败", e)
                        }
                    }

                    // 设定下一次检查
                    discoveryWatchdog?.postDelayed(discoveryCheckRunnable!!, DISCOVERY_CHECK_INTERVAL)
                }
            }

            // 启动定期检查
            discoveryWatchdog?.postDelayed(discoveryCheckRunnable!!, DISCOVERY_CHECK_INTERVAL)
        }


        fun stopDiscovery() {
            Log.i(TAG, "正在停止设备搜索...")

            // Clearing isRunning ends the search loop, the receiver thread and the watchdog at
            // their next check; a run in progress may still sleep for several seconds before its
            // socket is closed.
            isRunning = false

            if (discoveryCheckRunnable != null) {
                discoveryWatchdog?.removeCallbacks(discoveryCheckRunnable!!)
            }

            discoveryWatchdog = null
            discoveryCheckRunnable = null

            try {
                if (networkCallback != null) {
                    val cm =
                        context.reactContext?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager

                    cm?.unregisterNetworkCallback(networkCallback!!)
                    networkCallback = null
                    Log.i(TAG, "已取消注册网络状态监听器")
                }
            } catch (e: Exception) {
                Log.e(TAG, "取消注册网络状态监听器失败", e)
            }

            try {
                // isHeld is checked first because releasing a lock that is not held throws.
                if (multicastLock != null && multicastLock!!.isHeld) {
                    multicastLock!!.release()
                    Log.i(TAG, "已释放多播锁")
                }
            } catch (e: Exception) {
                Log.e(TAG, "释放多播锁失败", e)
            }

            multicastLock = null

            Log.i(TAG, "设备搜索已完全停止")
        }

        private fun getSearchMessage(searchType: String): String {
            // Builds the SSDP M-SEARCH request: every line ends in CRLF, a blank line closes the
            // headers, HOST echoes the configured host and port, and MX 3 lets responders spread
            // their answers over up to 3 seconds.
            return "M-SEARCH * HTTP/1.1\r\n" +
                    "HOST: $SSDP_HOST:$SSDP_PORT\r\n" +
                    "MAN: \"ssdp:discover\"\r\n" +
                    "ST: $searchType\r\n" +
                    "MX: 3\r\n" +
                    "\r\n"
        }

        private fun performSSDPDiscovery(onDeviceFound: (JSONObject, Boolean) -> Unit) {
            // One run: open and bind a socket, join the group when the host is multicast, start a
            // receiver thread, send the search rounds, wait, then stop the receiver and close the
            // socket. The sending and receiving threads share the one socket.
            var socket: MulticastSocket? = null
            var multicastGroup: InetAddress? = null
            var receiverThread = Thread()
            // Each run has its own stop flag, so one run ending does not stop another run's receiver.
            val threadShouldRun = AtomicBoolean(true)

            try {
                Log.i(TAG, "创建SSDP套接字...")

                // Created unbound so that SO_REUSEADDR can be set before bind, which lets this
                // socket share the SSDP port with other sockets bound to it.
                socket = MulticastSocket(null as SocketAddress?)
                socket.setReuseAddress(true)
                socket.bind(InetSocketAddress(InetAddress.getByName("0.0.0.0"), if (SSDP_MULTICAST) SSDP_PORT else 0))
                // receive blocks at most 5 s, so the receiver rechecks isRunning and
                // threadShouldRun at least that often.
                socket.soTimeout = 5000
                socket.setTimeToLive(32)

                multicastGroup = InetAddress.getByName(SSDP_HOST)
                if (SSDP_MULTICAST) socket.joinGroup(multicastGroup)

                Log.i(TAG, "已加入组播组: $SSDP_HOST:$SSDP_PORT")

                // Responses from these local non-loopback IPv4 addresses are skipped, which drops
                // this device's own M-SEARCH packets coming back through the group.
                val myIpAddresses = getLocalIpAddresses()
                Log.i(TAG, "本机IP地址: $myIpAddresses")

                threadShouldRun.set(true)

                receiverThread = Thread {
                    // Datagrams longer than 8192 bytes are cut to the buffer size;
                    // receivePacket.length then tells how many bytes were kept.
                    val receiveBuffer = ByteArray(8192)
                    val receivePacket = DatagramPacket(receiveBuffer, receiveBuffer.size)

                    try {
                        while (isRunning && threadShouldRun.get()) {
                            try {
                                Log.i(TAG, "等待SSDP响应...")

                                if (socket!!.isClosed) {
                                    Log.i(TAG, "接收Socket已关闭，停止接收线程")
                                    break
                                }

                                socket!!.receive(receivePacket)
                                val senderIp = receivePacket.address.hostAddress

                                if (senderIp != null && myIpAddresses.contains(senderIp)) {
                                    Log.i(TAG, "收到来自本机的消息，跳过处理")
                                    continue
                                }

                                val response = String(receiveBuffer, 0, receivePacket.length, Charsets.UTF_8)
                                val responsePreview =
                                    response.substring(0, minOf(200, response.length))
                                Log.i(TAG, "收到SSDP响应: $responsePreview...")

                                // parseSSDPResponse fetches the device description over HTTP on
                                // this receiver thread, so receiving pauses for up to 20 s per
                                // response (10 s connect plus 10 s read). Every response,
                                // including repeats from one device for each search type, triggers
                                // its own fetch; duplicates are dropped later by id in the
                                // module's callback.
                                val deviceInfo = receivePacket.address.hostAddress?.let {
                                    parseSSDPResponse(response, it)
                                }

                                if (deviceInfo != null) {
                                    val uuid = deviceInfo.getString("id")
                                    Log.i(TAG, "发现设备: ${deviceInfo.getString("name")} ($uuid)")
                                    mainHandler.post { onDeviceFound(deviceInfo, true) }
                                }
                            } catch (e: SocketTimeoutException) {
                                if (isRunning && threadShouldRun.get()) {
                                    Log.i(TAG, "接收超时，继续等待...")
                                }
                            } catch (e: SocketException) {
                                // Closing the socket in the finally block below makes a pending
                                // receive fail with a SocketException whose message mentions
                                // "closed", which ends this loop.
                                if (e.message?.contains("closed") == true) {
                                    Log.i(TAG, "Socket已关闭，退出接收线程")
                                    break
                                } else if (e.message?.contains("Connection abort") == true || e.message?.contains("connection abort") == true) {
                                    Log.e(TAG, "接收过程中连接中断", e)
                                    break
                                } else if (isRunning && threadShouldRun.get()) {
                                    Log.e(TAG, "接收SSDP响应出错", e)
                                }
                            } catch (e: Exception) {
                                if (isRunning && threadShouldRun.get()) {
                                    Log.e(TAG, "接收SSDP响应出错", e)
                                }
                            }
                        }
                    } catch (e: Exception) {
                        Log.e(TAG, "接收线程异常", e)
                    } finally {
                        Log.i(TAG, "接收线程结束")
                    }
                }

                receiverThread.start()

                var searchRound = 1

                // searchRound takes the values 1, 2 and 3, so three rounds are sent per run unless
                // isRunning is cleared.
                while (searchRound < 4 && isRunning) {
                    for (searchType in SEARCH_TYPES) {
                        if (!isRunning) break

                        val searchMessage = getSearchMessage(searchType)
                        val requestData = searchMessage.toByteArray(Charsets.UTF_8)
                        val requestPacket = DatagramPacket(requestData, requestData.size, multicastGroup, SSDP_PORT)

                        try {
                            Log.i(TAG, "发送SSDP搜索请求 #$searchRound，类型: $searchType")
                            socket.send(requestPacket)
                        } catch (e: SocketException) {
                            Log.e(TAG, "发送搜索请求时网络错误", e)
                            // A send failure is rethrown, ending this run; it reaches the catch in
                            // startDiscovery and from there handleDiscoveryError.
                            throw e
                        }

                        Thread.sleep(1000)
                    }

                    Log.i(TAG, "完成搜索轮次 #$searchRound，等待5秒...")
                    Thread.sleep(5000)

                    searchRound++
                }

                // Leaves time for late answers (MX is 3 s) before the receiver is told to stop.
                Thread.sleep(5000)
            } catch (e: Exception) {
                Log.e(TAG, "SSDP发现过程出错", e)
                throw e
            } finally {
                // Stops only this run's receiver. While still running, a 2 s grace period lets a
                // response already being processed finish before the interrupt and the close.
                threadShouldRun.set(false)

                if (isRunning) {
                    try {
                        Thread.sleep(2000)
                    } catch (e: InterruptedException) {
                        // Ignore interruption
                    }
                }

                try {
                    // interrupt does not wake a thread blocked in DatagramSocket.receive; closing
                    // the socket below is what ends that wait.
                    if (receiverThread.isAlive) {
                        receiverThread.interrupt()
                        Log.i(TAG, "已中断接收线程")
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "中断接收线程时出错", e)
                }

                try {
                    if (socket != null) {
                        // For a unicast host the socket never joined a group, and leaveGroup
                        // throws for a non-multicast address; that error is logged and the socket
                        // is still closed.
                        synchronized(socket) {
                            if (!socket.isClosed) {
                                try {
                                    if (multicastGroup != null) {
                                        socket.leaveGroup(multicastGroup)
                                    }
                                } catch (e: Exception) {
                                    Log.e(TAG, "离开组播组时出错", e)
                                }

                                socket.close()
                                Log.i(TAG, "已关闭组播Socket")
                            }
                        }
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "关闭组播Socket出错", e)
                }
            }
        }

    // 解析SSDP响应，提取设备信息
    private fun parseSSDPResponse(response: String, hostAddress: String): JSONObject? {
      // Keeps only messages with an http LOCATION header (matched case-insensitively, ending in
      // CRLF or LF); a missing or https location yields null. M-SEARCH and "200 OK" messages are
      // read for NT, ST and USN, NOTIFY messages for NT and USN, and any other message yields
      // null. NT is passed on as the type when present, else ST.
      try {
        val deviceInfo = JSONObject()
        
        // 解析LOCATION头部
        val locationMatch = Regex("(?i)LOCATION:\\s*(http://.*?)\\r?\\n").find(response)
        val locationUrl = locationMatch?.groupValues?.get(1)
        
        if (locationUrl.isNullOrEmpty()) {
          Log.w(TAG, "SSDP响应中没有有效的LOCATION字段")
          return null
        }
        
        // 按消息类型提取头部字段
        if (response.contains("M-SEARCH * HTTP/1.1") || response.contains("HTTP/1.1 200 OK")) {
          // M-SEARCH响应处理：寻找ST或NT字段
          val ntMatch = Regex("(?i)NT:\\s*(.*?)\\r?\\n").find(response)
          val stMatch = Regex("(?i)ST:\\s*(.*?)\\r?\\n").find(response)
          val usnMatch = Regex("(?i)USN:\\s*(.*?)\\r?\\n").find(response)
          
          val nt = ntMatch?.groupValues?.get(1) ?: ""
          val st = stMatch?.groupValues?.get(1) ?: ""
          val usn = usnMatch?.groupValues?.get(1) ?: ""
          
          Log.i(TAG, "SSDP设备: ST=$st, NT=$nt, 位置: $locationUrl")
          
          deviceInfo.put("LOCATION", locationUrl)
          if (nt.isNotEmpty()) deviceInfo.put("NT", nt)
          if (st.isNotEmpty()) deviceInfo.put("ST", st)
          if (usn.isNotEmpty()) deviceInfo.put("USN", usn)
        } else if (response.contains("NOTIFY * HTTP/1.1")) {
          // NOTIFY消息处理
          val ntMatch = Regex("(?i)NT:\\s*(.*?)\\r?\\n").find(response)
          val usnMatch = Regex("(?i)USN:\\s*(.*?)\\r?\\n").find(response)
          
          val nt = ntMatch?.groupValues?.get(1) ?: ""
          val usn = usnMatch?.groupValues?.get(1) ?: ""
          
          Log.i(TAG, "SSDP通知: NT=$nt, 位置: $locationUrl")
          
          deviceInfo.put("LOCATION", locationUrl)
          if (nt.isNotEmpty()) deviceInfo.put("NT", nt)
          if (usn.isNotEmpty()) deviceInfo.put("USN", usn)
        } else {
          Log.w(TAG, "未知的SSDP消息类型")
          return null
        }
        
        return processDeviceInfo(locationUrl, deviceInfo.optString("NT", deviceInfo.optString("ST", "")), deviceInfo.optString("USN"), hostAddress)
      } catch (e: Exception) {
        Log.e(TAG, "解析SSDP响应失败", e)
        return null
      }
    }
    
    // 处理设备信息
    private fun processDeviceInfo(location: String, type: String?, usn: String?, hostAddress: String): JSONObject? {
      // The media-type test only picks the log line; any response whose description can be fetched
      // and parsed becomes a dlna device, media servers and other UPnP devices included. The
      // description is fetched synchronously here.
      try {
        // 检查是否是MediaRenderer或MediaServer设备
        val isMediaRenderer = (type?.contains("MediaRenderer") == true) || 
                             (type?.contains("MediaServer") == true) || 
                             (usn?.contains("MediaRenderer") == true) || 
                             (usn?.contains("MediaServer") == true) ||
                             (type?.contains("AVTransport") == true) ||
                             (type?.contains("RenderingControl") == true) ||
                             (usn?.contains("AVTransport") == true)
        
        // 即使不确定是否是媒体设备，我们也尝试获取设备信息
        if (!isMediaRenderer) {
          Log.i(TAG, "响应可能不是媒体设备，但仍继续处理: type=$type, USN=$usn")
        }
        
        // 获取设备描述XML
        Log.i(TAG, "获取设备详情: $location")
        val deviceXml = fetchDeviceDescription(location)
        if (deviceXml != null) {
          Log.i(TAG, "成功获取设备详情: \n${deviceXml.toString(2)}")
          
          // 提取设备ID
          var deviceId = deviceXml.optString("UDN", "")
          
          // 如果UDN为空，根据LOCATION生成ID
          if (deviceId.isEmpty()) {
            // The id is derived from the description location, so a device without a UDN keeps
            // the same id each time it is discovered.
            deviceId = UUID.nameUUIDFromBytes(location.toByteArray()).toString()
            Log.i(TAG, "设备没有UDN，根据LOCATION生成ID: $deviceId")
          } else {
            // 移除UDN前缀
            if (deviceId.startsWith("uuid:")) {
              // Strips the "uuid:" prefix, so "uuid:1234-abcd" becomes "1234-abcd"; other UDN
              // forms are used whole as the id.
              deviceId = deviceId.substring(5)
              Log.i(TAG, "从UDN中提取UUID: $deviceId")
            }
          }
          
          // 创建设备信息JSON
          val device = JSONObject()
          // Only the fields put on this object reach deviceList; baseUrl, xmlUrlBase,
          // activeServiceControl and serviceList from the description stay behind.
          device.put("id", deviceId)
          device.put("name", deviceXml.optString("friendlyName", "未知设备"))
          device.put("model", deviceXml.optString("modelName", ""))
          device.put("manufacturer", deviceXml.optString("manufacturer", ""))
          device.put("ipAddress", hostAddress)
          device.put("location", location)
          device.put("type", "dlna")
          
          // 先使用根级别的控制URL
          val rootControlURL = deviceXml.optString("controlURL", "")
          val rootAvTransportURL = deviceXml.optString("avTransportControlURL", "")
          val rootRenderControlURL = deviceXml.optString("renderControlURL", "")
          
          // 如果根级别存在控制URL，先写入这些URL
          if (rootControlURL.isNotEmpty()) {
            device.put("controlURL", rootControlURL)
            Log.i(TAG, "使用 controlURL: $rootControlURL")
          }
          
          if (rootAvTransportURL.isNotEmpty()) {
            device.put("avTransportControlURL", rootAvTransportURL)
            Log.i(TAG, "使用 avTransportControlURL: $rootAvTransportURL")
          }
          
          if (rootRenderControlURL.isNotEmpty()) {
            device.put("renderControlURL", rootRenderControlURL)
            Log.i(TAG, "使用 renderControlURL: $rootRenderControlURL")
          }
          
          // 如果服务列表中存在服务，用服务中的URL覆盖
          val serviceList = deviceXml.optJSONObject("serviceList")
          if (serviceList != null) {
            // 获取AVTransport和RenderingControl服务
            val avTransport = findService(serviceList, "AVTransport")
            // findService tries the short key first, since fetchDeviceDescription stores services
            // under names such as AVTransport, then any service whose serviceType contains the
            // text regardless of case.
            val renderControl = findService(serviceList, "RenderingControl")
            
            // Root-level URLs were written first and serviceList entries overwrite them, so an
            // AVTransport service whose controlURL is empty replaces a non-empty root controlURL
            // with the empty string.
            if (avTransport != null) {
              val controlURLValue = avTransport.optString("controlURL", "")
              Log.i(TAG, "发现AVTransport服务，控制URL: $controlURLValue")
              
              // 控制URL为空时仅记录警告
              if (controlURLValue.isEmpty()) {
                Log.w(TAG, "警告：AVTransport的控制URL为空")
              }
              
              device.put("controlURL", controlURLValue)
              device.put("eventSubURL", avTransport.optString("eventSubURL", ""))
            } else {
              Log.i(TAG, "设备没有AVTransport服务")
            }
            
            if (renderControl != null) {
              val renderControlURLValue = renderControl.optString("controlURL", "")
              Log.i(TAG, "发现RenderingControl服务，控制URL: $renderControlURLValue")
              device.put("renderControlURL", renderControlURLValue)
            } else {
              Log.i(TAG, "设备没有RenderingControl服务")
            }
          } else {
            Log.i(TAG, "设备没有服务列表")
          }
          
          return device
        } else {
          Log.e(TAG, "获取设备详情失败")
        }
      } catch (e: Exception) {
        Log.e(TAG, "处理设备信息出错", e)
      }
      
      return null
    }

  
    /**
     * 获取并解析设备描述
     */
    private fun fetchDeviceDescription(location: String): JSONObject? {
      // GETs the description with 10 s connect and read timeouts, parses it with a namespace-aware
      // DOM and returns a flat JSONObject: name fields, UDN, baseUrl, optional xmlUrlBase, the
      // AVTransport and RenderingControl control URLs, and serviceList keyed by short service
      // name. A non-200 status, a missing device element or any exception yields null.
      var inputStream: InputStream? = null
      var connection: HttpURLConnection? = null
      
      return try {
        Log.i("ExpoDlnaModule", "开始获取设备描述: $location")
        
        val url = URL(location)
        connection = url.openConnection() as HttpURLConnection
        connection.requestMethod = "GET"
        connection.connectTimeout = 10000
        connection.readTimeout = 10000
        
        val responseCode = connection.responseCode
        Log.i("ExpoDlnaModule", "设备描述HTTP响应码: $responseCode")
        
        if (responseCode != HttpURLConnection.HTTP_OK) {
          Log.e("ExpoDlnaModule", "获取设备描述失败，HTTP响应码: $responseCode")
          return null
        }
        
        inputStream = connection.inputStream
        
        // 读取XML内容以便记录
        val reader = inputStream!!.bufferedReader()
        
        // 读取完整的XML内容
        val xmlContent = reader.use { it.readText() }
        Log.d("ExpoDlnaModule", "设备描述XML: $xmlContent")
        
        // 重置输入流（因为我们已经读取了它）
        inputStream = ByteArrayInputStream(xmlContent.toByteArray())
        
        val factory = DocumentBuilderFactory.newInstance()
        factory.isNamespaceAware = true
        
        // 禁用外部实体，防止XXE攻击
        try {
          // With disallow-doctype-decl set, a description that declares a DOCTYPE fails to parse
          // and the method returns null through the outer catch. If the parser rejects a feature,
          // the remaining setFeature calls are skipped by this catch and parsing goes on with the
          // defaults.
          factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true)
          factory.setFeature("http://xml.org/sax/features/external-general-entities", false)
          factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
        } catch (e: Exception) {
          // 部分环境可能不支持这些特性
        }
        
        val builder = factory.newDocumentBuilder()
        val document = builder.parse(inputStream)
        document.documentElement.normalize()
        
        // 解析URLBase
        val deviceInfo = JSONObject()
        
        // 获取基础URL（未指定端口时使用协议默认端口）
        val port = if (url.port != -1) url.port else url.defaultPort
        val baseUrl = "${url.protocol}://${url.host}:$port"
        deviceInfo.put("baseUrl", baseUrl)
        var urlBase = baseUrl // 默认使用host:port作为基础URL
        
        // 尝试从XML中获取URLBase (这是标准的DLNA发现过程)
        val urlBaseNodes = document.getElementsByTagName("URLBase")
        if (urlBaseNodes.length > 0) {
          val xmlUrlBase = urlBaseNodes.item(0).textContent?.trim() ?: ""
          if (xmlUrlBase.isNotEmpty()) {
            Log.i("ExpoDlnaModule", "从XML获取URLBase: $xmlUrlBase")
            urlBase = xmlUrlBase
            deviceInfo.put("xmlUrlBase", xmlUrlBase)
          }
        } else {
          Log.i("ExpoDlnaModule", "使用默认URLBase: $baseUrl")
        }
        
        // 获取设备信息
        val deviceNodes = document.getElementsByTagName("device")
        if (deviceNodes.length == 0) {
          Log.e("ExpoDlnaModule", "XML中未找到device元素")
          return null
        }
        
        // Only the first device element is read for name fields, but getElementsByTagName searches
        // all descendants, so service lists of embedded devices are scanned too.
        val deviceNode = deviceNodes.item(0) as Element
        
        // 获取设备基本信息
        deviceInfo.put("friendlyName", getElementText(deviceNode, "friendlyName").also { 
          Log.i("ExpoDlnaModule", "设备名称: $it")
        })
        deviceInfo.put("manufacturer", getElementText(deviceNode, "manufacturer").also {
          Log.i("ExpoDlnaModule", "制造商: $it")
        })
        deviceInfo.put("modelName", getElementText(deviceNode, "modelName").also {
          Log.i("ExpoDlnaModule", "型号: $it")
        })
        deviceInfo.put("UDN", getElementText(deviceNode, "UDN").also {
          Log.i("ExpoDlnaModule", "UDN: $it")
        })
        
        // 解析服务列表
        val serviceLists = deviceNode.getElementsByTagName("serviceList")
        if (serviceLists.length > 0) {
          Log.i("ExpoDlnaModule", "找到 ${serviceLists.length} 个服务列表，开始解析服务")
          val serviceList = JSONObject()
          var avTransportControlURL = ""
          
          // 处理每个服务列表
          for (i in 0 until serviceLists.length) {
            val serviceListNode = serviceLists.item(i) as Element
            val services = serviceListNode.getElementsByTagName("service")
            Log.i("ExpoDlnaModule", "第 $i 个 serviceList 中发现服务数量: ${services.length}")
            
            // 处理每个服务
            for (j in 0 until services.length) {
              val serviceNode = services.item(j) as Element
              
              val serviceType = getElementText(serviceNode, "serviceType")
              val serviceId = getElementText(serviceNode, "serviceId")
              
              // 先获取原始URL路径
              val rawControlURL = getElementText(serviceNode, "controlURL")
              val rawEventSubURL = getElementText(serviceNode, "eventSubURL")
              val rawScpdURL = getElementText(serviceNode, "SCPDURL")
              
              // 记录原始数据以便调试
              Log.i("ExpoDlnaModule", "原始服务数据: type=$serviceType, id=$serviceId")
              Log.i("ExpoDlnaModule", "原始controlURL: '$rawControlURL'")
              
              // 解析完整URL
              val controlURL = resolveUrlWithBase(urlBase, rawControlURL)
              val eventSubURL = resolveUrlWithBase(urlBase, rawEventSubURL)
              val scpdURL = resolveUrlWithBase(urlBase, rawScpdURL)
              
              // 记录解析后的URL
              Log.i("ExpoDlnaModule", "解析后的controlURL: '$controlURL'")
              
              // 创建服务信息对象
              val service = JSONObject()
              service.put("serviceType", serviceType)
              service.put("serviceId", serviceId)
              service.put("controlURL", controlURL)
              service.put("eventSubURL", eventSubURL)
              service.put("SCPDURL", scpdURL)
              
              // 检查是否是AVTransport服务
              if (serviceType.contains("AVTransport")) {
                // When several services mention AVTransport, the last one scanned sets the root
                // control URLs.
                Log.i("ExpoDlnaModule", "找到AVTransport服务! 控制URL: $controlURL")
                avTransportControlURL = controlURL
                
                deviceInfo.put("activeServiceControl", controlURL)
                deviceInfo.put("controlURL", controlURL)  // 直接在顶层添加controlURL
                deviceInfo.put("avTransportControlURL", controlURL)
              }
              
              // 检查是否是RenderingControl服务
              if (serviceType.contains("RenderingControl")) {
                Log.i("ExpoDlnaModule", "找到RenderingControl服务! 控制URL: $controlURL")
                deviceInfo.put("renderControlURL", controlURL)
              }
              
              // 将服务添加到服务列表中
              val shortName = serviceType.substringBeforeLast(":").substringAfterLast(":")
              // The key is the second-to-last colon part of the type, so
              // "urn:schemas-upnp-org:service:AVTransport:1" gives AVTransport; a later service
              // with the same short name replaces an earlier one.
              serviceList.put(shortName, service)
            }
          }
          
          // 如果找到AVTransport服务，确保controlURL在根对象中
          if (avTransportControlURL.isNotEmpty()) {
            deviceInfo.put("controlURL", avTransportControlURL)
            Log.i("ExpoDlnaModule", "在结果根对象中保存controlURL: $avTransportControlURL")
          } else {
            Log.w("ExpoDlnaModule", "未找到AVTransport服务，无法提取controlURL")
          }
          
          deviceInfo.put("serviceList", serviceList)
        } else {
          Log.w("ExpoDlnaModule", "未找到serviceList元素")
        }
        
        deviceInfo
      } catch (e: Exception) {
        Log.e("ExpoDlnaModule", "获取设备描述失败", e)
        null
      } finally {
        try {
          inputStream?.close()
          connection?.disconnect()
        } catch (e: Exception) {
          Log.e("ExpoDlnaModule", "关闭资源失败", e)
        }
      }
    }
    
    /**
     * 获取XML元素文本内容
     */
    private fun getElementText(element: Element, tagName: String): String {
      // Returns the text of the first descendant with that tag, nested elements included, or an
      // empty string; the text is not trimmed.
      val nodes = element.getElementsByTagName(tagName)
      return if (nodes.length > 0) {
        nodes.item(0).textContent ?: ""
      } else {
        ""
      }
    }
    
    /**
     * 使用基础URL解析相对URL
     * @param baseUrl 基础URL (如http://192.168.1.20:8000)
     * @param relativePath 相对路径 (如/dmr/control/AVTransport)
     * @return 完整URL
     */
    private fun resolveUrlWithBase(baseUrl: String, relativePath: String): String {
      if (relativePath.isEmpty()) {
        return ""
      }
      
      // 如果已经是完整URL，则直接返回
      if (relativePath.startsWith("http")) {
        return relativePath
      }
      
      // 添加调试日志，记录原始URL
      Log.d("ExpoDlnaModule", "开始组合URL: base='$baseUrl', path='$relativePath'")
      
      // 按照DLNA标准，从URLBase和相对路径组合完整URL
      val result = if (relativePath.startsWith("/")) {
        // 相对路径以/开头，则直接组合
        if (baseUrl.endsWith("/")) {
          baseUrl.substring(0, baseUrl.length - 1) + relativePath
        } else {
          baseUrl + relativePath
        }
      } else {
        // 相对路径不以/开头，则需要添加/
        if (baseUrl.endsWith("/")) {
          baseUrl + relativePath
        } else {
          baseUrl + "/" + relativePath
        }
      }
      
      // 输出组合结果
      Log.d("ExpoDlnaModule", "URL组合结果: '$result'")
      return result
    }
    
    /**
     * 查找指定类型的服务
     */
    private fun findService(serviceList: JSONObject, serviceType: String): JSONObject? {
      try {
        // 直接通过键名查找
        val directMatch = serviceList.optJSONObject(serviceType)
        if (directMatch != null) {
          Log.i("ExpoDlnaModule", "直接通过键名找到服务: $serviceType")
          return directMatch
        }
        
        // 遍历查找包含服务类型的服务
        Log.i("ExpoDlnaModule", "尝试遍历查找服务: $serviceType")
        val keys = serviceList.keys()
        while (keys.hasNext()) {
          val key = keys.next()
          val service = serviceList.optJSONObject(key)
          
          if (service != null) {
            val foundServiceType = service.optString("serviceType", "")
            // Containment ignores case, so a type containing "avtransport" in any case matches;
            // the first match in key order wins.
            if (foundServiceType.contains(serviceType, ignoreCase = true)) {
              Log.i("ExpoDlnaModule", "通过服务类型找到服务: $key (类型: $foundServiceType)")
              return service
            }
          }
        }
        
        // 未找到服务
        Log.w("ExpoDlnaModule", "未找到服务: $serviceType")
        return null
      } catch (e: Exception) {
        Log.e("ExpoDlnaModule", "查找服务时出错: $serviceType", e)
        return null
      }
    }

    // 检查网络环境
    private fun checkNetworkEnvironment(): Boolean {
      // Requires Wi-Fi to be enabled and the active network to carry the Wi-Fi transport, so a
      // phone using mobile data with Wi-Fi on but not connected fails here. The multicast check
      // below only proves that a MulticastSocket can be created on an ephemeral port.
      val wifiManager = context.reactContext?.getSystemService(Context.WIFI_SERVICE) as? WifiManager
      if (wifiManager == null) {
        Log.e("ExpoDlnaModule", "获取WifiManager失败")
        return false
      }

      if (!wifiManager.isWifiEnabled) {
        Log.e("ExpoDlnaModule", "WiFi未开启")
        return false
      }

      val connectivityManager = context.reactContext?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
      if (connectivityManager == null) {
        Log.e("ExpoDlnaModule", "获取ConnectivityManager失败")
        return false
      }

      val network = connectivityManager.activeNetwork ?: run {
        Log.e("ExpoDlnaModule", "未连接到任何网络")
        return false
      }

      val capabilities = connectivityManager.getNetworkCapabilities(network)

      if (capabilities == null || !capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
        Log.e("ExpoDlnaModule", "未连接到WiFi网络")
        return false
      }

      // 检查多播是否可用
      try {
        val multicastSocket = MulticastSocket()
        multicastSocket.close()
      } catch (e: Exception) {
        Log.e("ExpoDlnaModule", "多播不可用", e)
        return false
      }

      return true
    }

    // 获取本机IP地址列表
    private fun getLocalIpAddresses(): List<String> {
      // Collects every non-loopback IPv4 address on every interface; an error stops the scan and
      // returns what was collected so far.
      val addresses = mutableListOf<String>()
      try {
        val interfaces = NetworkInterface.getNetworkInterfaces()
        while (interfaces.hasMoreElements()) {
          val networkInterface = interfaces.nextElement()
          val addrs = networkInterface.inetAddresses
          while (addrs.hasMoreElements()) {
            val addr = addrs.nextElement()
            if (!addr.isLoopbackAddress && addr is Inet4Address) {
              addr.hostAddress?.let { addresses.add(it) }
            }
          }
        }
      } catch (e: Exception) {
        Log.e("ExpoDlnaModule", "获取本机IP地址失败", e)
      }
      return addresses
    }
  }

  // Miracast管理类
  inner class MiracastManager(private val appContext: AppContext) {
    private var mediaRouter: MediaRouter? = null
    private var mediaProjectionManager: MediaProjectionManager? = null
    /**
     * Maps route id to device JSON and tells a first sighting, announced through onDeviceFound,
     * from a change, sent through addOrUpdateDevice. Nothing in this class removes entries.
     */
    val miracastDevices = ConcurrentHashMap<String, JSONObject>()
    private var mediaRouterCallback: MediaRouter.Callback? = null
    /**
     * Set by startProjection and cleared by stopProjection, which does its work only while this is
     * non-null.
     */
    var currentRouteId: String? = null
    // 投屏模式："SCREEN_MIRRORING" 或 "VIDEO_ONLY"
    private var currentProjectionMode = "SCREEN_MIRRORING"
    private var displayManager: DisplayManager? = null

    init {
      // reactContext can be null, in which case all three services stay null and
      // isProjectionSupported returns false for the life of the manager.
      try {
        mediaRouter = appContext.reactContext?.getSystemService(Context.MEDIA_ROUTER_SERVICE) as? MediaRouter
        mediaProjectionManager = appContext.reactContext?.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as? MediaProjectionManager
        displayManager = appContext.reactContext?.getSystemService(Context.DISPLAY_SERVICE) as? DisplayManager
        Log.i("ExpoDlnaModule", "Miracast管理器初始化: MediaRouter=${mediaRouter != null}, " +
            "DisplayManager=${displayManager != null}, MediaProjectionManager=${mediaProjectionManager != null}")
      } catch (e: Exception) {
        Log.e("ExpoDlnaModule", "Miracast管理器初始化失败", e)
      }
    }

    // 检查所需的系统服务是否可用
    fun isProjectionSupported(): Boolean {
      return mediaRouter != null && displayManager != null && mediaProjectionManager != null
    }

    // 检查当前模式是否可以播放视频
    fun canPlayVideo(): Boolean {
      // isProjecting here is the module's field, so this is true only after startProjection
      // succeeded with mode VIDEO_ONLY and before any stop.
      return isProjectionSupported() &&
             currentProjectionMode == "VIDEO_ONLY" &&
             isProjecting
    }

    // 播放视频 - 仅在视频模式下可用
    fun playVideo(url: String, title: String, mimeType: String): Boolean {
      // Without a MediaProjection the URL is handed to whatever activity handles ACTION_VIEW for
      // that MIME type; FLAG_ACTIVITY_NEW_TASK is needed because the start comes from a context
      // that is not an activity. With a MediaProjection only a log line is written. startActivity
      // throws when no app handles the intent, and the catch turns that into false.
      if (!canPlayVideo()) {
        Log.e("ExpoDlnaModule", "当前模式不支持视频播放，请使用VIDEO_ONLY模式")
        return false
      }

      try {
        Log.i("ExpoDlnaModule", "尝试通过Miracast播放视频: ${url}")
        // 使用Intent启动系统视频播放器
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(Uri.parse(url), mimeType)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        if (mediaProjection != null) {
          Log.i("ExpoDlnaModule", "使用MediaProjection播放视频")
        } else {
          appContext.reactContext?.startActivity(intent)
          Log.i("ExpoDlnaModule", "使用系统播放器播放视频")
        }

        return true
      } catch (e: Exception) {
        Log.e("ExpoDlnaModule", "Miracast视频播放失败", e)
        return false
      }
    }

    fun startDiscovery(onDeviceFound: (JSONObject, Boolean) -> Unit) {
      // A non-null callback means discovery is already on, so a second call is ignored. Route
      // additions and changes both go to handleRouteChange; removals are not listened for, so no
      // Miracast device is ever reported as gone.
      if (!isProjectionSupported()) {
        Log.e("ExpoDlnaModule", "当前设备不支持Miracast")
        return
      }

      if (mediaRouterCallback != null) {
        Log.i("ExpoDlnaModule", "Miracast设备搜索已在进行中")
        return
      }

      try {
        Log.i("ExpoDlnaModule", "开始搜索Miracast设备...")
        mediaRouterCallback = object : MediaRouter.SimpleCallback() {
          override fun onRouteAdded(router: MediaRouter, info: MediaRouter.RouteInfo) {
            handleRouteChange(info, false, onDeviceFound)
          }

          override fun onRouteChanged(router: MediaRouter, info: MediaRouter.RouteInfo) {
            handleRouteChange(info, true, onDeviceFound)
          }
        }
        // Active scanning lasts while this callback is registered, so the removeCallback in
        // stopDiscovery also ends it.
        mediaRouter?.addCallback(MediaRouter.ROUTE_TYPE_LIVE_VIDEO, mediaRouterCallback!!, MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN)

        // 同时扫描当前可用的路由
        scanExistingRoutes(onDeviceFound)

        Log.i("ExpoDlnaModule", "Miracast设备搜索已启动")
      } catch (e: Exception) {
        Log.e("ExpoDlnaModule", "启动Miracast设备搜索失败", e)
      }
    }

    // 扫描当前已经存在的路由
    private fun scanExistingRoutes(onDeviceFound: (JSONObject, Boolean) -> Unit) {
      try {
        // Only the currently selected live-video route is reported here; other routes surface
        // through the callbacks, and a selected default route is filtered out by isMiracastRoute.
        mediaRouter?.let { router ->
          // 检查当前已选择的路由
          val selectedRoute = router.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_VIDEO)
          if (selectedRoute != null) {
            handleRouteChange(selectedRoute, true, onDeviceFound)
            Log.i("ExpoDlnaModule", "扫描到当前选择的Miracast路由: ${selectedRoute.name}")
          }

          Log.i("ExpoDlnaModule", "已设置路由发现回调，等待设备发现...")
        }
      } catch (e: Exception) {
        Log.e("ExpoDlnaModule", "扫描现有Miracast路由失败", e)
      }
    }

    // 处理路由变化（供多个回调方法使用）
    internal fun handleRouteChange(route: MediaRouter.RouteInfo, isNewDevice: Boolean, onDeviceFound: (JSONObject, Boolean) -> Unit) {
      // First sighting of a route id: stored and passed to onDeviceFound with true. A known route
      // arriving with isNewDevice true (onRouteChanged or the selected-route scan): stored again
      // and sent through addOrUpdateDevice. A known route from onRouteAdded is ignored. So a
      // display seen first by onRouteAdded and then by onRouteChanged is announced once and
      // updated once.
      try {
        if (route.name != null && isMiracastRoute(route)) {
          val routeId = getRouteId(route)

          // 检查这个路由是否已经被处理过
          val knownDevice = miracastDevices[routeId]
          val isNew = knownDevice == null

          // 只有当是新设备，或者我们明确要更新设备信息时才处理
          if (isNew || isNewDevice) {
            val deviceInfo = JSONObject().apply {
              put("id", routeId)
              put("name", route.name)
              put("type", "miracast")
              put("model", "Miracast Display")
              put("manufacturer", "Wireless Display")
              put("routeName", route.name)
            }

            miracastDevices[routeId] = deviceInfo

            if (isNew) {
              onDeviceFound(deviceInfo, true)
              Log.i("ExpoDlnaModule", "发现新的Miracast设备: ${route.name} (${routeId})")
            } else {
              Log.i("ExpoDlnaModule", "更新Miracast设备: ${route.name} (${routeId})")
              // 同时更新模块的设备列表
              addOrUpdateDevice(deviceInfo)
            }
          }
        }
      } catch (e: Exception) {
        Log.e("ExpoDlnaModule", "处理Miracast路由变化失败", e)
      }
    }

    fun stopDiscovery() {
      try {
        // Does nothing when discovery was not started. miracastDevices is kept, so after a restart
        // a route that arrives through onRouteAdded is treated as already known and is not
        // announced through onDeviceFound again.
        if (mediaRouterCallback != null && mediaRouter != null) {
          mediaRouter?.removeCallback(mediaRouterCallback!!)
          mediaRouterCallback = null
          Log.i("ExpoDlnaModule", "已停止Miracast设备搜索")
        }
      } catch (e: Exception) {
        Log.e("ExpoDlnaModule", "停止Miracast设备搜索失败", e)
      }
    }

    /**
     * Does not select a MediaRouter route or start a MediaProjection: it checks the name, records
     * mode and route id, saves the mode under lastMode in the MiracastProjectionPrefs shared
     * preferences and returns true. Any mode other than VIDEO_ONLY becomes SCREEN_MIRRORING.
     */
    fun startProjection(device: JSONObject, mode: String): Boolean {
      if (!isProjectionSupported()) {
        Log.e("ExpoDlnaModule", "当前设备不支持Miracast投屏")
        return false
      }

      try {
        // 从device中提取routeId
        val routeId = device.optString("id")
        val deviceName = device.optString("name")

        if (deviceName.isEmpty()) {
          Log.e("ExpoDlnaModule", "设备没有有效的名称")
          return false
        }

        // 设置投屏模式
        currentProjectionMode = if (mode == "VIDEO_ONLY") {
          Log.i("ExpoDlnaModule", "使用视频模式投屏")
          "VIDEO_ONLY"
        } else {
          Log.i("ExpoDlnaModule", "使用屏幕镜像模式投屏")
          "SCREEN_MIRRORING"
        }

        Log.i("ExpoDlnaModule", "已设置投屏模式: ${currentProjectionMode}")

        // 打印Miracast显示投屏提示
        Log.i("ExpoDlnaModule", "开始选择Miracast路由: ${deviceName}, 投屏模式: ${currentProjectionMode}")
        currentRouteId = routeId

        Log.i("ExpoDlnaModule", "请在系统投屏对话框中选择设备: ${deviceName}")

        // 保存投屏模式
        appContext.reactContext?.getSharedPreferences("MiracastProjectionPrefs", Context.MODE_PRIVATE)?.edit()?.apply {
          putString("lastMode", currentProjectionMode)
          // This apply is the editor's own, an asynchronous write, not Kotlin's scope function
          // that encloses it.
          apply()
        }

        return true
      } catch (e: Exception) {
        Log.e("ExpoDlnaModule", "启动Miracast投屏失败", e)
        return false
      }
    }

    fun stopProjection() {
      // Only while a route id is recorded: live-video routing is switched to the router's default
      // route and the id is cleared, so a second call does nothing.
      try {
        // Miracast路由处理
        if (currentRouteId != null) {
          // 查找默认路由并选择它
          if (mediaRouter != null) {
            val defaultRoute = mediaRouter?.getDefaultRoute()
            if (defaultRoute != null) {
              mediaRouter?.selectRoute(MediaRouter.ROUTE_TYPE_LIVE_VIDEO, defaultRoute)
            }
          }

          currentRouteId = null
          Log.i("ExpoDlnaModule", "已停止Miracast投屏")
        }
      } catch (e: Exception) {
        Log.e("ExpoDlnaModule", "停止Miracast投屏失败", e)
      }
    }

    private fun findRouteById(routeId: String): MediaRouter.RouteInfo? {
      // Finds the cached device by id, then returns the selected live-video route only when its
      // name equals the cached name; in every other case it returns null.
      val router = mediaRouter ?: return null

      // 通过缓存找到设备
      val device = miracastDevices.values.find { it.optString("id") == routeId }
      if (device != null) {
        val deviceName = device.optString("name")
        Log.i("ExpoDlnaModule", "在缓存中找到设备: $deviceName")

        // 获取当前选择的路由
        val currentRoute = router.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_VIDEO)
        if (currentRoute != null && currentRoute.name == deviceName) {
          Log.i("ExpoDlnaModule", "当前选择的路由匹配缓存的设备")
          return currentRoute
        }

        return null
      }

      Log.e("ExpoDlnaModule", "找不到路由ID: $routeId")
      return null
    }

    /**
     * A route counts when it is not the router's default route, supports live video, and its name
     * contains neither "hdmi" nor "wired" in any letter case, so a route named "HDMI" is rejected.
     */
    private fun isMiracastRoute(route: MediaRouter.RouteInfo): Boolean {
      // 过滤掉默认系统路由，以及其它非Miracast路由
      // 1. 检查不是默认路由
      if (mediaRouter?.getDefaultRoute() == route) {
        return false
      }

      // 2. 检查是否支持视频路由
      if ((route.supportedTypes and MediaRouter.ROUTE_TYPE_LIVE_VIDEO) == 0) {
        return false
      }

      // 3. 检查名称是否包含有线显示相关字眼
      val name = route.name?.toString() ?: ""
      if (name.lowercase().contains("hdmi") ||
          name.lowercase().contains("wired")) {
        return false
      }

      return true
    }

    internal fun getRouteId(route: MediaRouter.RouteInfo): String {
      // Derived from the route name only: "miracast-" plus a name-based UUID, so two routes with
      // the same name share one id and a renamed display gets a new one; a null name becomes
      // "unknown".
      val name = route.name ?: "unknown"
      return "miracast-${UUID.nameUUIDFromBytes(name.toString().toByteArray())}"
    }
  }
}
