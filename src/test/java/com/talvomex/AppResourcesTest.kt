/*
 * Checks that the app under Robolectric runs as the application class MyApplication, with the
 * package name and app name its manifest and resources give.
 */
package com.talvomex

import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppResourcesTest {
    @Test
    fun appRunsOnItsManifestAndResources() {
        val app = RuntimeEnvironment.getApplication() as MyApplication
        // The package name is com.agent.talvomex, not the Kotlin package com.talvomex that the
        // code lives in.
        assertEquals("com.agent.talvomex", app.packageName)
        assertEquals("Talvomex Merchant", app.getString(com.talvomex.R.string.app_name))
    }
}
