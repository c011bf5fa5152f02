/*
 * Drives ProtectionVpnService through App's start, restart and stop commands and checks what the
 * service builds. That covers the tunnel's excluded apps and route, the filtering proxy's lists,
 * the DNS proxy's upstreams, and how the running TCP/IP stack routes new flows. Protection
 * delivers each command App sends and records every status, so start() sends, delivers and waits
 * for Started. One test points the DNS proxy at a loopback UDP server run here, to see which
 * queries get past the filter. tearDown stops the service and clears that setting so the next test
 * starts from defaults.
 */
package com.av.adblocker.vpn

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import com.av.adblocker.App
import com.av.adblocker.MainActivity
import com.av.adblocker.testing.Protection
import com.av.adblocker.testing.Stub
import com.av.adblocker.ui.dashboard.ProtectionStatus
import com.av.adblocker.ui.dashboard.ProtectionStatusHolder
import com.torlanex.corelibs.network.Protocol
import com.torlanex.corelibs.proxy.ProxyServer
import com.torlanex.corelibs.tcpip.ConnectionRequestResult
import com.torlanex.corelibs.tcpip.ConnectionRequestResultType
import com.torlanex.corelibs.tcpip.NativeTcpIpStackImpl
import com.torlanex.dnslibs.proxy.DnsProxy
import com.torlanex.sdksample.FiltersService
import com.torlanex.sdksample.ProtectionVpnService
import com.torlanex.sdksample.dns.Provider
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Collections
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.android.VpnManagerStandIn

@RunWith(RobolectricTestRunner::class)
class ProtectionVpnServiceTest {

	private val app = RuntimeEnvironment.getApplication() as App
	/**
	 * Touching Stub.server starts the stub account server before any test runs.
	 */
	private val protection = Protection(app).also { Stub.server }

	@After
	fun tearDown() {
		protection.close()
		System.clearProperty("dns.upstream")
	}

	/**
	 * Puts packages into Robolectric's package manager, so the app check on allow-listed apps
	 * finds them.
	 */
	private fun install(vararg packages: String) = packages.forEach { name ->
		shadowOf(app.packageManager).installPackage(PackageInfo().apply {
			packageName = name
			applicationInfo = ApplicationInfo().apply { packageName = name }
		})
	}

	private fun start() {
		app.startVpn()
		protection.deliver()
		protection.await<ProtectionStatus.Started>()
	}

	/** What the TCP/IP stack is told to do with a new flow from an app to [port] of a documentation address. */
	private fun flow(protocol: Protocol, port: Int): ConnectionRequestResult =
		NativeTcpIpStackImpl.getRunning()!!.openFlow(protocol, InetSocketAddress("172.16.209.1", 40000), InetSocketAddress("192.0.2.10", port))

	@Test
	fun startBuildsTunnelProxyAndDnsProxyThenRestartsAndStops() {
		install("com.example.notes", "com.example.maps")
		// The list holds an app that is not installed and an entry with a leading space.
		App.preferences.allowAppsListRules = "com.example.notes\ncom.example.gone\n com.example.maps"
		App.preferences.enableBaseFilter = true

		start()
		val transition = protection.statuses.indexOfFirst { it is ProtectionStatus.InTransition }
		// At least one InTransition status comes before the first Started.
		assertTrue(protection.statuses.toString(), transition >= 0 && transition < protection.statuses.indexOfFirst { it is ProtectionStatus.Started })
		assertEquals(ProtectionStatus.Started(false), ProtectionStatusHolder.protectionStatus.value)
		assertTrue(ProtectionVpnService.isServiceRunning())

		// The tunnel leaves out the app itself and the allow-listed apps that are installed.
		val tunnel = VpnManagerStandIn.getEstablished()
		// The app's own package comes first; the uninstalled entry is left out, and the spaced
		// entry still matches.
		assertEquals(listOf(app.packageName, "com.example.notes", "com.example.maps"), tunnel.disallowedApplications)
		assertEquals("0.0.0.0/0", tunnel.routes.first().destination.toString())

		// The proxy gets the enabled filter lists, the custom rules (-1) and the allow list (-2).
		val filters = ProxyServer.getRunning().config.filteringConfig.filters.associate { it.listId to it.content }
		assertEquals(setOf(2, -1, -2), filters.keys)
		assertTrue(filters[2]!!.contains("||"))
		assertEquals(App.preferences.customFilteringRules, filters[-1])
		assertEquals(App.preferences.allowListRules, filters[-2])
		assertNull(ProxyServer.getRunning().config.httpsFilteringConfig)

		// The DNS proxy asks the selected provider.
		fun upstreams() = DnsProxy.getRunning().settings.upstreams.map { it.address }
		assertEquals(Provider.AdGuard.upstreams, upstreams())

		// A restart, sent while the user is in the app, takes up a newly chosen provider.
		Robolectric.buildActivity(MainActivity::class.java).setup()
		App.preferences.selectedDnsProvider = Provider.Cloudflare
		// Kept to show below that the restart built a new proxy.
		val proxy = ProxyServer.getRunning()
		// Cleared so that the InTransition check sees only the restart's statuses.
		protection.statuses.clear()
		app.restartVpn()
		protection.deliver()
		protection.await<ProtectionStatus.Started>()
		assertTrue(protection.statuses.toString(), protection.statuses.any { it is ProtectionStatus.InTransition })
		assertEquals(Provider.Cloudflare.upstreams, upstreams())
		assertNotSame(proxy, ProxyServer.getRunning())

		app.stopVpn()
		protection.deliver()
		assertEquals(ProtectionStatus.Stopped, protection.await<ProtectionStatus.Stopped>())
		assertFalse(ProtectionVpnService.isServiceRunning())
		assertNull(ProxyServer.getRunning())
		assertNull(DnsProxy.getRunning())
		assertNull(NativeTcpIpStackImpl.getRunning())
	}

