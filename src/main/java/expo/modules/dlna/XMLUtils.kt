/*
 * Provides static helpers for reading XML and SOAP replies. parseXmlString and parseXmlStream each
 * parse with a fresh builder from createSecureDocumentBuilder, and the resulting elements can be
 * read with getElementTextContent and getChildElements. Most helpers catch their own exceptions,
 * log them under one tag, and return an empty string, empty list, null or zero instead of
 * throwing, so callers must treat those values as missing data. The last two helpers convert
 * between colon-separated time strings and whole seconds.
 */
package expo.modules.dlna

import android.util.Log
import java.io.ByteArrayInputStream
import java.io.InputStream
import javax.xml.parsers.DocumentBuilder
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Element

/**
 * XML处理工具类，提供常用的XML DOM操作方法
 */
internal class XMLUtils {
    companion object {
        /**
         * 提取XML元素的文本内容
         *
         * @param element 要处理的元素
         * @param tagName 标签名称
         * @return 元素的文本内容，如果找不到则返回空字符串
         */
        fun getElementTextContent(element: Element?, tagName: String): String {
            if (element == null) return ""
            
            return try {
                // getElementsByTagName searches all descendants in document order and matches the
                // full tag name, including any prefix, so "u:Foo" is not found by "Foo".
                val elements = element.getElementsByTagName(tagName)
                if (elements.length > 0) {
                    val node = elements.item(0)
                    // textContent joins the text of every node below the first match, not just its
                    // direct text.
                    node?.textContent ?: ""
                } else {
                    ""
                }
            } catch (e: Exception) {
                Log.e("ExpoDlnaModule", "提取XML标签内容失败: $tagName", e)
                ""
            }
        }
        
        /**
         * 解析XML响应中的SOAP错误
         *
         * @param response SOAP错误响应的XML字符串
         * @return 包含错误代码和错误描述的Pair，如果无法解析则返回null
         */
        fun parseSoapError(response: String): Pair<String, String>? {
            return try {
                // A quick substring check, so a response without this tag returns null rather than
                // a pair of fallback values.
                if (!response.contains("<errorCode>")) return null

                // 正则表达式提取错误代码和描述
                val errorCodeMatch = Regex("<errorCode>(\\d+)</errorCode>").find(response)
                // The description match is non-greedy and "." stops at line breaks. For example,
                // "<errorCode>701</errorCode><errorDescription>Transition not
                // available</errorDescription>" gives ("701", "Transition not available").
                val errorDescMatch = Regex("<errorDescription>(.*?)</errorDescription>").find(response)
                
                // The fallbacks apply when the tag exists but the regex fails, for example when
                // the code is " 701 " with spaces, which \d+ inside the tags cannot match.
                val errorCode = errorCodeMatch?.groupValues?.get(1) ?: "未知"
                val errorDesc = errorDescMatch?.groupValues?.get(1) ?: "未知错误"
                
                Pair(errorCode, errorDesc)
            } catch (e: Exception) {
                Log.e("ExpoDlnaModule", "解析SOAP错误失败", e)
                null
            }
        }
        
        /**
         * 创建安全的DocumentBuilder实例，禁用DTD以防止XXE攻击
         *
         * @return 配置好的DocumentBuilder实例
         */
        fun createSecureDocumentBuilder(): DocumentBuilder {
            val factory = DocumentBuilderFactory.newInstance()
            factory.isNamespaceAware = true
            
            // 禁用外部实体解析，防止XXE攻击
            try {
                // With doctype declarations disallowed, any input that carries a DOCTYPE fails to
                // parse, and the parse helpers then return null.
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true)
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false)
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
            } catch (e: Exception) {
                // 某些解析器可能不支持这些功能，忽略错误
            }
            
