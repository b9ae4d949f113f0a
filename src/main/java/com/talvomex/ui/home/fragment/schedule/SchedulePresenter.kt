/*
 * Loads a merchant's dated slot availability from the server, keeps the dates in memory, shows the
 * view a sliding window of at most four dates, and sends availability changes for one date back to
 * the server. getSchedule posts a date range, the merchant id and the device time zone, stores the
 * returned dates in allDates, and pushes the window that starts at selectedPosition.
 * showSlotsForNextDate and showSlotsForPreviousDate move that start index by one and push the new
 * window, so they rely on a successful load having filled allDates first. updateAvailability
 * merges the chosen slot with every typed half-hour slot of the date into one map, sends it
 * through model.putData and then asks the view to refresh. Every server callback first checks that
 * the view is still attached and hides the loading indicator before it makes any other view call.
 */
package com.talvomex.ui.home.fragment.schedule

import com.talvomex.R
import com.talvomex.data.Dependencies
import com.talvomex.data.ScheduleDetails
import com.talvomex.data.ScheduleResponse
import com.talvomex.data.SlotDetails
import com.talvomex.data.network.CommonResponse
import com.talvomex.ui.base.BaseInterface
import com.talvomex.ui.base.BasePresenter
import com.talvomex.util.AppConstants
import com.talvomex.util.CommonUtil
import java.util.TimeZone

/**
 * The class declares neither model nor isViewAttached, so both come from the BasePresenter
 * hierarchy. The view passed in is held for the presenter's whole life, and nothing here replaces
 * it.
 */
