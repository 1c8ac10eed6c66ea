package com.renbelio.operator

import android.Manifest
import android.app.Activity
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.test.core.app.ApplicationProvider
import com.renbelio.operator.data.model.CreateOperatorBillRequest
import com.renbelio.operator.data.model.OperatorBillLine
import com.renbelio.operator.di.AppModule
import com.renbelio.stubs.GatewayStub
import com.sun.net.httpserver.HttpServer
import dagger.hilt.internal.GeneratedComponentManagerHolder
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowBluetoothSocket
import java.io.ByteArrayOutputStream
import java.io.PipedOutputStream
import java.lang.reflect.ParameterizedType
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.URL
import java.time.Duration
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import javax.inject.Provider

/** The shop LAN address of the gateway stand-in, as a user types it in Setup. */
const val GATEWAY = "10.52.78.1:5278"

/**
 * Each test starts the app as a launcher does, on a clean settings store; PC-mode tests find the
 * settings Setup leaves after a connection. The gateway stand-in is up on the shop LAN.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class AppTest(private val gatewayAddress: String? = null, private val pcIsSourceOfTruth: Boolean = false) {
    val gateway: GatewayStub = GatewayStub.shared()

    @get:Rule(order = 0)
    val settings = object : ExternalResource() {
        override fun before() = runBlocking {
            AppModule.provideDataStore(ApplicationProvider.getApplicationContext()).edit { prefs ->
                prefs.clear()
                if (gatewayAddress != null) {
                    prefs[stringPreferencesKey("server_url")] = "http://$gatewayAddress/"
                    prefs[stringPreferencesKey("app_mode")] = "CONNECTED_PC"
                    prefs[booleanPreferencesKey("has_ever_connected_to_pc")] = true
                    prefs[booleanPreferencesKey("pc_is_source_of_truth")] = pcIsSourceOfTruth
                }
            }
            Unit
        }
    }

    @get:Rule(order = 1)
    val app: AndroidComposeTestRule<*, MainActivity> = createAndroidComposeRule<MainActivity>()

    /** The paths whose replies came back to the relay of [overSlowLan]. */
    val answered = CopyOnWriteArrayList<String>()

    /**
     * Runs [block] over a slower stretch of the shop LAN: the gateway stand-in moves to port 5279
     * and a relay on its address passes each request on after the delay [slow] gives its path, and
     * loses the reply (a 504) where [lose] says.
     */
    fun overSlowLan(slow: (String) -> Long = { 0L }, lose: (String) -> Boolean = { false }, block: () -> Unit) {
        gateway.stop()
        gateway.start(GatewayStub.LAN_ADDRESS, GatewayStub.PORT + 1)
        val relay = HttpServer.create(InetSocketAddress(GatewayStub.LAN_ADDRESS, GatewayStub.PORT), 0)
        val pool = Executors.newCachedThreadPool()
        relay.executor = pool
        relay.createContext("/") { ex ->
            try {
                val path = ex.requestURI.toString()
                Thread.sleep(slow(path))
                val pc = URL("http://${GatewayStub.LAN_ADDRESS}:${GatewayStub.PORT + 1}$path").openConnection() as HttpURLConnection
                pc.requestMethod = ex.requestMethod
                ex.requestHeaders.forEach { (name, values) -> pc.setRequestProperty(name, values[0]) }
                val body = ex.requestBody.readBytes()
                if (body.isNotEmpty()) pc.apply { doOutput = true }.outputStream.use { it.write(body) }
                val reply = (if (pc.responseCode < 400) pc.inputStream else pc.errorStream).readBytes()
                answered += path
                if (lose(path)) {
                    ex.sendResponseHeaders(504, -1)
                } else {
                    ex.sendResponseHeaders(pc.responseCode, reply.size.toLong())
                    ex.responseBody.write(reply)
                }
            } finally {
                ex.close()
            }
        }
        relay.start()
        try {
            block()
        } finally {
            relay.stop(0)
            pool.shutdownNow()
            gateway.stop()
            gateway.start(GatewayStub.LAN_ADDRESS, GatewayStub.PORT)
        }
    }

    /** Lets Splash hand over to Billing. */
    fun toBilling() {
        app.mainClock.advanceTimeBy(2_000)
        app.waitForIdle()
    }

    /** Brings a node into view: lists compose only what they show. */
    fun reveal(matcher: SemanticsMatcher) {
        if (app.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty()) return
        app.onAllNodes(hasScrollToNodeAction()).fetchSemanticsNodes().indices.forEach { i ->
            runCatching { app.onAllNodes(hasScrollToNodeAction())[i].performScrollToNode(matcher) }
        }
    }

    fun click(text: String, index: Int = 0, substring: Boolean = false) {
        val matcher = hasText(text, substring = substring)
        // Scrolled to only once the screen has settled: a list that changes under the scroll
        // can keep it going.
        if (runCatching { until(2_000) { app.onAllNodes(matcher).fetchSemanticsNodes().size > index } }.isFailure) reveal(matcher)
        until { app.onAllNodes(matcher).fetchSemanticsNodes().size > index }
        val node = app.onAllNodes(hasText(text, substring = substring))[index]
        runCatching { node.performScrollTo() }
        node.performClick()
        app.waitForIdle()
    }

    /** Waits while the main looper's clock moves on, so view-model delays and replies come in. */
    fun until(timeoutMs: Long = 10_000, condition: () -> Boolean) {
        try {
            app.waitUntil(timeoutMs) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                condition()
            }
        } catch (e: Throwable) {
            throw AssertionError("Not reached; on screen: " + app.onAllNodes(hasText("", substring = true)).fetchSemanticsNodes()
                .flatMap { it.config.getOrElseNullable(SemanticsProperties.Text) { null }.orEmpty().map { t -> t.text } }, e)
        }
        app.waitForIdle()
    }

    fun waitFor(text: String, substring: Boolean = false, timeoutMs: Long = 10_000) =
        until(timeoutMs) { shows(text, substring) }

    fun shows(text: String, substring: Boolean = false) =
        app.onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().isNotEmpty()

    fun openMenu(item: String) {
        app.onNodeWithText("☰").performClick()
        click(item)
    }

    /** Answers the activity the app started for a result, as the camera, gallery or system would. */
    fun answerStartedActivity(result: Intent?, resultCode: Int = Activity.RESULT_OK) {
        val shadow = shadowOf(app.activity)
        app.waitUntil(5_000) { shadow.peekNextStartedActivityForResult() != null }
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, resultCode, result)
        app.waitForIdle()
    }

    fun answerScan(code: String?) =
        answerStartedActivity(code?.let { Intent().putExtra("SCAN_RESULT", it) }, if (code == null) Activity.RESULT_CANCELED else Activity.RESULT_OK)

    /** A singleton of the app's Hilt component, the one instance its screens work with. */
    inline fun <reified T> singleton(): T {
        val component = (ApplicationProvider.getApplicationContext<Application>() as GeneratedComponentManagerHolder).generatedComponent()
        val field = component.javaClass.declaredFields.first { f ->
            Provider::class.java.isAssignableFrom(f.type) &&
                (f.genericType as? ParameterizedType)?.actualTypeArguments?.firstOrNull() == T::class.java
        }
        field.isAccessible = true
        return (field.get(component) as Provider<*>).get() as T
    }

    /** The Bluetooth printer: a bonded device whose RFCOMM socket output is read back. */
    object Printer {
        const val MAC = "00:11:22:33:AA:BB"
        const val NAME = "Counter BT"

        fun pair() {
            val app = ApplicationProvider.getApplicationContext<Application>()
            shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
            val adapter = BluetoothAdapter.getDefaultAdapter()
            shadowOf(adapter).setEnabled(true)
            val device = adapter.getRemoteDevice(MAC)
            shadowOf(device).setName(NAME)
            shadowOf(adapter).setBondedDevices(setOf(device))
        }

        /** A fresh socket for the next print job; what the app writes to it lands in the result. */
        fun connect(): ByteArrayOutputStream {
            val socketField = ShadowBluetoothDevice::class.java.getDeclaredField("bluetoothSocket")
            socketField.isAccessible = true
            socketField.set(null, null)
            val socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))
            val received = ByteArrayOutputStream()
            (shadowOf(socket) as ShadowBluetoothSocket).setOutputStream(object : PipedOutputStream() {
                override fun write(b: Int) = synchronized(received) { received.write(b) }
                override fun write(b: ByteArray, off: Int, len: Int) = synchronized(received) { received.write(b, off, len) }
                override fun flush() {}
                override fun close() {}
            })
            return received
        }
    }

    fun context(): Context = ApplicationProvider.getApplicationContext()

    /** A one-line walk-in bill, as Billing builds it. */
    fun billRequest(productId: Int, name: String, rate: Double) = CreateOperatorBillRequest(
        customerId = 0, customerName = "Walk-in", customerMobile = "", billType = "Tax",
        lines = listOf(OperatorBillLine(productId = productId, name = name, barcode = null, quantity = 1.0, rate = rate, mrp = rate, uom = "PCS", hsn = null, totalAmount = rate)),
        grossAmount = rate, discountPercent = 0.0, discountAmount = 0.0, taxAmount = 0.0, roundOff = 0.0, finalAmount = rate,
        paymentMode = "CASH", paidAmount = rate, dueAmount = 0.0, notes = null, financialYearId = 1,
        clientRequestId = "req-" + UUID.randomUUID()
    )
}
