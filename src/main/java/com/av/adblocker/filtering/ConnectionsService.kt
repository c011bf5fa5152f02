/*
 * Maps a network connection to the app that owns it, and counts open sockets against the process
 * descriptor limit. findConnectionInfo picks a lookup path by API level. On Android Q and later it
 * asks ConnectivityManager for the owner uid. On earlier versions it reads the kernel's /proc/net
 * socket tables into shared buffers, matches rows with a regex and converts the hex fields to
 * addresses. Both paths then turn the uid into a package name. Registered connections live in two
 * maps keyed by the same id, which are written and removed together under the instance lock.
 */
package com.av.adblocker.filtering

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import com.torlanex.corelibs.CoreLibs
import com.torlanex.corelibs.network.Protocol
import com.torlanex.corelibs.proxy.ConnectionInfo
import com.torlanex.corelibs.tcpip.ConnectionRequestResult
import com.torlanex.corelibs.tcpip.ConnectionRequestResultType
import com.torlanex.lite.sdk.commons.io.IoUtils
import java.io.File
import java.io.FileInputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.CharBuffer
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import java.util.regex.Pattern
import org.apache.commons.lang3.ArrayUtils
import org.slf4j.LoggerFactory

class ConnectionsService {
    companion object {
        private val LOG = LoggerFactory.getLogger(ConnectionsService::class.java)

        private const val TCP_4_FILE_PATH = "/proc/net/tcp"
        private const val TCP_6_FILE_PATH = "/proc/net/tcp6"
        private const val UDP_4_FILE_PATH = "/proc/net/udp"
        private const val UDP_6_FILE_PATH = "/proc/net/udp6"
        private const val IPPROTO_TCP = 6
        private const val IPPROTO_UDP = 17
        /**
         * Time limit for reading one /proc file; once it passes, readProcFile stops and the caller
         * parses whatever was read.
         */
        private const val READ_TIMEOUT = 1000L // 1 sec
        /**
         * Descriptors kept free below the process limit; with a limit of 1024, increaseSocketCount
         * allows at most 924 sockets.
         */
        private const val RESERVED_OPEN_DESCRIPTORS_COUNT = 100L

        /**
         * 393216 bytes, the most of one /proc file that readProcFile loads; rows beyond that are
         * never searched.
         */
        private const val BUFFER_SIZE = 1024 * 384

        /**
         * Reused for every parse instead of being allocated per lookup; it is only touched inside
         * synchronized methods.
         */
        private val CHAR_BUFFER = CharBuffer.allocate(BUFFER_SIZE)
        private val FILE_BUFFER = ByteArray(BUFFER_SIZE)

        @Suppress("RegExpRedundantEscape", "SpellCheckingInspection")
        private const val IPV6_PATTERN_STRING = "\\s+\\d+:\\s([0-9A-F]{32}):([0-9A-F]{4})\\s([0-9A-F]{32}):([0-9A-F]{4})\\s([0-9A-F]{2})\\s[0-9A-F]{8}:[0-9A-F]{8}\\s[0-9A-F]{2}:[0-9A-F]{8}\\s[0-9A-F]{8}\\s+([0-9A-F]+)"
        /**
         * Matches one socket table row: groups 1 and 3 are the local and remote addresses as 32
         * hex digits, 2 and 4 their ports, 5 the state, and 6 the decimal uid after the queue,
         * timer and retransmit fields.
         */
        private val IPV6_PATTERN = Pattern.compile(IPV6_PATTERN_STRING, Pattern.UNIX_LINES or Pattern.CASE_INSENSITIVE)

        @Suppress("RegExpRedundantEscape", "SpellCheckingInspection")
        private const val IPV4_PATTERN_STRING = "\\s+\\d+:\\s([0-9A-F]{8}):([0-9A-F]{4})\\s([0-9A-F]{8}):([0-9A-F]{4})\\s([0-9A-F]{2})\\s[0-9A-F]{8}:[0-9A-F]{8}\\s[0-9A-F]{2}:[0-9A-F]{8}\\s[0-9A-F]{8}\\s+([0-9A-F]+)"
        /**
         * Same layout as the IPv6 pattern but with 8-hex-digit addresses, as found in
         * /proc/net/tcp and /proc/net/udp.
         */
        private val IPV4_PATTERN = Pattern.compile(IPV4_PATTERN_STRING, Pattern.UNIX_LINES or Pattern.CASE_INSENSITIVE)
    }

    /**
     * Filled lazily by findConnectionInfoAndroidQ on first use and reused after that.
     */
    private var connectivityManager: ConnectivityManager? = null

