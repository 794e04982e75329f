package expo.modules.dlna

import android.util.Log
import expo.modules.kotlin.modules.Module
import org.json.JSONObject
import org.w3c.dom.Element
import java.io.ByteArrayInputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import javax.xml.parsers.DocumentBuilderFactory

class ExpoDlnaModule : Module() {
  // DLNA设备发现管理类
  private inner class DiscoveryManager {
  
    /**
     * 获取并解析设备描述
     */
    private fun fetchDeviceDescription(location: String): JSONObject? {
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
        
        // Any response other than 200 returns null, and finally still releases the connection.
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
          // A DOCTYPE makes parsing throw, so the catch below returns null for such documents. If
          // the parser rejects any of these features, the exception is ignored and parsing goes
          // ahead without them.
          factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true)
          factory.setFeature("http://xml.org/sax/features/external-general-entities", false)
          factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
        } catch (e: Exception) {
          // 部分环境可能不支持这些特性
        }
        
        val builder = factory.newDocumentBuilder()
        // This parses the in-memory copy, because readText consumed the connection stream and use
        // closed it.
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
        // Only the first URLBase counts. If it is missing or blank, urlBase stays host:port. A
        // non-blank value is used exactly as written, including any path.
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
        
        // This takes the first device element in document order, which may have nested device
        // elements inside it.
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
              val shortName = serviceType.substringAfterLast(":")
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
        // Errors while releasing are only logged and never replace the value being returned.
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
      // Descendants are searched as well, not just direct children, and the first match in
      // document order is used.
      val nodes = element.getElementsByTagName(tagName)
      return if (nodes.length > 0) {
        // A missing tag gives "" rather than null, so every field read this way is a string.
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
      // An empty path stays empty instead of becoming the base URL.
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
  }
}
