/*
 * Shows one booking and lets the provider act on it. The booking comes in as a parcelable extra,
 * setData draws it, and it is replaced whenever the presenter calls refreshScreen. Pushed updates
 * reach reloadData, which changes only the status views. The status code decides which buttons,
 * links and options appear. Status taps ask the presenter to update the booking. Call and chat
 * taps first post a notification to the server and open the video or chat screen only when the
 * body reports 200. Three cart lists hold tests, services and delivery charges, and computeAmount
 * sums them into the total labels.
 */
package com.talvomex.ui.details

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.talvomex.R
import com.talvomex.app.Constants
import com.talvomex.data.BookingDetails
import com.talvomex.data.CartModel
import com.talvomex.data.Dependencies
import com.talvomex.data.network.ApiClient
import com.talvomex.data.network.ApiInterface
import com.talvomex.data.network.CommonResponse
import com.talvomex.twilio.chat.LoginActivity
import com.talvomex.twilio.video.activity.VideoActivity
import com.talvomex.ui.base.BaseActivity
import com.talvomex.ui.customview.DialogStringOption
import com.talvomex.ui.customview.ETAWebViewActivity
import com.talvomex.ui.templets.TemplatesActivity
import com.talvomex.ui.tracking.TrackingActivity
import com.talvomex.util.AppConstants
import com.talvomex.util.CommonUtil
import com.talvomex.util.Utils
import java.net.HttpURLConnection
import kotlinx.android.synthetic.main.activity_details.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Serves as the presenter's view and as the click listener both for its own views and for the
 * status option dialog.
 */