    /**
     * Keyed by the caller's connection id; always written and cleared together with
     * connectionRequestResultMap.
     */
    private val connections = ConcurrentHashMap<Long, ConnectionInfo>()

    private val connectionRequestResultMap = ConcurrentHashMap<Long, ConnectionRequestResult>()

    /**
     * Running total from increaseSocketCount and decreaseSocketCount; decreaseSocketCount keeps it
     * from staying negative.
     */
    private val socketsCount: AtomicLong = AtomicLong(0)

    /**
     * Reads without the lock; the concurrent map keeps this usable while another thread registers
     * or unregisters.
     */
    fun findConnection(connectionId: Long): ConnectionInfo? = connections[connectionId]

    /**
     * @return true if the sockets number limit has not been reached, false - otherwise.
     */
    fun increaseSocketCount(socketNumber: Long): Boolean {
        // The addition is kept even when false is returned, so the count includes these sockets
        // until they are decreased.
        val liveSocketCount = socketsCount.addAndGet(socketNumber)
        LOG.debug("Sockets count increased on $socketNumber, the current value is $liveSocketCount ")
        // Example: 1024 descriptors minus 100 reserved gives 924, so a call that raises the count
        // from 920 to 925 returns false.
        val limit = CoreLibs.getOpenDescriptorsLimit() - RESERVED_OPEN_DESCRIPTORS_COUNT
        if (liveSocketCount > limit) {
            LOG.error("The number of open connections has been maxed out. Current limit: $limit")
            return false
        }
        return true
    }

    fun decreaseSocketCount(socketNumber: Long) {
        val liveSocketCount = socketsCount.addAndGet(-socketNumber)
        LOG.debug("Sockets count decreased on $socketNumber, the current value is $liveSocketCount")
        // A decrease larger than the current count would leave it negative, so the count is reset
        // to zero instead.
        if (liveSocketCount < 0L) {
            socketsCount.set(0L)
        }
    }

    /**
     * Synchronized so both maps change as one step relative to the synchronized readers below.
     */
    @Synchronized
    fun registerConnection(id: Long, connectionInfo: ConnectionInfo, connectionRequestResult: ConnectionRequestResult) {
        connections[id] = connectionInfo
        connectionRequestResultMap[id] = connectionRequestResult
    }

    @Synchronized
    fun unregisterConnection(id: Long): ConnectionInfo? {
        val connectionInfo = connections.remove(id)
        connectionRequestResultMap.remove(id)
        return connectionInfo
    }

    @Synchronized
    fun isRedirectedConnection(id: Long): Boolean {
        // An unknown or already unregistered id yields null here and therefore false.
        val connectionRequestResult = connectionRequestResultMap[id]
        return connectionRequestResult != null && connectionRequestResult.resultType == ConnectionRequestResultType.REDIRECT
    }

    @Synchronized
    fun isBypassedConnection(id: Long): Boolean {
        val connectionRequestResult = connectionRequestResultMap[id]
        return connectionRequestResult != null && connectionRequestResult.resultType == ConnectionRequestResultType.BYPASS
    }