	@Test
	fun dnsQueryForBlockedDomainIsBlockedAndCountedOthersArePassedOn() {
		// Answers each query as a response with no records, and records the name that was asked.
		val upstream = DatagramSocket(0, InetAddress.getLoopbackAddress())
		val asked = Collections.synchronizedList(mutableListOf<String>())
		Thread {
			val packet = DatagramPacket(ByteArray(512), 512)
			// When the socket is closed, runCatching ends the failed receive and the loop then
			// stops.
			while (!upstream.isClosed) runCatching {
				upstream.receive(packet)
				val query = packet.data.copyOf(packet.length)
				asked.add(nameIn(query))
				// Sets the response bit, then sets recursion available with response code 0.
				query[2] = (query[2].toInt() or 0x80).toByte()
				query[3] = 0x80.toByte()
				upstream.send(DatagramPacket(query, query.size, packet.socketAddress))
			}
		}.apply { isDaemon = true }.start()
		System.setProperty("dns.upstream", "127.0.0.1:${upstream.localPort}")
		App.preferences.enableDnsFilter = true
		// The DNS filter's rules are downloaded before start so the DNS proxy has them.
		runBlocking { FiltersService.downloadFilterRules(app, FiltersService.DNS_FILTER_ID) }
		start()

		// DNS from the apps reaches the DNS proxy through the tunnel's redirect.
		val dns = flow(Protocol.UDP, 53).redirectAddress
		// Response code 3 (NXDOMAIN) comes from the DNS proxy itself; code 0 is the answer from
		// the server above.
		assertEquals(3, ask(dns, "ads.example")[3].toInt() and 0x0F)
		assertEquals(0, ask(dns, "news.example")[3].toInt() and 0x0F)
		upstream.close()
		// Only the unblocked name reached the upstream server.
		assertEquals(listOf("news.example"), asked)

		// Counted once, as an ad and (list 15) as a tracker.
		protection.until { ProtectionStatusHolder.totalAdsBlockedEver.value == 1L && ProtectionStatusHolder.totalTrackersBlockedEver.value == 1L }
	}

	@Test
	fun webPortsGoToTheProxyAndDnsToTheDnsProxy() {
		start()
		val proxy = InetSocketAddress("127.0.0.1", ProxyServer.getRunning().runtimeProperties.proxyListenPort)
		val dns = InetSocketAddress("127.0.0.1", DnsProxy.getRunning().settings.listeners[0].port)
		// Ports 80 and 443 and the edges 5221, 5299 and 49151 are proxied; ports 22, 5222, 5298
		// and 49152, just past those edges, are bypassed.
		for (port in listOf(80, 443, 5221, 5299, 49151)) assertEquals("TCP $port", proxy, flow(Protocol.TCP, port).redirectAddress)
		for (port in listOf(22, 5222, 5298, 49152)) assertEquals("TCP $port", ConnectionRequestResultType.BYPASS, flow(Protocol.TCP, port).resultType)
		assertEquals(dns, flow(Protocol.UDP, 53).redirectAddress)
		assertEquals(dns, flow(Protocol.TCP, 53).redirectAddress)
		// UDP to port 443 is refused, while UDP to port 123 passes untouched.
		assertEquals(ConnectionRequestResultType.REJECT, flow(Protocol.UDP, 443).resultType)
		assertEquals(ConnectionRequestResultType.BYPASS, flow(Protocol.UDP, 123).resultType)
	}

	@Test
	fun vpnRevokedBySystemStopsWithError() {
		start()
		// Calls the service's revoke callback as the system would.
		protection.service.onRevoke()
		val error = protection.await<ProtectionStatus.Error>()
		assertTrue(error.errorMessage, error.errorMessage.contains("deactivated by the system"))
		assertFalse(ProtectionVpnService.isServiceRunning())
		assertNull(DnsProxy.getRunning())
	}

	/**
	 * Reads the question name: labels start after the 12-byte header, each preceded by its length,
	 * until a zero byte; 4 news 7 example 0 gives news.example.
	 */
	private fun nameIn(message: ByteArray): String {
		val labels = mutableListOf<String>()
		var i = 12
		while (message[i].toInt() != 0) {
			labels.add(String(message, i + 1, message[i].toInt()))
			i += message[i] + 1
		}
		return labels.joinToString(".")
	}

	/** Sends an A query for [name] to [server] and returns the response. */
	private fun ask(server: InetSocketAddress, name: String): ByteArray = DatagramSocket().use { socket ->
		val question = name.split(".").flatMap { listOf(it.length.toByte()) + it.toByteArray().toList() } + listOf<Byte>(0, 0, 1, 0, 1)
		// Header: an ID, flags with recursion desired, one question and no other records.
		val query = byteArrayOf(0x2a, 0x17, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0) + question.toByteArray()
		// A lost answer fails the test after ten seconds instead of blocking it.
		socket.soTimeout = 10_000
		socket.send(DatagramPacket(query, query.size, server))
		val response = DatagramPacket(ByteArray(512), 512)
		socket.receive(response)
		response.data.copyOf(response.length)
	}
}