class DetailsActivity : BaseActivity(), View.OnClickListener, DetailsInterface.View,
    DialogStringOption.OnListItemClickListener {
    private lateinit var mAdapter: CartAdapter
    private lateinit var mAdapterService: CartAdapter
    private lateinit var mAdapterDilivery: CartAdapter
    /**
     * Created and attached in onCreate and detached in onDestroy, so it is only used between those
     * two calls.
     */
    lateinit var mPresenter: DetailsInterface.PresenterImpl
    /**
     * Starts as the intent copy and is replaced by each booking that the presenter passes to
     * refreshScreen.
     */
    lateinit var mBookingDetails: BookingDetails
    /**
     * Holds the test lines. Each one is built with flag 1, so computeAmount counts it in both the
     * total and the sub amount.
     */
    var cartList: ArrayList<CartModel> = ArrayList()
    /**
     * Holds the service lines. Each one is built with flag 0, so it counts toward the total but
     * not the sub amount.
     */
    var cartListService: ArrayList<CartModel> = ArrayList()
    /**
     * Holds the distance and time charges. It is refilled only when the booking has delivery
     * details.
     */
    var diliveryList: ArrayList<CartModel> = ArrayList()
    /**
     * Passed to the status option dialog as its preselected value.
     */
    var selectedValue:String =""


    /**
     * getIntentData must run before setData, since mBookingDetails is lateinit and setData reads
     * it throughout, and so must initRecyclerView, whose cart adapters setData fills.
     * getBookingDetails later refreshes the screen through refreshScreen, which
     * calls setData again.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_details)
        mPresenter = DetailsPresenter(this)
        mPresenter.onAttach()

        setListeners()
        getIntentData()
        initRecyclerView()
        setData()
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.onDetach()
    }

    fun getIntentData() {
        // The !! throws if the extra is missing, because every later step reads mBookingDetails.
        // The fetch below hands the fresh booking back through refreshScreen.
        mBookingDetails = intent.getParcelableExtra("intent_booking_details")!!
        mBookingDetails.bookingId?.let { mPresenter.getBookingDetails(it) }
    }

    fun setListeners() {
        details_iv_call.setOnClickListener(this)
        details_iv_chat.setOnClickListener(this)
        details_iv_navigation.setOnClickListener(this)
        details_ll_address.setOnClickListener(this)
        details_btn_positive.setOnClickListener(this)
        details_btn_negative.setOnClickListener(this)
        header_iv_back.setOnClickListener(this)
        tvChangeStatus.setOnClickListener(this)
    }

    fun setData() {

        try {
            // setData runs again on every refresh, so both lists are emptied first. Without this,
            // each refresh would add the lines and their prices a second time.
            cartList.clear()
            cartListService.clear()
            tvChangeStatus.visibility = View.VISIBLE
            // Status 1, 5 or 8 hides the change-status link, and any other value shows it. Status
            // 8 also hides the positive button in the next check, as status 9 does.
            if (mBookingDetails.status==1||mBookingDetails.status==5||mBookingDetails.status==8){
                tvChangeStatus.visibility = View.GONE
            }else{
                tvChangeStatus.visibility = View.VISIBLE
            }
            if (mBookingDetails.status==9||mBookingDetails.status==8){
                details_btn_positive.visibility = View.GONE
            }else{
                details_btn_positive.visibility = View.VISIBLE
            }

            // The additional-step link appears only at status 4 when isAdditionalStep is 1.
            // It passes the templates, the next button text and the booking id on.
            if(mBookingDetails.status==4 && mBookingDetails.isAdditionalStep ==1){
                tvAdditional.visibility=View.VISIBLE
                tvAdditional.setOnClickListener {
                    startActivity(Intent(this,TemplatesActivity::class.java)
                        .putExtra("template",mBookingDetails.templates)
                        .putExtra("status",
                            AppConstants.StatusCodes.getStatusCode(mBookingDetails.status!!).nextButtonText)
                        .putExtra("bookingId",mBookingDetails.bookingId))

                }
            }else{
                tvAdditional.visibility=View.GONE
            }
            // Runs before computeAmount below, so the totals include the current delivery charges
            // rather than those of an earlier booking.
            initRecyclerViewDilivery()
            header_tv_label.text = getString(R.string.details_tv_header)
            details_tv_name.text = String.format("%s %s", mBookingDetails.patientDetails?.firstName, mBookingDetails.patientDetails?.lastName)
            details_tv_date.text = String.format("%s ( %s )", CommonUtil.changeDateFromISOFormat(mBookingDetails.bookingTime, "MMMM dd, yyyy", true),
                    CommonUtil.changeDateFromISOFormat(mBookingDetails.bookingTime, "hh:mm aa", true))
            details_tv_address.text = "${mBookingDetails.addressDetail?.address}"
            details_tv_dob.text = mBookingDetails.patientDetails?.dob


            // The !! throws when status is null. The catch at the end then skips every step after
            // this one, leaving those views as they were.
            details_tv_order_status.text = AppConstants.StatusCodes.getStatusCode(mBookingDetails.status!!).statusCodeText
            when (mBookingDetails.patientDetails?.gender) {
                1 -> {
                    details_tv_gender.text = "Male"
                }
                else -> {
                    details_tv_gender.text = "Female"

                }
            }

            details_tv_price.text = "$ ${Utils.round(mBookingDetails.totalAmount!!)}"

            // Only statuses 1 to 8 are handled. For 9 or any other code, the option and button
            // rows keep whatever visibility they had before. At status 1 the screen offers reject
            // beside the next step, and at 2 and 3 only the next step.
            when (mBookingDetails.status) {
                1 -> {
                    details_ll_options.visibility = View.VISIBLE
                    details_ll_buttons.visibility = View.VISIBLE
                    details_btn_positive.text = AppConstants.StatusCodes.getStatusCode(mBookingDetails.status!!).nextButtonText
                    details_btn_negative.visibility = View.VISIBLE
                    details_btn_negative.text = getString(R.string.status_reject)
                }
                2 -> {
                    details_ll_options.visibility = View.VISIBLE
                    details_ll_buttons.visibility = View.VISIBLE
                    details_btn_negative.visibility = View.GONE
                    details_btn_positive.text = AppConstants.StatusCodes.getStatusCode(mBookingDetails.status!!).nextButtonText
                }
                3 -> {
                    details_iv_call.visibility = View.VISIBLE
                    details_ll_options.visibility = View.VISIBLE
                    details_ll_buttons.visibility = View.VISIBLE
                    details_btn_negative.visibility = View.GONE
                    details_btn_positive.text = AppConstants.StatusCodes.getStatusCode(mBookingDetails.status!!).nextButtonText
                }
                4, 5, 6, 7, 8 ->
                    {
                        details_ll_options.visibility = View.GONE
                        details_ll_buttons.visibility = View.GONE
                    }
            }

            // Booking type 1 shows navigation and address. Type 3 shows the call icon and hides
            // navigation. Other types hide both, although the address check at the end makes the
            // final choice for the address row.
            when (mBookingDetails.bookingType) {
                1 -> {
                    details_iv_navigation.visibility = View.VISIBLE
                    details_ll_address.visibility = View.VISIBLE
                }

                3 -> {
                    details_iv_call.visibility = View.VISIBLE
                    details_iv_navigation.visibility = View.GONE
                }
                else -> {
                    details_iv_navigation.visibility = View.GONE
                    details_ll_address.visibility = View.GONE
                }
            }
            // The plan and policy rows show only when their text is non-empty, so a null or blank
            // value hides the row.
            if (!mBookingDetails.companyName.isNullOrEmpty()) {
                details_ll_plan.visibility = View.VISIBLE
                details_tv_plan.text = mBookingDetails.companyName
            } else {
                details_ll_plan.visibility = View.GONE
            }
            if (!mBookingDetails.policyNo.isNullOrEmpty()) {
                details_ll_policy_no.visibility = View.VISIBLE
                details_tv_policy_no.text = mBookingDetails.policyNo
            } else {
                details_ll_policy_no.visibility = View.GONE
            }
            // A null tests list hides the cart section. An empty list still shows it and totals
            // zero.
            if (mBookingDetails.tests != null) {
                details_ll_cart.visibility = View.VISIBLE
                for (i in 0 until mBookingDetails.tests!!.size) {
                    cartList.add(CartModel(mBookingDetails.tests!![i].testName, mBookingDetails.tests!![i].price, 1))
                }
                viewSubAmount.visibility = View.VISIBLE
                mAdapter.setData(cartList)
                computeAmount("Total Amount")
            } else {
                details_ll_cart.visibility = View.GONE
            }
            // When both lists exist, computeAmount runs twice and the second call sets the label.
            // With services only, the label reads "Booking Amount". Services alone also show the
            // cart section even if the tests branch hid it.
            if (mBookingDetails.services != null) {
                details_ll_cart.visibility = View.VISIBLE
                for (i in 0 until mBookingDetails.services!!.size) {
                    cartListService.add(CartModel(mBookingDetails.services!![i].testName, mBookingDetails.services!![i].price, 0))
                }
                mAdapterService.setData(cartListService)
                if (mBookingDetails.tests==null){
                    computeAmount("Booking Amount")
                }else{
                    computeAmount("Total Amount")
                }

            }
            // The picture loads only for a non-empty URL, so otherwise the image view keeps its
            // current content.
            if (!mBookingDetails.patientDetails?.picUrl.isNullOrEmpty()) {
                Glide.with(this)
                    .load(mBookingDetails.patientDetails?.picUrl)
                    .circleCrop()
                    .into(details_iv_patient)
            }
            // Runs last, so this overrides the address-row choice made by booking type. A missing
            // address, an empty one, or the literal text "null" hides the row.
            if (mBookingDetails.addressDetail != null) {
                if (!mBookingDetails.addressDetail!!.address.isNullOrEmpty() && mBookingDetails.addressDetail!!.address != "null") {
                    details_ll_address.visibility = View.VISIBLE
                } else {
                    details_ll_address.visibility = View.GONE
                }
            } else {
                details_ll_address.visibility = View.GONE
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            tvChangeStatus.id -> {
                var optionsList= ArrayList<String>()
                // Status 9 offers Accept, In Progress, Completed and Canceled, and every other
                // status offers only Hold. onListItemSelected handles the choice.
                if (mBookingDetails.status!=9){
                    optionsList.add("Hold")
                }else{
                    optionsList.add("Accept")
                    optionsList.add("In Progress")
                    optionsList.add("Completed")
                    optionsList.add("Canceled")
                }
                    val dialogStringOption = DialogStringOption(this)
                    dialogStringOption.show(0, optionsList, selectedValue, this)

            }
            // Call and chat both go through invokeTwilio, which notifies the server before opening
            // anything. Chat also passes the full name, and call passes an empty name.
            details_iv_call.id -> {
                Log.e("bookingId","${mBookingDetails.bookingId}")
                invokeTwilio(mBookingDetails.bookingId.toString(),
                    "Video",mBookingDetails.patientDetails?.firstName,mBookingDetails.twilioToken,"",mBookingDetails.bookingCode.toString())
            }
            details_iv_chat.id -> {
                Log.e("bookingId","${mBookingDetails.bookingId}")

                val getName= "${mBookingDetails.patientDetails?.firstName} ${mBookingDetails.patientDetails?.lastName}"
                invokeTwilio(mBookingDetails.bookingId.toString(),
                    "Chat",mBookingDetails.patientDetails?.firstName,mBookingDetails.twilioToken,getName,mBookingDetails.bookingCode.toString())
            }
            // Navigation opens the booking's tracking link in a web view. The address row opens
            // the tracking screen with the whole booking.
            details_iv_navigation.id -> {
                startActivity(Intent(this,ETAWebViewActivity::class.java).putExtra("url",mBookingDetails.trackingLink))
            }
            details_ll_address.id -> {
                startActivity(Intent(this,TrackingActivity::class.java).putExtra("intent_booking_details",mBookingDetails))
            }
            details_btn_negative.id -> {
                // Rejecting sends REJECTED. The positive button sends the next event that the
                // status table holds for the current status, for example the event that follows
                // status 1. Both throw if the booking id is null.
                mPresenter.updateStatus(mBookingDetails.bookingId!!, "REJECTED")
            }
            details_btn_positive.id -> {
                mPresenter.updateStatus(mBookingDetails.bookingId!!, AppConstants.StatusCodes.getStatusCode(mBookingDetails.status!!).nextEvent!!)
            }
            header_iv_back.id -> {
                onBackPressed()
            }
        }

    }


    /**
     * The presenter calls this with the fetched booking. Replacing the field before setData makes
     * every view and total reflect the new data.
     */
    override fun refreshScreen(bookingDetails: BookingDetails) {
        this.mBookingDetails = bookingDetails
        setData()
    }

    /**
     * Only records that a reload is wanted. This screen does not fetch again here.
     */
    override fun statusChanged() {
        Constants.isReloadRequest = true
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared first so the fetch runs once per time it is set. The result comes
        // back through refreshScreen.
        if (Constants.isReloadTemplate) {
            Constants.isReloadTemplate = false
            Constants.isReloadRequest = true
            mBookingDetails.bookingId?.let { mPresenter.getBookingDetails(it) }
        }
    }

    /**
     * Always returns RESULT_OK, whether or not the status changed, after hiding the keyboard.
     */
    override fun onBackPressed() {
        CommonUtil.hideKeyboard(this, header_iv_back)
        setResult(RESULT_OK)
        finish()
    }

    /******
     * Invoke Twilio's Chat And Video
     **/

    fun invokeTwilio(bookingId: String, type: String?, fName: String?,token:String?,name:String?,bookingCode:String) {
        // The loading view stays up until onResponse or onFailure hides it.
        showLoading()
        // For a chat, the message reads "Please join Chat With" followed by the patient's first
        // name. The type and the first name come from the onClick branch that made the call.
        val message="Please join $type With $fName"
        val
                request = mutableMapOf(Pair("access_token", Dependencies.getAccessToken()),
            Pair("user_type", 2),
            Pair("booking_id",bookingId ),
            Pair("is_customer",  1),
            Pair("is_merchant",  0),
            Pair("message",  message))
        // The !! throws if no client is available, and showLoading has already run by then.
        val client = ApiClient.client!!
        val service = client.create(ApiInterface::class.java)
        service.postData("/booking/send_notification", request.toMap())
                .enqueue(object : Callback<CommonResponse> {
                    override fun onResponse(call: Call<CommonResponse>, response: Response<CommonResponse>) {
                        hideLoading()

                        if (response.body() != null) {
                            val commonResponse = response.body()!!
                            // This checks the status code inside the body, not the HTTP status.
                            // Only 200 opens a screen. Any other code shows the server's message,
                            // or a generic retry text when there is none.
                            when (commonResponse.statusCode) {
                                HttpURLConnection.HTTP_OK -> {
                                    // The type "Chat" opens the chat login screen. Every other
                                    // type, including "Video", opens the video screen.
                                    if (type=="Chat") {
                                        callChat(token.toString(),bookingId,fName.toString(),name.toString(),bookingCode)
                                    }else{
                                        callVideo(token.toString(),bookingId,fName.toString())

                                    }

                                }
                                else -> showSnackbar(commonResponse.message ?: getString(R.string.please_try_again), AppConstants.SnackBarType.ERROR)
                            }
                        } else {
                            // With no body, the HTTP reason text is shown when it is non-empty,
                            // and the generic retry text otherwise.
                            val error = response.message()
                            if (error.isNotEmpty()) {
                                showSnackbar(error, AppConstants.SnackBarType.ERROR)
                            } else {
                                showSnackbar(R.string.please_try_again, AppConstants.SnackBarType.ERROR)
                            }
                        }
                    }

                    // A network failure only hides loading and shows the retry text, so no chat or
                    // video screen opens.
                    override fun onFailure(call: Call<CommonResponse>, t: Throwable) {
                        hideLoading()
                        showSnackbar(R.string.please_try_again, AppConstants.SnackBarType.ERROR)
                    }
                })
    }

    /**
     * Passes the token, booking id, first name, booking code and full name to the chat login
     * screen.
     */
    fun callChat(token:String,bookingId:String,fName:String,name:String,code:String){
        startActivity(Intent(this,LoginActivity::class.java).putExtra("token",token)
            .putExtra("id",bookingId).putExtra("fname",fName).putExtra("code",code).putExtra("name",name))
    }
    /**
     * The video screen receives only the token, first name and booking id.
     */
    fun callVideo(token:String,bookingId:String,fName:String){
        startActivity(Intent(this, VideoActivity::class.java).putExtra("token",token)
            .putExtra("fname",fName).putExtra("id",bookingId))
    }

    /**
     * Called once from onCreate before setData, because setData hands lists to mAdapter and
     * mAdapterService, which are lateinit.
     */
    private fun initRecyclerView() {
        cart_rv.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        mAdapter = object : CartAdapter(this) {

        }
        cart_rv.adapter = mAdapter
        initRecyclerViewServie()
    }

    private fun initRecyclerViewServie() {
        cart_rv_service.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        mAdapterService = object : CartAdapter(this) {

        }
        cart_rv_service.adapter = mAdapterService
    }
    /**
     * Runs on every setData and builds a new adapter each time. When delivery is null, the new
     * adapter gets no data and diliveryList keeps its old entries. computeAmount skips that list
     * in that case.
     */
    private fun initRecyclerViewDilivery() {
        cart_rv_dilivery.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        mAdapterDilivery = object : CartAdapter(this) {

        }
        cart_rv_dilivery.adapter = mAdapterDilivery

        if(mBookingDetails.delivery !=null){
            diliveryList.clear()
            diliveryList.add(CartModel("Distance Price",mBookingDetails.delivery!!.distanceCharge,0))
            diliveryList.add(CartModel("Time Price",mBookingDetails.delivery!!.timeCharge,0))

            mAdapterDilivery.setData(diliveryList)


        }
    }

    /**
     * Example: tests priced 20 and 30, a service at 10, and delivery charges of 5 and 2 give a
     * total of 67. The sub amount is 50, because only the test lines carry flag 1. Any null price
     * throws, and the catch in setData then ends the update.
     */
    private fun computeAmount(label:String) {
        var totalAmount = 0.0
        var totalAmountSub = 0.0

        for (i in 0 until cartList.size) {
            totalAmount += cartList[i]!!.price!!
            if (cartList[i]!!.flag==1) {
                totalAmountSub += cartList[i]!!.price!!
            }
        }
        for (i in 0 until cartListService.size) {
            totalAmount += cartListService[i]!!.price!!
            if (cartListService[i]!!.flag==1) {
                totalAmountSub += cartListService[i]!!.price!!
            }
        }
        // The delivery lines count only when the booking has delivery, which matches when
        // initRecyclerViewDilivery refills the list.
        if(mBookingDetails.delivery !=null){
            for (i in 0 until diliveryList.size) {
                totalAmount += diliveryList[i]!!.price!!

            }
        }

        // Both amounts are rounded by Utils.round and shown with a leading dollar sign.
        total_tv_amount.text = String.format("%s", "$" + Utils.round(totalAmount))
        total_tv_sub_amount.text = String.format("%s", "$" + Utils.round(totalAmountSub))
        tvLblAmount.text = label
    }
    /**
     * Acts only on type "booking" with an id that matches the shown booking. A status that is not
     * a number throws in toInt and is caught below. mBookingDetails is left unchanged.
     */
    override fun reloadData(type: String, id: String, status: String) {
        try {
            if (type == "booking" ) {
                if (mBookingDetails.bookingId==id) {
                    // Statuses 3 and 4 both show the call icon and the option rows, while 5 and 6
                    // hide the rows. The button texts come from the stored mBookingDetails.status,
                    // and the status label below comes from the pushed value.
                    when (status.toInt()) {
                        1 -> {
                            details_ll_options.visibility = View.VISIBLE
                            details_ll_buttons.visibility = View.VISIBLE
                            details_btn_positive.text = AppConstants.StatusCodes.getStatusCode(mBookingDetails.status!!).nextButtonText
                            details_btn_negative.visibility = View.VISIBLE
                            details_btn_negative.text = getString(R.string.status_reject)
                        }
                        2 -> {
                            details_ll_options.visibility = View.VISIBLE
                            details_ll_buttons.visibility = View.VISIBLE
                            details_btn_negative.visibility = View.GONE
                            details_btn_positive.text = AppConstants.StatusCodes.getStatusCode(mBookingDetails.status!!).nextButtonText
                        }
                        3,
                        4 -> {
                            details_iv_call.visibility = View.VISIBLE
                            details_ll_options.visibility = View.VISIBLE
                            details_ll_buttons.visibility = View.VISIBLE
                            details_btn_negative.visibility = View.GONE
                            details_btn_positive.text = AppConstants.StatusCodes.getStatusCode(mBookingDetails.status!!).nextButtonText
                        }
                        5,
                        6 -> {
                            details_ll_options.visibility = View.GONE
                            details_ll_buttons.visibility = View.GONE
                        }
                    }
                    details_tv_order_status.text = AppConstants.StatusCodes.getStatusCode(status.toInt()).statusCodeText
                }
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }
    override fun onListItemSelected(optionType: Int, selectedOption: String) {
        // Maps the dialog option to the status event sent to the server
        var changeValue=""
        // Canceled sends FAILED and Completed sends SUCCESSFUL. The other three options send
        // ACCEPTED, STARTED and HOLD.
        when(selectedOption){
            "Accept"->{
                changeValue="ACCEPTED"
            }
            "In Progress"->{
                changeValue="STARTED"
            }
            "Canceled"->{
                changeValue="FAILED"
            }
            "Hold"->{
                changeValue="HOLD"
            }
            "Completed"->{
                changeValue="SUCCESSFUL"
            }
        }
        // The update goes through the presenter using the current booking id. The !! throws if
        // that id is null.
        mPresenter.updateStatus(mBookingDetails.bookingId!!,changeValue)
    }

    override fun onListItemClear(selectedOption: String) {
        TODO("Not yet implemented")
    }


}
