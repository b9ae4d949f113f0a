/*
 * Defines the string keys used as field names in API request parameters. Each constant's value is
 * the exact name sent, so renaming a constant stays local but changing a value changes what the
 * server receives. Interface fields are implicitly public, static and final, so callers read them
 * as APIKeyConstant.API_EMAIL without an instance.
 */
package com.talvomex.data.network;

/**
 * This interface contains all the keys required for API Calls
 */
public interface APIKeyConstant {
    String API_FIRST_NAME = "first_name";
    String API_LAST_NAME = "last_name";
    String API_PHONE = "phone";
    String API_EMAIL = "email";
    String API_DOB = "dob";
    String API_COUNTRY_CODE = "country_code";
    String API_RESET_OTP = "reset_otp";
    String API_COMPANY = "company";
    String API_BUSINESS_PHONE = "business_phone";
    String API_GENDER = "gender";
    /**
     * The key sent is "language", not "language_code"; match server fields by the value, not by
     * the constant's name.
     */
    String API_LANGUAGE_CODE = "language";
    String API_IS_INDIVIDUAL = "is_individual";
    String API_TIMEZONE = "timezone";
    String API_MAP_CODE = "map";
    String API_PASSWORD = "password";
    String API_OTP = "otp";
    String API_DEVICE_TOKEN = "device_token";
    String API_DEVICE_TYPE = "device_type";
    String API_APP_VERSION = "app_version";
    String API_APP_TYPE = "app_type";
    String API_DEVICE_USER_ID = "device_user_id";
    String API_OLD_PASSWORD = "old_password";
    String API_NEW_PASSWORD = "new_password";
    String API_ACCESS_TOKEN = "access_token";
    String API_SKIP = "skip";
    String API_LIMIT = "limit";
    /**
     * Coordinates go out under the short keys lat and lng.
     */
    String API_LATITUDE = "lat";
    String API_LONGITUDE = "lng";
    String API_STATUS = "status";
    String API_BOOKING_ID = "booking_id";
    String API_MERCHANT_ID = "merchant_id";
    String API_SLOT_AVAILABILITY = "slot_availability";
    String API_START_DATE = "start_date";
    String API_END_DATE = "end_date";
    String API_DEVICE_ID = "device_id";
    String API_START_TIME = "start_time";
    String API_ADDRESS = "address";
    String API_END_TIME = "end_time";
    String API_IS_AVAILABLE = "is_available";
    String API_APPOINTMENT_TYPE = "appointment_type";
    String API_USER_TYPE = "user_type";
    String API_IS_READ = "is_read";
}
