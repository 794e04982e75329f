package expo.modules.dlna

import android.util.Log
import expo.modules.kotlin.modules.Module
import java.net.HttpURLConnection
import java.net.URL
import org.w3c.dom.Element
import org.w3c.dom.Node

// This file shows part 5 of 10 of the ExpoDlnaModule class. It holds the inner connection manager,
// which sends SOAP requests, parses their replies and reports playback status.
// Members used here but declared in other parts:
//   private fun stopStatusUpdates()
//   private fun escapeXml(value: String): String
//   private fun extractValue(xml: String, tagName: String): String?
class ExpoDlnaModule : Module() {

  /**
   * Holds the last known playback values and talks to a renderer through SOAP. The fields start at
   * 0 duration, volume 50, unmuted, rate 1.0 and STOPPED.
   */
  private inner class ConnectionManager() {
    private var duration: Long = 0
    private var volume = 50
    private var isMuted = false
    private var rate = 1.0
    private var transportState = "STOPPED" // 传输状态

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
      Log.i("ExpoDlnaModule", "准备发送SOAP请求到: $controlURL")
      Log.i("ExpoDlnaModule", "服务类型: $serviceType, 动作: $actionName")

      // This check sits outside the try, so an empty URL throws to the caller. Every later failure
      // comes back as a map with Error set to "true" instead of throwing.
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
        connection = url.openConnection() as HttpURLConnection

        // 设置请求方法和属性
        connection.apply {
          requestMethod = "POST"
          doOutput = true
          setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"")
          // The action header must be the quoted "serviceType#actionName" pair, and it must match
          // the u: element in the body.
          setRequestProperty("SOAPAction", "\"${serviceType}#${actionName}\"")
          setRequestProperty("Connection", "close")
          // Connect and read each allow 15 seconds, so one call can block for up to about 30
          // seconds.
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
          val errorResponse = inputStream!!.bufferedReader().use { it.readText() }
          Log.w("ExpoDlnaModule", "SOAP请求返回500错误: $errorResponse")

          // 创建详细的错误响应
          val parsedError = parseSoapResponse(errorResponse)
          parsedError["Error"] = "true"
          parsedError["ErrorCode"] = extractValue(errorResponse, "errorCode") ?: "未知错误码"
          parsedError["ErrorDescription"] =
                  extractValue(errorResponse, "errorDescription") ?: "未知错误描述"

          return parsedError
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

          // This exception is caught just below and turned into an error map.
          throw Exception(errorMsg)
        }

        // 读取成功响应
        inputStream = connection.inputStream
        val responseText = inputStream.bufferedReader().use { it.readText() }

        // 解析响应
        return parseSoapResponse(responseText)
      } catch (e: Exception) {
        Log.e("ExpoDlnaModule", "发送SOAP请求时出错", e)
        return mutableMapOf<String, String>().apply {
          put("Error", "true")
          put("ErrorMessage", e.message ?: "未知错误")
        }
      } finally {
        // 关闭连接
        try {
          // Each close has its own try, so a failure on one stream does not skip closing the rest.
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
      try {
        val parts = time.split(":")
        if (parts.size == 3) {
          val hours = parts[0].toLong()
          val minutes = parts[1].toLong()
          val seconds = parts[2].toLong()
          // For example, "01:02:03" gives 3600 + 120 + 3 = 3723. Input that does not split into
          // three parts, or has a part that fails toLong, gives 0.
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
          // The fault check runs before the body is read, so a fault reply yields only Error,
          // ErrorCode and ErrorMessage plus rawResponse.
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
          val bodyElements = rootElement.getElementsByTagName("Body")
          if (bodyElements.length > 0) {
            val bodyElement = bodyElements.item(0) as Element
            extractElementsToMap(bodyElement, result)
          }
        } else {
          // 回退到正则表达式解析
          Log.w("ExpoDlnaModule", "DOM解析SOAP响应失败，回退到正则表达式")
          // This only matches tags without a prefix or attributes whose content fits on one line.
          // A repeated tag keeps its last value.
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
      val childNodes = element.childNodes
      for (i in 0 until childNodes.length) {
        val node = childNodes.item(i)
        if (node is Element) {
          val tagName = node.localName ?: node.nodeName
          // Only elements whose single child is text become entries. Empty elements recurse and
          // add nothing. Entries are keyed by bare tag name, so a later element with the same name
          // replaces an earlier one.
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
  }
}
