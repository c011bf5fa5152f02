/*
 * Tracks proxied connections and finds which app owns a socket. Connections are stored by id
 * together with the ConnectionRequestResult chosen for them, so later lookups can tell redirected
 * and bypassed ones apart. findConnectionInfo picks the owner lookup by Android version: from Q on
 * it asks ConnectivityManager for the owner UID, and before Q it parses the kernel tables under
 * /proc/net into shared buffers and matches the source address. Either path turns the UID into a
 * package name through resolveAppName. A separate atomic counter tracks open sockets against the
 * process descriptor limit.
 */
package com.torlanex.sdksample.filtering

import android.annotation.TargetApi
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
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class ConnectionsService {
    /**
     * Fetched lazily inside findConnectionInfoAndroidQ under the instance lock, then reused on
     * later calls.
     */
    private var connectivityManager: ConnectivityManager? = null

    /**
     * Connections storage.
     * connection id -> ConnectionInfo
     */
    private val connections = ConcurrentHashMap<Long, ConnectionInfo>()

    /**
     * Keyed by the same connection id as connections; isRedirectedConnection and
     * isBypassedConnection read only this map.
     */
    private val connectionRequestResultMap = ConcurrentHashMap<Long, ConnectionRequestResult>()

    /**
     * Running total of the amounts passed to increaseSocketCount and decreaseSocketCount, updated
     * atomically without the instance lock.
     */
    private val socketsCount = AtomicLong(0)

    public fun findConnection(connectionId: Long): ConnectionInfo? {
        return connections[connectionId]
    }

    /**
     * Adds socketNumber and reports whether the new total still fits under the descriptor limit
     * minus RESERVED_OPEN_DESCRIPTORS_COUNT. The added amount stays in the count even when false
     * is returned. Example: with a limit of 1024 the threshold is 924, so a total of 925 gives
     * false.
     */
    public fun increaseSocketCount(socketNumber: Long): Boolean {
        val total = this.socketsCount.addAndGet(socketNumber)
        LOG.debug("Sockets count increased on $socketNumber, the current value is $total ")
        val adaptiveOpenDescriptorsLimit: Long = CoreLibs.getOpenDescriptorsLimit() - RESERVED_OPEN_DESCRIPTORS_COUNT
        if (total > adaptiveOpenDescriptorsLimit) {
            LOG.error("The number of open connections has been maxed out. Current limit: $adaptiveOpenDescriptorsLimit")
            return false
        }

        return true
    }

    /**
     * Removes the specified socketNumber from the sockets count.
     *
     * @param socketNumber The amount of sockets to remove.
     */
    public fun decreaseSocketCount(socketNumber: Long) {
        val total: Long = this.socketsCount.addAndGet(-socketNumber)
        LOG.debug("Sockets count decreased on $socketNumber, the current value is $total")
        // An over-decrease is reset to zero, e.g. a count of 3 decreased by 5 gives -2 and is set
        // to 0.
        if (total < 0) {
            this.socketsCount.set(0)
        }
    }

    /**
     * Synchronized so the two maps change together, and the synchronized readers below never see
     * an id in one map but not the other.
     */
    @Synchronized
    public fun registerConnection(
        id: Long,
        connectionInfo: ConnectionInfo,
        connectionRequestResult: ConnectionRequestResult
    ) {
        connections[id] = connectionInfo
        connectionRequestResultMap[id] = connectionRequestResult
    }

    @Synchronized
    public fun unregisterConnection(id: Long): ConnectionInfo? {
        // Returns the removed ConnectionInfo, or null for an id that was never registered; the
        // result entry is removed either way.
        val connectionInfo = connections.remove(id)
        connectionRequestResultMap.remove(id)
        return connectionInfo
    }

    @Synchronized
    public fun isRedirectedConnection(id: Long): Boolean {
        val connectionRequestResult = connectionRequestResultMap[id]
        // An unknown id gives false, as does any result type other than REDIRECT.
        return (connectionRequestResult != null
                && connectionRequestResult.resultType == ConnectionRequestResultType.REDIRECT)
    }

    @Synchronized
    fun isBypassedConnection(id: Long): Boolean {
        val connectionRequestResult = connectionRequestResultMap[id]
        return (connectionRequestResult != null
                && connectionRequestResult.resultType == ConnectionRequestResultType.BYPASS)
    }

    /**
     * Returns null when the owner can't be found; from Q on the remote address is part of the
     * lookup, while the older path matches on the source address alone.
     */
    public fun findConnectionInfo(
        context: Context,
        sourceAddress: InetSocketAddress,
        remoteAddress: InetSocketAddress,
        protocol: Protocol
    ): ConnectionInfo? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            findConnectionInfoAndroidQ(context, sourceAddress, remoteAddress, protocol)
        } else {
            findConnectionInfo(context, sourceAddress, protocol)
        }
    }

    private fun findConnectionInfo(
        context: Context,
        sourceAddress: InetSocketAddress?,
        protocol: Protocol
    ): ConnectionInfo? {
        var protocol2: Protocol? = protocol

        // STUN and TURN are UDP-based protocols
        if (protocol2 == Protocol.STUN_TURN || protocol2 == Protocol.GQUIC || protocol2 == Protocol.IQUIC) {
            // QUIC variants are likewise looked up in the UDP tables.
            protocol2 = Protocol.UDP
        }
        // Any other protocol has no /proc table to search.
        if (protocol2 != Protocol.TCP && protocol2 != Protocol.UDP) {
            LOG.warn("Protocol $protocol is not supported by ConnectionFinder")
            return null
        }

        // Reading /proc/net/tcp and /proc/net/tcp6
        if (sourceAddress == null) {
            LOG.warn("SHOULD NOT HAPPEN: Null source address!")
            return null
        }
        // Picks the table pair for the protocol, e.g. UDP reads /proc/net/udp first and
        // /proc/net/udp6 only if nothing matched there.
        val tcpFile: String = if ((protocol2 == Protocol.TCP)) TCP_4_FILE_PATH else UDP_4_FILE_PATH
        val tcp6File: String = if ((protocol2 == Protocol.TCP)) TCP_6_FILE_PATH else UDP_6_FILE_PATH
        var connectionInfo: ConnectionInfo? = findConnectionInfo(context, sourceAddress, IPV4_PATTERN, tcpFile)
        if (connectionInfo == null) {
            // Not found in the IPv4 table
            connectionInfo = findConnectionInfo(context, sourceAddress, IPV6_PATTERN, tcp6File)
        }
        return connectionInfo
    }

    /**
     * Scans one /proc/net table for a row whose local address equals sourceAddress and builds a
     * ConnectionInfo from that row. Synchronized because CHAR_BUFFER and the FILE_BUFFER filled by
     * readProcFile are companion buffers reused on every call. Any exception while reading or
     * parsing is logged and gives null.
     */
    @Synchronized
    private fun findConnectionInfo(
        context: Context,
        sourceAddress: InetSocketAddress,
        parserPattern: Pattern,
        filePath: String
    ): ConnectionInfo? {
        // Reading file with addresses
        try {
            val charBuffer = CHAR_BUFFER
            readProcFile(filePath, charBuffer)

            // readProcFile leaves the limit at 0 when the file is missing or empty.
            if (charBuffer.limit() == 0) {
                return null
            }
            // The pattern runs over the buffer as a CharSequence, each match being one table row.
            val matcher = parserPattern.matcher(charBuffer)
            while (matcher.find()) {
                // Try all matches
                val localAddressHex = matcher.group(1)
                val localPortHex = matcher.group(2)
                val remoteAddressHex = matcher.group(3)
                val remotePortHex = matcher.group(4)
                // Group 2 is the local port in hex, e.g. 0050 gives 80; group 6 is the uid column,
                // parsed as decimal.
                val localPort = Integer.valueOf(localPortHex, 16)
                val localUid =
                    Integer.valueOf(matcher.group(6))

                // Comparing the port first skips the address decoding for most rows.
                if (localPort == null || localPort != sourceAddress.port) {
                    continue  // different port
                }

                // Found necessary connection by its port, checking address
                val localAddress = toInetSocketAddress(localAddressHex, localPortHex)
                // A null localAddress, from hex that could not be decoded, also fails this check.
                if (sourceAddress != localAddress) {
                    // Actually not found
                    continue
                }

                // Connection found
                val remoteAddress = toInetSocketAddress(remoteAddressHex, remotePortHex)
                val appName = resolveAppName(context, localUid)
                return ConnectionInfo(localAddress, remoteAddress, localUid, appName)
            }
        } catch (ex: Exception) {
            LOG.warn("Cannot get connection info from $filePath:\r\n", ex)
        }
        return null // Not found
    }

    /**
     * Returns null when the address hex can't be decoded; the port hex is parsed base 16.
     */
    private fun toInetSocketAddress(addressHex: String?, portHex: String?): InetSocketAddress? {
        val addressObj = hexToInetAddress(addressHex)
        if (addressObj == null) {
            return null
        }
        val port = Integer.valueOf(portHex, 16)
        return InetSocketAddress(addressObj, port)
    }

    /**
     * Chooses the decoding by length: 8 hex chars for an IPv4 row, 32 for IPv6. Other lengths and
     * parse errors are logged and give null.
     */
    private fun hexToInetAddress(addressHex: String?): InetAddress? {
        if (addressHex == null) {
            return null
        }
        var hexToLog: String = addressHex
        try {
            // IPv4
            return if ((addressHex.length == 8)) {
                hexToInetAddress4(addressHex)
            } else if ((addressHex.length != 32)) {
                // Neither IPv4 nor IPv6
                LOG.warn("Wrong InetAddress hex $addressHex")
                null
            } else if (addressHex.startsWith("0000000000000000FFFF0000")) {
                // IPv6-mapped IPv4
                val addressHex4 = addressHex.substring(24)
                // The last 8 chars hold the IPv4 address in the same reversed form as an IPv4 row;
                // from here on, errors log that part rather than the full string.
                hexToLog = addressHex4
                hexToInetAddress4(addressHex4)
            } else {
                // IPv6
                hexToInetAddress16(addressHex)
            }
        } catch (ex: Exception) {
            LOG.error("Cannot make InetAddress from $hexToLog\r\n", ex)
        }
        return null
    }

    /**
     * Decodes 8 hex chars into 4 bytes in reverse order, e.g. 0100007F gives 7F 00 00 01, that is
     * 127.0.0.1.
     */
    private fun hexToInetAddress4(addressHex4: String): InetAddress? {
        // IPv4, bytes are stored in reverse order
        val bytes = ByteArray(4)
        for (i in 0..<bytes.size) {
            val beginIndex = i * 2
            val hex = addressHex4.substring(beginIndex, beginIndex + 2)
            val b = hex.toInt(16).toByte()
            bytes[bytes.size - 1 - i] = b
        }
        return IpAddressUtils.getByIpAddress(bytes)
    }

    /**
     * Decodes 32 hex chars as four 4-byte words, reversing the bytes inside each word but keeping
     * the word order. Example: a first word written as B80D0120 puts 20 01 0D B8 into bytes 0 to
     * 3.
     */
    private fun hexToInetAddress16(addressHex: String): InetAddress? {
        // IPv6
        val bytes = ByteArray(16)
        for (i in 0..3) {
            for (j in 0..3) {
                val hex = addressHex.substring(8 * i + 2 * j, 8 * i + 2 * j + 2)
                val b = hex.toInt(16).toByte()
                bytes[4 * i + 3 - j] = b
            }
        }
        return IpAddressUtils.getByIpAddress(bytes)
    }

    /**
     * Reads up to BUFFER_SIZE bytes of the file into FILE_BUFFER, then copies them into buffer one
     * char per byte and leaves it flipped for reading. A missing file leaves buffer empty with
     * limit 0.
     */
    @Synchronized
    private fun readProcFile(filePath: String, buffer: CharBuffer) {
        val inputFile = File(filePath)
        if (!inputFile.exists()) {
            LOG.debug("File $filePath does not exist")
            buffer.clear()
            buffer.limit(0)
            return
        }
        var fileInputStream: FileInputStream? = null

        var read = 0
        // Stays true only if the loop ends because the buffer filled up; EOF and timeout both
        // clear it, so the warning below means the file was cut off at BUFFER_SIZE.
        var haveRemaining = true // assume that buffer is always exhausted
        val timeout: Long = READ_TIMEOUT
        var remaining = FILE_BUFFER.size
        val timeStart = System.currentTimeMillis()
        try {
            fileInputStream = FileInputStream(inputFile)
            do {
                val readCount = fileInputStream.read(FILE_BUFFER, read, remaining)
                if (readCount < 0) {
                    haveRemaining = false
                    break  // eof
                }

                read += readCount
                remaining -= readCount

                // Elapsed time is checked after each read returns; once past READ_TIMEOUT, the
                // bytes read so far are kept and used.
                val timeDiff = System.currentTimeMillis() - timeStart
                if (timeDiff > timeout) {
                    LOG.warn("Hit timeout " + timeout + "ms while reading from the " + filePath + ": read=" + readCount)
                    haveRemaining = false
                    break
                }
            } while (remaining != 0)
            if (haveRemaining) {
                LOG.warn("Buffer was exhausted while reading $filePath")
            }
        } finally {
            IoUtils.closeQuietly(fileInputStream)
        }
        // Each byte becomes one char, which fits the ASCII text of these tables.
        buffer.clear()
        for (i in 0..<read) {
            val b = FILE_BUFFER[i]
            buffer.put(b.toInt().toChar())
        }
        buffer.flip()
        buffer.limit(read)
    }

    /**
     * Asks the system for the UID that owns the socket given by protocol, source and remote
     * address. Every protocol other than TCP is passed as UDP. Any exception from the call is
     * logged and gives null, while a -1 UID still yields a ConnectionInfo carrying the system
     * package name.
     */
    @TargetApi(Build.VERSION_CODES.Q)
    private fun findConnectionInfoAndroidQ(
        context: Context,
        sourceAddress: InetSocketAddress,
        remoteAddress: InetSocketAddress,
        protocol: Protocol
    ): ConnectionInfo? {
        val connectivityManager: ConnectivityManager
        // The lock makes the service lookup happen once per instance; the local copy is then used
        // outside the lock.
        synchronized(this) {
            if (this.connectivityManager == null) {
                this.connectivityManager =
                    context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                if (this.connectivityManager == null) {
                    LOG.warn("Cannot get connectivity manager service")
                    return null
                }
            }
            connectivityManager = this.connectivityManager!!
        }

        try {
            val protocolNumber = if (protocol == Protocol.TCP) IPPROTO_TCP else IPPROTO_UDP
            val localUid =
                connectivityManager.getConnectionOwnerUid(protocolNumber, sourceAddress, remoteAddress)

            val appName = resolveAppName(context, localUid)
            return ConnectionInfo(sourceAddress, remoteAddress, localUid, appName)
        } catch (ex: Exception) {
            LOG.warn("Cannot execute getConnectionOwnerUid: ", ex)
        }
        return null
    }

    /**
     * Reserved UIDs are checked before the package manager. UID -1 (owner not found) and UIDs that
     * can't be resolved both give "com.torlanex.system", the same fallback appNameOrSystemPackage
     * uses.
     */
    private fun resolveAppName(context: Context, uid: Int): String {
        // A reserved mapping takes priority; otherwise the package manager is asked, and an
        // exception there only leaves appName null.
        var appName: String? = if (ReservedApps.containsUid(uid)) {
            ReservedApps.get(uid)
        } else {
            null
        }
        if (appName == null) {
            try {
                appName = getPackageNameForUid(context, uid)
            } catch (ex: Exception) {
                LOG.warn("Error resolving package name uid=$uid")
            }
        }
        // This check comes after both lookups, so it overrides any name they found for UID -1.
        if (uid == -1) {
            LOG.info("Invalid UID is returned which means that connection not found")
            return "com.torlanex.system"
        }
        if (appName == null) {
            LOG.warn("Cannot find packages for uid $uid")
            return "com.torlanex.system"
        }
        return appName
    }

    /**
     * Returns the only package for a UID. When several share it, prefers com.google.android.gms,
     * then com.android.providers.downloads.ui, then the first one listed. A null or empty array
     * gives null.
     */
    @Throws(RuntimeException::class)
    private fun getPackageNameForUid(context: Context, uid: Int): String? {
        val packagesForUid = context.packageManager.getPackagesForUid(uid)
        if (packagesForUid != null && packagesForUid.isNotEmpty()) {
            if (packagesForUid.size == 1) {
                return packagesForUid[0]
            }
            // Several packages share this uid, prefer the well-known ones
            if (ArrayUtils.indexOf(packagesForUid, "com.google.android.gms") >= 0) {
                return "com.google.android.gms"
            }
            if (ArrayUtils.indexOf(packagesForUid, "com.android.providers.downloads.ui") >= 0) {
                return "com.android.providers.downloads.ui"
            }
            return packagesForUid[0]
        }
        return null
    }

    companion object {
        private val LOG: Logger = LoggerFactory.getLogger(ConnectionsService::class.java)

        private const val TCP_4_FILE_PATH = "/proc/net/tcp"

        private const val TCP_6_FILE_PATH = "/proc/net/tcp6"

        private const val UDP_4_FILE_PATH = "/proc/net/udp"

        private const val UDP_6_FILE_PATH = "/proc/net/udp6"

        // Protocol numbers for getConnectionOwnerUid
        private const val IPPROTO_TCP = 6

        private const val IPPROTO_UDP = 17

        // A reserved number of connections in case of going over the limit.
        private const val RESERVED_OPEN_DESCRIPTORS_COUNT: Long = 100 // 100 connections

        /**
         * Shared by all instances; findConnectionInfo and readProcFile fill and read them under
         * the instance lock, overwriting their content on each call.
         */
        private val CHAR_BUFFER: CharBuffer = CharBuffer.allocate(BUFFER_SIZE)
        private val FILE_BUFFER = ByteArray(BUFFER_SIZE)

        // 1000 milliseconds
        private const val READ_TIMEOUT: Long = 1000

        /**
         * 384 KiB, that is 393216 bytes; longer tables are cut off at this size.
         */
        private const val BUFFER_SIZE: Int = 384 * 1024

        // IPv4 connections regex
        private const val IPV4_PATTERN_STRING =
            "\\s+\\d+:\\s([0-9A-F]{8}):([0-9A-F]{4})\\s([0-9A-F]{8}):([0-9A-F]{4})\\s([0-9A-F]{2})\\s[0-9A-F]{8}:[0-9A-F]{8}\\s[0-9A-F]{2}:[0-9A-F]{8}\\s[0-9A-F]{8}\\s+([0-9A-F]+)"

        // IPv6 connections regex
        private const val IPV6_PATTERN_STRING =
            "\\s+\\d+:\\s([0-9A-F]{32}):([0-9A-F]{4})\\s([0-9A-F]{32}):([0-9A-F]{4})\\s([0-9A-F]{2})\\s[0-9A-F]{8}:[0-9A-F]{8}\\s[0-9A-F]{2}:[0-9A-F]{8}\\s[0-9A-F]{8}\\s+([0-9A-F]+)"

        // Regex patterns
        private val IPV6_PATTERN =
            Pattern.compile(IPV6_PATTERN_STRING, Pattern.UNIX_LINES or Pattern.CASE_INSENSITIVE)

        /**
         * Both patterns expect a row laid out as slot, local address:port, remote address:port,
         * state, tx:rx queues, timer fields, retransmits and uid. Groups 1 to 6 capture local
         * address, local port, remote address, remote port, state and uid. CASE_INSENSITIVE also
         * accepts lowercase hex.
         */
        private val IPV4_PATTERN =
            Pattern.compile(IPV4_PATTERN_STRING, Pattern.UNIX_LINES or Pattern.CASE_INSENSITIVE)
    }
}
