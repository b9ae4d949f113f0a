/*
 * A base screen that opens a socket connection and builds a repeating location fetcher in
 * onCreate, then sends every location fix to the server over that socket. Between onResume and
 * onPause it listens for the local "notification_received" broadcast and runs the fetcher; onPause
 * undoes both, and onDestroy closes the socket. A broadcast runs the handleNotification hook and
 * opens a NotificationDialog. When the user acts on a "custom_booking", the status is posted to
 * the server first and reloadData runs only on a 200 reply; other types call reloadData directly.
 * The class also supplies bottom-sheet messages, one reusable loading dialog and styled snackbars,
 * and subclasses override the empty hooks.
 */
package com.talvomex.ui.base

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.location.Location
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.snackbar.Snackbar
import com.talvomex.R
import com.talvomex.data.Dependencies
import com.talvomex.data.network.ApiClient
import com.talvomex.data.network.ApiInterface
import com.talvomex.data.network.CommonResponse
import com.talvomex.sockets.SocketHelper
import com.talvomex.sockets.SocketListener
import com.talvomex.twilio.ChatUtill
import com.talvomex.ui.customview.NotificationDialog
import com.talvomex.ui.customview.ProgressWheel
import com.talvomex.util.AppConstants
import com.talvomex.util.location.LocationFetcher

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

abstract class BaseActivity : AppCompatActivity(), BaseInterface.View, SocketListener, LocationFetcher.Listener {
    var loadingDialog: Dialog? = null
    private var locationFetcher: LocationFetcher? = null
    /**
     * Always true, so onResume starts the fetcher whenever it exists.
     */
    private val isLocationUpdateAlways = true

