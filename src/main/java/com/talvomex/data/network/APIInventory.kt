/*
 * Holds relative endpoint paths as compile-time constants for the @Url parameters of ApiInterface,
 * where Retrofit resolves them against the base URL.
 */
package com.talvomex.data.network

class APIInventory {

    companion object {
        const val LOGIN_USER = "user/login"
        /**
         * A leading slash resolves from the host root and drops any path in the base URL, while
         * paths without one are appended to the base URL's path.
         */
        const val VERIFY_DEVICE_OTP = "/user/verify_device_otp"
        const val SEND_PASSWORD_LINK = "user/forgot-password"
        const val CHANGE_PASSWORD = "merchant/change_password"
        const val REGISTER_USER = "merchant/create"
        const val UPDATE_PROFILE = "merchant/update"
        const val UPLOAD_FILE = "upload_file"
        const val DATE_TIME_PRICE_UPDATE = "/merchant/update"
        const val CHECK_APP_VERSION = "user/app_version"
        const val UPDATE_STATUS = "booking/update_status"
        const val SCHEDULE_UPDATE = "schedule/update"
        const val GET_NOTIFICATIONS = "notification/get"
        const val GET_SCHEDULE = "schedule/get"
        const val GET_SCHEDULE_WITH_TIMEZONE = "schedule/get_with_timezone"
        const val GET_BOOKINGS = "booking/get"
        const val LOGOUT_USER = "user/logout"
        const val INVOKE_TWILIO = "/booking/send_notification"
        const val CHECK_ACCESS_TOKEN = "user/access_token_login"

    }

}
