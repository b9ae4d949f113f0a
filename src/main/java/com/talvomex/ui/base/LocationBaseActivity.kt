/*
 * Ties a LocationFetcher to the activity lifecycle for subclasses. The fetcher is built in
 * onCreate from the subclass's LocationConfig, started in onResume and stopped in onPause.
 * Permission results and activity results are forwarded to it. Its listener callbacks become
 * onLocationUpdate calls, or alert dialogs whose OK button runs the fetcher's settings action.
 */
package com.talvomex.ui.base

import android.content.DialogInterface
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.talvomex.R
import com.talvomex.util.location.LocationConfig
import com.talvomex.util.location.LocationFetcher

/**
 * A screen that receives location fixes while resumed, as its setLocationConfig asks for them.
 */
abstract class LocationBaseActivity : AppCompatActivity(), LocationFetcher.Listener {
    private var locationFetcher: LocationFetcher? = null

    abstract fun onLocationUpdate(location: Location?)

    abstract fun setLocationConfig(): LocationConfig

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setLocationConfig runs during super.onCreate, so a subclass's config cannot depend on
        // anything the subclass sets up after calling super.onCreate.
        val config = setLocationConfig()
        locationFetcher = LocationFetcher.Builder(this)
            .setCallback(this)
            .repeat(config.isRepeated)
            .setInterval(config.timeInterval)
            .build()
    }

    override fun onResume() {
        super.onResume()
        locationFetcher!!.start()
    }

    override fun onPause() {
        super.onPause()
        locationFetcher!!.stop()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results for the settings request code let the fetcher check location again and restart.
        locationFetcher!!.onActivityResult(requestCode, resultCode)
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        locationFetcher!!.onPermissionsUpdated(requestCode, grantResults)
    }

    override fun onNewLocationAvailable(location: Location?) {
        onLocationUpdate(location)
    }

    override fun onNeedLocationPermission() {
        locationFetcher!!.requestLocationPermission()
    }

    override fun onFallBackToSystemSettings(fromView: View.OnClickListener?, fromDialog: DialogInterface.OnClickListener?) {
        // The OK button runs fromDialog, which opens the location settings; the result comes back
        // through onActivityResult above.
        AlertDialog.Builder(this)
            .setMessage(getString(R.string.turn_on_location))
            .setPositiveButton(getString(R.string.text_okay), fromDialog)
            .show()
    }

    override fun onLocationPermissionPermanentlyDeclined(fromView: View.OnClickListener?, fromDialog: DialogInterface.OnClickListener?) {
        AlertDialog.Builder(this)
            .setMessage(getString(R.string.permanet_decline))
            .setPositiveButton(getString(R.string.text_okay), fromDialog)
            .show()
    }

    /**
     * Errors, mock-location reports and the settings-change notice are ignored here. A mocked fix
     * is therefore dropped by the fetcher, and nothing is shown to the user.
     */
    override fun onError(type: LocationFetcher.ErrorType?, message: String?) {
    }

    override fun onMockLocationsDetected(fromView: View.OnClickListener?, fromDialog: DialogInterface.OnClickListener?) {
    }

    override fun onNeedLocationSettingsChange() {
    }
}
