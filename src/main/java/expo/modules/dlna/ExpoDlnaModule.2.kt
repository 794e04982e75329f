package expo.modules.dlna

import android.os.Handler
import android.os.Looper
import android.util.Log
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

/**
 * Expo module that exposes DLNA, AirPlay and Miracast casting to JS. It tracks at most one
 * connected device in currentDevice and keeps the discovered devices in deviceList, keyed by "id".
 */
class ExpoDlnaModule : Module() {

    companion object {
        private const val TAG = "ExpoDlnaModule"
    }
    
    // 主线程Handler
    internal val mainHandler = Handler(Looper.getMainLooper())
    
    // 状态跟踪
    private var currentDevice: JSONObject? = null
    
    // Miracast投屏状态
    private var isProjecting = false
    
    // 设备列表管理
    internal val deviceList = ConcurrentHashMap<String, JSONObject>()
    /**
     * Only getDevices takes this lock. The discovery callbacks and stopDiscovery write deviceList
     * directly and rely on ConcurrentHashMap for single operations.
     */
    private val deviceListLock = Any()  // 同步锁
    
    override fun definition() = ModuleDefinition {
        // JS loads the module by this name.
        Name("ExpoDlna")
        
        // Every name passed to sendEvent in this module comes from this list.
        Events(
            "onDeviceFound",          // 发现新设备
            "onDeviceDisappeared",    // 设备消失
            "onConnectionChanged",    // 连接状态变化
            "onPlaybackStatusChanged",// 播放状态变化
            "onError"                 // 错误事件
        )
        
        // 设备发现方法
        AsyncFunction("startDiscovery") {
            try {
                Log.i(TAG, "开始设备搜索...")
                
                // 启动DLNA设备搜索
                getDiscoveryManagerInstance().startDiscovery { device, isFound ->
                    // 获取设备信息
                    val deviceId = device.getString("id")
                    
                    // DLNA and Miracast discovery share one map keyed by "id". A device reported
                    // again, even by the other source, is skipped and raises no second
                    // onDeviceFound.
                    if (isFound) {
                        // 如果设备已经存在，且已经在列表中，则跳过
                        if (deviceList.containsKey(deviceId)) {
                            Log.d(TAG, "DLNA设备已存在，跳过重复添加: ${device.optString("name")} ($deviceId)")
                            // This returns from the discovery callback only, not from
                            // startDiscovery.
                            return@startDiscovery
                        }
                        
                        // 添加到设备列表
                        deviceList[deviceId] = device
                        
                        // 计算当前设备总数
                        val totalDevices = deviceList.size
                        
                        // The count is taken after insertion, so two known devices plus this one
                        // log 3.
                        Log.i(TAG, "发现新DLNA设备: ${device.optString("name")} ($deviceId), 总设备数: $totalDevices")
                        sendEvent("onDeviceFound", mapOf("device" to toMap(device)))
                    } else {
                        // 如果设备不在列表中，则跳过
                        if (!deviceList.containsKey(deviceId)) return@startDiscovery
                        
                        // 从设备列表中移除
                        deviceList.remove(deviceId)
                        
                        // 计算当前设备总数
                        val totalDevices = deviceList.size
                        
                        // Reaching here requires the id to have been in the map. Disappearances of
                        // unknown devices raise no event.
                        Log.i(TAG, "DLNA设备消失: ${device.optString("name")} ($deviceId), 总设备数: $totalDevices")
                        sendEvent("onDeviceDisappeared", mapOf("device" to toMap(device)))
                        
                        // 如果断开的是当前连接设备，更新状态并通知前端
                        if (currentDevice != null && deviceId == currentDevice?.getString("id")) {
                            currentDevice = null
                            // This event carries only connected=false, without the deviceId and
                            // deviceType that disconnectFromDevice sends.
                            sendEvent("onConnectionChanged", mapOf("connected" to false))
                        }
                    }
                }
                
                // 检查设备是否支持Miracast，在支持的情况下才开始Miracast设备搜索
                if (miracastManager.isProjectionSupported()) {
                    Log.i(TAG, "设备支持Miracast，开始搜索Miracast设备...")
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
                Log.e(TAG, "启动设备搜索失败", e)
                sendErrorEvent("DISCOVERY_START_ERROR", e.message ?: "Failed to start discovery")
                // The error is both emitted as onError and rethrown, so the JS promise rejects as
                // well.
                throw e
            }
        }
        
        AsyncFunction("stopDiscovery") {
            // deviceList is cleared without raising onDeviceDisappeared for its entries, and
            // currentDevice is left as it was.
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
        
        AsyncFunction("getDevices") {
            Log.i(TAG, "获取设备列表，当前设备数量: ${deviceList.size}")
            
            // 转换设备信息为前端可以使用的格式
            synchronized(deviceListLock) {
                // Each device's controlURL is resolved in this order: its own controlURL, then
                // activeServiceControl, then serviceList.AVTransport.controlURL. A later source is
                // used only while the earlier ones left it empty.
                return@AsyncFunction deviceList.values.map { device -> 
                    val deviceId = device.optString("id")
                    // When nothing is connected, the left side is null and never equals a String,
                    // so every device reports isConnected false.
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
                        // These "as?" casts yield null instead of throwing, so a serviceList or
                        // AVTransport entry in any other shape is skipped silently.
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
                        // This check only logs. A device with no controlURL is still returned in
                        // the list.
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
                    // A repeat connect to the current device returns true at once, with no new
                    // connect and no new status updates.
                    if (currentDeviceId == deviceId) {
                        Log.i(TAG, "设备已经连接: $deviceId")
                        return@AsyncFunction true
                    }
                    
                    Log.i(TAG, "断开当前设备连接: $currentDeviceId")
                    // The old device is disconnected before the new one is looked up, so a failed
                    // lookup or a failed connect still leaves nothing connected. This always goes
                    // through the connection manager, whatever type the old device was.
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
                        
                        // Only an empty result fails here. A renderControlURL without
                        // "RenderingControl" in it is passed through unchanged and accepted as the
                        // controlURL.
                        if (controlUrl.isEmpty()) {
                            Log.e(TAG, "DLNA设备缺少控制URL，无法推断")
                            throw Exception("设备不支持DLNA控制")
                        }
                        
                        // 尝试连接设备
                        getConnectionManagerInstance().connect(device)
                            .also { if (it) {
                                // currentDevice is set only when connect returns true.
                                currentDevice = device
                                Log.i(TAG, "DLNA设备连接成功: ${device.optString("name")}")
                            }}
                    }
                    "airplay" -> {
                        getConnectionManagerInstance().connect(device)
                            .also { if (it) {
                                currentDevice = device
                                Log.i(TAG, "AirPlay设备连接成功: ${device.optString("name")}")
                            }}
                    }
                    "miracast" -> {
                        // Miracast needs platform support and a non-empty routeName. This path
                        // always starts in SCREEN_MIRRORING mode and sends no onConnectionChanged.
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
                
                // A false result from any branch becomes a rejection with a generic message.
                if (!success) {
                    Log.e(TAG, "设备连接失败: ${device.optString("name")} ($deviceId)")
                    throw Exception("连接失败，请重试")
                }
                
                // 在主线程中启动状态更新
                mainHandler.post {
                    // 传递设备ID给状态更新方法
                    deviceId?.let { startStatusUpdates(it) }
                }
                // The status updates are posted to the main looper, so they start after this call
                // has already returned true.
                true
            } catch (e: Exception) {
                val errorMsg = e.message ?: "连接设备失败"
                Log.e(TAG, "连接错误: $errorMsg", e)
                // The error event carries the requested deviceId. The exception is then rethrown
                // to reject the promise.
                sendErrorEvent("CONNECTION_ERROR", errorMsg, deviceId)
                throw e
            }
        }
        
        AsyncFunction("disconnectFromDevice") {
            try {
                // 跳过如果没有任何设备连接
                if (currentDevice == null) {
                    // With nothing connected, this returns without sending any event.
                    return@AsyncFunction
                }
                
                // 断开连接
                val deviceId = currentDevice?.getString("id")
                val deviceType = currentDevice?.optString("type", "")
                val deviceName = currentDevice?.optString("name")
                
                // The order is: stop polling, then the type-specific teardown, then clear
                // currentDevice and notify. If any step throws, currentDevice stays set and no
                // onConnectionChanged is sent.
                Log.i(TAG, "断开设备连接: $deviceName ($deviceId), 类型: $deviceType")
                
                // 停止状态轮询
                stopStatusUpdates()
                
                // 根据设备类型处理断开连接
                if (deviceType == "miracast") {
                    // 对于Miracast设备，需要停止投屏
                    if (isProjecting) {
                        // stopProjection is called only while isProjecting is true. A Miracast
                        // device connected without projection is just forgotten.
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
            // Both must hold: a device is recorded here, and the connection manager reports a
            // connection.
            return@AsyncFunction currentDevice != null && getConnectionManagerInstance().isConnected()
        }
        
        AsyncFunction("getConnectedDevice") {
            // Resolves to null when no device is connected.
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
                // The title defaults to "Media". The MIME type is guessed from the URL only when
                // the caller passes none.
                val mimeTypeToUse = mimeType ?: guessMimeType(url)
                
                // 检查当前设备类型，对Miracast设备特殊处理
                val deviceType = currentDevice?.optString("type", "")
                
                Log.i(TAG, "播放媒体: $url, 类型: $mimeTypeToUse, 设备类型: $deviceType")
                
                // Miracast playback requires an active projection and a mode that allows video.
                // All other types go through the connection manager.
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
        
        AsyncFunction("pause") {
            try {
                // pause, resume, stop, seek and volume check only that a device is recorded, and
                // always use the connection manager, whatever the device type.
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
                // The position arrives as a Double and is truncated toward zero before seeking, so
                // 12.9 becomes 12.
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
                // The volume is truncated toward zero, so 49.7 becomes 49. No range is enforced
                // here.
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
                if (currentDevice == null) {
                    throw Exception("设备未连接")
                }
                
                // 限制速率范围在0.5-2.0之间
                val safeRate = rate.coerceIn(0.5, 2.0)
                // The rate is clamped to [0.5, 2.0]: 3.0 becomes 2.0, 0.25 becomes 0.5, and 1.25
                // is unchanged.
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
        
        // Unlike connectToDevice, this never rejects. Every failure is reported as an onError
        // event plus a false result. A null mode falls back to "SCREEN_MIRRORING".
        AsyncFunction("startProjection") { deviceId: String, mode: String? ->
            try {
                // Only one projection at a time. A second request fails while isProjecting is set.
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
                
                // optString yields "" for a missing type, so untyped devices are rejected here
                // too.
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
                    // On success this sets both flags and announces connected=true with the
                    // deviceId.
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
                // Stopping when nothing is projecting counts as success.
                if (!isProjecting) {
                    return@AsyncFunction true
                }
                
                // 获取当前设备
                val device = currentDevice
                // Teardown happens only when the current device is a Miracast one. Otherwise
                // isProjecting stays true. currentDevice is kept in both cases, unlike
                // disconnectFromDevice.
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
            // Also reached when the else branch stopped nothing, so true does not mean a
            // projection ended.
            return@AsyncFunction true
        }
        
        // 投屏模式常量
        Constants(
            "SCREEN_MIRRORING" to "SCREEN_MIRRORING",
            "VIDEO_ONLY" to "VIDEO_ONLY"
        )
        
        // 清理资源方法
        AsyncFunction("release") {
            // cleanUp runs first. The call then always resolves true unless cleanUp throws.
            cleanUp()
            return@AsyncFunction true
        }
    }
}
