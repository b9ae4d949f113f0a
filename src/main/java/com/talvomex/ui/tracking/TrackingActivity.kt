/*
 * Shows a booking's patient details and map, and streams the device's location over a socket while
 * the screen is open. onCreate asks for the map asynchronously, opens the socket, then reads the
 * booking from the intent and fills the text views. Each location fix from the base class is
 * stored, sent as "update-booking-location" and used to recentre the map. onMapReady pins the
 * booking address and then calls focusToCurrent, so either the map becoming ready or a later fix
 * can move the camera to the device. Closing the activity destroys the socket.
 */
package com.talvomex.ui.tracking

import android.content.Context
import android.location.Location
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.talvomex.R
import com.talvomex.data.BookingDetails
import com.talvomex.data.Dependencies
import com.talvomex.sockets.SocketHelper
import com.talvomex.sockets.SocketListener
import com.talvomex.ui.base.LocationBaseActivity
import com.talvomex.util.AppConstants
import com.talvomex.util.CommonUtil
import com.talvomex.util.location.LocationConfig
import org.json.JSONException
import org.json.JSONObject

/*
* For Patient LocationTracking
* */
class TrackingActivity : LocationBaseActivity(),
    View.OnClickListener,
    SocketListener,
    OnMapReadyCallback {

    // Activity Objects
    private var mMap: GoogleMap? = null
    /**
     * Last fix from onLocationUpdate; it stays null until the first fix, and focusToCurrent does
     * nothing while it is null.
     */
    private var mCurrentLocation: LatLng? = null
    /**
     * Marker for the device position; focusToCurrent removes it before adding a new one, so at
     * most one device marker is on the map.
     */
    private var mCurrentLocMarker: Marker? = null
    private var mSocketHelper: SocketHelper? = null
    lateinit var mContext: Context
    /**
     * Assigned in getIntentData; setData, fireSocketName and onMapReady read it, and reading it
     * before assignment throws.
     */
    lateinit var mBookingDetails: BookingDetails

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tracking)


        findViewById<AppCompatTextView>(R.id.header_tv_label).text =
            getString(R.string.tracking_tv_header)

        // The fragment must be in activity_tracking or the !! throws; getMapAsync later calls
        // onMapReady on this activity.
        val mapFragment = supportFragmentManager
            .findFragmentById(R.id.map) as SupportMapFragment?
        mapFragment!!.getMapAsync(this)

        initSockets()
        setListeners()
        // getIntentData must come before setData, which reads mBookingDetails.
        getIntentData()
        setData()

    }

    override fun onDestroy() {
        super.onDestroy()
        // Tears down the socket opened in initSockets when the screen goes away.
        mSocketHelper?.destroy()
    }

    override fun onLocationUpdate(location: Location?) {
        // A null fix throws here via !!; otherwise the position is kept for focusToCurrent before
        // being sent and shown.
        mCurrentLocation = LatLng(location!!.latitude, location.longitude)
        fireSocketName(location.latitude, location.longitude, location.accuracy)
        focusToCurrent()
    }

    override fun setLocationConfig(): LocationConfig {
        // Asks the base class for repeated updates rather than a single fix, at an interval of
        // 3000.
        return LocationConfig()
            .setTimeInterval(3000)
            .setRepeated(true)
    }

    fun getIntentData() {
        // The extra key must match what the caller put in; a missing booking throws through !!.
        mBookingDetails = intent.getParcelableExtra<BookingDetails>("intent_booking_details")!!
    }

    fun setListeners() {
        findViewById<AppCompatImageView>(R.id.header_iv_back).setOnClickListener(this)
    }


    /**
     * With %s, a null first or last name is written as the text "null", and the same holds for the
     * address below via toString.
     */
    fun setData() {

        /* Patient Name's */
        findViewById<AppCompatTextView>(R.id.tracking_tv_name)
            .text = String.format(
            "%s %s",
            mBookingDetails.patientDetails?.firstName,
            mBookingDetails.patientDetails?.lastName
        )

        /* Booking Date and Time */
        findViewById<AppCompatTextView>(R.id.tracking_tv_date)
            .text = String.format(
            "%s ( %s )",
            CommonUtil.changeDateFromISOFormat(
                mBookingDetails.bookingTime,
                "MMMM dd, yyyy",
                true
            ),
            CommonUtil.changeDateFromISOFormat(
                mBookingDetails.bookingTime,
                "hh:mm aa",
                true
            )
        )

        /* Patient Address */
        findViewById<AppCompatTextView>(R.id.tracking_tv_address)
            .text = mBookingDetails.patientDetails?.address.toString()

        /* Booking Status */
        mBookingDetails.let { bookingDetails ->
            if (bookingDetails.status != null) {
                // Runs only when a status exists, so the status view keeps its layout text
                // otherwise; the code is mapped to its display text through
                // AppConstants.StatusCodes.
                findViewById<AppCompatTextView>(R.id.tracking_tv_status)
                    .text = AppConstants.StatusCodes.getStatusCode(bookingDetails.status!!).statusCodeText
            }
        }

    }


    /*View Click Listeners*/
    override fun onClick(v: View) {
        when (v.id) {
            // Back button: hides the keyboard before finishing the activity.
            com.agent.talvomex.R.id.header_iv_back -> {
                CommonUtil.hideKeyboard(
                    this,
                    findViewById<AppCompatImageView>(R.id.header_iv_back)
                )
                finish()
            }
        }
    }

    /*
    * Sockets Impl
    * */

    //Initialize Sockets
    private fun initSockets() {
        // Registers "user-connected" as an event and this activity as listener, then connect
        // starts the session whose "connect" event is handled in onSocketReceived.
        mSocketHelper = SocketHelper.Builder()
            .addEvent("user-connected")
            .addListener(this)
            .build()
        mSocketHelper!!.connect()
    }

    override fun onSocketReceived(event: String?, jsonObject: JSONObject?) {
        // On "connect" the client identifies itself with its access token and user_type 2 on
        // "user-connect"; the "user-connected" event only logs.
        when (event) {
            "connect" -> {
                val sendObj = JSONObject()
                try {
                    sendObj.put("access_token", Dependencies.getAccessToken())
                    sendObj.put("user_type", 2)
                    mSocketHelper!!.send("user-connect", sendObj)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                Log.e("Test", "Connected To BE")

            }
            "user-connected" -> {
                runOnUiThread {
                    Log.e("Here", "1")
                }
            }
        }

    }

    /**
     * Puts latitude, longitude and accuracy under "routes", alongside token, user_type 2, booking
     * id and merchant id.
     */
    fun fireSocketName(latitude : Double, longitude: Double, accuracy: Float) {
        val jsonData = JSONObject()
        val routesJson = JSONObject()
        try {
            routesJson.put("latitude", latitude)
            routesJson.put("longitude", longitude)
            routesJson.put("accuracy", accuracy)
            jsonData.put("access_token", Dependencies.getAccessToken())
            jsonData.put("user_type", 2)
            jsonData.put("booking_id", mBookingDetails.bookingId)
            jsonData.put("merchant_id", Dependencies.getUserDetails().merchantId)
            jsonData.put("routes", routesJson)
            Log.e("Test", "Socket Sent")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // The send runs even after a JSONException, carrying only the fields put before it.
        mSocketHelper!!.send("update-booking-location", jsonData)

    }
    /*
    * Google Map Impl
    * */
    override fun onMapReady(googleMap: GoogleMap?) {
        try {
            this.mMap = googleMap
            // Address coordinates are unwrapped with !!; a missing one throws, the catch below
            // swallows it, and the map keeps its default camera with no address pin.
            val cameraPosition = CameraPosition.Builder()
                .target(
                    LatLng(
                        mBookingDetails.addressDetail!!.latitude!!,
                        mBookingDetails.addressDetail!!.longitude!!
                    )
                )
                .zoom(15.5f)
                .bearing(300f)
                .build()
            this.mMap!!.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))
            this.mMap!!.addMarker(
                MarkerOptions()
                    .position(
                        LatLng(
                            mBookingDetails.addressDetail!!.latitude!!,
                            mBookingDetails.addressDetail!!.longitude!!
                        )
                    )
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pick))
            )
            // If a fix already arrived, the camera moves from the address to the device position.
            focusToCurrent()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun focusToCurrent() {
        if (mMap != null) {
            if (mCurrentLocation != null) {
                if (mCurrentLocMarker != null) mCurrentLocMarker!!.remove()
                // Same zoom and bearing as the address view, plus a 50 tilt.
                val cameraPosition = CameraPosition.Builder()
                    .target(mCurrentLocation)
                    .zoom(15.5f)
                    .bearing(300f)
                    .tilt(50f)
                    .build()
                mMap!!.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))
                mCurrentLocMarker = mMap!!.addMarker(
                    MarkerOptions().position(mCurrentLocation!!)
                )
            }
        }
    }
}
