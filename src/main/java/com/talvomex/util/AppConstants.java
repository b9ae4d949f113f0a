/*
 * Gathers shared constants: date format patterns, limits, intent and notification keys, and enums
 * that map numeric or text codes for visit types and booking statuses to their display values.
 * Every field declared in the interface is implicitly public, static and final, and the nested
 * types are implicitly public and static, so callers reach them through AppConstants without an
 * instance. No lookup method returns null for an unknown code or text; each falls back to a
 * default constant, but a null String passed to a text lookup throws NullPointerException from its
 * switch.
 */
package com.talvomex.util;

public interface AppConstants {
    /**
     * Patterns for SimpleDateFormat-style parsing and formatting; ISO_FORMAT carries no zone,
     * while HOME_BOOKINGS_FORMAT ends with a zone name.
     */
    String ISO_FORMAT ="yyyy-MM-dd'T'HH:mm:ss";
    String HOME_BOOKINGS_FORMAT="EEE MMM dd yyyy HH:mm:ss zzz";
    String UI_FORMAT_DATE = "dd MMM, yyyy";
    String UI_FORMAT_TIME = "HH:mm";


    String YYYY_MM_DD = "yyyy-MM-dd";
    int PASS_MIN_LENGTH = 8;
    int APP_TYPE_MERCHANT = 2;
    String INTENT_BOOKING_DETAILS = "intent_booking_details";
    String INTENT_DEVICE_USER_ID = "device_user_id";
    String DEVICE_TYPE_ANDROID = "ANDROID";

    String NOTIFICATION_TYPE = "notificationType";
    String NOTIFICATION_MESSAGE = "messageToDisplay";
    String NOTIFICATION_RECEIVED = "notification_received";

    public interface SnackBarType {
        int ERROR = 0;
        int SUCCESS = 1;
        int MESSAGE = 2;
    }

    /**
     * Each visit type pairs a numeric code with its display text, and both fields are public.
     */
    public enum VisitTypes {
        HOME_VISIT(1, "Home Visit"),
        CLINIC_VISIT(2, "Clinic Visit"),
        TELE_VISIT(3, "Tele Visit");
        public int visitTypeCode;
        public String visitTypeValue;

        VisitTypes(int visitTypeCode, String visitTypeValue) {
            this.visitTypeCode = visitTypeCode;
            this.visitTypeValue = visitTypeValue;
        }

        /**
         * Codes 2 and 3 map to clinic and tele visits; 1 and any other code, such as 0, fall back
         * to HOME_VISIT.
         */
        public static VisitTypes getVisitTypes(int visitTypeCode) {
            switch (visitTypeCode) {
                case 2:
                    return CLINIC_VISIT;
                case 3:
                    return TELE_VISIT;
                case 1:
                default:
                    return HOME_VISIT;
            }
        }

        /**
         * Matches the exact, case-sensitive display text; anything else, such as "home visit",
         * returns HOME_VISIT.
         */
        public static VisitTypes getStatusCode(String visitTypeText) {
            switch (visitTypeText) {
                case "Home Visit":
                    return HOME_VISIT;
                case "Clinic Visit":
                    return CLINIC_VISIT;
                case "Tele Visit":
                    return TELE_VISIT;

            }
            return HOME_VISIT;
        }
    }

    /**
     * Each status holds its numeric code, its display text, the label of the button that moves to
     * the next step and the name of the next event; statuses with no next step carry empty
     * strings.
     */
    enum StatusCodes {
        STATUS_PENDING(1, "Pending","Accept","ACCEPTED"),
        STATUS_ACCEPTED(2, "Accepted","Start","STARTED"),
        STATUS_IN_PROGRESS(3, "Started","Complete","SUCCESSFUL"),
        /**
         * For a completed booking both the button label and the next event are WAITING_QC, the
         * same as STATUS_WAITING_QC's display text.
         */
        STATUS_COMPLETED(4, "Completed","WAITING_QC","WAITING_QC"),
        STATUS_CANCELLED(5, "Cancelled","",""),
        STATUS_EXPIRED(6, "Expired","",""),
        /**
         * STATUS_NONE is the fallback for unknown lookups and sits mid-list, so compare statuses
         * by getStatusCodeValue(), not ordinal(): STATUS_PENDING has code 1 but ordinal 0.
         */
        STATUS_NONE(-1, "","",""),
        STATUS_WAITING_QC(7, "WAITING_QC","",""),
        STATUS_PAID(8, "PAID","",""),
        STATUS_HOLD(9, "Hold","","");

        private int statusCodeValue;
        private String statusCodeText,nextButtonText,nextEvent;

        StatusCodes(int statusCodeValue, String statusText, String nextButtonText, String nextEvent) {
            this.statusCodeValue = statusCodeValue;
            this.statusCodeText = statusText;
            this.nextButtonText = nextButtonText;
            this.nextEvent = nextEvent;

        }

        /**
         * Codes 1 to 9 map one to one; any other value, including 0 and STATUS_NONE's own -1,
         * gives STATUS_NONE.
         */
        public static StatusCodes getStatusCode(int statusCodeValue) {
            switch (statusCodeValue) {
                case 1:
                    return STATUS_PENDING;
                case 2:
                    return STATUS_ACCEPTED;
                case 3:
                    return STATUS_IN_PROGRESS;
                case 4:
                    return STATUS_COMPLETED;
                case 5:
                    return STATUS_CANCELLED;
                case 6:
                    return STATUS_EXPIRED;
                case 7:
                    return STATUS_WAITING_QC;
                case 8:
                    return STATUS_PAID;
                case 9:
                    return STATUS_HOLD;
            }
            return STATUS_NONE;
        }

        /**
         * Matches display text exactly and case-sensitively; "Accepted" gives STATUS_ACCEPTED,
         * while "accepted", the empty string and any other text give STATUS_NONE.
         */
        public static StatusCodes getStatusCode(String statusCodeText) {
            switch (statusCodeText) {
                case "Accepted":
                    return STATUS_ACCEPTED;
                case "Started":
                    return STATUS_IN_PROGRESS;
                case "WAITING_QC":
                    return STATUS_WAITING_QC;
                case "Completed":
                    return STATUS_COMPLETED;
                case "Cancelled":
                    return STATUS_CANCELLED;
                case "Expired":
                    return STATUS_EXPIRED;
                case "Pending":
                    return STATUS_PENDING;
                case "PAID":
                    return STATUS_PAID;
                case "Hold":
                    return STATUS_HOLD;
            }
            return STATUS_NONE;
        }

        public int getStatusCodeValue() {
            return statusCodeValue;
        }

        public String getStatusCodeText() {
            return statusCodeText;
        }

        public String getNextButtonText() {
            return nextButtonText;
        }

        public String getNextEvent() {
            return nextEvent;
        }

    }
    public enum BOOKING_STATUS {
        ACCEPTED,REJECTED
    }

    public enum BOOKING_EVENTS {
        NEW_BOOKING_REQUEST,
        NEW_CUSTOM_BOOKING_REQUEST
    }

    int REQUEST_CODE_PLAY_STORE = 10101;

    interface NOTIFICATION_EVENT {
        String BOOKING_ALERT_3_DAYS = "BOOKING_ALERT_3_DAYS";
        String BOOKING_RED_FLAG = "BOOKING_RED_FLAG";
    }
}