class SchedulePresenter(_view: ScheduleInterface.View) : BasePresenter(),
    ScheduleInterface.PresenterImpl {

    /**
     * Calls made inside network callbacks are guarded by isViewAttached. The synchronous calls are
     * not guarded: showLoading, and setScheduleData from the navigation methods, go straight to
     * this reference.
     */
    private var view: ScheduleInterface.View = _view
    /**
     * Index into allDates of the first visible date. Only the two navigation methods change it,
     * and a reload does not reset it, so a new list is shown from the old start index.
     */
    private var selectedPosition = 0
    /**
     * Assigned only when a response carries a non-empty data list, and each such response replaces
     * the whole list. Reading it before the first such response throws
     * UninitializedPropertyAccessException, so navigation and getVisibleDates need a successful
     * getSchedule first. Empty or failed responses leave the previous list in place.
     */
    private lateinit var allDates: ArrayList<ScheduleDetails>

    /**
     * Fetches the dates between startDate and endDate and shows the current window of them. It
     * returns at once and delivers its result later through the listener, so the view must not
     * expect data when the call returns.
     */
    override fun getSchedule(startDate: String, endDate: String) {
        // When the check reports no network, nothing happens at all: no loading indicator, no
        // request and no message to the view.
        if (CommonUtil.isNetworkAvailable()) {
            view.showLoading()
            // merchant_id is sent as a one-element array here, while updateAvailability sends the
            // bare value. The timezone value is the device default zone's ID string, such as
            // "Europe/Paris", so the same dates can come back differently on devices set to
            // different zones.
            val params = mapOf(
                "start_date" to startDate,
                "end_date" to endDate,
                "merchant_id" to arrayOf(Dependencies.getUserDetails().merchantId),
                "timezone" to TimeZone.getDefault().id
            )
            // The listener has three paths: success, an error with a server message, and an error
            // without one. Each path hides the loading indicator that was shown above, but only if
            // the view is still attached when the callback arrives.
            model.postData("schedule/get_with_timezone", params, object : BaseInterface.Model.ApiListener {
                override fun onSuccess(response: CommonResponse) {
                    // If the view has been detached by the time the response arrives, the whole
                    // response is dropped, including the assignment to allDates below.
                    if (isViewAttached()) {
                        view.hideLoading()

                        // The target type is nullable, so the check below handles a body that
                        // could not be turned into a ScheduleResponse.
                        val scheduleResponse: ScheduleResponse? = response.toResponseModel(ScheduleResponse::class.java)
                        // If the parsed response is null or its data is null or empty, the loading
                        // indicator is already gone but the view gets no new data. allDates keeps
                        // its earlier value, or stays uninitialized if no load has succeeded yet.
                        if (scheduleResponse != null && scheduleResponse.data != null && scheduleResponse.data.size > 0) {
                            allDates = scheduleResponse.data
                            // The window is taken at the current selectedPosition. For example, if
                            // the start index is 3 and the new list has 5 dates, indices 3 and 4
                            // are shown and only two dates reach the view.
                            view.setScheduleData(getVisibleDates())
                        }
                    }
                }

                // The server's own message is shown as an error snackbar without any change.
                override fun onError(message: String) {
                    if (isViewAttached()) {
                        view.hideLoading()
                        view.showSnackbar(message, AppConstants.SnackBarType.ERROR)
                    }
                }

                // This path has no message, so a fixed string resource asking the user to try
                // again is shown instead.
                override fun onError() {
                    if (isViewAttached()) {
                        view.hideLoading()
                        view.showSnackbar(R.string.please_try_again, AppConstants.SnackBarType.ERROR)
                    }
                }
            })
        }
    }

    /**
     * Sends the availability of every typed slot on selectedDate to the server in one request. The
     * slot the user changed is described by selectedTimeSlot, availabilityStatus and
     * appointmentType, and the stored state of the rest of the day comes from slotAvailability.
     * When the request succeeds, the view is asked to refresh.
     */
    override fun updateAvailability(
        selectedDate: String,
        selectedTimeSlot: String,
        availabilityStatus: Int,
        appointmentType: Int,
        slotAvailability: SlotDetails
    ) {
        // As in getSchedule, a failed network check makes the method return silently, so the
        // change is neither sent nor reported.
        if (CommonUtil.isNetworkAvailable()) {
            view.showLoading()
            // The user's change goes into the map first. Every containsKey check below skips keys
            // that are already present, so this entry is never overwritten. For example, if
            // slot1000's utcTime equals selectedTimeSlot, the new status from availabilityStatus
            // is the one sent, not the stored isAvailable.
            val customerAvailabilityMap: MutableMap<String, Any> = mutableMapOf(
                selectedTimeSlot to mapOf(
                    "appointment_type" to appointmentType, "is_available" to availabilityStatus
                )
            )

            // Inside apply, the 48 nullable half-hour fields from slot0000 to slot2330 are visited
            // in time order. A slot is added to the request only if it is non-null and its
            // appointment type converts to an int above 0, so empty or untyped slots are left out
            // of the payload.
            slotAvailability.apply {
                slot0000?.let {
                    // Slots whose appointment type is 0 or below are treated as unset and are not
                    // sent. Only the selected slot can carry such a value, because it is added
                    // unconditionally.
                    if (it.appointmentType.toInt() > 0) {
                        when (customerAvailabilityMap.size) {
                            1 -> {
                                it.utcDate
                            }
                            else -> {
                                if (customerAvailabilityMap.size > 1) {
                                    it.utcDate
                                }
                            }
                        }

                        slot0000?.let {
                            // Keys are utcTime strings rather than field names. If two qualifying
                            // fields, or a field and the selected slot, share a utcTime, only the
                            // entry inserted first survives.
                            if (!customerAvailabilityMap.containsKey(it.utcTime)) {
                                // Both values are stored as ints after toInt(), matching the shape
                                // of the selected slot's entry, so every entry in the map has the
                                // same two keys.
                                customerAvailabilityMap[it.utcTime] = mapOf(
                                    "appointment_type" to it.appointmentType.toInt(), "is_available" to it.isAvailable.toInt()
                                )
                            }
                        }
                    }
                }
                // The same rule applies to each later field. The order of the blocks decides which
                // entry survives a utcTime collision, but not which slots are eligible.
                slot0030?.let {
                    if (it.appointmentType.toInt() > 0) {
                        when (customerAvailabilityMap.size) {
                            1 -> {
                                it.utcDate
                            }
                            else -> {
                                if (customerAvailabilityMap.size > 1) {
                                    it.utcDate
                                }
                            }
                        }

                        // The stored isAvailable value is sent unchanged for every slot other than
                        // the selected one, so the server receives the user's edit together with
                        // the rest of the day as it currently stands.
                        if (!customerAvailabilityMap.containsKey(it.utcTime)) {
                            customerAvailabilityMap[it.utcTime] = mapOf(
                                "appointment_type" to it.appointmentType.toInt(), "is_available" to it.isAvailable.toInt()
                            )
                        }
                    }
                }
                slot0100?.let {
                    if (it.appointmentType.toInt() > 0) {
                        when (customerAvailabilityMap.size) {
                            1 -> {
                                it.utcDate
                            }
                            else -> {
                                if (customerAvailabilityMap.size > 1) {
                                    it.utcDate
                                }
                            }
                        }

                        if (!customerAvailabilityMap.containsKey(it.utcTime)) {
                            customerAvailabilityMap[it.utcTime] = mapOf(
                                "appointment_type" to it.appointmentType.toInt(), "is_available" to it.isAvailable.toInt()
                            )
                        }
                    }
                }
                slot0130?.let {
                    if (it.appointmentType.toInt() > 0) {
                        when (customerAvailabilityMap.size) {
                            1 -> {
                                it.utcDate
                            }
                            else -> {
                                if (customerAvailabilityMap.size > 1) {
                                    it.utcDate
                                }
                            }
                        }

                        if (!customerAvailabilityMap.containsKey(it.utcTime)) {
                            customerAvailabilityMap[it.utcTime] = mapOf(
                                "appointment_type" to it.appointmentType.toInt(), "is_available" to it.isAvailable.toInt()
                            )
                        }
                    }
                }
                slot0200?.let {
                    if (it.appointmentType.toInt() > 0) {
                        when (customerAvailabilityMap.size) {
                            1 -> {
                                it.utcDate
                            }
                            else -> {
                                if (customerAvailabilityMap.size > 1) {
                                    it.utcDate
                                }
                            }
                        }

                        if (!customerAvailabilityMap.containsKey(it.utcTime)) {
                            customerAvailabilityMap[it.utcTime] = mapOf(
                                "appointment_type" to it.appointmentType.toInt(), "is_available" to it.isAvailable.toInt()
                            )
                        }
                    }
                }
                slot0230?.let {
                    if (it.appointmentType.toInt() > 0) {
                        when (customerAvailabilityMap.size) {
                            1 -> {
                                it.utcDate
                            }
                            else -> {
                                if (customerAvailabilityMap.size > 1) {
                                    it.utcDate
                                }
                            }
                        }

                        if (!customerAvailabilityMap.containsKey(it.utcTime)) {
                            customerAvailabilityMap[it.utcTime] = mapOf(
                                "appointment_type" to it.appointmentType.toInt(), "is_available" to it.isAvailable.toInt()
                            )
                        }
                    }
                }
                slot0300?.let {
                    if (it.appointmentType.toInt() > 0) {
                        when (customerAvailabilityMap.size) {
                            1 -> {
                                it.utcDate
                            }
                            else -> {
                                if (customerAvailabilityMap.size > 1) {
                                    it.utcDate
                                }
                            }
                        }

                        if (!customerAvailabilityMap.containsKey(it.utcTime)) {
                            customerAvailabilityMap[it.utcTime] = mapOf(
                                "appointment_type" to it.appointmentType.toInt(), "is_available" to it.isAvailable.toInt()
                            )
                        }
                    }
                }
                slot0330?.let {
                    if (it.appointmentType.toInt() > 0) {
                        when (customerAvailabilityMap.size) {
                            1 -> {
                                it.utcDate
                            }
                            else -> {
                                if (customerAvailabilityMap.size > 1) {
                                    it.utcDate
                                }
                            }
                        }

                        if (!customerAvailabilityMap.containsKey(it.utcTime)) {
                            customerAvailabilityMap[it.utcTime] = mapOf(
                                "appointment_type" to it.appointmentType.toInt(), "is_available" to it.isAvailable.toInt()
                            )
                        }
                    }
                }
                slot0400?.let {
                    if (it.appointmentType.toInt() > 0) {
                        when (customerAvailabilityMap.size) {
                            1 -> {
                                it.utcDate
                            }
                            else -> {
                                if (customerAvailabilityMap.size > 1) {
                                    it.utcDate
                                }
                            }
                        }

                        if (!customerAvailabilityMap.containsKey(it.utcTime)) {
                            customerAvailabilityMap[it.utcTime] = mapOf(
                                "appointment_type" to it.appointmentType.toInt(), "is_available" to it.isAvailable.toInt()
                            )
                        }
                    }
                }
                slot0430?.let {
                    if (it.appointmentType.toInt() > 0) {
                        when (customerAvailabilityMap.size) {
                            1 -> {
                                it.utcDate
                            }
                            else -> {
                                if (customerAvailabilityMap.size > 1) {
                                    it.utcDate
                                }
                            }
                        }

                        if (!customerAvailabilityMap.containsKey(it.utcTime)) {
                            customerAvailabilityMap[it.utcTime] = mapOf(
                                "appointment_type" to it.appointmentType.toInt(), "is_available" to it.isAvailable.toInt()
                            )
                        }
                    }
                }
                slot0500?.let {
                    if (it.appointmentType.toInt() > 0) {
                        when (customerAvailabilityMap.size) {
                            1 -> {
                                it.utcDate
                            }
                            else -> {
                                if (customerAvailabilityMap.size > 1) {
                                    it.utcDate
                                }
                            }
                        }

                        if (!customerAvailabilityMap.containsKey(it.utcTime)) {
                            customerAvailabilityMap[it.utcTime] = mapOf(
                                "appointment_type" to it.appointmentType.toInt(), "is_available" to it.isAvailable.toInt()
                            )
                        }
                    }
                }
                slot0530?.let {
                    if (it.appointmentType.toInt() > 0) {
                        when (customerAvailabilityMap.size) {
                            1 -> {
                                it.utcDate
                            }
                            else -> {
                                if (customerAvailabilityMap.size > 1) {
                                    it.utcDate
                                }
                            }
                        }

                        if (!customerAvailabilityMap.containsKey(it.utcTime)) {
                            customerAvailabilityMap[it.utcTime] = mapOf(
                                "appointment_type" to it.appointmentType.toInt(), "is_available" to it.isAvailable.toInt()
                            )
                        }
                    }
                }
                slot0600?.let {
                    if (it.appointmentType.toInt() > 0) {
                        when (customerAvailabilityMap.size) {
                            1 -> {
                                it.utcDate
                            }
                            else -> {
                                if (customerAvailabilityMap.size > 1) {
                                    it.utcDate
                                }
                            }
                        }

                        if (!customerAvailabilityMap.containsKey(it.utcTime)) {
                            customerAvailabilityMap[it.utcTime] = mapOf(
                                "appointment_type" to it.appointmentType.toInt(), "is_available" to it.isAvailable.toInt()
                            )
                        }
                    }
                }
                slot0630?.let {
                    if (it.appointmentType.toInt() > 0) {
                        when (customerAvailabilityMap.size) {
                            1 -> {
                                it.utcDate
                            }
                            else -> {
                                if (customerAvailabilityMap.size > 1) {
                                    it.utcDate
                                }
                            }
                        }

                        if (!customerAvailabilityMap.containsKey(it.utcTime)) {
                            customerAvailabilityMap[it.utcTime] = mapOf(
                                "appointment_type" to it.appointmentType.toInt(), "is_available" to it.isAvailable.toInt()
                            )
                        }
                    }
                }
                slot0700?.let {
                    if (it.appointmentType.toInt() > 0) {
                        when (customerAvailabilityMap.size) {
                            1 -> {
                                it.utcDate
                            }
                            else -> {
                                if (customerAvailabilityMap.size > 1) {
                                    it.utcDate
                                }
                            }
                        }

                        if (!customerAvailabilityMap.containsKey(it.utcTime)) {
                            customerAvailabilityMap[it.utcTime] = mapOf(
                                "appointment_type" to it.appointmentType.toInt(), "is_available" to it.isAvailable.toInt()
                            )
                        }
                    }
                }
                slot0730?.let {
                    if (it.appointmentType.toInt() > 0) {
                        when (customerAvailabilityMap.size) {
                            1 -> {
                                it.utcDate
                            }
                            else -> {
                                if (customerAvailabilityMap.size > 1) {
                                    it.utcDate
                                }
                            }
                        }

                        if (!customerAvailabilityMap.containsKey(it.utcTime)) {
                            customerAvailabilityMap[it.utcTime] = mapOf(
                                "appointment_type" to it.appointmentType.toInt(), "is_available" to it.isAvailable.toInt()
                            )
                        }
                    }
                }
                slot0800?.let {
                    if (it.appointmentType.toInt() > 0) {
                        when (customerAvailabilityMap.size) {
                            1 -> {
                                it.utcDate
                            }
                            else -> {
                                if (customerAvailabilityMap.size > 1) {
                                    it.utcDate
                                }
                            }
                        }

                        if (!customerAvailabilityMap.containsKey(it.utcTime)) {
                            customerAvailabilityMap[it.utcTime] = mapOf(
                                "appointment_type" to it.appointmentType.toInt(), "is_available" to it.isAvailable.toInt()
                            )
                        }
                    }
                }
                slot0830?.let {
                    if (it.appointmentType.toInt() > 0) {
                        when (customerAvailabilityMap.size) {
                            1 -> {
                                it.utcDate
                            }
                            else -> {
                                if (customerAvailabilityMap.size > 1) {
                                    it.utcDate
                                }
                            }
                        }

                        if (!customerAvailabilityMap.containsKey(it.utcTime)) {
                            customerAvailabilityMap[it.utcTime] = mapOf(
                                "appointment_type" to it.appointmentType.toInt(), "is_available" to it.isAvailable.toInt()
                            )
                        }
                    }
                }
                slot0900?.let {
                    if (it.appointmentType.toInt() > 0) {
                        when (customerAvailabilityMap.size) {
                            1 -> {
                                it.utcDate
                            }
                            else -> {
                                if (customerAvailabilityMap.size > 1) {
                                    it.utcDate
                                }
                            }
                        }

                        if (!customerAvailabilityMap.containsKey(it.utcTime)) {
                            customerAvailabilityMap[it.utcTime] = mapOf(
                                "appointment_type" to it.appointmentType.toInt(), "is_available" to it.isAvailable.toInt()
                            )
                        }
                    }
                }
                slot0930?.let {
                    if (it.appointmentType.toInt() > 0) {
                        when (customerAvailabilityMap.size) {
                            1 -> {
                                it.utcDate
                            }
                            else -> {
                                if (customerAvailabilityMap.size > 1) {
                                    it.utcDate
                                }
                            }
                        }

                        if (!customerAvailabilityMap.containsKey(it.utcTime)) {
                            customerAvailabilityMap[it.utcTime] = mapOf(
                                "appointment_type" to it.appointmentType.toInt(), "is_available" to it.isAvailable.toInt()
                            )
                        }
                    }
                }
                slot1000?.let {
                    if (it.appointmentType.toInt() > 0) {
                        when (customerAvailabilityMap.size) {
                            1 -> {
                                it.utcDate
                            }
                            else -> {
                                if (customerAvailabilityMap.size > 1) {
                                    it.utcDate
                                }
                            }
                        }

                        if (!customerAvailabilityMap.containsKey(it.utcTime)) {
                            customerAvailabilityMap[it.utcTime] = mapOf(
                                "appointment_type" to it.appointmentType.toInt(), "is_available" to it.isAvailable.toInt()
                            )
                        }
                    }
                }
                slot1030?.let {
                    if (it.appointmentType.toInt() > 0) {
                        when (customerAvailabilityMap.size) {
                            1 -> {
                                it.utcDate
                            }
                            else -> {
                                if (customerAvailabilityMap.size > 1) {
                                    it.utcDate
                                }
                            }
                        }

                        if (!customerAvailabilityMap.containsKey(it.utcTime)) {
                            customerAvailabilityMap[it.utcTime] = mapOf(
                                "appointment_type" to it.appointmentType.toInt(), "is_available" to it.isAvailable.toInt()
                            )
                        }
                    }
                }
                slot1100?.let {
                    if (it.appointmentType.toInt() > 0) {
                        when (customerAvailabilityMap.size) {
                            1 -> {
                                it.utcDate
                            }
                            else -> {
                                if (customerAvailabilityMap.size > 1) {
                                    it.utcDate
                                }
                            }
                        }

                        if (!customerAvailabilityMap.containsKey(it.utcTime)) {
                            customerAvailabilityMap[it.utcTime] = mapOf(
                                "appointment_type" to it.appointmentType.toInt(), "is_available" to it.isAvailable.toInt()
                            )
                        }
                    }
                }
                slot1130?.let {
                    if (it.appointmentType.toInt() > 0) {
                        when (customerAvailabilityMap.size) {
                            1 -> {
                                it.utcDate
                            }
                            else -> {
                                if (customerAvailabilityMap.size > 1) {
                                    it.utcDate
                                }
                            }
                        }

                        if (!customerAvailabilityMap.containsKey(it.utcTime)) {
                            customerAvailabilityMap[it.utcTime] = mapOf(
                                "appointment_type" to it.appointmentType.toInt(), "is_available" to it.isAvailable.toInt()
                            )
                        }
                    }
                }
                // Midday is handled no differently from the other slots. The map only grows here,
                // because nothing in the loop removes an entry.
                slot1200?.let {
                    if (it.appointmentType.toInt() > 0) {
                        when (customerAvailabilityMap.size) {
                            1 -> {
                                it.utcDate
                            }
                            else -> {
                                if (customerAvailabilityMap.size > 1) {
                                    it.utcDate
                                }
                            }
                        }

                        if (!customerAvailabilityMap.containsKey(it.utcTime)) {
                            customerAvailabilityMap[it.utcTime] = mapOf(
                                "appointment_type" to it.appointmentType.toInt(), "is_available" to it.isAvailable.toInt()
                            )
                        }
                    }
                }
                slot1230?.let {
                    if (it.appointmentType.toInt() > 0) {
                        when (customerAvailabilityMap.size) {
                            1 -> {
                                it.utcDate
                            }
                            else -> {
                                if (customerAvailabilityMap.size > 1) {
                                    it.utcDate
                                }
                            }
                        }

                        if (!customerAvailabilityMap.containsKey(it.utcTime)) {
                            customerAvailabilityMap[it.utcTime] = mapOf(
                                "appointment_type" to it.appointmentType.toInt(), "is_available" to it.isAvailable.toInt()
                            )
                        }
                    }
                }
                slot1300?.let {
                    if (it.appointmentType.toInt() > 0) {
                        when (customerAvailabilityMap.size) {
                            1 -> {
                                it.utcDate
                            }
                            else -> {
                                if (customerAvailabilityMap.size > 1) {
                                    it.utcDate
                                }
                            }
                        }

                        if (!customerAvailabilityMap.containsKey(it.utcTime)) {
                            customerAvailabilityMap[it.utcTime] = mapOf(
                                "appointment_type" to it.appointmentType.toInt(), "is_available" to it.isAvailable.toInt()
                            )
                        }
                    }
                }
                slot1330?.let {
                    if (it.appointmentType.toInt() > 0) {
                        when (customerAvailabilityMap.size) {
                            1 -> {
                                it.utcDate
                            }
                            else -> {
                                if (customerAvailabilityMap.size > 1) {
                                    it.utcDate
                                }
                            }
                        }

                        if (!customerAvailabilityMap.containsKey(it.utcTime)) {
                            customerAvailabilityMap[it.utcTime] = mapOf(
                                "appointment_type" to it.appointmentType.toInt(), "is_available" to it.isAvailable.toInt()
                            )
                        }
                    }
                }
                slot1400?.let {
                    if (it.appointmentType.toInt() > 0) {
                        when (customerAvailabilityMap.size) {
                            1 -> {
                                it.utcDate
                            }
                            else -> {
                                if (customerAvailabilityMap.size > 1) {
                                    it.utcDate
                                }
                            }
                        }

                        if (!customerAvailabilityMap.containsKey(it.utcTime)) {
                            customerAvailabilityMap[it.utcTime] = mapOf(
                                "appointment_type" to it.appointmentType.toInt(), "is_available" to it.isAvailable.toInt()
                            )
                        }
                    }
                }
                slot1430?.let {
                    if (it.appointmentType.toInt() > 0) {
                        when (customerAvailabilityMap.size) {
                            1 -> {
                                it.utcDate
                            }
                            else -> {
                                if (customerAvailabilityMap.size > 1) {
                                    it.utcDate
                                }
                            }
                        }

                        if (!customerAvailabilityMap.containsKey(it.utcTime)) {
                            customerAvailabilityMap[it.utcTime] = mapOf(
                                "appointment_type" to it.appointmentType.toInt(), "is_available" to it.isAvailable.toInt()
                            )
                        }
                    }
                }
                slot1500?.let {
                    if (it.appointmentType.toInt() > 0) {
                        when (customerAvailabilityMap.size) {
                            1 -> {
                                it.utcDate
                            }
                            else -> {
                                if (customerAvailabilityMap.size > 1) {
                                    it.utcDate
                                }
                            }
                        }

                        if (!customerAvailabilityMap.containsKey(it.utcTime)) {
                            customerAvailabilityMap[it.utcTime] = mapOf(
                                "appointment_type" to it.appointmentType.toInt(), "is_available" to it.isAvailable.toInt()
                            )
                        }
                    }
                }
                slot1530?.let {
                    if (it.appointmentType.toInt() > 0) {
                        when (customerAvailabilityMap.size) {
                            1 -> {
                                it.utcDate
                            }
                            else -> {
                                if (customerAvailabilityMap.size > 1) {
                                    it.utcDate
                                }
                            }
                        }

                        if (!customerAvailabilityMap.containsKey(it.utcTime)) {
                            customerAvailabilityMap[it.utcTime] = mapOf(
                                "appointment_type" to it.appointmentType.toInt(), "is_available" to it.isAvailable.toInt()
                            )
                        }
                    }
                }
                slot1600?.let {
                    if (it.appointmentType.toInt() > 0) {
                        when (customerAvailabilityMap.size) {
                            1 -> {
                                it.utcDate
                            }
                            else -> {
                                if (customerAvailabilityMap.size > 1) {
                                    it.utcDate
                                }
                            }
                        }

                        if (!customerAvailabilityMap.containsKey(it.utcTime)) {
                            customerAvailabilityMap[it.utcTime] = mapOf(
                                "appointment_type" to it.appointmentType.toInt(), "is_available" to it.isAvailable.toInt()
                            )
                        }
                    }
                }
                slot1630?.let {
                    if (it.appointmentType.toInt() > 0) {
                        when (customerAvailabilityMap.size) {
                            1 -> {
                                it.utcDate
                            }
                            else -> {
                                if (customerAvailabilityMap.size > 1) {
                                    it.utcDate
                                }
                            }
                        }

                        if (!customerAvailabilityMap.containsKey(it.utcTime)) {
                            customerAvailabilityMap[it.utcTime] = mapOf(
                                "appointment_type" to it.appointmentType.toInt(), "is_available" to it.isAvailable.toInt()
                            )
                        }
                    }
                }
                slot1700?.let {
                    if (it.appointmentType.toInt() > 0) {
                        when (customerAvailabilityMap.size) {
                            1 -> {
                                it.utcDate
                            }
                            else -> {
                                if (customerAvailabilityMap.size > 1) {
                                    it.utcDate
                                }
                            }
                        }

                        if (!customerAvailabilityMap.containsKey(it.utcTime)) {
                            customerAvailabilityMap[it.utcTime] = mapOf(
                                "appointment_type" to it.appointmentType.toInt(), "is_available" to it.isAvailable.toInt()
                            )
                        }
                    }
                }
                slot1730?.let {
                    if (it.appointmentType.toInt() > 0) {
                        when (customerAvailabilityMap.size) {
                            1 -> {
                                it.utcDate
                            }
                            else -> {
                                if (customerAvailabilityMap.size > 1) {
                                    it.utcDate
                                }
                            }
                        }

                        if (!customerAvailabilityMap.containsKey(it.utcTime)) {
                            customerAvailabilityMap[it.utcTime] = mapOf(
                                "appointment_type" to it.appointmentType.toInt(), "is_available" to it.isAvailable.toInt()
                            )
                        }
                    }
                }
                slot1800?.let {
                    if (it.appointmentType.toInt() > 0) {
                        when (customerAvailabilityMap.size) {
                            1 -> {
                                it.utcDate
                            }
                            else -> {
                                if (customerAvailabilityMap.size > 1) {
                                    it.utcDate
                                }
                            }
                        }

                        if (!customerAvailabilityMap.containsKey(it.utcTime)) {
                            customerAvailabilityMap[it.utcTime] = mapOf(
                                "appointment_type" to it.appointmentType.toInt(), "is_available" to it.isAvailable.toInt()
                            )
                        }
                    }
                }
                slot1830?.let {
                    if (it.appointmentType.toInt() > 0) {
                        when (customerAvailabilityMap.size) {
                            1 -> {
                                it.utcDate
                            }
                            else -> {
                                if (customerAvailabilityMap.size > 1) {
                                    it.utcDate
                                }
                            }
                        }

                        if (!customerAvailabilityMap.containsKey(it.utcTime)) {
                            customerAvailabilityMap[it.utcTime] = mapOf(
                                "appointment_type" to it.appointmentType.toInt(), "is_available" to it.isAvailable.toInt()
                            )
                        }
                    }
                }
                slot1900?.let {
                    if (it.appointmentType.toInt() > 0) {
                        when (customerAvailabilityMap.size) {
                            1 -> {
                                it.utcDate
                            }
                            else -> {
                                if (customerAvailabilityMap.size > 1) {
                                    it.utcDate
                                }
                            }
                        }

                        if (!customerAvailabilityMap.containsKey(it.utcTime)) {
                            customerAvailabilityMap[it.utcTime] = mapOf(
                                "appointment_type" to it.appointmentType.toInt(), "is_available" to it.isAvailable.toInt()
                            )
                        }
                    }
                }
                slot1930?.let {
                    if (it.appointmentType.toInt() > 0) {
                        when (customerAvailabilityMap.size) {
                            1 -> {
                                it.utcDate
                            }
                            else -> {
                                if (customerAvailabilityMap.size > 1) {
                                    it.utcDate
                                }
                            }
                        }

                        if (!customerAvailabilityMap.containsKey(it.utcTime)) {
                            customerAvailabilityMap[it.utcTime] = mapOf(
                                "appointment_type" to it.appointmentType.toInt(), "is_available" to it.isAvailable.toInt()
                            )
                        }
                    }
                }
                slot2000?.let {
                    if (it.appointmentType.toInt() > 0) {
                        when (customerAvailabilityMap.size) {
                            1 -> {
                                it.utcDate
                            }
                            else -> {
                                if (customerAvailabilityMap.size > 1) {
                                    it.utcDate
                                }
                            }
                        }

                        if (!customerAvailabilityMap.containsKey(it.utcTime)) {
                            customerAvailabilityMap[it.utcTime] = mapOf(
                                "appointment_type" to it.appointmentType.toInt(), "is_available" to it.isAvailable.toInt()
                            )
                        }
                    }
                }
                slot2030?.let {
                    if (it.appointmentType.toInt() > 0) {
                        when (customerAvailabilityMap.size) {
                            1 -> {
                                it.utcDate
                            }
                            else -> {
                                if (customerAvailabilityMap.size > 1) {
                                    it.utcDate
                                }
                            }
                        }

                        if (!customerAvailabilityMap.containsKey(it.utcTime)) {
                            customerAvailabilityMap[it.utcTime] = mapOf(
                                "appointment_type" to it.appointmentType.toInt(), "is_available" to it.isAvailable.toInt()
                            )
                        }
                    }
                }
                slot2100?.let {
                    if (it.appointmentType.toInt() > 0) {
                        when (customerAvailabilityMap.size) {
                            1 -> {
                                it.utcDate
                            }
                            else -> {
                                if (customerAvailabilityMap.size > 1) {
                                    it.utcDate
                                }
                            }
                        }

                        if (!customerAvailabilityMap.containsKey(it.utcTime)) {
                            customerAvailabilityMap[it.utcTime] = mapOf(
                                "appointment_type" to it.appointmentType.toInt(), "is_available" to it.isAvailable.toInt()
                            )
                        }
                    }
                }
                slot2130?.let {
                    if (it.appointmentType.toInt() > 0) {
                        when (customerAvailabilityMap.size) {
                            1 -> {
                                it.utcDate
                            }
                            else -> {
                                if (customerAvailabilityMap.size > 1) {
                                    it.utcDate
                                }
                            }
                        }

                        if (!customerAvailabilityMap.containsKey(it.utcTime)) {
                            customerAvailabilityMap[it.utcTime] = mapOf(
                                "appointment_type" to it.appointmentType.toInt(), "is_available" to it.isAvailable.toInt()
                            )
                        }
                    }
                }
                slot2200?.let {
                    if (it.appointmentType.toInt() > 0) {
                        when (customerAvailabilityMap.size) {
                            1 -> {
                                it.utcDate
                            }
                            else -> {
                                if (customerAvailabilityMap.size > 1) {
                                    it.utcDate
                                }
                            }
                        }

                        if (!customerAvailabilityMap.containsKey(it.utcTime)) {
                            customerAvailabilityMap[it.utcTime] = mapOf(
                                "appointment_type" to it.appointmentType.toInt(), "is_available" to it.isAvailable.toInt()
                            )
                        }
                    }
                }
                slot2230?.let {
                    if (it.appointmentType.toInt() > 0) {
                        when (customerAvailabilityMap.size) {
                            1 -> {
                                it.utcDate
                            }
                            else -> {
                                if (customerAvailabilityMap.size > 1) {
                                    it.utcDate
                                }
                            }
                        }

                        if (!customerAvailabilityMap.containsKey(it.utcTime)) {
                            customerAvailabilityMap[it.utcTime] = mapOf(
                                "appointment_type" to it.appointmentType.toInt(), "is_available" to it.isAvailable.toInt()
                            )
                        }
                    }
                }
                slot2300?.let {
                    if (it.appointmentType.toInt() > 0) {
                        when (customerAvailabilityMap.size) {
                            1 -> {
                                it.utcDate
                            }
                            else -> {
                                if (customerAvailabilityMap.size > 1) {
                                    it.utcDate
                                }
                            }
                        }

                        if (!customerAvailabilityMap.containsKey(it.utcTime)) {
                            customerAvailabilityMap[it.utcTime] = mapOf(
                                "appointment_type" to it.appointmentType.toInt(), "is_available" to it.isAvailable.toInt()
                            )
                        }
                    }
                }
                // This is the last field. After this block the map holds the selected entry plus
                // one entry per distinct utcTime among the qualifying fields that differ from
                // selectedTimeSlot. For example, if only slot0900 and slot0930 qualify and their
                // times differ from the selection, three entries are sent.
                slot2330?.let {
                    if (it.appointmentType.toInt() > 0) {
                        when (customerAvailabilityMap.size) {
                            1 -> {
                                it.utcDate
                            }
                            else -> {
                                if (customerAvailabilityMap.size > 1) {
                                    it.utcDate
                                }
                            }
                        }

                        if (!customerAvailabilityMap.containsKey(it.utcTime)) {
                            customerAvailabilityMap[it.utcTime] = mapOf(
                                "appointment_type" to it.appointmentType.toInt(), "is_available" to it.isAvailable.toInt()
                            )
                        }
                    }
                }
            }
            // start_date and end_date are both selectedDate, so the update covers a single day.
            // merchant_id is a bare value here, not wrapped in an array as in getSchedule.
            // user_type is the fixed value 2, and the access token travels in the body.
            val params = mapOf(
                "access_token" to Dependencies.getAccessToken(),
                "user_type" to 2,
                "merchant_id" to Dependencies.getUserDetails().merchantId,
                "start_date" to selectedDate,
                "end_date" to selectedDate,
                "slot_availability" to customerAvailabilityMap
            )
            // A successful update does not touch allDates or selectedPosition. The list on screen
            // changes only when refreshData leads to a new getSchedule.
            model.putData("schedule/update", params, object : BaseInterface.Model.ApiListener {
                override fun onSuccess(response: CommonResponse) {
                    if (isViewAttached()) {
                        // The indicator is hidden before refreshData, so any loading that the
                        // refresh starts is not cancelled by this call.
                        view.hideLoading()
                        view.refreshData()
                    }
                }

                override fun onError(message: String) {
                    if (isViewAttached()) {
                        view.hideLoading()
                        view.showSnackbar(message, AppConstants.SnackBarType.ERROR)
                    }
                }

                // An error without a message falls back to the same generic retry text that
                // getSchedule uses.
                override fun onError() {
                    if (isViewAttached()) {
                        view.hideLoading()
                        view.showSnackbar(R.string.please_try_again, AppConstants.SnackBarType.ERROR)
                    }
                }
            })
        }
    }

    /**
     * The start index advances only while it is below size minus 4, so the last window is always
     * full. With 10 dates, the index stops at 6 and the window covers indices 6 to 9. With 4 or
     * fewer dates, size minus 4 is 0 or negative and the index never moves. This method needs
     * allDates to be initialized.
     */
    override fun showSlotsForNextDate() {
        // If a reload has shrunk the list so that selectedPosition is already past size minus 4,
        // this check fails and only the previous-date method can bring the window back.
        if (selectedPosition < (allDates.size - 4)) {
            selectedPosition++
            view.setScheduleData(getVisibleDates())
        }
    }

    /**
     * The start index moves back one step at a time and stops at 0. Each step pushes a freshly
     * built window to the view, and nothing is sent to the server.
     */
    override fun showSlotsForPreviousDate() {
        if (selectedPosition != 0) {
            selectedPosition--
            view.setScheduleData(getVisibleDates())
        }
    }

    // Returns up to four consecutive dates starting at selectedPosition.
    fun getVisibleDates(): ArrayList<ScheduleDetails> {
        // A new list is built on every call, so the view never holds a reference into allDates
        // itself, only to the same date objects.
        val temp = ArrayList<ScheduleDetails>()
        // The range stops at the last index, so a window that a reload with fewer dates leaves
        // reaching past the end shows only the dates that remain.
        for (i in 0 until allDates.size) {
            // With more than three dates the window is four wide. For example, with 6 dates and
            // start index 2, indices 2, 3, 4 and 5 are added. An empty allDates skips the loop and
            // returns an empty list.
            if (allDates.size > 3) {
                if (i == selectedPosition || i == (selectedPosition + 1) || i == (selectedPosition + 2) || i == (selectedPosition + 3)) {
                    temp.add(allDates[i])
                }
            } else if (allDates.size == 3) {
                // With exactly three dates the start index cannot have been advanced from this
                // list, so at 0 the whole list is shown. A start index carried over from a longer
                // list shows only the indices from it onward.
                if (i == selectedPosition || i == (selectedPosition + 1) || i == (selectedPosition + 2)) {
                    temp.add(allDates[i])
                }
            } else if (allDates.size == 2) {
                // With two dates and start index 0, both are shown, and the check matches the same
                // indices as the three-date branch.
                if (i == selectedPosition || i == (selectedPosition + 1)) {
                    temp.add(allDates[i])
                }
            } else if (allDates.size == 1) {
                // A single date is shown only while the start index is 0. A start index carried
                // over from an earlier, longer list leaves the window empty.
                if (i == selectedPosition) {
                    temp.add(allDates[i])
                }
            }
        }
        // The dates keep their order from allDates, because indices are visited in ascending order
        // and added as they match.
        return temp
    }
}
