package expo.modules.dlna

import android.content.Intent
import android.media.projection.MediaProjection
import android.os.Handler
import android.os.Looper
import android.util.Log
import expo.modules.kotlin.modules.Module
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class ExpoDlnaModule : Module() {
  // 投屏相关成员
  private var mediaProjection: MediaProjection? = null
  private var projectionData: Intent? = null
  private var isProjecting = false
  private var currentDevice: JSONObject? = null
  private var statusUpdateHandler: Handler? = null
  private var statusUpdateRunnable: Runnable? = null
  
  // 延迟初始化UPnP管理器
  private val discoveryManagerInstance: DiscoveryManager by lazy {
    DiscoveryManager(appContext)
  }

  private val connectionManagerInstance: ConnectionManager by lazy {
    ConnectionManager()
  }
  
  // 设备列表
  val deviceList = ConcurrentHashMap<String, JSONObject>()
  
  // 用于线程管理的执行器
  private val executor: ExecutorService = Executors.newCachedThreadPool()
  
  // 用于UI线程操作的主线程处理器
  val mainHandler = Handler(Looper.getMainLooper())

  // 延迟初始化投屏管理器 - MiracastManager负责管理Miracast功能
  private val miracastManager: MiracastManager by lazy {
    MiracastManager(appContext)
  }
  
  // 设备列表的线程锁
  private val deviceListLock = Any()
  
  // 状态更新间隔（毫秒）
  private val STATUS_UPDATE_INTERVAL = 2000L

  // 添加设备或更新已有设备信息
  fun addOrUpdateDevice(device: JSONObject) {
    synchronized(deviceListLock) {
      // 确保设备有ID
      val deviceId = device.optString("id")
      // A device without an id is neither stored nor reported.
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
          // Both branches store under the same key, so a repeated id replaces the earlier entry;
          // this check only picks the log message.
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
        val deviceMap = device.toMap().toMutableMap()
        
        // 确保controlURL字段正确传递
        if (controlURL.isNotEmpty() && !deviceMap.containsKey("controlURL")) {
          // Puts back a non-empty controlURL that the map conversion dropped, so the event still
          // carries it.
          Log.i("ExpoDlnaModule", "设备Map中缺少controlURL，手动添加它: $controlURL")
          deviceMap["controlURL"] = controlURL
        }
        
        Log.i("ExpoDlnaModule", "发送onDeviceFound事件, 设备ID: $deviceId，包含controlURL: ${deviceMap.containsKey("controlURL")}")
        // The event is sent while deviceListLock is held, so listeners see devices in the same
        // order as the list updates.
        sendEvent("onDeviceFound", deviceMap)
      } else {
        Log.e("ExpoDlnaModule", "设备缺少ID，无法添加到设备列表")
      }
    }
  }
  
  // 从设备列表中移除设备
  private fun removeDevice(deviceId: String) {
    synchronized(deviceListLock) {
      // Removing an unknown id does nothing.
      val removed = deviceList.remove(deviceId)
      if (removed != null) {
        Log.i("ExpoDlnaModule", "设备已从列表移除: ${removed.optString("name")} ($deviceId)")
      }
    }
  }
  
  // 从设备列表中获取设备信息
  private fun getDevice(deviceId: String): JSONObject? {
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
    // Every step sits in one try, so an exception in any step skips all later ones, including
    // stopping mediaProjection, and is only logged. Touching the lazy managers here creates them
    // if they were never used.
    try {
      // 停止设备发现
      discoveryManagerInstance.stopDiscovery()
      miracastManager.stopDiscovery()
      
      // 停止状态更新
      stopStatusUpdates()
      
      // 断开连接
      if (connectionManagerInstance.isConnected()) {
        connectionManagerInstance.disconnect()
        // currentDevice is cleared only when a connection was open.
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
        // Waits up to 5 seconds for running tasks, then interrupts them; an interrupt during the
        // wait forces the same. After shutdown the executor rejects new tasks, so this module
        // cannot run background work again.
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
}
