package expo.modules.dlna

import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Handler
import android.os.Looper
import android.util.Log
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.modules.Module
import java.net.DatagramPacket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.MulticastSocket
import java.net.SocketAddress
import java.net.SocketException
import java.net.SocketTimeoutException
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.text.Charsets
import org.json.JSONObject

class ExpoDlnaModule : Module() {
    private val mainHandler = Handler(Looper.getMainLooper())

    // Stops device discovery and runs the SSDP search and receive loop.
    private inner class DiscoveryManager(
        private val context: AppContext,
        private val SEARCH_TYPES: List<String>
    ) {
        private val SSDP_HOST = "239.255.255.250"
        private val SSDP_PORT = 1900

        private var networkCallback: ConnectivityManager.NetworkCallback? = null
        private var discoveryWatchdog: Handler? = null
        private var discoveryCheckRunnable: Runnable? = null
        private var multicastLock: WifiManager.MulticastLock? = null
        private var isRunning: Boolean = false
        private var threadShouldRun = AtomicBoolean(false)

        fun stopDiscovery() {
            Log.i(TAG, "正在停止设备搜索...")

            // This is cleared first so the send rounds and the receive loop stop at their next
            // check.
            isRunning = false

            // removeCallbacks needs the same Runnable instance, so it runs before the reference is
            // nulled.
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
                // The lock is released only when held; it is nulled afterwards even if release
                // fails.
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
            return "M-SEARCH * HTTP/1.1\r\n" +
                    "HOST: $SSDP_HOST:$SSDP_PORT\r\n" +
                    "MAN: \"ssdp:discover\"\r\n" +
                    "ST: $searchType\r\n" +
                    "MX: 3\r\n" +
                    "\r\n"
        }

        private fun performSSDPDiscovery(onDeviceFound: (JSONObject, Boolean) -> Unit) {
            var socket: MulticastSocket? = null
            var multicastGroup: InetAddress? = null
            // An unstarted Thread is never alive, so the finally block can test isAlive even when
            // setup throws before the receiver is started.
            var receiverThread = Thread()

            try {
                Log.i(TAG, "创建SSDP套接字...")

                // The socket is created unbound so that address reuse is set before bind. Binding
                // port 1900 on all interfaces lets it share the SSDP port and receive on the
                // joined group.
                socket = MulticastSocket(null as SocketAddress?)
                socket.setReuseAddress(true)
                socket.bind(InetSocketAddress(InetAddress.getByName("0.0.0.0"), SSDP_PORT))
                // The 5 s receive timeout wakes the receiver regularly, so it rechecks both run
                // flags even when no packets arrive.
                socket.soTimeout = 5000
                socket.setTimeToLive(32)

                multicastGroup = InetAddress.getByName(SSDP_HOST)
                socket.joinGroup(multicastGroup)

                Log.i(TAG, "已加入组播组: $SSDP_HOST:$SSDP_PORT")

                val myIpAddresses = getLocalIpAddresses()
                Log.i(TAG, "本机IP地址: $myIpAddresses")

                threadShouldRun.set(true)

                receiverThread = Thread {
                    val receiveBuffer = ByteArray(8192)
                    val receivePacket = DatagramPacket(receiveBuffer, receiveBuffer.size)

                    try {
                        // isRunning is cleared by stopDiscovery and threadShouldRun by the finally
                        // block below; either one ends the loop.
                        while (isRunning && threadShouldRun.get()) {
                            try {
                                Log.i(TAG, "等待SSDP响应...")

                                if (socket!!.isClosed) {
                                    Log.i(TAG, "接收Socket已关闭，停止接收线程")
                                    break
                                }

                                socket!!.receive(receivePacket)
                                val senderIp = receivePacket.address.hostAddress

                                // The socket joined the group it sends to, so its own M-SEARCH
                                // packets come back; packets from any local address are dropped.
                                if (senderIp != null && myIpAddresses.contains(senderIp)) {
                                    Log.i(TAG, "收到来自本机的消息，跳过处理")
                                    continue
                                }

                                // The buffer is reused across receives, so only the first
                                // receivePacket.length bytes belong to this packet.
                                val response = String(receiveBuffer, 0, receivePacket.length, Charsets.UTF_8)
                                val responsePreview =
                                    response.substring(0, minOf(200, response.length))
                                Log.i(TAG, "收到SSDP响应: $responsePreview...")

                                // A null parse result means the response is skipped.
                                val deviceInfo = receivePacket.address.hostAddress?.let {
                                    parseSSDPResponse(response, it)
                                }

                                if (deviceInfo != null) {
                                    val uuid = deviceInfo.getString("id")
                                    Log.i(TAG, "发现设备: ${deviceInfo.getString("name")} ($uuid)")
                                    // The callback always runs on the main thread, and the flag
                                    // passed here is always true.
                                    mainHandler.post { onDeviceFound(deviceInfo, true) }
                                }
                            } catch (e: SocketTimeoutException) {
                                if (isRunning && threadShouldRun.get()) {
                                    Log.i(TAG, "接收超时，继续等待...")
                                }
                            } catch (e: SocketException) {
                                // Closing the socket in the finally block ends a blocked receive
                                // with a SocketException whose message contains "closed"; that
                                // exits the loop.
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

                // This runs three rounds. Each round sends every search type with 1 s between
                // sends, then waits 5 s. With two types that is 3 × (2 + 5) = 21 s, plus the final
                // 5 s wait.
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
                            // Rethrowing aborts all remaining rounds. The finally block still
                            // tears down, and the error is rethrown again to the caller.
                            throw e
                        }

                        Thread.sleep(1000)
                    }

                    Log.i(TAG, "完成搜索轮次 #$searchRound，等待5秒...")
                    Thread.sleep(5000)

                    searchRound++
                }

                Thread.sleep(5000)
            } catch (e: Exception) {
                Log.e(TAG, "SSDP发现过程出错", e)
                throw e
            } finally {
                // The flag is cleared first so the receiver stops at its next loop check. The 2 s
                // pause only happens if discovery was not stopped.
                threadShouldRun.set(false)

                if (isRunning) {
                    try {
                        Thread.sleep(2000)
                    } catch (e: InterruptedException) {
                        // Ignore interruption
                    }
                }

                try {
                    if (receiverThread.isAlive) {
                        receiverThread.interrupt()
                        Log.i(TAG, "已中断接收线程")
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "中断接收线程时出错", e)
                }

                try {
                    if (socket != null) {
                        synchronized(socket) {
                            if (!socket.isClosed) {
                                try {
                                    // Leaving the group happens before close, while the socket is
                                    // still open. A failure here does not prevent the close.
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
    }

    companion object {
        private const val TAG = "ExpoDlnaModule"
    }
}
