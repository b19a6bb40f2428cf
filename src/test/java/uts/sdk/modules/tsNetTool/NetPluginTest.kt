/*
 * Runs the network plug-in's JS entries and its NetworkInfoHelper against a real veth pair plus
 * connectivity, Wi-Fi and telephony state set through Robolectric shadows. Host.start runs before
 * each test, and Host.activateNetwork marks one interface as the active network with a fixed DNS
 * server and gateway. The plug-in then reports interface names and addresses from the machine, and
 * status, type, SSID and cellular class from the shadowed state. After each test the veth pair is
 * deleted and plug-in logging is switched off. The interface test needs the ip tool and the right
 * to add links on the machine running it.
 */
package uts.sdk.modules.tsNetTool

import android.Manifest
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.telephony.TelephonyManager
import com.lordarix.uniplugin.net.common.PluginSetting
import com.lordarix.uniplugin.net.helper.NetworkInfoHelper
import host.Host
import host.Recorder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWifiInfo
import java.io.ByteArrayOutputStream
import java.io.PrintStream

/** The network plug-in on the device state that the host's part sets through Robolectric's shadows. */
@RunWith(RobolectricTestRunner::class)
class NetPluginTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val connectivity get() = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    @Before
    fun start() {
        Host.start()
    }

    @After
    fun removeInterfaces() {
        // Deleting one end of a veth pair removes its peer too, and check = false lets this run
        // when no pair exists.
        ip("link", "del", "wlan7", check = false)
        PluginSetting.logLevelString = "OFF"
    }

    /** A veth pair named like a Wi-Fi and a cellular interface, so the test controls names and addresses. */
    private fun addInterfaces() {
        removeInterfaces() // left by an interrupted run
        // Both ends sit in one /30, whose two host addresses are .1 and .2, so each interface gets
        // exactly one IPv4 address the test can assert.
        ip("link", "add", "wlan7", "type", "veth", "peer", "name", "rmnet3")
        ip("addr", "add", "10.77.0.1/30", "dev", "wlan7")
        ip("addr", "add", "10.77.0.2/30", "dev", "rmnet3")
        ip("link", "set", "wlan7", "up")
        ip("link", "set", "rmnet3", "up")
    }

    private fun ip(vararg args: String, check: Boolean = true) {
        // stderr is merged into stdout so a failing command's message ends up in the assertion
        // text.
        val process = ProcessBuilder("ip", *args).redirectErrorStream(true).start()
        // The output is read before waitFor so a full pipe cannot stall the child process.
        val output = process.inputStream.bufferedReader().readText()
        if (process.waitFor() != 0 && check) throw AssertionError("ip ${args.joinToString(" ")}: $output")
    }

    private fun activate(type: Int, transport: Int, name: String) =
        Host.activateNetwork(type, transport, name, dns = "10.77.0.53", gateway = "10.77.0.254")

    @Test
    fun logLevelGatesThePluginLogger() {
        val out = ByteArrayOutputStream()
        val console = System.out
        // The plug-in logger writes to System.out, so the stream is swapped for a buffer and
        // restored in the finally block even when an assertion fails.
        System.setOut(PrintStream(out, true))
        try {
            utsSetNetPluginLogLevelByJs("DEBUG")
            NetworkInfoHelper(app).getAllNetworkInterfaces()
            // At DEBUG, listing interfaces logs a line per interface, and the loopback interface
            // lo exists on any machine.
            assertTrue(out.toString().contains("[NET_TOOL_PLUGIN] query information for network interface: lo"))
            utsSetNetPluginLogLevelByJs("VERBOSE")
            // An unknown level is reported and the previous level stays in force.
            assertTrue(out.toString().contains("[NET_TOOL_PLUGIN] log level is not valid: VERBOSE"))
            assertEquals("DEBUG", PluginSetting.logLevelString)
            utsSetNetPluginLogLevelByJs("OFF")
            out.reset()
            NetworkInfoHelper(app).getAllNetworkInterfaces()
            // At OFF the same listing writes nothing at all.
            assertEquals("", out.toString())
        } finally {
            System.setOut(console)
        }
    }

    @Test
    fun interfaceListNamesStatusTypeAndWifi() {
        addInterfaces()
        activate(ConnectivityManager.TYPE_WIFI, NetworkCapabilities.TRANSPORT_WIFI, "wlan7")
        // Fine location permission is granted so the SSID can be read, and Wi-Fi is enabled with a
        // shadowed connection info carrying that SSID.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val wifi = ShadowWifiInfo.newInstance()
        shadowOf(wifi).setSSID("HomeNet")
        val wifiManager = app.getSystemService(Context.WIFI_SERVICE) as WifiManager
        wifiManager.isWifiEnabled = true
        shadowOf(wifiManager).setConnectionInfo(wifi)

        val result = Recorder("onNetworkInfo")
        UtsNetworkUtilByJs().getNetworkInterfaceInfoListByJs(UtsNetworkInfoCallbackJSONObject().apply { onNetworkInfo = result })
        val list = (result.next()[0] as UtsNetworkInterfaceInfoList).networkInfoList
        // Entries are looked up by interface name; getValue fails the test if an interface is
        // missing.
        val byName = list.associateBy { it.name }

        // what holds on any machine: no loopback, and every entry has an address
        assertFalse(byName.containsKey("lo"))
        list.forEach { assertTrue(it.name, it.ipv4Addresses.size + it.ipv6Addresses.size > 0) }
        assertTrue(list.flatMap { it.ipv4Addresses }.none { it.startsWith("127.") })

        val wlan = byName.getValue("wlan7")
        // Only wlan7 was activated, so it is the one Active entry and the only one with an SSID.
        assertEquals("Active", wlan.status)
        assertEquals(listOf("10.77.0.1"), wlan.ipv4Addresses.toList())
        assertEquals("WiFi", wlan.networkType)
        assertEquals("", wlan.cellularNetworkClass)
        assertEquals("HomeNet", wlan.wifiSsidName)

        val rmnet = byName.getValue("rmnet3")
        // rmnet3 has no active network, yet is still listed as Cellular, with no network class and
        // no SSID.
        assertEquals("Inactive", rmnet.status)
        assertEquals(listOf("10.77.0.2"), rmnet.ipv4Addresses.toList())
        assertEquals("Cellular", rmnet.networkType)
        assertEquals("", rmnet.wifiSsidName)
        assertEquals(1, list.count { it.status == "Active" })
    }

    @Test
    fun activeNetworkInfoOfCellular() {
        activate(ConnectivityManager.TYPE_MOBILE, NetworkCapabilities.TRANSPORT_CELLULAR, "rmnet3")
        val telephony = app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        shadowOf(telephony).setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE)

        // Without READ_PHONE_STATE the transport is still Cellular but the network class stays
        // empty; after the grant NETWORK_TYPE_LTE is reported as 4G.
        val withoutPermission = NetworkInfoHelper(app).getActiveNetworkInfo()!!
        assertEquals("Cellular", withoutPermission.transportType)
        assertEquals("", withoutPermission.cellularNetworkClass)

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        val info = NetworkInfoHelper(app).getActiveNetworkInfo()!!
        assertEquals("4G", info.cellularNetworkClass)
        assertTrue(info.hasInternet)
        assertFalse(info.isMetered)
        assertEquals(listOf("10.77.0.53"), info.dnsServers)
        assertEquals("10.77.0.254", info.gateway)

        shadowOf(connectivity).setActiveNetworkInfo(null)
        // With no active network info the helper returns null.
        assertNull(NetworkInfoHelper(app).getActiveNetworkInfo())
    }
}