            // A new factory and builder are made on every call, so no builder is shared between
            // callers.
            return factory.newDocumentBuilder()
        }
        
        /**
         * 将XML字符串解析为Document对象
         *
         * @param xml XML字符串
         * @return Document对象，如果解析失败则返回null
         */
        fun parseXmlString(xml: String): org.w3c.dom.Document? {
            var inputStream: InputStream? = null
            return try {
                val builder = createSecureDocumentBuilder()
                // The string is handed to the parser as UTF-8 bytes.
                inputStream = ByteArrayInputStream(xml.toByteArray(Charsets.UTF_8))
                builder.parse(inputStream)
            } catch (e: Exception) {
                Log.e("ExpoDlnaModule", "解析XML字符串失败", e)
                null
            } finally {
                try {
                    // Runs on both success and failure. A failure to close is only logged and does
                    // not change the returned value.
                    inputStream?.close()
                } catch (e: Exception) {
                    Log.e("ExpoDlnaModule", "关闭输入流失败", e)
                }
            }
        }
        
        /**
         * 将输入流解析为Document对象
         *
         * @param inputStream XML输入流
         * @return Document对象，如果解析失败则返回null
         */
        fun parseXmlStream(inputStream: InputStream): org.w3c.dom.Document? {
            return try {
                val builder = createSecureDocumentBuilder()
                // This method does not close the stream itself, so the caller keeps ownership of
                // it.
                builder.parse(inputStream)
            } catch (e: Exception) {
                Log.e("ExpoDlnaModule", "解析XML输入流失败", e)
                null
            }
        }
        
        /**
         * 获取元素下所有指定标签名的后代元素
         *
         * @param parent 父元素
         * @param tagName 要查找的标签名
         * @return 元素列表
         */
        fun getChildElements(parent: Element?, tagName: String): List<Element> {
            val result = mutableListOf<Element>()
            if (parent == null) return result
            
            try {
                val nodeList = parent.getElementsByTagName(tagName)
                for (i in 0 until nodeList.length) {
                    val node = nodeList.item(i)
                    // Only Element nodes are kept, and they stay in document order.
                    if (node is Element) {
                        result.add(node)
                    }
                }
            } catch (e: Exception) {
                // If an error occurs midway, the elements collected so far are still returned.
                Log.e("ExpoDlnaModule", "获取子元素失败: $tagName", e)
            }
            
            return result
        }
        
        /**
         * 解析时间格式字符串为秒数
         *
         * @param time 时间字符串，格式为 "HH:MM:SS"
         * @return 秒数
         */
        fun parseTimeToSeconds(time: String): Long {
            return try {
                // The string "NOT_IMPLEMENTED" and an empty string both count as zero seconds.
                if (time == "NOT_IMPLEMENTED" || time.isEmpty()) return 0
                
                val parts = time.split(":")
                // Any other shape, such as "MM:SS", yields 0; a non-numeric part counts as 0, and
                // fractional seconds ("0:01:23.500") are cut to whole seconds.
                if (parts.size == 3) {
                    val hours = parts[0].toLongOrNull() ?: 0
                    val minutes = parts[1].toLongOrNull() ?: 0
                    val seconds = parts[2].toDoubleOrNull()?.toLong() ?: 0
                    
                    // For example, "01:02:03" gives 3600 + 120 + 3 = 3723.
                    hours * 3600 + minutes * 60 + seconds
                } else {
                    0L
                }
            } catch (e: Exception) {
                Log.e("ExpoDlnaModule", "解析时间格式失败: $time", e)
                0L
            }
        }
        
        /**
         * 格式化秒数为时间字符串
         *
         * @param seconds 秒数
         * @return 时间字符串，格式为 "HH:MM:SS"
         */
        fun formatSecondsToTime(seconds: Long): String {
            // Hours are not wrapped at 24. For example, 3723 formats as "01:02:03" and 360000 as
            // "100:00:00".
            val hours = seconds / 3600
            val minutes = (seconds % 3600) / 60
            val remainingSeconds = seconds % 60
            
            return String.format("%02d:%02d:%02d", hours, minutes, remainingSeconds)
        }
    }
}
