package com.talvomex

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.talvomex.data.Dependencies
import com.talvomex.ui.home.HomeActivity
import com.talvomex.ui.splash.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start (README): the backend stand-in, then the app as its host runs it, from the launcher
 * intent until the splash settles. Prints the screen reached with its texts and writes its PNG.
 * -Dstart.token=TOKEN stores an access token from an earlier sign-in before launch.
 * Left out of the test run; `mvn test -Dtest=StartApp` runs it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        TestSupport.reset()
        System.getProperty("start.token")?.let { Dependencies.saveAccessToken(it) }
        val app = RuntimeEnvironment.getApplication()
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launcher).setup().get()
        var screen: Activity = splash
        TestSupport.waitUntil(30000) {
            val next = shadowOf(splash).nextStartedActivity
            if (next?.component?.className == HomeActivity::class.java.name) {
                screen = Robolectric.buildActivity(HomeActivity::class.java, next).setup().get()
            }
            screen !== splash || splash.findViewById<View>(R.id.splash_ll_buttons).visibility == View.VISIBLE
        }
        if (screen is HomeActivity) {
            TestSupport.waitUntil(30000) { (screen.findViewById<RecyclerView>(R.id.home_rv_bookings).adapter?.itemCount ?: 0) > 0 }
        }
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        val root = screen.window.decorView
        println("start: reached ${screen.javaClass.simpleName}")
        TestSupport.texts(root).filter { it.isNotBlank() }.forEach { println("start:   $it") }
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/start-screen.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("start: screen written to ${png.absolutePath}")
    }
}
