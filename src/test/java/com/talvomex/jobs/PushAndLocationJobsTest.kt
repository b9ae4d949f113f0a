/*
 * Drives push handling and the live-location socket. The push helper hands a built RemoteMessage
 * straight to a freshly set-up MyFirebaseMessagingService, the same entry point the platform uses.
 * The app's reaction depends on whether a screen is in the foreground: a request or alert dialog
 * is shown there, while in the background a notification is posted and the booking list is
 * updated. The socket tests build SocketHelper directly or reach a screen's helper by reflection.
 * They check that the connection carries location fixes, that calls made before the handshake
 * still go out, that a refused token does not stop the socket thread, and that ending a screen or
 * the helper closes the connection.
 */
package com.talvomex.jobs

import android.app.NotificationManager
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.messaging.RemoteMessage
import com.talvomex.R
import com.talvomex.TestSupport
import com.talvomex.TestSupport.backend
import com.talvomex.TestSupport.click
import com.talvomex.TestSupport.count
import com.talvomex.TestSupport.launch
import com.talvomex.TestSupport.waitUntil
import com.talvomex.app.Constants
import com.talvomex.data.Dependencies
import com.talvomex.fcm.FCMTokenInterface
import com.talvomex.fcm.MyFirebaseMessagingService
import com.talvomex.sockets.SocketHelper
import com.talvomex.sockets.SocketListener
import com.talvomex.ui.base.BaseActivity
import com.talvomex.ui.home.HomeActivity
import com.talvomex.ui.home.fragment.home.HomeAdapter
import com.talvomex.ui.splash.SplashActivity
import com.talvomex.util.location.LocationFetcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import io.socket.client.Socket
import org.json.JSONObject

/** Jobs 22 and 23: push messages (delivered to the service as the host does) and live location. */
@RunWith(RobolectricTestRunner::class)
class PushAndLocationJobsTest {
    /**
     * Runs before each test so bookings, tokens and socket state start fresh.
     */
    @Before
    fun setUp() {
        TestSupport.reset()
        TestSupport.signIn()
    }

    /**
     * Each call sets up a new service and delivers one message carrying the type, a text naming
     * the booking, and the booking as a JSON string.
     */
    private fun push(type: String, bookingId: String) = Robolectric.setupService(MyFirebaseMessagingService::class.java)
        .onMessageReceived(RemoteMessage("message-$type", mapOf("type" to type, "message" to "About $bookingId",
            "booking" to """{"booking_id":"$bookingId","name":"Ben Meyer","address":"12 Elm Street","booking_time":"2027-01-02T09:30:00.000Z","distance":"4","booking_price":"72"}""")))

    @Test
    fun aRefreshedTokenAnswersAPendingRequestOnce() {
        val tokens = mutableListOf<String>()
        // The token callback is a static field, so a pending request waits there until a token
        // arrives.
        MyFirebaseMessagingService.fcmTokenCallback = object : FCMTokenInterface {
            override fun onTokenReceived(token: String) { tokens.add(token) }
            override fun onFailure() {}
        }
        val service = Robolectric.setupService(MyFirebaseMessagingService::class.java)
        service.onNewToken("token-1")
        service.onNewToken("token-2")
        // Only the first new token answers the request; the second finds no callback waiting.
        assertEquals(listOf("token-1"), tokens)
    }

    @Test
    fun aForegroundRequestShowsTheDialogAndAcceptingUpdatesTheBooking() {
        val home = launch(HomeActivity::class.java).get()
        push("NEW_CUSTOM_BOOKING_REQUEST", "booking-02")
        val dialog = TestSupport.dialogWith("Ben Meyer")
        // A booking request shows a dialog with Accept but no Continue.
        assertFalse(TestSupport.texts(dialog.window!!.decorView).contains("Continue"))
        click(dialog.findViewById(R.id.dialog_notif_tv_accept))
        // Accepting from the dialog stores status 2 for that booking.
        waitUntil { backend.booking("booking-02").get("status").asInt == 2 }

        push("NEW_CUSTOM_BOOKING_REQUEST", "booking-99")
        click(TestSupport.dialogWith("Ben Meyer").findViewById(R.id.dialog_notif_tv_accept))
        // Accepting an unknown booking shows the server's refusal as a snackbar on the home
        // screen.
        assertEquals("No such booking", TestSupport.snackbar(home))

        push("BOOKING_RED_FLAG", "booking-03")
        val alert = TestSupport.dialogWith("About booking-03")
        // A red-flag alert offers Continue instead of Accept, and Continue dismisses the shared
        // alert dialog.
        assertFalse(TestSupport.texts(alert.window!!.decorView).contains("Accept"))
        click(alert.findViewById(R.id.btnContinue))
        assertEquals(false, Constants.mAlertDialog.isShowing)
    }

