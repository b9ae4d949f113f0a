package com.talvomex

import android.app.Activity
import android.os.Looper
import android.view.View
import backend.Backend
import com.talvomex.data.Dependencies
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** The backend stand-in, started once and pointed at by the app's settings, as the start command does. */
object TestSupport {
    val backend: Backend by lazy {
        // Retrofit hands callbacks to the main thread only where the VM is Dalvik, as on a device:
        // it decides once, when first used. OkHttp decides too, and stays on the JVM's platform.
        val vm = System.getProperty("java.vm.name")
        System.setProperty("java.vm.name", "Dalvik")
        retrofit2.Retrofit.Builder()
        System.setProperty("java.vm.name", vm)
        Backend.start().also {
            System.setProperty("talvomex.api.url", it.apiUrl())
            System.setProperty("talvomex.socket.url", it.socketUrl())
        }
    }

    /** A fresh backend state and no stored data from an earlier test. */
    fun reset() {
        backend.reset()
        // Static state outlives a test here, unlike in a fresh app process: the last tap's time.
        com.talvomex.util.CommonUtil::class.java.getDeclaredField("mLastClickTime").apply { isAccessible = true }.setLong(null, 0L)
        // the local broadcasts of earlier tests' screens, and the foreground tracker, which must
        // watch this test's application.
        androidx.localbroadcastmanager.content.LocalBroadcastManager::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
        com.talvomex.util.Foreground::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        com.talvomex.util.Foreground.init(RuntimeEnvironment.getApplication())
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)
        MyApplication.getSharedPrefEditorRef(RuntimeEnvironment.getApplication()).clear().commit()
    }

    /** Signs the seed merchant in as an earlier start would have, so screens open as for a returning user. */
    fun signIn() {
        Dependencies.saveAccessToken("seed-session-token")
        val user = com.google.gson.Gson().fromJson(backend.merchant("merchant@talvomex.example").toString(), com.talvomex.data.UserDetails::class.java)
        user.accessToken = "seed-session-token"
        Dependencies.saveUserDetails(user)
    }

    /** A booking of the seed as the app reads it. */
    fun booking(id: String): com.talvomex.data.BookingDetails =
        com.google.gson.Gson().fromJson(backend.booking(id).toString(), com.talvomex.data.BookingDetails::class.java)

    fun text(activity: Activity, id: Int): String = activity.findViewById<android.widget.TextView>(id).text.toString()

    /** Runs the main looper, its clock moving on, until the condition holds (requests answer meanwhile). */
    fun waitUntil(timeoutMs: Long = 10000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            if (System.currentTimeMillis() > end) fail("condition not met in time")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    fun <T : Activity> launch(type: Class<T>, intent: android.content.Intent? = null): ActivityController<T> =
        Robolectric.buildActivity(type, intent).setup()

    /** Waits for the activity to start a screen of that class, and answers its intent. */
    fun started(activity: Activity, type: Class<*>): android.content.Intent {
        var found: android.content.Intent? = null
        waitUntil {
            found = shadowOf(activity).nextStartedActivity
            found?.component?.className == type.name
        }
        return found!!
    }

    /** The text of the snackbar the screen shows now, if any. */
    fun snackbar(activity: Activity): String? {
        waitUntil { activity.findViewById<android.widget.TextView>(com.google.android.material.R.id.snackbar_text) != null }
        return activity.findViewById<android.widget.TextView>(com.google.android.material.R.id.snackbar_text).text.toString()
    }

    /** Waits for a shown bottom sheet or dialog with that text, and answers it. */
    fun dialogWith(text: String): android.app.Dialog {
        var dialog: android.app.Dialog? = null
        waitUntil {
            dialog = org.robolectric.shadows.ShadowDialog.getShownDialogs()
                .lastOrNull { it.isShowing && texts(it.window!!.decorView).contains(text) }
            dialog != null
        }
        return dialog!!
    }

    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is android.widget.TextView -> listOf(view.text.toString())
        view is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun count(activity: Activity, id: Int): Int =
        activity.findViewById<androidx.recyclerview.widget.RecyclerView>(id)?.adapter?.itemCount ?: 0

    /** A text view of the row at that position of a list, once laid out. */
    fun rowText(activity: Activity, list: Int, position: Int, id: Int): String {
        val rv = activity.findViewById<androidx.recyclerview.widget.RecyclerView>(list)
        rv.scrollToPosition(position)
        waitUntil { rv.findViewHolderForAdapterPosition(position) != null }
        return rv.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<android.widget.TextView>(id).text.toString()
    }

    /** Taps that option in the options sheet showing it, and answers the sheet. */
    fun choose(option: String): android.app.Dialog {
        val dialog = dialogWith(option)
        val options = dialog.findViewById<androidx.recyclerview.widget.RecyclerView>(com.talvomex.R.id.dialog_options_rv_options)
        waitUntil { options.findViewHolderForAdapterPosition(0) != null }
        click((0 until options.adapter!!.itemCount).map { options.findViewHolderForAdapterPosition(it)!!.itemView }
            .first { texts(it).contains(option) })
        return dialog
    }

    /** The details screen of a seed booking, opened as a booking row opens it. */
    fun details(id: String): com.talvomex.ui.details.DetailsActivity = launch(com.talvomex.ui.details.DetailsActivity::class.java,
        android.content.Intent(RuntimeEnvironment.getApplication(), com.talvomex.ui.details.DetailsActivity::class.java)
            .putExtra("intent_booking_details", booking(id))).get()

    fun type(activity: Activity, id: Int, text: String) = activity.findViewById<android.widget.EditText>(id).setText(text)

    /** Taps as a person does, a moment after the last tap (the app ignores taps within 1.5 s). */
    fun click(activity: Activity, id: Int) = click(activity.findViewById<View>(id))

    fun click(dialog: android.app.Dialog, id: Int) = click(dialog.findViewById<View>(id))

    fun click(view: View) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600))
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
