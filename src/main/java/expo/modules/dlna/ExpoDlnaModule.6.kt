package expo.modules.dlna

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.WifiManager
import android.os.Handler
import android.os.Looper
import android.util.Log
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.modules.Module
import java.io.ByteArrayInputStream
import java.io.InputStream
import java.net.SocketException
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject

class ExpoDlnaModule() : Module() {
    private lateinit var executor: ExecutorService
    private lateinit var mainHandler: Handler

    companion object {
        private const val TAG = "ExpoDlnaModule"
    }

    /**
     * 网络连接管理器
     */
    private inner class ConnectionManager(private val context: AppContext) {
        /**
         * 从XML字符串中提取指定标签的值
         * @param xml XML字符串
         * @param tagName 标签名称
         * @return 标签的值，如果未找到则返回null
         */
        private fun extractValue(xml: String, tagName: String): String? {
            var inputStream: InputStream? = null
            try {
                val xmlBytes = xml.toByteArray(Charsets.UTF_8)
                inputStream = ByteArrayInputStream(xmlBytes)

                // A null result means DOM parsing failed, so the first match of a non-greedy regex
                // is used instead; it only finds tags written without attributes, and, because "."
                // does not cross line breaks, only values on a single line.
                val doc = XMLUtils.parseXmlString(xml)
                if (doc == null) {
                    Log.w(TAG, "DOM解析XML失败，回退到正则表达式提取标签值: $tagName")
                    val pattern = "<$tagName>(.*?)</$tagName>"
                    val regex = Regex(pattern)
                    val matchResult = regex.find(xml)
                    return matchResult?.groupValues?.get(1)
                }
                // getElementsByTagName lists matches in document order, so the first occurrence
                // wins even when the tag is nested deeper; textContent joins all descendant text.
                val nodes = doc.getElementsByTagName(tagName)
                return if (nodes.length > 0) {
                    val node = nodes.item(0)
                    node.textContent  // 不修剪，保留原始文本
                } else {
                    null
                }
            } catch (e: Exception) {
                // Any exception on the DOM path falls back to the same regex extraction.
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
    inner class DiscoveryManager(private val context: AppContext) {
        // 常量定义
        private  val SSDP_HOST = "239.255.255.250"
        private  val SSDP_PORT = 1900
        private  val SEARCH_TYPES = listOf(
            "ssdp:all",
            "urn:schemas-upnp-org:device:MediaRenderer:1",
            "urn:schemas-upnp-org:service:AVTransport:1",
            "urn:schemas-upnp-org:service:RenderingControl:1",
            "urn:schemas-upnp-org:device:MediaServer:1"
        )

        // 成员变量
        private var threadShouldRun = AtomicBoolean(true)
        private var multicastLock: WifiManager.MulticastLock? = null
        private var networkCallback: ConnectivityManager.NetworkCallback? = null
        private var isRunning = false
        private var discoveryWatchdog: Handler? = null
        private var discoveryCheckRunnable: Runnable? = null

        // 发现过程检查间隔（毫秒）
        private  val DISCOVERY_CHECK_INTERVAL = 30000L

        private var retryCount = 0
        private  val MAX_RETRY_COUNT = 3

        /**
         * 开始设备搜索
         * @param onDeviceFound 设备发现回调
         */
        fun startDiscovery(onDeviceFound: (JSONObject, Boolean) -> Unit) {
            // A second call while running is ignored, including its callback.
            if (isRunning) {
                Log.i(TAG, "设备搜索已在运行中")
                return
            }

            // 重置重试计数
            retryCount = 0

            // 首先检查网络环境
            if (!checkNetworkEnvironment()) {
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

            multicastLock = wifiManager.createMulticastLock("DLNAMulticastLock")
            // With reference counting, every acquire needs its own release before the lock stops
            // being held.
            multicastLock?.setReferenceCounted(true)
            multicastLock?.acquire()

            // 设置发现过程监控，定期检查多播锁
            setupDiscoveryWatchdog()

            // 设置网络状态监听器
            setupNetworkCallback()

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

            val errorMessage = e.message
            // Only a SocketException whose message contains "Connection abort" or "connection
            // abort" is retried; every other error goes straight to an onError event.
            if (e is SocketException &&
                errorMessage != null &&
                (errorMessage.contains("Connection abort") || errorMessage.contains("connection abort"))) {

                // Allows at most 3 retries in a row; onAvailable and startDiscovery reset the
                // count, so a WiFi reconnect restores the full budget.
                if (retryCount < MAX_RETRY_COUNT) {
                    retryCount++
                    Log.w(TAG, "检测到网络连接中断，尝试重新连接 (尝试 $retryCount/$MAX_RETRY_COUNT)")

                    // 重试前等待3秒
                    Thread.sleep(3000)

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
                    // Events are posted to the main thread rather than sent from the executor
                    // thread.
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
                        // A fresh WiFi connection gives network-abort retries a new budget of 3.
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
            // Checks run on the main looper; the first comes 30 s after start, then every 30 s.
            discoveryWatchdog = Handler(Looper.getMainLooper())
            discoveryCheckRunnable = object : Runnable {
                override fun run() {
                    // Returning before the repost below ends the periodic checks once discovery
                    // stops.
                    if (!isRunning) return

                    // 验证多播锁是否仍然活跃
                    if (multicastLock?.isHeld != true) {
                        Log.w(TAG, "发现多播锁已丢失，重新获取...")
                        try {
                            val wifiManager = context.reactContext?.getSystemService(Context.WIFI_SERVICE) as? WifiManager
                            if (wifiManager != null) {
                                // The new lock replaces the stored reference.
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
    }
}