    @Test
    fun backgroundAlertsPostANotificationAndUpdateTheList() {
        val controller = launch(HomeActivity::class.java)
        val home = controller.get()
        // Waits until the first page of 20 bookings is listed, so the alert below has a row to
        // update.
        waitUntil { count(home, R.id.home_rv_bookings) == 20 }
        // Pausing puts the app in the background, so the next push is posted as a notification
        // instead of a dialog.
        controller.pause()
        push("BOOKING_RED_FLAG", "booking-01")
        val notifications = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)).allNotifications
        assertEquals(1, notifications.size)
        // Tapping the notification opens SplashActivity, and a flag saved as 1 records that a
        // notification arrived.
        assertEquals(SplashActivity::class.java.name, shadowOf(notifications[0].contentIntent).savedIntent.component!!.className)
        assertEquals("1", Dependencies.getPrefIsNotification())
        val rv = home.findViewById<RecyclerView>(R.id.home_rv_bookings)
        // Runs the list update posted to the main thread before the row is read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper()
        // The flagged booking's row now has flagStatus 1.
        assertEquals(1, (rv.adapter as HomeAdapter).mListOfBookings.first { it.bookingId == "booking-01" }.flagStatus)

        push("BOOKING_ALERT_3_DAYS", "booking-01")
        org.robolectric.shadows.ShadowLooper.idleMainLooper()
        // The three-day alert removes the booking from the list, taking it from 20 rows to 19.
        waitUntil { count(home, R.id.home_rv_bookings) == 19 }
    }

    @Test
    fun everyScreenSendsItsLocationOverTheSocket() {
        val home = launch(HomeActivity::class.java).get()
        // The fix is sent only once the merchant's socket connection exists.
        waitUntil { backend.connectedMerchants.contains("merchant-1") }
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = 41.25; longitude = -72.5; accuracy = 8f; time = System.currentTimeMillis() }
        shadowOf(home.getSystemService(LocationManager::class.java)).simulateLocation(fix)
        waitUntil { backend.merchantLocations["merchant-1"] != null }
        // The backend keeps the merchant's last fix, here at 41.25 latitude.
        assertEquals(41.25, backend.merchantLocations["merchant-1"]!!.get("latitude").asDouble, 1e-9)
    }

    @Test
    fun aRefusedTokenIsAnsweredWithoutEndingTheSocketThread() {
        val heard = java.util.concurrent.CopyOnWriteArrayList<String>()
        // The listener records each event name it hears; the list copes with writes from the
        // socket thread.
        val helper = SocketHelper.Builder().addListener(SocketListener { event, _ -> heard.add(event) }).build()
        helper.connect()
        waitUntil { heard.contains("connect") }
        helper.send("user-connect", JSONObject().put("access_token", "ended-token"))
        // The refusal still comes back as a user-connect event, so the socket thread keeps running
        // after it.
        waitUntil { heard.contains("user-connect") }
        helper.destroy()
    }

    @Test
    fun aScreensSocketEndsWithTheScreen() {
        val controller = launch(HomeActivity::class.java)
        waitUntil { count(controller.get(), R.id.home_rv_bookings) == 20 && backend.connectedMerchants.contains("merchant-1") }
        // Reads the screen's private socket helper and its socket by reflection to watch the real
        // connection.
        val helper = BaseActivity::class.java.getDeclaredField("mSocketHelper").apply { isAccessible = true }.get(controller.get())
        val socket = SocketHelper::class.java.getDeclaredField("socket").apply { isAccessible = true }.get(helper) as Socket
        assertTrue(socket.connected())
        controller.pause().stop().destroy()
        // Taking the screen through pause, stop and destroy disconnects its socket.
        waitUntil { !socket.connected() }
    }

    @Test
    fun whatIsSentOrListenedForBeforeTheHandshakeGoesOnceConnected() {
        val heard = java.util.concurrent.CopyOnWriteArrayList<String>()
        val helper = SocketHelper.Builder().addListener(SocketListener { event, _ -> heard.add(event) }).build()
        helper.connect()
        // The listen and the send are both made before the handshake completes and are still
        // carried out once it connects.
        helper.on("user-connected")
        helper.send("user-connect", JSONObject().put("access_token", "seed-session-token").put("user_type", 2))
        waitUntil { heard.contains("user-connect") && heard.contains("user-connected") }
        helper.destroy()
    }

    @Test
    fun aSocketEndedWhileConnectingNeverConnects() {
        val helper = SocketHelper.Builder().addListener(SocketListener { _, _ -> }).build()
        val socket = SocketHelper::class.java.getDeclaredField("socket").apply { isAccessible = true }.get(helper) as Socket
        // Destroying the helper straight after connect must stop the pending attempt.
        helper.connect()
        helper.destroy()
        // Gives a late connection a second to appear before the check.
        Thread.sleep(1000)
        assertFalse(socket.connected())
    }

    @Test
    fun locationRefusedForGoodOrTurnedOffShowsItsSheet() {
        // With fine location denied, opening home asks for the permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        val home = launch(HomeActivity::class.java).get()
        assertNotNull(shadowOf(home).lastRequestedPermission)
        // A denied result for the location request code shows the sheet pointing to app settings.
        home.onRequestPermissionsResult(LocationFetcher.REQUEST_CODE_PERMISSION, arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION),
            intArrayOf(PackageManager.PERMISSION_DENIED))
        TestSupport.dialogWith("Location permission was denied. Please allow it in the app settings.")

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        val manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)
        // With the permission granted but location services off, a new home screen asks for
        // location to be turned on.
        shadowOf(manager).setLocationEnabled(false)
        launch(HomeActivity::class.java)
        TestSupport.dialogWith("Please turn on location services.")
    }
}