    /**
     * Set by initSockets in onCreate and used with !! in fireSocket and onSocketReceived, so
     * neither may run before onCreate.
     */
    private var mSocketHelper: SocketHelper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The socket is built before the fetcher, so mSocketHelper already exists when the first
        // location fix reaches fireSocket.
        initSockets()
        // The fetcher reports back to this activity through the LocationFetcher.Listener overrides
        // below. It repeats, accepts mock locations and gets the interval value 3000L.
        locationFetcher = LocationFetcher.Builder(this)
            .setCallback(this)
            .repeat(true)
            .allowMockLocations(true)
            .setInterval(3000L)
            .build()
        // This assigns the lateinit field declared at the end of the class. The assignment must
        // happen before onResume registers the receiver, or reading the field throws
        // UninitializedPropertyAccessException.
        notificationReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                handleNotification()
                // The dialog receives the broadcast intent, and the user's choice comes back
                // through changeJobStatus.
                NotificationDialog(this@BaseActivity).show(object : NotificationDialog.OnButtonClick {
                    override fun changeJobStatus(type: String, bookingId: String, status: String) {
                        if (type == "custom_booking") {
                            // The same access token and user_type value 2 also go into the socket
                            // payloads below.
                            val request = mutableMapOf<String, Any>().apply {
                                put("access_token", Dependencies.getAccessToken())
                                put("user_type", 2)
                                put("booking_id", bookingId)
                                put("status", status)
                            }
                            // A new service is created on every tap. enqueue runs the request off
                            // the main thread, and Retrofit on Android delivers the callbacks on
                            // the main thread.
                            ApiClient.client.create(ApiInterface::class.java)
                                .postData("booking/update_status", request.toMap())
                                .enqueue(object : Callback<CommonResponse> {
                                    override fun onResponse(
                                        call: Call<CommonResponse>,
                                        response: Response<CommonResponse>
                                    ) {
                                        // A null body does nothing; any statusCode other than
                                        // 200, like a failed request, shows why the screen stays
                                        // unchanged.
                                        response.body()?.let {
                                            when (it.statusCode) {
                                                200 -> {
                                                    // The flag is set before the subclass hook runs, so
                                                    // the hook can already see it.
                                                    ChatUtill.IS_RELOAD = true
                                                    reloadData(type, bookingId, status)
                                                }
                                                else -> showSnackbar(it.message ?: getString(R.string.please_try_again), AppConstants.SnackBarType.ERROR)
                                            }
                                        }
                                    }

                                    override fun onFailure(
                                        call: Call<CommonResponse>,
                                        t: Throwable
                                    ) {
                                        // Covers network or conversion failures, where there is no
                                        // body at all.
                                        showSnackbar(R.string.please_try_again, AppConstants.SnackBarType.ERROR)
                                    }
                                })
                        } else {
                            reloadData(type, bookingId, status)
                        }
                    }
                }, intent)
            }
        }
    }

    /**
     * Both overloads end in showSnackBarForError; this one first resolves the string resource.
     */
    override fun showSnackbar(message: Int, type: Int) {
        this.showSnackBarForError(getString(message), type)
    }

    override fun showSnackbar(message: String, type: Int) {
        this.showSnackBarForError(message, type)
    }

    override fun onResume() {
        val bManager = LocalBroadcastManager.getInstance(this)
        // The receiver is registered before super.onResume and removed in onPause, so each
        // registration has exactly one matching unregister.
        bManager.registerReceiver(notificationReceiver, IntentFilter("notification_received"))
        super.onResume()
        if (locationFetcher != null && isLocationUpdateAlways) {
            locationFetcher!!.start()
        }
    }

    override fun onPause() {
        val bManager = LocalBroadcastManager.getInstance(this)
        bManager.unregisterReceiver(notificationReceiver)
        super.onPause()
        if (locationFetcher != null) {
            // Stopping here means no fixes, and so no socket sends, arrive while the screen is in
            // the background.
            locationFetcher!!.stop()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The helper is only destroyed here, so the socket stays open through pause and resume.
        mSocketHelper?.destroy()
    }

    /**
     * Empty hook: subclasses override it to refresh after a job status change.
     */
    override fun reloadData(type: String, bookingId: String, status: String) {

    }

    override fun showMessageFromBottom(
        message: String,
        isCancelable: Boolean,
        positiveBtnText: String,
        positiveBtnRunnable: Runnable?
    ) {
        // The three short overloads all call the seven-argument version. Passing null for title or
        // negative text hides that view.
        showMessageFromBottom(
            null,
            message,
            isCancelable,
            positiveBtnText,
            null,
            positiveBtnRunnable,
            null
        )
    }

    override fun showMessageFromBottom(
        title: String,
        message: String,
        isCancelable: Boolean,
        positiveBtnText: String,
        positiveBtnRunnable: Runnable?
    ) {
        showMessageFromBottom(
            title,
            message,
            isCancelable,
            positiveBtnText,
            null,
            positiveBtnRunnable,
            null
        )
    }

    override fun showMessageFromBottom(
        message: String,
        isCancelable: Boolean,
        positiveBtnText: String,
        negativeBtnText: String,
        positiveBtnRunnable: Runnable?,
        negativeBtnRunnable: Runnable?
    ) {
        showMessageFromBottom(
            null,
            message,
            isCancelable,
            positiveBtnText,
            negativeBtnText,
            positiveBtnRunnable,
            negativeBtnRunnable
        )
    }

    override fun showMessageFromBottom(
        title: String?,
        message: String,
        isCancelable: Boolean,
        positiveBtnText: String,
        negativeBtnText: String?,
        positiveBtnRunnable: Runnable?,
        negativeBtnRunnable: Runnable?
    ) {
        // A new sheet is built on every call; nothing keeps a reference to it once it is shown.
        val dialog = BottomSheetDialog(this, R.style.BaseBottomSheetDialogThem)
        dialog.setContentView(R.layout.dialog_bottom_message)
        dialog.setCancelable(isCancelable)
        dialog.setCanceledOnTouchOutside(isCancelable)

        // The !! throws if dialog_bottom_message lacks this id; the same holds for every lookup
        // below.
        val tvMessage = dialog.findViewById<AppCompatTextView>(R.id.bottom_dialog_tv_message)!!
        tvMessage.text = message

        // The slide handle shows only when the sheet can be dismissed by the user, as a hint that
        // it can be dragged away.
        if (isCancelable) {
            dialog.findViewById<AppCompatImageView>(R.id.bottom_dialog_iv_slide)!!
                .visibility = View.VISIBLE
        } else {
            dialog.findViewById<AppCompatImageView>(R.id.bottom_dialog_iv_slide)!!
                .visibility = View.GONE
        }

        // A null title and an empty title both hide the title view.
        if (title != null) {
            if (title.isNotEmpty()) {
                dialog.findViewById<AppCompatTextView>(R.id.bottom_dialog_tv_title)!!.visibility =
                    View.VISIBLE
                dialog.findViewById<AppCompatTextView>(R.id.bottom_dialog_tv_title)!!.text =
                    title
            } else {
                dialog.findViewById<AppCompatTextView>(R.id.bottom_dialog_tv_title)!!.visibility =
                    View.GONE
            }
        } else {
            dialog.findViewById<AppCompatTextView>(R.id.bottom_dialog_tv_title)!!.visibility =
                View.GONE
        }

        // Null and empty negative text both hide the button, so its runnable can then never run.
        if (negativeBtnText != null) {
            if (negativeBtnText.isNotEmpty()) {
                dialog.findViewById<AppCompatButton>(R.id.bottom_dialog_btn_negative)!!.text =
                    negativeBtnText
                dialog.findViewById<AppCompatButton>(R.id.bottom_dialog_btn_negative)!!
                    .setOnClickListener {
                        // The sheet is dismissed before the runnable runs, so the runnable may
                        // safely open another dialog.
                        dialog.dismiss()
                        negativeBtnRunnable?.run()
                    }
            } else {
                dialog.findViewById<AppCompatButton>(R.id.bottom_dialog_btn_negative)!!.visibility =
                    View.GONE
            }
        } else {
            dialog.findViewById<AppCompatButton>(R.id.bottom_dialog_btn_negative)!!.visibility =
                View.GONE
        }

        dialog.findViewById<AppCompatButton>(R.id.bottom_dialog_btn_positive)!!.text =
            positiveBtnText
        dialog.findViewById<AppCompatButton>(R.id.bottom_dialog_btn_positive)!!
            .setOnClickListener {
                // The positive button is always visible and always dismisses the sheet, even when
                // the runnable is null.
                dialog.dismiss()
                positiveBtnRunnable?.run()
            }

        dialog.show()
    }

    override fun showLoading() {
        // A null message hides the message text and leaves only the spinner.
        showLoading(null)
    }

    override fun showLoading(message: String?) {
        // The dialog is built once and reused; each call sets its own message.
        if (loadingDialog == null) {
            loadingDialog = Dialog(this, android.R.style.Theme_Translucent_NoTitleBar)
            loadingDialog!!.setContentView(R.layout.dialog_progress)
            // Not cancelable, so only hideLoading closes it.
            loadingDialog!!.setCancelable(false)

            val ivProgress = loadingDialog!!.findViewById<ProgressWheel>(R.id.dialog_progress_iv_loading)!!

            // Spin starts only when the dialog is created, because the same wheel is reused
            // afterwards.
            ivProgress.spin()
        }
        val tvProgress = loadingDialog!!.findViewById<AppCompatTextView>(R.id.dialog_progress_tv_message)!!
        if (message != null) {
            tvProgress.visibility = View.VISIBLE
            tvProgress.text = message
        } else {
            tvProgress.visibility = View.GONE
        }

        // The check stops a second call from showing the dialog twice while it is already up.
        if (!loadingDialog!!.isShowing) {
            loadingDialog!!.show()
        }
    }

    override fun hideLoading() {
        if (loadingDialog != null) {
            if (loadingDialog!!.isShowing) {
                // The dialog is dismissed but kept, so the next showLoading reuses it.
                loadingDialog!!.dismiss()
            }
        }
    }

    fun showSnackBarForError(message: String, type: Int) {
        // Wrapped in runOnUiThread so socket or network threads can call it. Any exception, such
        // as a missing view, is only printed.
        runOnUiThread {
            try {
                val snackbar =
                    Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_SHORT)
                val snackbarView = snackbar.view
                // This is the Material snackbar's own text view; it is restyled because the
                // default allows fewer lines.
                val textView = snackbarView.findViewById<TextView>(R.id.snackbar_text)
                textView.maxLines = 5
                textView.gravity = Gravity.CENTER_HORIZONTAL
                textView.textAlignment = View.TEXT_ALIGNMENT_CENTER

                textView.setTextAppearance(this, R.style.Font_Regular)
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                textView.setTextColor(ContextCompat.getColor(this, R.color.white))
                // type 2 is a plain message, 1 a success, anything else an error
                when (type) {
                    AppConstants.SnackBarType.MESSAGE -> {
                        snackbarView.setBackgroundColor(
                            ContextCompat.getColor(
                                this,
                                R.color.snackbar_bg_color_message
                            )
                        )
                    }
                    else -> {
                        snackbarView
                            .setBackgroundColor(
                                ContextCompat.getColor(
                                    this,
                                    if (type == AppConstants.SnackBarType.SUCCESS) R.color.snackbar_bg_color_success else R.color.snackbar_bg_color_error
                                )
                            )
                    }
                }
                snackbar.show()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Activity results go to the fetcher first, for example the answer to a location settings
        // request.
        locationFetcher!!.onActivityResult(requestCode, resultCode)
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Permission answers go only to the fetcher, which reports them back through the listener
        // callbacks below.
        locationFetcher!!.onPermissionsUpdated(requestCode, grantResults)
    }

    /**
     * Location errors are ignored here.
     */
    override fun onError(type: LocationFetcher.ErrorType?, message: String?) {

    }

    /**
     * Mock fixes are allowed by the builder and nothing is done on detection.
     */
    override fun onMockLocationsDetected(
        fromView: View.OnClickListener?,
        fromDialog: DialogInterface.OnClickListener?
    ) {

    }

    override fun onNewLocationAvailable(location: Location?) {
        // Every fix is sent at once, so sends happen as often as the fetcher delivers fixes.
        fireSocket(location!!.latitude, location.longitude, location.accuracy)
    }

    override fun onFallBackToSystemSettings(
        fromView: View.OnClickListener?,
        fromDialog: DialogInterface.OnClickListener?
    ) {
        // The dialog has only an OK button. It asks the fetcher to change location settings, and
        // the outcome returns through onActivityResult.
        AlertDialog.Builder(this)
            .setMessage(getString(R.string.turn_on_location))
            .setPositiveButton(getString(R.string.text_okay)) { _, _ -> locationFetcher!!.changeLocationSettings() }
            .show()
    }

    override fun onNeedLocationSettingsChange() {

    }

    override fun onLocationPermissionPermanentlyDeclined(
        fromView: View.OnClickListener?,
        fromDialog: DialogInterface.OnClickListener?
    ) {
        // The fetcher's own dialog listener is attached to OK.
        AlertDialog.Builder(this)
            .setMessage(getString(R.string.permanet_decline))
            .setPositiveButton(getString(R.string.text_okay), fromDialog).show()
    }

    override fun onNeedLocationPermission() {
        // The answer arrives in onRequestPermissionsResult.
        locationFetcher!!.requestLocationPermission()
    }

    /**
     * Empty hook, run by the broadcast receiver before the notification dialog opens.
     */
    override fun handleNotification() {

    }

    /**
     * Builds {access_token, user_type: 2, merchant_id, routes: {latitude, longitude, accuracy}}.
     * For example, a fix at 12.9, 77.6 with accuracy 5.0 gives routes {latitude: 12.9, longitude:
     * 77.6, accuracy: 5.0}.
     */
    fun fireSocket(latitude: Double, longitude: Double, accuracy: Float) {
        val jsonObject = JSONObject()
        val routes = JSONObject()
        try {
            routes.put("latitude", latitude)
            routes.put("longitude", longitude)
            routes.put("accuracy", accuracy)

            jsonObject.put("access_token", Dependencies.getAccessToken())
            jsonObject.put("user_type", 2)
            // If user details or merchantId is null, the exception skips merchant_id and routes,
            // and nothing is sent.
            jsonObject.put("merchant_id", Dependencies.getUserDetails()?.merchantId!!)
            jsonObject.put("routes", routes)
            Log.e("Test","Socket Sent")

        } catch (e: Exception) {
            e.printStackTrace()
            return
        }
        // Reached only when the whole payload was built without an exception.
        mSocketHelper!!.send("update-current-location", jsonObject)
    }

    private fun initSockets() {
        // Registers "user-connected" as the one named event and this activity as listener, then
        // connects at once in onCreate.
        mSocketHelper = SocketHelper.Builder()
            .addEvent("user-connected")
            .addListener(this)
            .build()
        mSocketHelper!!.connect()
    }

    override fun onSocketReceived(event: String?, jsonObject: JSONObject?) {
        // Events other than "connect" and "user-connected" are ignored.
        when (event) {
            "connect" -> {
                // This local variable shadows the jsonObject parameter, which this branch never
                // reads.
                val jsonObject = JSONObject()

                try {
                    jsonObject.put("access_token", Dependencies.getAccessToken())
                    jsonObject.put("user_type", 2)


                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                // On each "connect" event this sends "user-connect" with the token and user type.
                mSocketHelper!!.send("user-connect", jsonObject)
                Log.e("Test","Connected To BE")
            }

            "user-connected" -> {
                // The "user-connected" reply is only logged, on the UI thread.
                runOnUiThread {
                    Log.e("Here","1")
                }
            }
        }
    }

    /**
     * This is assigned in onCreate and used only in onResume and onPause.
     */
    private lateinit var notificationReceiver: BroadcastReceiver

}
