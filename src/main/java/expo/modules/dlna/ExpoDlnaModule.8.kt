package expo.modules.dlna

import android.util.Log
import expo.modules.kotlin.modules.Module
import java.util.UUID
import org.json.JSONObject

class ExpoDlnaModule() : Module() {
  companion object {
    private const val TAG = "ExpoDlnaModule"
  }

  
  // DLNA 发现管理器
  inner class DiscoveryManager {
    
    // 解析SSDP响应，提取设备信息
    private fun parseSSDPResponse(response: String, hostAddress: String): JSONObject? {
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
          
          // Headers that are missing become empty strings and are then left out of deviceInfo
          // entirely.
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
        
        // NT is preferred over ST as the type. optString returns "" for an absent USN, so
        // processDeviceInfo gets empty strings here, not null.
        return processDeviceInfo(locationUrl, deviceInfo.optString("NT", deviceInfo.optString("ST", "")), deviceInfo.optString("USN"), hostAddress)
      } catch (e: Exception) {
        Log.e(TAG, "解析SSDP响应失败", e)
        return null
      }
    }
    
    // 处理设备信息
    private fun processDeviceInfo(location: String, type: String?, usn: String?, hostAddress: String): JSONObject? {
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
          
          // 如果UDN为空，生成一个随机ID
          if (deviceId.isEmpty()) {
            // A new random id is made for every response, so a device without a UDN gets a
            // different id each time it is discovered.
            deviceId = UUID.randomUUID().toString()
            Log.i(TAG, "设备没有UDN，生成随机ID: $deviceId")
          } else {
            // 移除UDN前缀
            if (deviceId.startsWith("uuid:")) {
              // Strips the 5-character prefix, so "uuid:abc-123" becomes "abc-123". The check is
              // case-sensitive, so "UUID:abc" is kept as is.
              deviceId = deviceId.substring(5)
              Log.i(TAG, "从UDN中提取UUID: $deviceId")
            }
          }
          
          // 创建设备信息JSON
          val device = JSONObject()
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
            // Root-level URLs are written first so that the service list below can overwrite them.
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
            val renderControl = findService(serviceList, "RenderingControl")
            
            if (avTransport != null) {
              val controlURLValue = avTransport.optString("controlURL", "")
              Log.i(TAG, "发现AVTransport服务，控制URL: $controlURLValue")
              
              // 控制URL为空时仅记录警告
              if (controlURLValue.isEmpty()) {
                Log.w(TAG, "警告：AVTransport的控制URL为空")
              }
              
              // This is written even when empty, so an AVTransport service with no controlURL
              // replaces a non-empty root controlURL with "". The AVTransport URL goes under
              // "controlURL"; a root "avTransportControlURL" is never overwritten.
              device.put("controlURL", controlURLValue)
              device.put("eventSubURL", avTransport.optString("eventSubURL", ""))
            } else {
              Log.i(TAG, "设备没有AVTransport服务")
            }
            
            if (renderControl != null) {
              val renderControlURLValue = renderControl.optString("controlURL", "")
              Log.i(TAG, "发现RenderingControl服务，控制URL: $renderControlURLValue")
              // As with controlURL, an empty value here still replaces the root renderControlURL.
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
      
      // Reached when the description fetch returns null or any step throws; the caller then drops
      // the response.
      return null
    }
  }
}
