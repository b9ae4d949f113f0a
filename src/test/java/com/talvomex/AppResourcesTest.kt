package com.talvomex

import android.app.Application
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppResourcesTest {
    @Test
    fun appRunsOnItsManifestAndResources() {
        val app = RuntimeEnvironment.getApplication()
        assertEquals("com.agent.talvomex", app.packageName)
        assertEquals("Talvomex Merchant", app.getString(com.talvomex.R.string.app_name))
    }
}