    fun findConnectionInfo(
        context: Context,
        sourceAddress: InetSocketAddress,
        remoteAddress: InetSocketAddress,
        protocol: Protocol
    ): ConnectionInfo? {
        // getConnectionOwnerUid exists only from API 29; older devices fall back to parsing /proc,
        // which matches on the source address alone and ignores remoteAddress.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            findConnectionInfoAndroidQ(context, sourceAddress, remoteAddress, protocol)
        } else findConnectionInfo(context, sourceAddress, protocol)
    }

    private fun findConnectionInfo(
        context: Context,
        sourceAddress: InetSocketAddress?,
        protocol: Protocol
    ): ConnectionInfo? {
        // STUN/TURN and QUIC run over UDP, so their sockets appear in the UDP tables.
        val realProtocol = if (protocol === Protocol.STUN_TURN || protocol === Protocol.QUIC) Protocol.UDP else protocol

        if (realProtocol !== Protocol.TCP && realProtocol !== Protocol.UDP) {
            LOG.warn("Protocol $realProtocol is not supported by ConnectionFinder")
            return null
        }

        if (sourceAddress == null) {
            LOG.warn("SHOULD NOT HAPPEN: Null source address!")
            return null
        }

        val file4Path = if (realProtocol === Protocol.TCP) TCP_4_FILE_PATH else UDP_4_FILE_PATH
        val file6Path = if (realProtocol === Protocol.TCP) TCP_6_FILE_PATH else UDP_6_FILE_PATH
        // The IPv4 table is searched first; a miss there, including a missing or empty file, falls
        // through to the IPv6 table.
        var connectionInfo = findConnectionInfo(context, sourceAddress, IPV4_PATTERN, file4Path)
        if (connectionInfo == null) {
            connectionInfo = findConnectionInfo(context, sourceAddress, IPV6_PATTERN, file6Path)
        }
        return connectionInfo
    }

    @Synchronized
    private fun findConnectionInfo(
        context: Context,
        sourceAddress: InetSocketAddress?,
        parserPattern: Pattern,
        filePath: String
    ): ConnectionInfo? {
        return try {
            val charBuffer = CHAR_BUFFER
            readProcFile(filePath, charBuffer)
            // A limit of 0 means the file was missing or empty.
            if (charBuffer.limit() == 0) return null

            val matcher = parserPattern.matcher(charBuffer)
            while (matcher.find()) {
                val localAddressHex = matcher.group(1)
                val localPortHex = matcher.group(2)
                val remoteAddressHex = matcher.group(3)
                val remotePortHex = matcher.group(4)
                val localPort = localPortHex.toInt(16)
                // The uid column is decimal, unlike the hex address and port columns.
                val uid = matcher.group(6).toInt()

                // Check source port is the same
                if (localPort != sourceAddress!!.port) continue

                // Search uid by local address
                val localIp = toInetSocketAddress(localAddressHex, localPortHex)
                // Equality compares both address and port, so a row with a matching port but a
                // different local address is skipped.
                if (sourceAddress == localIp) {
                    val remoteIp = toInetSocketAddress(remoteAddressHex, remotePortHex)
                    val appName = resolveAppName(context, uid)
                    return ConnectionInfo(localIp, remoteIp, uid, appName)
                }
            }
            null
        } catch (e: Exception) {
            // Any read or parse failure, such as a malformed hex field, is logged and treated as
            // not found.
            LOG.warn("Cannot get connection info from $filePath:\r\n", e)
            null
        }
    }

    private fun toInetSocketAddress(addressHex: String?, portEntry: String): InetSocketAddress? {
        val address = hexToInetAddress(addressHex) ?: return null
        // Ports are four hex digits in normal order; for example, 01BB becomes 443.
        val port = portEntry.toInt(16)
        return InetSocketAddress(address, port)
    }

    private fun hexToInetAddress(addressHex: String?): InetAddress? {
        if (addressHex == null) return null
        var currentAddressHex: String = addressHex
        try {
            // Length decides the family: 8 digits mean IPv4, 32 mean IPv6, and any other length is
            // rejected.
            if (currentAddressHex.length == 8) return hexToInetAddress4(currentAddressHex) // IPv4
            if (currentAddressHex.length != 32) {
                LOG.warn("Wrong InetAddress hex $currentAddressHex")
                return null
            }

            // IPv6
            return if (currentAddressHex.startsWith("0000000000000000FFFF0000")) {
                // This prefix marks an IPv4-mapped IPv6 address in /proc byte order; its last 8
                // digits go through the IPv4 decoder.
                currentAddressHex = currentAddressHex.substring(24)
                hexToInetAddress4(currentAddressHex)
            } else hexToInetAddress16(currentAddressHex)
        } catch (e: Exception) {
            LOG.error("Cannot make InetAddress from $currentAddressHex\r\n", e)
            return null
        }
    }

    private fun hexToInetAddress4(hex: String?): InetAddress {
        val addressBytes = ByteArray(4)
        // The kernel prints the 32-bit address in little-endian order, so the bytes are reversed:
        // 0100007F becomes 7F,00,00,01, which is 127.0.0.1.
        for (i in addressBytes.indices.reversed()) {
            val currentAddressHex = hex!!.substring(i * 2, i * 2 + 2)
            addressBytes[3 - i] = currentAddressHex.toInt(16).toByte()
        }
        return IpAddressUtils.getByIpAddress(addressBytes)
    }

    private fun hexToInetAddress16(hex: String?): InetAddress {
        val addressBytes = ByteArray(16)
        // Each of the four 32-bit words is byte-reversed on its own while word order is kept; the
        // first 8 digits fill bytes 0 to 3 in reverse.
        for (i in 0..3) {
            for (j in 0..3) {
                val index = i * 8 + j * 2
                val currentPartHex = hex!!.substring(index, index + 2)
                addressBytes[i * 4 + (3 - j)] = currentPartHex.toInt(16).toByte()
            }
        }
        return IpAddressUtils.getByIpAddress(addressBytes)
    }

    @Synchronized
    private fun readProcFile(path: String, buffer: CharBuffer) {
        val file = File(path)
        if (!file.exists()) {
            LOG.debug("File $path does not exist")
            // Clearing the buffer and setting its limit to 0 lets the caller see an empty buffer
            // and return null.
            buffer.clear()
            buffer.limit(0)
            return
        }
        var inputStream: FileInputStream? = null
        val bufferSize = FILE_BUFFER.size
        var totalRead = 0
        var remain = bufferSize
        val start = System.currentTimeMillis()
        try {
            inputStream = FileInputStream(file)
            while (true) {
                val read = inputStream.read(FILE_BUFFER, totalRead, remain)
                if (read < 0) {
                    break
                }
                totalRead += read
                remain -= read
                // The timeout is checked after every read, so a slow file cannot hold the lock for
                // long.
                if (System.currentTimeMillis() - start > READ_TIMEOUT) {
                    LOG.warn("Hit timeout ${READ_TIMEOUT}ms while reading from the $path: read=$read")
                    break
                }
                // Needed because a read with zero remaining length returns 0, not -1, and the loop
                // would never end.
                if (remain == 0) {
                    LOG.warn("Buffer was exhausted while reading $path")
                    break
                }
            }
        } finally {
            // Closing in finally releases the descriptor even on a failed read.
            IoUtils.closeQuietly(inputStream)
        }
        buffer.clear()
        // Each byte is widened to one char, which fits the ASCII text of these files.
        for (i in 0 until totalRead) {
            buffer.put(FILE_BUFFER[i].toInt().toChar())
        }
        // flip sets the limit to the written count and the position to 0 so the matcher scans only
        // the new content.
        buffer.flip()
        buffer.limit(totalRead)
    }

    private fun findConnectionInfoAndroidQ(
        context: Context,
        sourceAddress: InetSocketAddress,
        remoteAddress: InetSocketAddress,
        protocol: Protocol
    ): ConnectionInfo? {
        var manager: ConnectivityManager? = null
        // The lock guards only the lazy setup of the cached manager; the lookup itself runs
        // outside it.
        synchronized(this) {
            manager = connectivityManager
            if (manager == null) {
                manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                if (manager == null) {
                    LOG.warn("Cannot get connectivity manager service")
                    return null
                }
                connectivityManager = manager
            }
        }
        try {
            // Any protocol other than TCP is queried as UDP.
            val protocolId = if (protocol === Protocol.TCP) IPPROTO_TCP else IPPROTO_UDP
            // The platform returns -1 when no owning socket is found; resolveAppName turns that
            // into the fallback name.
            val uid = manager!!.getConnectionOwnerUid(protocolId, sourceAddress, remoteAddress)
            val appName = resolveAppName(context, uid)
            return ConnectionInfo(sourceAddress, remoteAddress, uid, appName)
        } catch (e: Exception) {
            LOG.warn("Cannot execute getConnectionOwnerUid: ", e)
        }
        return null
    }

    private fun resolveAppName(context: Context, uid: Int): String {
        var appName: String? = null
        // Reserved uids take precedence over the package manager lookup.
        if (ReservedApps.containsUid(uid)) appName = ReservedApps.get(uid)
        if (appName == null) {
            try {
                appName = getPackageNameForUid(context, uid)
            } catch (e: Exception) {
                LOG.warn("Error resolving package name uid=$uid")
            }
        }
        // -1 is checked after the lookup, so it gives the fallback name even if a name was found.
        if (uid == -1) {
            LOG.info("Invalid UID is returned which means that connection not found")
            return "com.torlanex.system"
        }
        return if (appName == null) {
            LOG.warn("Cannot find packages for uid $uid")
            "com.torlanex.system"
        } else appName
    }

    private fun getPackageNameForUid(context: Context, uid: Int): String? {
        // Several packages can share one uid; a null or empty result means no package owns it.
        val packages = context.packageManager.getPackagesForUid(uid)
        if (packages == null || packages.isEmpty()) {
            return null
        }
        // With several packages, a fixed preference applies: the first fixed name below, then the
        // downloads UI package, otherwise the first one listed.
        return if (packages.size == 1) {
            packages[0]
        } else {
            val gmsPackageName = "com.google.android.gms"
            if (ArrayUtils.indexOf(packages, gmsPackageName) >= 0) {
                return gmsPackageName
            }
            val systemDownloadsPackageName = "com.android.providers.downloads.ui"
            if (ArrayUtils.indexOf(packages, systemDownloadsPackageName) >= 0) {
                systemDownloadsPackageName
            } else packages[0]
        }
    }
}
