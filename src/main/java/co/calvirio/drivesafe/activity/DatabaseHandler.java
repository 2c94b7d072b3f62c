/*
 * Keeps the app's local records in one SQLCipher-encrypted SQLite file, with one table per kind of
 * record: trips, the signed-in user, emergency contacts, vehicles, calls, messages, speed
 * locations, payments, IVR numbers, Wi-Fi sessions and more. Each table is built from the
 * column-name constants. Callers get the shared helper from getInstance and then call its save,
 * update, mark and get methods. Most of these open the database with DATABASE_KEY, keep the handle
 * in _db and run a single insert, update, delete or query. Methods that return a Cursor leave
 * closing it to the caller, while value getters read the first row and close their own cursor.
 * onCreate builds every table for a fresh install, and onUpgrade carries older versions forward
 * step by step, adding columns and tables and running updateSpeedTable in one step to merge nearby
 * speed locations.
 */
package co.calvirio.drivesafe.activity;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import co.calvirio.drivesafe.utils.CommonMethods;
import net.sqlcipher.Cursor;
import net.sqlcipher.DatabaseUtils;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * Extends SQLCipher's SQLiteOpenHelper, so getReadableDatabase and getWritableDatabase take a
 * passphrase. They open or create the encrypted file and run onCreate or onUpgrade first when the
 * stored schema version calls for it.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    /**
     * Passphrase passed to every getReadableDatabase and getWritableDatabase call. SQLCipher
     * encrypts the file with it, so an existing database can only be opened again with the value
     * it was created with. Changing it would leave current installs unable to read their data.
     */
    private static String DATABASE_KEY = "DATABASE_KEY_PLACEHOLDER";
    /**
     * The table and column strings in this class are the literal names in the schema; the Java
     * constant names are only handles. Changing a string alters the CREATE statements for new
     * installs, but existing databases keep the old name, so such a change also needs a step in
     * onUpgrade.
     */
    public static String DATABASE_NAME = "IDS_database";
    public static String TRIP_TABLE = "IDS_trip_details";
    public static String USER_TABLE = "IDS_user_details";
    public static String EMERGENCY_CONTACT_TABLE = "IDS_emergency_contact_details";
    public static String PHONE_USAGE_TABLE = "IDS_phone_usage_details";
    public static String TICKER_DATA_TABLE = "IDS_ticker_data_details";
    public static String CALL_DETAILS_TABLE = "IDS_call_details_table";
    public static String VEHICLE_TABLE = "IDS_vehicle_details_table";
    public static String HEALTH_INSURANCE_TABLE = "IDS_health_insurance_details_table";
    public static String TRIP_NOTIFICATIONS_TABLE = "IDS_trip_notifications_table";
    public static String MESSAGE_TABLE = "IDS_message_table";
    public static String SPEED_DIAL_TABLE = "IDS_speed_dia_table";
    public static String SPEED_LOCATION_TABLE = "IDS_speed_location_table";
    public static String IVR_NUMBER_TABLE = "IDS_ivr_number_table";
    public static String PAYMENT_HISTORY_TABLE = "IDS_payment_history_table";
    public static String PAYMENT_STRIPE_TABLE = "IDS_payment_stripe_table";
    public static String CHAT_BOT_TABLE = "IDS_chat_bot_table";
    public static String EXCLUDED_NUMBER_TABLE = "IDS_number_to_be_excluded";
    public static String PROMOTION_LOOP_STATS_TABLE = "IDS_promotion_loop_stats";
    public static String VOICEMAIL_TABLE = "IDS_voicemail_table";
    public static String PARKING_TABLE = "IDS_parking_table";
    public static String WIFI_TABLE = "IDS_wifi_table";
    /**
     * Private, unlike the other table names, so the carrier table is reached only through
     * getCarrierInfo, saveCarrierInfo, carrierExists and updateCarrierInfo.
     */
    private static String CARRIER_TABLE = "phone_carrier_table";
    /**
     * Schema version stored in the file. When it exceeds the stored value, the helper calls
     * onUpgrade with the old number. Each schema change needs both an onUpgrade branch and the
     * same column in the CREATE statement, so that fresh and upgraded installs end with identical
     * tables.
     */
    private static int DATABASE_VERSION = 11;
    /**
     * Log tag passed to CommonMethods.writeLog throughout.
     */
    private final String TAG = "DatabaseHandler";
    /**
     * Column shared by the trip, user, emergency contact, vehicle, health insurance and payment
     * tables. Booleans put through ContentValues are stored as 1 or 0, so getUnsyncedTrips and
     * getUnsyncedPayments match SYNCED = 0. A NULL value, which saveEmergencyContact leaves
     * because it never sets SYNCED, matches neither 0 nor 1.
     */
    public static String SYNCED = "synced";
    /**
     * Soft-delete flag, used only by the emergency contact table. getEmergencyContacts hides rows
     * where it is 1, getUnsyncedEmergencyContacts picks them up, and deleteEmergencyContact
     * removes the row outright.
     */
    public static String DELETED = "deleted";

    /**
     * Lazily created shared helper; stays null until the first getInstance call.
     */
    private static DatabaseHandler INSTANCE;

    /**
     * Synchronized so that two threads calling for the first time cannot both construct a helper.
     * The application context is passed in so the helper never holds on to an Activity. Code that
     * calls the public constructor directly gets a separate helper with its own _db.
     */
    public static synchronized DatabaseHandler getInstance(Context c) {
        if (INSTANCE == null) {
            INSTANCE = new DatabaseHandler(c.getApplicationContext());
        }
        return INSTANCE;
    }

    // TRIP DETAILS CONFIGS
    public static String TRIP_ID = "trip_id";
    /**
     * Trip table columns. TRIP_ID is also the trip link column in the phone usage, call, message,
     * notification, chat, excluded number, parking and speed location tables; the voicemail table
     * uses KEY_VOICEMAIL_TRIPID instead.
     */
    public static String TRIP_START_TIME = "trip_start_time";
    public static String TRIP_END_TIME = "trip_end_time";
    public static String TRIP_DURATION = "trip_duration";
    public static String TRIP_START_LOCATION = "trip_start_location";
    public static String TRIP_END_LOCATION = "trip_end_location";
    public static String TRIP_DISTANCE = "trip_distance";
    public static String TRIP_AVG_SPEED = "trip_avg_speed";
    public static String IS_COPASSENGER = "is_copassenger";
    /**
     * Column name used in both the trip table (a per-trip score) and the user table (the user's
     * overall score); updateTripSafetyScore and updateSafetyScore write the two separately.
     */
    public static String KEY_SAFETY_SCORE = "key_safety_score";
    public static String KEY_WEEK_SAFETY_SCORE = "key_week_safety_score";
    public static String KEY_REFERRAL_CODE = "key_referral_code";

    // USER DETAILS CONFIGS

    public static String DATE_OF_BIRTH = "dateOfBirth";
    /**
     * User table columns. UID is the table's PRIMARY KEY, and every user getter reads only the
     * first row, so the table is used as a single-user record.
     */
    public static String APP_ID_PRIMARY = "app_id_primary";
    public static String BLOOD_GROUP = "blood_group";
    public static String DRIVING_LICENCE_NO = "driving_licence_no";
    public static String EMAIL_ID = "email_id";
    public static String NAME = "name";
    public static String LAST_NAME = "last_name";
    public static String GENDER = "gender";
    public static String IMAGE = "image";
    public static String IS_PRIMARY_PAID = "is_primary_paid";
    public static String LOGIN_MODE = "login_mode";
    public static String MEDICAL_CONDITIONS = "medical_conditions";
    public static String PHONE_NO = "phone_no";
    public static String UID = "uid";
    public static String KEY_DRIVING_EXPERIENCE = "key_driving_experience";
    public static String SESSION_KEY = "sessionkey";
    public static String IS_LOGGED_OUT = "isLoggedOut";
    public static String KEY_PREMIUM_VALID_TILL = "key_premium_valid_till";
    public static String KEY_PREMIUM_DAYS_LEFT = "key_premium_days_left";

    // EMERGENCY CONTACT DETAILS CONFIGS

    public static String CONTACT_NAME = "contact_name";
    /**
     * Emergency contact columns. EMERGENCY_ID holds the contact's token;
     * markEmergencyContactSynced replaces it with a new id.
     */
    public static String CONTACT_NUMBER = "contact_number";
    public static String RELATION_WITH_CONTACT = "relation_with_contact";
    public static String EMERGENCY_ID = "emergency_id";
    public static String PRIMARY_CONTACT = "primary_contact";

    // PHONE USAGE DETAILS
    public static String APP_USED = "app_used";
    /**
     * Phone usage columns; KEY_ENTRY_TIME falls back to CURRENT_TIMESTAMP because savePhoneUsage
     * never sets it.
     */
    public static String PHONE_USED = "phone_used";
    public static String SPEED = "speed";
    public static String USE_TIME = "use_time";
    public static String KEY_ENTRY_TIME = "key_entry_time";
    public static String KEY_IS_SCROLLING = "key_is_scrolling";
    public static String KEY_IS_TEXTING = "key_is_texting";

    // TICKER DATA DETAILS
    public static String TOTAL_CALLS_HANDLED = "total_calls_handled";
    /**
     * Within this class the ticker table is only created by onCreate and emptied by deleteAllData.
     */
    public static String TOTAL_DISTANCE = "total_distance";
    public static String TOTAL_TIME = "total_time";
    public static String TOTAL_IMPORTANT_CALLS = "total_important_calls";

    // CALL_DETAILS_DETAILS
    public static String CALL_DURATION = "call_duration";
    /**
     * Call detail columns. Rows are matched on TRIP_ID plus INCOMING_PHONE_NUMBER by the mark and
     * update methods, so every call from one number in one trip is changed together.
     */
    public static String CALL_TIME = "call_time";
    /**
     * Defaults to CURRENT_TIMESTAMP on insert. markCallImportant, markCallMissed and
     * markCallNotMissed overwrite it with Date.toString(), and the per-trip important and
     * non-important call queries sort on it as text.
     */
    public static String KEY_UPDATED = "key_updated";
    public static String INCOMING_OUTGOING = "incoming_outgoing";
    public static String IS_IMPORTANT = "is_important";
    public static String INCOMING_PHONE_NUMBER = "incoming_phone_number";
    public static String IS_DISCONNECTED = "is_disconnected";
    public static String KEY_IS_CALL_MISSED = "key_is_call_missed";
    public static String KEY_CALL_DIALED = "key_call_dialed";
    public static String KEY_CALL_RECEIVED_AT = "key_call_received_at";
    public static String KEY_CURRENT_STATE = "key_current_state";

    // VEHICLE DETAILS
    public static String DISTRICT = "district";
    /**
     * Vehicle columns. KEY_VEHICLE_ID holds the id that markVehicleSynced swaps for a new one.
     */
    public static String INSURANCE_DATE = "insurance_date";
    public static String INSURANCE_POLICY_NO = "insurance_policy_no";
    public static String INSURANCE_PROVIDER = "insurance_provider";
    public static String REGISTRATION_DATE = "registration_date";
    public static String STATE = "state";
    public static String VEHICLE_TYPE = "vehicle_type";
    public static String VEHICLE_MODEL = "vehicle_model";
    public static String VEHICLE_NUMBER = "vehicle_number";
    public static String KEY_VEHICLE_ID = "key_vehicle_id";

    // HEALTH INSURANCE DETAILS
    public static String HEALTH_INSURANCE_DATE = "health_insurance_date";
    /**
     * Health insurance columns. saveHealthInsurance never fills KEY_INSURANCE_TYPE, so it stays
     * NULL for rows saved through this class.
     */
    public static String HEALTH_INSURANCE_POLICY_NO = "health_insurance_policy_no";
    public static String HEALTH_INSURANCE_PROVIDER = "health_insurance_provider";
    public static String KEY_INSURANCE_TYPE = "key_insurance_type";
    public static String KEY_INSURANCE_ID = "key_insurance_id";

    // LIFE INSURANCE DETAILS
    public static String LIFE_INSURANCE_DATE = "life_insurance_date";
    public static String LIFE_INSURANCE_POLICY_NO = "life_insurance_policy_no";
    public static String LIFE_INSURANCE_PROVIDER = "life_insurance_provider";

    // SPEED DIALS
    public static String KEY_SPEED_DIAL_ID = "key_speed_dial_id";
    /**
     * KEY_SPEED_DIAL_ID is an AUTOINCREMENT key. deleteSpeedDial and updateSpeedDial match on it
     * using FormField.getTitle() as its text form.
     */
    public static String KEY_SPEED_DIAL_NAME = "key_speed_dial_name";
    public static String KEY_SPEED_DIAL_NUMBER = "key_speed_dial_number";

    // SPEED LOCATIONS
    public static String KEY_SPEED_LOC_ID = "key_speed_loc_id";
    /**
     * Two different ids live in this table. KEY_SPEED_LOC_ID is the AUTOINCREMENT row key used by
     * deleteSpeedLocation and the counter and tag updates, and KEY_SPEED_LOCATION_ID is a
     * caller-supplied text id checked by speedLocationExists.
     */
    public static String KEY_SPEED_LOC_LAT = "key_speed_loc_lat";
    public static String KEY_SPEED_LOC_LONG = "key_speed_loc_long";
    public static String KEY_SPEED_LOC_NAME = "key_speed_loc_name";
    public static String KEY_SPEED_LOCATION_ID = "key_speed_location_id";
    public static String KEY_USER_DEFINED = "key_user_defined";
    public static String KEY_START_LOC = "key_start_loc";
    public static String KEY_LOCATION_COUNTER = "key_location_counter";
    public static String KEY_IS_GEOCODED = "key_is_geocoded";
    public static String KEY_SPEED_LOC_NAME_TAG = "key_speed_loc_name_tag";

    // MESSAGE DETAILS
    public static String KEY_MESSAGE_SENDER = "key_message_sender";
    /**
     * Message columns. KEY_MESSAGE_SENDER is reused as the sender column in the chat and promotion
     * tables.
     */
    public static String KEY_MESSAGE_MESSAGE = "key_message_message";
    public static String KEY_MESSAGE_DATE = "key_message_date";
    public static String KEY_IS_CONTACT_NAME = "key_is_contact_name";

    // TRIP NOTIFICATIONS
    public static String KEY_NOTIFICATION_SENDERAPP = "key_notification_senderapp";
    /**
     * Notification columns. KEY_NOTIFICATION_TIME is filled by its CURRENT_TIMESTAMP default
     * because saveNotification does not set it.
     */
    public static String KEY_NOTIFICATION_TIME = "key_notification_time";

    // IVR NUMBERS
    public static String KEY_IVR_NUMBER = "key_ivr_number";
    /**
     * IVR columns. KEY_IVR_TYPE is a boolean stored as 1 or 0 and chosen by the defaultIvr flag of
     * the IVR methods; KEY_IVR_STATE is matched against the first argument of getIvrNumber.
     */
    public static String KEY_IVR_STATE = "key_ivr_state";
    public static String KEY_IVR_TYPE = "key_ivr_type";
    public static String KEY_IVR_GENDER = "key_ivr_gender";

    // PAYMENT HISTORY
    public static String KEY_PAY_ID = "key_pay_id";
    /**
     * Payment history columns. KEY_PAY_ID is the match key for markPaymentSynced, and the table's
     * own _id is never read here.
     */
    public static String KEY_PAY_DATE = "key_pay_date";
    public static String KEY_PAY_AMOUNT = "key_pay_amount";
    public static String KEY_PAY_PLAN = "key_pay_plan";
    public static String KEY_PAY_PLAN_VALIDITY = "key_pay_plan_validity";
    public static String KEY_PAY_TRANSACTION_ID = "key_pay_transaction_id";
    public static String KEY_PAY_IS_SUCCESS = "key_pay_is_success";
    public static String KEY_PAY_FAILURE_REASON = "key_pay_failure_reason";

    // CHAT BOT
    public static String KEY_CHAT_ID = "key_chat_id";
    /**
     * Chat table columns. The table has no key column, and KEY_CHAT_ID is a plain INTEGER filled
     * from the caller.
     */
    public static String KEY_CHAT_APP_NAME = "key_chat_app_name";
    public static String KEY_URGENCY = "key_urgency";
    public static String KEY_REQUEST = "key_request";
    public static String KEY_RESPONSE = "key_response";
    public static String KEY_CHAT_TIME = "key_chat_time";

    // PROMOTION STATS
    public static String KEY_PROMOTIONAL_LOOP_COUNTER = "key_key_promotional_loop_counter";

    // STRIPE DETAILS
    public static String KEY_STRIPE_CUST_ID = "key_stripe_cust_id";
    /**
     * Columns of PAYMENT_STRIPE_TABLE. Rows are found by UID in every update, and
     * KEY_STRIPE_PLAN_CANCELLED is set on insert, by markStripePlanCancelled and by
     * updateStripePlan.
     */
    public static String KEY_STRIPE_ADDRESS = "key_stripe_address";
    public static String KEY_STRIPE_BRAND = "key_stripe_brand";
    public static String KEY_STRIPE_CARD_ID = "key_stripe_card_id";
    public static String KEY_STRIPE_EXPM = "key_stripe_expm";
    public static String KEY_STRIPE_EXPY = "key_stripe_expy";
    public static String KEY_STRIPE_LAST4 = "key_stripe_last4";
    public static String KEY_STRIPE_SUBID = "key_stripe_subid";
    public static String KEY_STRIPE_VALID_TILL = "key_stripe_valid_till";
    public static String KEY_STRIPE_PLAN = "key_stripe_plan";
    public static String KEY_STRIPE_PLAN_CANCELLED = "key_stripe_plan_cancelled";

    // VOICEMAILS
    public static String KEY_VOICEMAIL_SENDER = "key_voicemail_sender";
    /**
     * Voicemail columns. KEY_VOICEMAIL_TRIPID is this table's own trip link in place of TRIP_ID.
     */
    public static String KEY_VOICEMAIL_TRIPID = "key_voicemail_tripid";
    public static String KEY_VOICEMAIL_LINK = "key_voicemail_link";

    // PARKING DETAILS
    public static String KEY_PARKING_DATE = "key_parking_date";
    /**
     * The stored column name is exactly the string value, spelling included; queries must use the
     * constant, not a retyped name.
     */
    public static String KEY_PARKING_LOCATION = "key_parking_locatoion";
    public static String KEY_PARKING_NOTE = "key_parking_note";

    // WiFi Details
    public static String KEY_WIFI_ID = "key_wifi_id";
    /**
     * Wi-Fi session columns. Connect and disconnect times are epoch milliseconds stored in TEXT
     * columns, and KEY_WIFI_CONNECTED_TIME holds minutes as an INTEGER.
     */
    public static String KEY_WIFI_SSID = "key_wifi_ssid";
    public static String KEY_WIFI_RECORD_DAY = "key_wifi_record_day";
    public static String KEY_WIFI_CONNECTED_AT = "key_wifi_connectedAT";
    public static String KEY_WIFI_DISCONNECTED_AT = "key_wifi_disconnectedAT";
    public static String KEY_WIFI_CONNECTED_TIME = "key_wifi_connectedtime";

    // Carrier Table
    private static String KEY_CARRIER_BY_SIM = "key_carrierBySim";
    /**
     * Carrier columns, private to the carrier methods of this class.
     */
    private static String KEY_CARRIER_BY_NETWORK = "key_carrierByNetwork";
    private static String KEY_NETWORK_TYPE = "key_networkType";
    private static String KEY_LOCALE = "key_locale";
    private static String KEY_COUNTRY_ISO = "key_countryISO";


    // TRIPS TABLE
    private static final String CREATE_TRIP_TABLE = "CREATE TABLE IF NOT EXISTS " + TRIP_TABLE + "("
            + TRIP_ID + " TEXT,"
            + TRIP_START_TIME + " TEXT,"
            + TRIP_END_TIME + " TEXT,"
            + TRIP_DURATION + " TEXT,"
            + TRIP_START_LOCATION + " TEXT,"
            + TRIP_END_LOCATION + " TEXT,"
            + TRIP_DISTANCE + " TEXT,"
            + SYNCED + " BOOLEAN,"
            + TRIP_AVG_SPEED + " TEXT,"
            + KEY_SAFETY_SCORE + " TEXT,"
            + IS_COPASSENGER + " TEXT" + ")";

    // USER TABLE
    private static final String CREATE_USER_TABLE = "CREATE TABLE IF NOT EXISTS " + USER_TABLE + "("
            + DATE_OF_BIRTH + " TEXT,"
            + APP_ID_PRIMARY + " TEXT,"
            + BLOOD_GROUP + " TEXT,"
            + DRIVING_LICENCE_NO + " TEXT,"
            + EMAIL_ID + " TEXT,"
            + KEY_DRIVING_EXPERIENCE + " TEXT,"
            + NAME + " TEXT,"
            + LAST_NAME + " TEXT,"
            + GENDER + " TEXT,"
            + IMAGE + " BLOB,"
            + IS_PRIMARY_PAID + " BOOLEAN,"
            + LOGIN_MODE + " TEXT,"
            + MEDICAL_CONDITIONS + " TEXT,"
            + PHONE_NO + " TEXT,"
            + SESSION_KEY + " TEXT,"
            + IS_LOGGED_OUT + " INT,"
            + SYNCED + " BOOLEAN,"
            + UID + " TEXT PRIMARY KEY,"
            + KEY_SAFETY_SCORE + " TEXT,"
            + KEY_WEEK_SAFETY_SCORE + " TEXT DEFAULT '0.0',"
            + KEY_PREMIUM_VALID_TILL + " INTEGER,"
            + KEY_PREMIUM_DAYS_LEFT + " INTEGER,"
            + KEY_REFERRAL_CODE + " TEXT" + ")";

    /**
     * Used only in the version-1 upgrade: frees the USER_TABLE name so the table can be recreated,
     * with the old rows kept in "temp" until they are copied back.
     */
    private static String RENAME_USER_TABLE_TO_TEMP = "ALTER TABLE " + USER_TABLE + " rename to temp";

    // EMERGENCY CONTACT TABLE
    private static final String CREATE_EMERGENCY_CONTACT_TABLE = "CREATE TABLE IF NOT EXISTS " + EMERGENCY_CONTACT_TABLE + "("
            + CONTACT_NAME + " TEXT,"
            + CONTACT_NUMBER + " TEXT,"
            + RELATION_WITH_CONTACT + " TEXT,"
            + UID + " TEXT,"
            + EMERGENCY_ID + " TEXT,"
            + SYNCED + " BOOLEAN,"
            + DELETED + " BOOLEAN,"
            + PRIMARY_CONTACT + " BOOLEAN" + ")";

    // Phone Usage Table

    private static final String CREATE_PHONE_USAGE_TABLE = "CREATE TABLE IF NOT EXISTS " + PHONE_USAGE_TABLE + "("
            + APP_USED + " TEXT,"
            + TRIP_ID + " TEXT,"
            + KEY_CURRENT_STATE + " TEXT,"
            + SPEED + " TEXT,"
            + KEY_ENTRY_TIME + " TEXT default CURRENT_TIMESTAMP,"
            + KEY_IS_SCROLLING + " BOOLEAN,"
            + KEY_IS_TEXTING + " BOOLEAN,"
            + USE_TIME + " TEXT" + ")";

    // Ticker Data DETAILS

    private static final String CREATE_TICKER_DATA_TABLE = "CREATE TABLE IF NOT EXISTS " + TICKER_DATA_TABLE + "("
            + TOTAL_CALLS_HANDLED + " TEXT,"
            + TOTAL_DISTANCE + " TEXT,"
            + TOTAL_IMPORTANT_CALLS + " TEXT,"
            + TOTAL_TIME + " TEXT" + ")";

    // Call Details Table
    private static final String CREATE_CALL_DETAILS_TABLE = "CREATE TABLE IF NOT EXISTS " + CALL_DETAILS_TABLE + "("
            + CALL_DURATION + " TEXT,"
            + CALL_TIME + " TEXT default CURRENT_TIMESTAMP,"
            + KEY_UPDATED + " TEXT default CURRENT_TIMESTAMP,"
            + INCOMING_OUTGOING + " TEXT,"
            + KEY_CURRENT_STATE + " TEXT,"
            + IS_IMPORTANT + " BOOLEAN,"
            + INCOMING_PHONE_NUMBER + " TEXT,"
            + SPEED + " TEXT,"
            + KEY_CALL_RECEIVED_AT + " TEXT,"
            + TRIP_ID + " TEXT,"
            + KEY_CALL_DIALED + " BOOLEAN,"
            + KEY_IS_CALL_MISSED + " BOOLEAN,"
            + IS_DISCONNECTED + " BOOLEAN" + ")";

    /**
     * Each ADD_* statement is run by onUpgrade for databases created before that column existed.
     * SQLite fills every existing row with the DEFAULT, or NULL where none is given. It rejects
     * adding a column that is already present, which is why onUpgrade guards against running a
     * statement twice.
     */
    private static final String ADD_CALL_DIALED_COLUMN = "ALTER TABLE " + CALL_DETAILS_TABLE + " ADD COLUMN " + KEY_CALL_DIALED + " BOOLEAN DEFAULT 0";
    private static final String ADD_CALL_RECEIVED_AT_COLUMN = "ALTER TABLE " + CALL_DETAILS_TABLE + " ADD COLUMN " + KEY_CALL_RECEIVED_AT + " TEXT DEFAULT '0'";
    private static final String ADD_CURRENT_STATE_COLUMN = "ALTER TABLE " + CALL_DETAILS_TABLE + " ADD COLUMN " + KEY_CURRENT_STATE + " TEXT DEFAULT '0'";
    private static final String ADD_IS_SCROLLING_COLUMN = "ALTER TABLE " + PHONE_USAGE_TABLE + " ADD COLUMN " + KEY_IS_SCROLLING + " BOOLEAN DEFAULT 0";
    private static final String ADD_PHONE_USAGE_STATE_COLUMN = "ALTER TABLE " + PHONE_USAGE_TABLE + " ADD COLUMN " + KEY_CURRENT_STATE + " TEXT DEFAULT '0'";
    /**
     * SQLite does not allow CURRENT_TIMESTAMP as the default in ADD COLUMN, so rows that existed
     * before the upgrade get this fixed text value instead. Rows inserted later still get
     * CURRENT_TIMESTAMP from the CREATE statement only on fresh installs.
     */
    private static final String ADD_ENTRY_TIME_COLUMN = "ALTER TABLE " + PHONE_USAGE_TABLE + " ADD COLUMN " + KEY_ENTRY_TIME + " TEXT DEFAULT 'Thu Sep 08 11:35:01 GMT+05:30 2016'";
    private static final String ADD_IS_TEXTING_COLUMN = "ALTER TABLE " + PHONE_USAGE_TABLE + " ADD COLUMN " + KEY_IS_TEXTING + " BOOLEAN DEFAULT 0";
    /**
     * Existing trips get the text score '75' rather than NULL, so getTripCount and getScoredTrips,
     * which filter on IS NOT NULL, count them after the upgrade.
     */
    private static final String ADD_TRIP_SAFETY_SCORE_COLUMN = "ALTER TABLE " + TRIP_TABLE + " ADD COLUMN " + KEY_SAFETY_SCORE + " TEXT DEFAULT '75'";
    /**
     * Existing users start with an overall score of '7.5', and the next statement gives them a
     * week score of '0.0', matching the DEFAULT in CREATE_USER_TABLE.
     */
    private static final String ADD_USER_SAFETY_SCORE_COLUMN = "ALTER TABLE " + USER_TABLE + " ADD COLUMN " + KEY_SAFETY_SCORE + " TEXT DEFAULT '7.5'";
    private static final String ADD_USER_WEEK_SAFETY_SCORE_COLUMN = "ALTER TABLE " + USER_TABLE + " ADD COLUMN " + KEY_WEEK_SAFETY_SCORE + " TEXT DEFAULT '0.0'";
    /**
     * A default of 1 makes every existing location count itself once before updateSpeedTable adds
     * merged neighbours to it.
     */
    private static final String ADD_SPEED_LOC_COUNTER_COLUMN = "ALTER TABLE " + SPEED_LOCATION_TABLE + " ADD COLUMN " + KEY_LOCATION_COUNTER + " INTEGER DEFAULT 1";
    private static final String ADD_SPEED_LOC_GEOCODED_COLUMN = "ALTER TABLE " + SPEED_LOCATION_TABLE + " ADD COLUMN " + KEY_IS_GEOCODED + " BOOLEAN DEFAULT 1";
    /**
     * The premium columns default to 0 so getPremiumValidTill and getPremiumDaysLeft read 0 for
     * users upgraded from older schemas.
     */
    private static final String ADD_USER_PREMIUM_VALID_COLUMN = "ALTER TABLE " + USER_TABLE + " ADD COLUMN " + KEY_PREMIUM_VALID_TILL + " INTEGER DEFAULT 0";
    private static final String ADD_USER_PREMIUM_DAYS_COLUMN = "ALTER TABLE " + USER_TABLE + " ADD COLUMN " + KEY_PREMIUM_DAYS_LEFT + " INTEGER  DEFAULT 0";
    /**
     * No DEFAULT, so existing users and IVR rows get NULL here, and getReferralCode can return
     * null rather than "".
     */
    private static final String ADD_USER_REFERRAL_COLUMN = "ALTER TABLE " + USER_TABLE + " ADD COLUMN " + KEY_REFERRAL_CODE + " TEXT";
    private static final String ADD_IVR_GENDER_COLUMN = "ALTER TABLE " + IVR_NUMBER_TABLE + " ADD COLUMN " + KEY_IVR_GENDER + " TEXT";
    /**
     * Fixed text default for chats stored before the column existed, for the same ADD COLUMN
     * restriction as the entry time column; new rows on fresh installs use CURRENT_TIMESTAMP.
     */
    private static final String ADD_CHAT_TIME_COLUMN = "ALTER TABLE " + CHAT_BOT_TABLE + " ADD COLUMN " + KEY_CHAT_TIME + " TEXT DEFAULT 'Mon Jan 16 15:42:07 GMT+05:30 2017'";
    /**
     * Existing speed locations get this tag text; updateTagOfSpeedLocation changes it per row.
     */
    private static final String ADD_SPEED_LOC_NAME_TAG_COLUMN = "ALTER TABLE " + SPEED_LOCATION_TABLE + " ADD COLUMN " + KEY_SPEED_LOC_NAME_TAG + " TEXT DEFAULT 'Favourite Location'";

    // Vehicle Table
    private static final String CREATE_VEHICLE_TABLE = "CREATE TABLE IF NOT EXISTS " + VEHICLE_TABLE + "("
            + DISTRICT + " TEXT,"
            + KEY_VEHICLE_ID + " TEXT,"
            + INSURANCE_DATE + " TEXT,"
            + INSURANCE_POLICY_NO + " TEXT,"
            + INSURANCE_PROVIDER + " TEXT,"
            + REGISTRATION_DATE + " TEXT,"
            + STATE + " TEXT,"
            + SYNCED + " BOOLEAN,"
            + VEHICLE_MODEL + " TEXT,"
            + VEHICLE_NUMBER + " TEXT,"
            + VEHICLE_TYPE + " TEXT" + ")";

    // Health Insurance Table
    private static final String CREATE_HEALTH_INSURANCE_TABLE = "CREATE TABLE IF NOT EXISTS " + HEALTH_INSURANCE_TABLE + "("
            + HEALTH_INSURANCE_POLICY_NO + " TEXT,"
            + HEALTH_INSURANCE_PROVIDER + " TEXT,"
            + HEALTH_INSURANCE_DATE + " TEXT,"
            + KEY_INSURANCE_TYPE + " TEXT,"
            + KEY_INSURANCE_ID + " TEXT,"
            + SYNCED + " BOOLEAN,"
            + UID + " TEXT" + ")";

    // Speed Dia Table
    private static final String CREATE_SPEED_DIAL_TABLE = "CREATE TABLE IF NOT EXISTS " + SPEED_DIAL_TABLE + "("
            + KEY_SPEED_DIAL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_SPEED_DIAL_NAME + " TEXT,"
            + KEY_SPEED_DIAL_NUMBER + " TEXT" + ")";

    //SPEED LOCATIONS TABLE
    private static final String CREATE_SPEED_LOCATION_TABLE = "CREATE TABLE IF NOT EXISTS " + SPEED_LOCATION_TABLE + "("
            + KEY_SPEED_LOC_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_SPEED_LOC_LAT + " TEXT,"
            + KEY_SPEED_LOCATION_ID + " TEXT,"
            + KEY_USER_DEFINED + " BOOLEAN,"
            + KEY_START_LOC + " BOOLEAN,"
            + KEY_SPEED_LOC_LONG + " TEXT,"
            + TRIP_ID + " TEXT,"
            + KEY_SPEED_LOC_NAME + " TEXT,"
            + KEY_LOCATION_COUNTER + " INTEGER,"
            + KEY_IS_GEOCODED + " BOOLEAN,"
            + KEY_SPEED_LOC_NAME_TAG + " TEXT" + ")";

    // MESSAGE TABLE
    private static final String CREATE_MESSAGE_TABLE = "CREATE TABLE IF NOT EXISTS " + MESSAGE_TABLE + "("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
            + KEY_MESSAGE_SENDER + " TEXT,"
            + TRIP_ID + " TEXT,"
            + KEY_MESSAGE_DATE + " TEXT default CURRENT_TIMESTAMP,"
            + KEY_MESSAGE_MESSAGE + " TEXT,"
            + KEY_IS_CONTACT_NAME + " BOOLEAN" + ")";

    /**
     * Added by the version-2 step of onUpgrade; existing messages read as 0, meaning false.
     */
    private static final String ADD_MESSAGE_IS_CONTACT_COLUMN = "ALTER TABLE " + MESSAGE_TABLE + " ADD COLUMN " + KEY_IS_CONTACT_NAME + " BOOLEAN DEFAULT 0";

    //TRIP NOTIFICATION TABLE
    private static final String CREATE_NOTIFICATION_TABLE = "CREATE TABLE IF NOT EXISTS " + TRIP_NOTIFICATIONS_TABLE + "("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
            + KEY_NOTIFICATION_SENDERAPP + " TEXT,"
            + TRIP_ID + " TEXT,"
            + KEY_NOTIFICATION_TIME + " TEXT default CURRENT_TIMESTAMP" + ")";

    //IVR Number Table
    private static final String CREATE_IVR_TABLE = "CREATE TABLE IF NOT EXISTS " + IVR_NUMBER_TABLE + "("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
            + KEY_IVR_NUMBER + " TEXT,"
            + KEY_IVR_STATE + " TEXT,"
            + KEY_IVR_TYPE + " BOOLEAN,"
            + KEY_IVR_GENDER + " TEXT" + ")";

    //PAYMENT HISTORY
    private static final String CREATE_PAYMENT_TABLE = "CREATE TABLE IF NOT EXISTS " + PAYMENT_HISTORY_TABLE + "("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
            + KEY_PAY_ID + " TEXT,"
            + KEY_PAY_TRANSACTION_ID + " TEXT,"
            + KEY_PAY_AMOUNT + " TEXT,"
            + KEY_PAY_DATE + " TEXT default CURRENT_TIMESTAMP,"
            + KEY_PAY_PLAN + " TEXT,"
            + KEY_PAY_PLAN_VALIDITY + " TEXT,"
            + KEY_PAY_FAILURE_REASON + " TEXT,"
            + SYNCED + " BOOLEAN,"
            + KEY_PAY_IS_SUCCESS + " BOOLEAN" + ")";

    //STRIPE
    private static final String CREATE_STRIPE_TABLE = "CREATE TABLE IF NOT EXISTS " + PAYMENT_STRIPE_TABLE + "("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
            + KEY_STRIPE_CUST_ID + " TEXT,"
            + KEY_STRIPE_ADDRESS + " TEXT,"
            + KEY_STRIPE_BRAND + " TEXT,"
            + KEY_STRIPE_CARD_ID + " TEXT ,"
            + KEY_STRIPE_EXPM + " INTEGER,"
            + KEY_STRIPE_EXPY + " INTEGER,"
            + KEY_STRIPE_LAST4 + " TEXT,"
            + KEY_STRIPE_SUBID + " TEXT,"
            + KEY_STRIPE_PLAN + " TEXT,"
            + UID + " TEXT,"
            + KEY_STRIPE_VALID_TILL + " TEXT,"
            + KEY_STRIPE_PLAN_CANCELLED + " BOOLEAN" + ")";

    //CHAT TABLE
    private static final String CREATE_CHAT_TABLE = "CREATE TABLE IF NOT EXISTS " + CHAT_BOT_TABLE + "("
            + KEY_CHAT_ID + " INTEGER,"
            + TRIP_ID + " TEXT,"
            + KEY_MESSAGE_SENDER + " TEXT,"
            + KEY_CHAT_APP_NAME + " TEXT,"
            + KEY_URGENCY + " TEXT,"
            + KEY_REQUEST + " TEXT,"
            + KEY_RESPONSE + " TEXT,"
            + KEY_CHAT_TIME + " TEXT default CURRENT_TIMESTAMP" + ")";

    //NUMBER TO BE EXCLUDED
    private static final String CREATE_EXCLUDED_NUMBER_TABLE = "CREATE TABLE IF NOT EXISTS " + EXCLUDED_NUMBER_TABLE + "("
            + TRIP_ID + " TEXT,"
            + INCOMING_PHONE_NUMBER + " TEXT" + ")";

    //PROMOTION TABLE
    private static final String CREATE_PROMOTION_TABLE = "CREATE TABLE IF NOT EXISTS " + PROMOTION_LOOP_STATS_TABLE + "("
            + KEY_MESSAGE_SENDER + " TEXT,"
            + KEY_PROMOTIONAL_LOOP_COUNTER + " INTEGER" + ")";

    //VOICEMAIL TABLE
    private static final String CREATE_VOICEMAIL_TABLE = "CREATE TABLE IF NOT EXISTS " + VOICEMAIL_TABLE + "("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
            + KEY_VOICEMAIL_LINK + " TEXT,"
            + KEY_VOICEMAIL_SENDER + " TEXT,"
            + KEY_VOICEMAIL_TRIPID + " TEXT" + ")";

    //PARKING TABLE
    private static final String CREATE_PARKING_TABLE = "CREATE TABLE IF NOT EXISTS " + PARKING_TABLE + "("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
            + KEY_PARKING_DATE + " TEXT,"
            + KEY_PARKING_LOCATION + " TEXT,"
            + KEY_PARKING_NOTE + " TEXT,"
            + TRIP_ID + " TEXT" + ")";

    //WiFi Table
    private static final String CREATE_WIFI_TABLE = "CREATE TABLE IF NOT EXISTS " + WIFI_TABLE + "("
            + KEY_WIFI_ID + " TEXT,"
            + KEY_WIFI_RECORD_DAY + " TEXT,"
            + KEY_WIFI_CONNECTED_AT + " TEXT,"
            + KEY_WIFI_CONNECTED_TIME + " INTEGER,"
            + KEY_WIFI_DISCONNECTED_AT + " TEXT,"
            + KEY_WIFI_SSID + " TEXT" + ")";

    //CARRIER Table
    private static final String CREATE_CARRIER_TABLE = "CREATE TABLE IF NOT EXISTS " + CARRIER_TABLE + "("
            + UID + " TEXT,"
            + KEY_CARRIER_BY_SIM + " TEXT,"
            + KEY_CARRIER_BY_NETWORK + " TEXT,"
            + KEY_NETWORK_TYPE + " TEXT,"
            + KEY_LOCALE + " TEXT,"
            + KEY_COUNTRY_ISO + " TEXT" + ")";


    /**
     * Holds the last handle opened by any method, and most methods overwrite it on entry.
     */
    private SQLiteDatabase _db;

    /**
     * Passes the fixed file name, a null cursor factory and DATABASE_VERSION; nothing is opened
     * until the first getReadableDatabase or getWritableDatabase call.
     */
    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only when the file has no schema yet and creates all 22 tables with their latest column
     * lists, so a fresh install never passes through onUpgrade. Any new table must be added both
     * here and in an onUpgrade branch.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        CommonMethods.writeLog(TAG, "onCreate");
        CommonMethods.writeLog(TAG, "CREATE_EMERGENCY_CONTACT_DETAILS_TABLE: " + CREATE_EMERGENCY_CONTACT_TABLE);
        db.execSQL(CREATE_TRIP_TABLE);
        db.execSQL(CREATE_USER_TABLE);
        db.execSQL(CREATE_EMERGENCY_CONTACT_TABLE);
        db.execSQL(CREATE_PHONE_USAGE_TABLE);
        db.execSQL(CREATE_TICKER_DATA_TABLE);
        db.execSQL(CREATE_CALL_DETAILS_TABLE);
        db.execSQL(CREATE_VEHICLE_TABLE);
        db.execSQL(CREATE_HEALTH_INSURANCE_TABLE);
        db.execSQL(CREATE_SPEED_DIAL_TABLE);
        db.execSQL(CREATE_SPEED_LOCATION_TABLE);
        db.execSQL(CREATE_MESSAGE_TABLE);
        db.execSQL(CREATE_NOTIFICATION_TABLE);
        db.execSQL(CREATE_IVR_TABLE);
        db.execSQL(CREATE_PAYMENT_TABLE);
        db.execSQL(CREATE_STRIPE_TABLE);
        db.execSQL(CREATE_CHAT_TABLE);
        db.execSQL(CREATE_EXCLUDED_NUMBER_TABLE);
        db.execSQL(CREATE_PROMOTION_TABLE);
        db.execSQL(CREATE_VOICEMAIL_TABLE);
        db.execSQL(CREATE_PARKING_TABLE);
        db.execSQL(CREATE_WIFI_TABLE);
        db.execSQL(CREATE_CARRIER_TABLE);
    }

    /**
     * Called when the stored version is below DATABASE_VERSION. The blocks test oldVersion with <=
     * so several run in order. For example, an upgrade from 3 runs the <=3, <=4, <=5, <=6, <=8,
     * <=9 and <=10 blocks and skips the ==1, <=2 and ==7 blocks. Later blocks can rely on columns
     * added by earlier ones.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        CommonMethods.writeLog(TAG, "new Version " + newVersion);
        CommonMethods.writeLog(TAG, "old Version " + oldVersion);
        CommonMethods.writeLog(TAG, "database upgrade");
        // Guards the step blocks; the final dump of the user table runs either way.
        if (oldVersion < newVersion) {

            // The version-1 path rebuilds the user table: it adds the five newer columns, renames
            // the table to temp, creates the new table, copies the rows back, drops temp, marks
            // every user paid and adds the call-dialed column.
            if (oldVersion == 1) {

                //creating temp user table
                CommonMethods.writeLog(TAG, "alter user details table");

                // Read only for the log, to compare the first user's UID before and after the
                // rebuild.
                String uid = readUserUid(db);
                CommonMethods.writeLog(TAG, "UID Before upgrade: " + uid);

                // These five columns are appended to the old table in the same order they appear
                // at the end of CREATE_USER_TABLE, so the "select * from temp" copy below lines up
                // column by column.
                db.execSQL(ADD_USER_SAFETY_SCORE_COLUMN);
                db.execSQL(ADD_USER_WEEK_SAFETY_SCORE_COLUMN);
                db.execSQL(ADD_USER_PREMIUM_VALID_COLUMN);
                db.execSQL(ADD_USER_PREMIUM_DAYS_COLUMN);
                db.execSQL(ADD_USER_REFERRAL_COLUMN);

                // Must come after the ALTER statements so that temp carries the added columns, and
                // before the CREATE so the name USER_TABLE is free again.
                db.execSQL(RENAME_USER_TABLE_TO_TEMP);

                // CREATE IF NOT EXISTS really creates the table here only because the rename has
                // just removed the old one; at this point the new table is empty.
                db.execSQL(CREATE_USER_TABLE);

                // On the new, still empty table this returns "".
                uid = readUserUid(db);
                CommonMethods.writeLog(TAG, "UID after creating new table:  " + uid);

                //Migrating database to new user table
                String tempUID = readTempUserUid(db);
                CommonMethods.writeLog(TAG, "UID Before table change from temp table: " + tempUID);

                // INSERT ... SELECT * copies by column position, not by name, so the copy depends
                // on temp and the new USER_TABLE having the same number and order of columns.
                db.execSQL("insert into " + USER_TABLE + " select * from temp");

                // Dumps every row of both tables to the log. These queries only read data, and
                // each cursor is closed before the next step.
                Cursor cursor = db.rawQuery("Select * from " + USER_TABLE, null);

                CommonMethods.writeLog(TAG, "total user record: " + cursor.getCount());

                if (cursor.moveToFirst()) {
                    do {
                        CommonMethods.writeLog(TAG, "Column Count: " + cursor.getColumnCount());
                        CommonMethods.writeLog(TAG, DatabaseUtils.dumpCurrentRowToString(cursor));
                    } while (cursor.moveToNext());
                }

                cursor.close();

                Cursor cursor1 = db.rawQuery("Select * from temp", null);
                CommonMethods.writeLog(TAG, "total user record temp: " + cursor1.getCount());

                if (cursor1.moveToFirst()) {
                    do {
                        CommonMethods.writeLog(TAG, "Column Count of temp: " + cursor1.getColumnCount());
                        CommonMethods.writeLog(TAG, DatabaseUtils.dumpCurrentRowToString(cursor1));
                    } while (cursor1.moveToNext());
                }

                cursor1.close();

                uid = readUserUid(db);
                CommonMethods.writeLog(TAG, "UID after table change: " + uid);

                // temp is dropped only after the copy, so readTempUserUid must not be called after
                // this point.
                db.execSQL("drop table temp");

                // Passing null for the WHERE clause updates every user row, so every user migrated
                // from version 1 is marked paid.
                ContentValues cv = new ContentValues();
                cv.put(IS_PRIMARY_PAID, true);
                db.update(USER_TABLE, cv, null, null);

                // The call-dialed column is added only on this path. Blocks for later versions
                // never add it, and new installs get it from CREATE_CALL_DETAILS_TABLE.
                db.execSQL(ADD_CALL_DIALED_COLUMN);


            }

            // Applies to versions 1 and 2: the message table gains KEY_IS_CONTACT_NAME.
            if (oldVersion <= 2) {
                CommonMethods.writeLog(TAG, "altering message table");
                db.execSQL(ADD_MESSAGE_IS_CONTACT_COLUMN);

            }

            // Columns added for schemas at version 3 or below: call received-at and state, phone
            // usage scrolling, state, entry time and texting, and the trip safety score.
            if (oldVersion <= 3) {

                db.execSQL(ADD_CALL_RECEIVED_AT_COLUMN);
                db.execSQL(ADD_CURRENT_STATE_COLUMN);
                db.execSQL(ADD_IS_SCROLLING_COLUMN);
                db.execSQL(ADD_PHONE_USAGE_STATE_COLUMN);
                db.execSQL(ADD_ENTRY_TIME_COLUMN);
                db.execSQL(ADD_IS_TEXTING_COLUMN);
                db.execSQL(ADD_TRIP_SAFETY_SCORE_COLUMN);


                // A version-1 database already received the user safety score column in the
                // rebuild above; adding it again would fail as a duplicate column and abort the
                // upgrade.
                if (oldVersion != 1) {
                    db.execSQL(ADD_USER_SAFETY_SCORE_COLUMN);
                }


            }

            if (oldVersion <= 4) {

                // The same duplicate-column guard for the three user columns the version-1 path
                // has already added.
                if (oldVersion != 1) {
                    db.execSQL(ADD_USER_WEEK_SAFETY_SCORE_COLUMN);
                    db.execSQL(ADD_USER_PREMIUM_VALID_COLUMN);
                    db.execSQL(ADD_USER_PREMIUM_DAYS_COLUMN);
                }

                // CREATE IF NOT EXISTS makes this harmless for any version whose file already has
                // a payment table.
                db.execSQL(CREATE_PAYMENT_TABLE);

                // The counter and geocoded columns must exist before updateSpeedTable runs,
                // because it reads KEY_LOCATION_COUNTER from every row.
                db.execSQL(ADD_SPEED_LOC_COUNTER_COLUMN);
                db.execSQL(ADD_SPEED_LOC_GEOCODED_COLUMN);
                // Passes the upgrade's own db handle, as do the helpers it calls, instead of
                // reopening the database through getWritableDatabase while the helper is still in
                // the middle of opening it.
                updateSpeedTable(db);
            }

            // Referral column for versions up to 5, skipped for version 1 because the rebuild
            // already added it.
            if (oldVersion <= 5) {
                if (oldVersion != 1) {
                    db.execSQL(ADD_USER_REFERRAL_COLUMN);
                }
            }

            // Tables first introduced at version 7. The chat table is created here with
            // KEY_CHAT_TIME already in its column list.
            if (oldVersion <= 6) {

                db.execSQL(CREATE_STRIPE_TABLE);
                db.execSQL(CREATE_CHAT_TABLE);
                db.execSQL(CREATE_EXCLUDED_NUMBER_TABLE);
                db.execSQL(CREATE_PROMOTION_TABLE);
                db.execSQL(CREATE_VOICEMAIL_TABLE);

            }

            // Exactly 7, not <=7: databases at version 6 or below got the chat table from the
            // block above with KEY_CHAT_TIME already present, so the ALTER would fail for them.
            if (oldVersion == 7) {
                db.execSQL(ADD_CHAT_TIME_COLUMN);
                db.execSQL(CREATE_PARKING_TABLE);

            }

            // Creating the parking table again is a no-op for version 7, which created it just
            // above. The IVR gender column is added for every version up to 8.
            if (oldVersion <= 8) {
                db.execSQL(CREATE_PARKING_TABLE);
                db.execSQL(CREATE_WIFI_TABLE);
                db.execSQL(ADD_IVR_GENDER_COLUMN);

            }

            // The speed location name tag column, for versions up to 9.
            if (oldVersion <= 9) {
                CommonMethods.writeLog(TAG, "Speed table altered");

                db.execSQL(ADD_SPEED_LOC_NAME_TAG_COLUMN);

            }
            // The carrier table, which first appears in version 11.
            if (oldVersion <= 10) {

                db.execSQL(CREATE_CARRIER_TABLE);

            }
        }

        // Runs after every upgrade path and only logs the user rows and the first UID, so their
        // state after migration can be checked in the log.
        Cursor cursor = db.rawQuery("Select * from " + USER_TABLE, null);

        CommonMethods.writeLog(TAG, "total user record: " + cursor.getCount());

        if (cursor.moveToFirst()) {
            do {
                CommonMethods.writeLog(TAG, "Column Count: " + cursor.getColumnCount());
                CommonMethods.writeLog(TAG, DatabaseUtils.dumpCurrentRowToString(cursor));
            } while (cursor.moveToNext());
        }

        cursor.close();

        String uid = readUserUid(db);
        CommonMethods.writeLog(TAG, "UID after upgrade : " + uid);

        CommonMethods.writeLog(TAG, "upgrade finished");

    }

    /**
     * Takes a handle rather than opening one, so onUpgrade can call it mid-upgrade. It returns the
     * UID of the first row, or "" when the table is empty.
     */
    public String readUserUid(SQLiteDatabase sp) {

        String selectQuery = "SELECT * FROM " + USER_TABLE;
        Cursor cursor = sp.rawQuery(selectQuery, null);
        String uid = "";
        if (cursor.moveToFirst()) {
            uid = cursor.getString(cursor.getColumnIndex(UID));
        }
        cursor.close();
        return uid;
    }

    /**
     * Same read as readUserUid but against the temp table. It is only valid during the version-1
     * rebuild, between the rename and the drop, and the query fails if temp does not exist.
     */
    public String readTempUserUid(SQLiteDatabase sp) {
        String selectQuery = "SELECT * FROM temp";
        Cursor cursor = sp.rawQuery(selectQuery, null);
        String uid = "";
        if (cursor.moveToFirst()) {
            uid = cursor.getString(cursor.getColumnIndex(UID));
        }
        cursor.close();
        return uid;
    }

    /**
     * Maps MessageDetails getters onto trip columns; for example getSender fills TRIP_ID and
     * getSubject fills KEY_SAFETY_SCORE. TRIP_TABLE has no key, so saving the same trip twice
     * leaves two rows with one TRIP_ID, and later updates by trip_id change both.
     */
    public void saveTrip(MessageDetails msgDetails, boolean isSynced) {
        // The helper keeps the database it has opened, so repeated calls like this one reuse that
        // handle rather than opening the file again each time.
        _db = this.getWritableDatabase(DATABASE_KEY);

        ContentValues cv = new ContentValues();
        cv.put(TRIP_ID, msgDetails.getSender());
        cv.put(TRIP_START_TIME, msgDetails.getRecipient());
        cv.put(TRIP_END_TIME, msgDetails.getThreadId());
        cv.put(TRIP_DURATION, msgDetails.getDate());
        cv.put(TRIP_START_LOCATION, msgDetails.getStatus());
        cv.put(TRIP_END_LOCATION, msgDetails.getAttachment());
        cv.put(TRIP_DISTANCE, msgDetails.getFolder());
        cv.put(TRIP_AVG_SPEED, msgDetails.getCategory());
        cv.put(IS_COPASSENGER, msgDetails.getBody());
        cv.put(SYNCED, isSynced);
        cv.put(KEY_SAFETY_SCORE, msgDetails.getSubject());

        // The row id returned by insert, or -1 on failure, is not checked, so a failed insert
        // passes silently.
        _db.insert(TRIP_TABLE, null, cv);
        // Only probes the shared handle; see checkDatabaseOpen.
        checkDatabaseOpen();
    }

    /**
     * Inserts the user row, then the user's vehicles and emergency contact through their own save
     * methods. Because UID is the PRIMARY KEY, a second save for the same UID is rejected rather
     * than replacing the row; updateUserDetails is the path for changing an existing user.
     */
    public void saveUser(SummaryEntry userDetailEntry) {
        _db = this.getWritableDatabase(DATABASE_KEY);

        ContentValues cv = new ContentValues();
        cv.put(DATE_OF_BIRTH, userDetailEntry.getKey());
        cv.put(APP_ID_PRIMARY, userDetailEntry.getPhone());
        cv.put(BLOOD_GROUP, userDetailEntry.getAddress());
        cv.put(DRIVING_LICENCE_NO, userDetailEntry.getDate());
        cv.put(EMAIL_ID, userDetailEntry.getTag());
        cv.put(NAME, userDetailEntry.getName());
        cv.put(GENDER, userDetailEntry.getSummary());
        cv.put(KEY_REFERRAL_CODE, userDetailEntry.getLabel());

        // With no bitmap, IMAGE is left out of the insert and stays NULL. PNG is lossless, so the
        // quality value of 100 has no effect on the bytes stored.
        Bitmap imageBitmap = userDetailEntry.getIcon();

        if (imageBitmap != null) {
            CommonMethods.writeLog(TAG, "storing image");
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] byteArray = stream.toByteArray();
            cv.put(IMAGE, byteArray);
        }

        cv.put(IS_PRIMARY_PAID, userDetailEntry.isRead());
        cv.put(LOGIN_MODE, userDetailEntry.getExtra());
        cv.put(MEDICAL_CONDITIONS, userDetailEntry.getExtra());
        cv.put(PHONE_NO, userDetailEntry.getContactName());
        cv.put(SESSION_KEY, userDetailEntry.getDescription());
        cv.put(KEY_SAFETY_SCORE, userDetailEntry.getSubtitle());
        cv.put(KEY_WEEK_SAFETY_SCORE, userDetailEntry.getSecondaryLabel());
        cv.put(KEY_PREMIUM_VALID_TILL, userDetailEntry.getSender());
        cv.put(KEY_PREMIUM_DAYS_LEFT, userDetailEntry.getCount());
        cv.put(UID, userDetailEntry.getRingtone());

        _db.insert(USER_TABLE, null, cv);

        checkDatabaseOpen();

        CommonMethods.writeLog(TAG, "starts ");

        // Each vehicle goes through saveVehicle with isSynced false, which reopens the database
        // and replaces _db on every pass; a null list skips the step.
        List<ConversationItem> vehicles = userDetailEntry.getItems();
        if (vehicles != null) {
            CommonMethods.writeLog(TAG, "size " + vehicles.size());
            for (ConversationItem vehicle : vehicles) {
                CommonMethods.writeLog(TAG, "adding vehcile details");
                saveVehicle(vehicle, false);
            }
        }

        // Only the single emergency contact returned by getAction is saved here.
        DriverState emergency = userDetailEntry.getAction();
        if (emergency != null)
            saveEmergencyContact(emergency);
    }


    /**
     * Inserts one vehicle row. KEY_VEHICLE_ID comes from getTitle and is the id that
     * markVehicleSynced later looks for.
     */
    public void saveVehicle(ConversationItem vehicle, boolean isSynced) {
        _db = this.getWritableDatabase(DATABASE_KEY);

        ContentValues cv = new ContentValues();
        cv.put(DISTRICT, vehicle.getSender());
        cv.put(INSURANCE_DATE, vehicle.getPhone());
        cv.put(INSURANCE_POLICY_NO, vehicle.getBody());
        cv.put(INSURANCE_PROVIDER, vehicle.getDate());
        cv.put(REGISTRATION_DATE, vehicle.getStatus());
        cv.put(STATE, vehicle.getAvatarUri());
        cv.put(VEHICLE_MODEL, vehicle.getCategory());
        cv.put(VEHICLE_NUMBER, vehicle.getSnippet());
        cv.put(VEHICLE_TYPE, vehicle.getFolder());
        cv.put(SYNCED, isSynced);
        cv.put(KEY_VEHICLE_ID, vehicle.getTitle());

        _db.insert(VEHICLE_TABLE, null, cv);

        checkDatabaseOpen();

    }

    /**
     * New contacts are stored with DELETED false, and SYNCED is left NULL because it is not put.
     * The token becomes EMERGENCY_ID, which getUnsyncedEmergencyContacts matches with LIKE and
     * markEmergencyContactSynced replaces.
     */
    public void saveEmergencyContact(DriverState emergencyContact) {
        CommonMethods.writeLog(TAG, "Emergency ContactID: " + emergencyContact.getToken());
        _db = this.getWritableDatabase(DATABASE_KEY);

        ContentValues cv = new ContentValues();
        cv.put(CONTACT_NAME, emergencyContact.getName());
        cv.put(CONTACT_NUMBER, emergencyContact.getNumber());
        cv.put(RELATION_WITH_CONTACT, emergencyContact.getRelation());
        cv.put(UID, emergencyContact.getUid());
        cv.put(EMERGENCY_ID, emergencyContact.getToken());
        cv.put(DELETED, false);
        cv.put(PRIMARY_CONTACT, emergencyContact.isPrimary());

        _db.insert(EMERGENCY_CONTACT_TABLE, null, cv);

        checkDatabaseOpen();

    }

    /**
     * The UID column is filled from getCountry and KEY_INSURANCE_ID from getDistrict;
     * KEY_INSURANCE_TYPE is not set.
     */
    public void saveHealthInsurance(AddressInfo insurance, boolean isSynced) {
        _db = this.getWritableDatabase(DATABASE_KEY);

        ContentValues cv = new ContentValues();
        cv.put(HEALTH_INSURANCE_POLICY_NO, insurance.getStreet());
        cv.put(HEALTH_INSURANCE_PROVIDER, insurance.getCity());
        cv.put(HEALTH_INSURANCE_DATE, insurance.getState());
        cv.put(UID, insurance.getCountry());
        cv.put(KEY_INSURANCE_ID, insurance.getDistrict());
        cv.put(SYNCED, isSynced);

        _db.insert(HEALTH_INSURANCE_TABLE, null, cv);

        checkDatabaseOpen();

    }


    /**
     * KEY_ENTRY_TIME is left out, so SQLite fills it with CURRENT_TIMESTAMP, which is UTC text in
     * the form YYYY-MM-DD HH:MM:SS.
     */
    public void savePhoneUsage(LogEntry phoneUsage) {
        _db = this.getWritableDatabase(DATABASE_KEY);

        ContentValues cv = new ContentValues();
        cv.put(APP_USED, phoneUsage.getCode());
        cv.put(TRIP_ID, phoneUsage.getMessage());
        cv.put(SPEED, phoneUsage.getLevel());
        cv.put(USE_TIME, phoneUsage.getTimestamp());
        cv.put(KEY_IS_SCROLLING, phoneUsage.isEnabled());
        cv.put(KEY_IS_TEXTING, phoneUsage.isArchived());
        cv.put(KEY_CURRENT_STATE, phoneUsage.getDetail());

        _db.insert(PHONE_USAGE_TABLE, null, cv);

        checkDatabaseOpen();
    }

    /**
     * KEY_SPEED_DIAL_ID is assigned by AUTOINCREMENT; there is no check for an existing entry with
     * the same name or number.
     */
    public void saveSpeedDial(String name, String number) {
        _db = this.getWritableDatabase(DATABASE_KEY);

        ContentValues cv = new ContentValues();
        cv.put(KEY_SPEED_DIAL_NAME, name);
        cv.put(KEY_SPEED_DIAL_NUMBER, number);

        _db.insert(SPEED_DIAL_TABLE, null, cv);

        checkDatabaseOpen();
    }

    /**
     * Payments always start unsynced, so they appear in getUnsyncedPayments until
     * markPaymentSynced is called with their KEY_PAY_ID. KEY_PAY_DATE is always put, so its
     * CURRENT_TIMESTAMP default never applies; a null value is stored as NULL.
     */
    public void savePayment(UserProfile userProfile) {
        _db = this.getWritableDatabase(DATABASE_KEY);

        ContentValues cv = new ContentValues();
        cv.put(KEY_PAY_AMOUNT, userProfile.getNickname());
        cv.put(KEY_PAY_DATE, userProfile.getLastName());
        cv.put(KEY_PAY_FAILURE_REASON, userProfile.getReferral());
        cv.put(KEY_PAY_ID, userProfile.getFirstName());
        cv.put(KEY_PAY_IS_SUCCESS, userProfile.isVerified());
        cv.put(KEY_PAY_PLAN, userProfile.getGender());
        cv.put(KEY_PAY_PLAN_VALIDITY, userProfile.getBirthday());
        cv.put(KEY_PAY_TRANSACTION_ID, userProfile.getOccupation());
        cv.put(SYNCED, false);

        _db.insert(PAYMENT_HISTORY_TABLE, null, cv);

        checkDatabaseOpen();
    }


    //save stripe details
    public void saveStripeDetails(CallDetails stripeDetails) {
        // Inserts a new row each time; use updateStripeDetails to change an existing row for the
        // same UID. The UID column is filled from getNumber, and the cancelled flag from isActive.
        _db = this.getWritableDatabase(DATABASE_KEY);

        ContentValues cv = new ContentValues();

        cv.put(KEY_STRIPE_ADDRESS, stripeDetails.getLabel());

        cv.put(KEY_STRIPE_BRAND, stripeDetails.getCarrier());
        cv.put(KEY_STRIPE_CARD_ID, stripeDetails.getPhotoUri());

        cv.put(KEY_STRIPE_CUST_ID, stripeDetails.getName());
        cv.put(KEY_STRIPE_EXPM, stripeDetails.getDurationSeconds());
        cv.put(KEY_STRIPE_EXPY, stripeDetails.getRank());

        cv.put(KEY_STRIPE_LAST4, stripeDetails.getCallType());

        cv.put(KEY_STRIPE_SUBID, stripeDetails.getLocation());
        cv.put(KEY_STRIPE_PLAN, stripeDetails.getRingtone());
        cv.put(KEY_STRIPE_VALID_TILL, stripeDetails.getTimestamp());
        cv.put(UID, stripeDetails.getNumber());
        cv.put(KEY_STRIPE_PLAN_CANCELLED, stripeDetails.isActive());

        _db.insert(PAYMENT_STRIPE_TABLE, null, cv);

        checkDatabaseOpen();
    }

    //stripe record
    public Cursor getStripeRecord() {
        // Returns null when the table is empty. Otherwise the cursor is already on the first row,
        // so callers must read it before moving; calling moveToNext first would skip that row. The
        // caller closes the cursor.
        _db = this.getReadableDatabase(DATABASE_KEY);

        String query = "SELECT * FROM " + PAYMENT_STRIPE_TABLE;
        Cursor c = _db.rawQuery(query, null);
        if (!c.moveToFirst()) {
            c.close();
            c = null;
        }
        return c;

    }


    //NON-IMPORTANT CALLS FOR THE TRIP
    public Cursor getNonImportantCallsForTrip(String tripId) {
        // IS_IMPORTANT has numeric affinity, so the text literal '0' is converted and matches the
        // stored integer 0. Rows where the flag is NULL match neither this query nor
        // getImportantCallsForTrip. KEY_UPDATED is TEXT, so the DESC order is a string comparison.
        _db = this.getWritableDatabase(DATABASE_KEY);

        String query = "SELECT * FROM " + CALL_DETAILS_TABLE + " WHERE " + TRIP_ID + " = ? AND " + IS_IMPORTANT + " = '0' order by " + KEY_UPDATED + " DESC";
        Cursor c = _db.rawQuery(query, new String[]{String.valueOf(tripId)});
        return c;
    }


    //ALL CALL DETAILS
    public Cursor getAllCallDetails() {
        // Every call row across all trips; the caller must close the cursor.
        _db = this.getReadableDatabase(DATABASE_KEY);

        String query = "SELECT * FROM " + CALL_DETAILS_TABLE;
        Cursor c = _db.rawQuery(query, null);
        return c;
    }

    //stripe plan
    public String getStripePlan() {
        // Returns the plan of the first row, or "" when the table is empty.
        _db = this.getReadableDatabase(DATABASE_KEY);

        String query = "SELECT * FROM " + PAYMENT_STRIPE_TABLE;
        Cursor c = _db.rawQuery(query, null);
        String stripePlan = "";
        if (c.moveToFirst()) {
            stripePlan = c.getString(c.getColumnIndex(KEY_STRIPE_PLAN));

        }
        c.close();
        return stripePlan;

    }

    //update stripe details
    public void updateStripeDetails(CallDetails stripeDetails) {
        // Rewrites every payment field except KEY_STRIPE_PLAN_CANCELLED, which keeps its current
        // value.
        _db = this.getWritableDatabase(DATABASE_KEY);

        ContentValues cv = new ContentValues();

        cv.put(KEY_STRIPE_ADDRESS, stripeDetails.getLabel());

        cv.put(KEY_STRIPE_BRAND, stripeDetails.getCarrier());
        cv.put(KEY_STRIPE_CARD_ID, stripeDetails.getPhotoUri());

        cv.put(KEY_STRIPE_CUST_ID, stripeDetails.getName());
        cv.put(KEY_STRIPE_EXPM, stripeDetails.getDurationSeconds());
        cv.put(KEY_STRIPE_EXPY, stripeDetails.getRank());

        cv.put(KEY_STRIPE_LAST4, stripeDetails.getCallType());

        cv.put(KEY_STRIPE_SUBID, stripeDetails.getLocation());
        cv.put(KEY_STRIPE_PLAN, stripeDetails.getRingtone());
        cv.put(KEY_STRIPE_VALID_TILL, stripeDetails.getTimestamp());
        cv.put(UID, stripeDetails.getNumber());


        // The row is found by the UID from getNumber, and the same value is also written back into
        // UID, so the match key never changes here.
        String[] where = {stripeDetails.getNumber()};

        _db.update(PAYMENT_STRIPE_TABLE, cv, "uid = ? ", where);

        checkDatabaseOpen();
    }


    //CARRIER INFO
    public ReportRecord getCarrierInfo() {
        // Always returns a ReportRecord. When the table is empty its fields are left unset;
        // otherwise they are copied from the first row, the reverse of the mapping in
        // saveCarrierInfo.
        _db = this.getReadableDatabase(DATABASE_KEY);

        ReportRecord reportRecord;
        String query = "SELECT * FROM " + CARRIER_TABLE;
        Cursor c = _db.rawQuery(query, null);
        reportRecord = new ReportRecord();
        if (c.moveToFirst()) {
            reportRecord.setTitle(c.getString(c.getColumnIndex(UID)));
            reportRecord.setLocation(c.getString(c.getColumnIndex(KEY_NETWORK_TYPE)));
            reportRecord.setSubtitle(c.getString(c.getColumnIndex(KEY_CARRIER_BY_SIM)));
            reportRecord.setDate(c.getString(c.getColumnIndex(KEY_CARRIER_BY_NETWORK)));
            reportRecord.setStatus(c.getString(c.getColumnIndex(KEY_LOCALE)));
            reportRecord.setReference(c.getString(c.getColumnIndex(KEY_COUNTRY_ISO)));
        }
        c.close();
        return reportRecord;

    }


    //SAVE CARRIER INFO
    public void saveCarrierInfo(ReportRecord reportRecord) {
        // The carrier table has no key, so this appends a row every time. Callers can use
        // carrierExists to choose between this and updateCarrierInfo.
        _db = this.getWritableDatabase(DATABASE_KEY);

        ContentValues cv = new ContentValues();
        cv.put(UID, reportRecord.getTitle());
        cv.put(KEY_CARRIER_BY_SIM, reportRecord.getSubtitle());
        cv.put(KEY_CARRIER_BY_NETWORK, reportRecord.getDate());
        cv.put(KEY_NETWORK_TYPE, reportRecord.getLocation());
        cv.put(KEY_LOCALE, reportRecord.getStatus());
        cv.put(KEY_COUNTRY_ISO, reportRecord.getReference());

        _db.insert(CARRIER_TABLE, null, cv);

        checkDatabaseOpen();
    }

    //CARRIER EXIST
    public boolean carrierExists(String uid) {
        // String.valueOf on a null uid yields the text "null", so a null argument searches for
        // that text instead of failing.
        _db = this.getReadableDatabase(DATABASE_KEY);

        String query = "SELECT * FROM " + CARRIER_TABLE + " WHERE " + UID + " = ?";
        boolean exists = false;
        Cursor c = _db.rawQuery(query, new String[]{String.valueOf(uid)});
        if (c.moveToFirst()) {
            exists = true;
        }
        c.close();
        return exists;
    }

    //UPDATE CARRIER
    public void updateCarrierInfo(ReportRecord reportRecord, String uid) {
        // The row is matched by the uid argument, while UID is rewritten from
        // reportRecord.getTitle(), so the two can differ and the row's UID changes.
        _db = this.getWritableDatabase(DATABASE_KEY);

        ContentValues cv = new ContentValues();
        cv.put(UID, reportRecord.getTitle());
        cv.put(KEY_CARRIER_BY_SIM, reportRecord.getSubtitle());
        cv.put(KEY_CARRIER_BY_NETWORK, reportRecord.getDate());
        cv.put(KEY_NETWORK_TYPE, reportRecord.getLocation());
        cv.put(KEY_LOCALE, reportRecord.getStatus());
        cv.put(KEY_COUNTRY_ISO, reportRecord.getReference());

        _db.update(CARRIER_TABLE, cv, "uid = ?", new String[]{uid});

        checkDatabaseOpen();
    }

    //WIFI CONNECTED AT
    public List<String> getLastWifiConnection() {
        // Returns an empty list when there are no rows, or [KEY_WIFI_ID, KEY_WIFI_CONNECTED_AT]
        // from the newest row. The connected time is millisecond digits stored as TEXT, and
        // equal-length digit strings sort as their numbers do, so "1700000000000" comes before
        // "1699999999999" in DESC order.
        _db = this.getWritableDatabase(DATABASE_KEY);

        String query = "SELECT * FROM " + WIFI_TABLE + " order by " + KEY_WIFI_CONNECTED_AT + " DESC";
        List<String> lastConnection = new ArrayList<>();
        Cursor c = _db.rawQuery(query, null);
        // Index 0 is the id and index 1 the connect time, the pair markWifiDisconnected takes.
        if (c.moveToFirst()) {
            String id = c.getString(c.getColumnIndex(KEY_WIFI_ID));
            String connectedAt = c.getString(c.getColumnIndex(KEY_WIFI_CONNECTED_AT));
            lastConnection.add(0, id);
            lastConnection.add(1, connectedAt);
        }
        c.close();
        return lastConnection;
    }

    //SAVE WIFI CONNECTION
    public void saveWifiConnection(String wifiId, String ssid) {
        // Records a new connection. The disconnect time and duration stay NULL until
        // markWifiDisconnected fills them.
        _db = this.getWritableDatabase(DATABASE_KEY);

        ContentValues cv = new ContentValues();
        cv.put(KEY_WIFI_ID, wifiId);
        cv.put(KEY_WIFI_SSID, ssid);

        Calendar calendar = Calendar.getInstance();
        // Formatted in the device's default time zone, so the day a session is counted under in
        // getWifiDurationSummary follows local time.
        String recordDay = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
        cv.put(KEY_WIFI_RECORD_DAY, recordDay);
        // Epoch milliseconds in a TEXT column; getLastWifiConnection returns this value and
        // markWifiDisconnected parses it back.
        cv.put(KEY_WIFI_CONNECTED_AT, new Date().getTime());

        _db.insert(WIFI_TABLE, null, cv);

        CommonMethods.writeLog(TAG, "wifi data location saved successfully");

        checkDatabaseOpen();
    }

    //MARK DISCONNECTED
    public void markWifiDisconnected(String id, String connectedAt) {
        // Sets the disconnect time to now and the connected duration in minutes. The WHERE matches
        // on key_wifi_id alone, so every row sharing that id receives the same two values.
        _db = this.getWritableDatabase(DATABASE_KEY);

        ContentValues cv = new ContentValues();

        // Long.parseLong throws NumberFormatException if connectedAt is not plain digits, before
        // anything is written.
        long updatedAt = Long.parseLong(connectedAt);

        Date convertedConnectedTime = new Date(updatedAt);

        Date disconnectedTime = new Date();

        // The minutes come from CommonMethods.minutesBetween and are cast to int to fit the
        // INTEGER column.
        int connectedTime = (int) CommonMethods.minutesBetween(convertedConnectedTime, disconnectedTime);

        cv.put(KEY_WIFI_DISCONNECTED_AT, new Date().getTime());
        cv.put(KEY_WIFI_CONNECTED_TIME, connectedTime);
        String uid[] = {id};
        _db.update(WIFI_TABLE, cv, "key_wifi_id = ? ", uid);

        CommonMethods.writeLog(TAG, "wifi data updated successfully");

        checkDatabaseOpen();

    }

    //WIFI DURATION SUMMARY
    public Cursor getWifiDurationSummary() {
        // One row per day and SSID, with sumDuration the total of KEY_WIFI_CONNECTED_TIME. SUM
        // skips sessions that were never closed, so durations of 10, 25 and NULL for "Home" on one
        // day give 35; a group with only NULLs gives NULL. The caller must close the cursor.
        _db = this.getWritableDatabase(DATABASE_KEY);

        String query = "select sum(" + KEY_WIFI_CONNECTED_TIME + ") as sumDuration, " + KEY_WIFI_SSID + ", " + KEY_WIFI_RECORD_DAY
                + " from " + WIFI_TABLE + " group by " + KEY_WIFI_RECORD_DAY
                + "," + KEY_WIFI_SSID;
        Cursor c = _db.rawQuery(query, null);
        return c;
    }

    //MARK STRIPE PLAN CANCELLED
    public void markStripePlanCancelled(String uid) {
        // Marks every payment row with this UID as cancelled; updateStripePlan sets the flag back
        // to false.
        _db = this.getWritableDatabase(DATABASE_KEY);

        ContentValues cv = new ContentValues();
        cv.put(KEY_STRIPE_PLAN_CANCELLED, true);
        String[] where = {uid};

        _db.update(PAYMENT_STRIPE_TABLE, cv, "uid = ? ", where);
    }


    /**
     * The promotion table has no key, so each call appends a row; calling it twice for one sender
     * leaves two rows that updatePromotionStats then changes together.
     */
    public void savePromotionStats(String sender, int count) {
        _db = this.getWritableDatabase(DATABASE_KEY);

        ContentValues cv = new ContentValues();

        cv.put(KEY_MESSAGE_SENDER, sender);
        cv.put(KEY_PROMOTIONAL_LOOP_COUNTER, count);

        _db.insert(PROMOTION_LOOP_STATS_TABLE, null, cv);

        checkDatabaseOpen();
    }

    /**
     * All rows for the sender; an empty cursor means no count is stored yet. The caller must close
     * it.
     */
    public Cursor getPromotionStats(String sender) {
        _db = this.getWritableDatabase(DATABASE_KEY);

        String query = "SELECT * FROM " + PROMOTION_LOOP_STATS_TABLE + " WHERE " + KEY_MESSAGE_SENDER + "=?";
        Cursor c = _db.rawQuery(query, new String[]{String.valueOf(sender)});
        return c;
    }

    /**
     * Overwrites the counter of every row for the sender with count, rather than adding to it.
     */
    public void updatePromotionStats(String sender, int count) {
        _db = this.getWritableDatabase(DATABASE_KEY);

        ContentValues cv = new ContentValues();

        cv.put(KEY_PROMOTIONAL_LOOP_COUNTER, count);
        String[] where = {sender};

        _db.update(PROMOTION_LOOP_STATS_TABLE, cv, "key_message_sender = ? ", where);
    }


    public void saveChatMessage(VehicleInfo chatDetails) {

        // Maps the VehicleInfo getters onto chat columns; for example getVehicleYear fills TRIP_ID
        // and getInsurer fills KEY_REQUEST. KEY_CHAT_TIME is put explicitly, so a null value is
        // stored as NULL instead of the default.
        _db = this.getWritableDatabase(DATABASE_KEY);

        ContentValues cv = new ContentValues();

        cv.put(KEY_CHAT_ID, chatDetails.getVehicleModel());

        cv.put(TRIP_ID, chatDetails.getVehicleYear());
        cv.put(KEY_MESSAGE_SENDER, chatDetails.getVehicleColor());
        cv.put(KEY_CHAT_APP_NAME, chatDetails.getPlateNumber());
        cv.put(KEY_URGENCY, chatDetails.getUrgency());
        cv.put(KEY_REQUEST, chatDetails.getInsurer());
        cv.put(KEY_RESPONSE, chatDetails.getPolicyNumber());

        cv.put(KEY_CHAT_TIME, chatDetails.getRegisteredAt());

        _db.insert(CHAT_BOT_TABLE, null, cv);

    }

    /**
     * Chats for one trip in no particular order; the caller must close the cursor.
     */
    public Cursor getChatsForTrip(String tripId) {
        _db = this.getWritableDatabase(DATABASE_KEY);

        String query = "SELECT * FROM " + CHAT_BOT_TABLE + " WHERE " + TRIP_ID + "=?";
        Cursor c = _db.rawQuery(query, new String[]{String.valueOf(tripId)});
        return c;
    }

    /**
     * Chats matching both the trip and the sender; a null argument becomes the text "null" through
     * String.valueOf.
     */
    public Cursor getMessagesBetween(String tripId, String sender) {
        _db = this.getWritableDatabase(DATABASE_KEY);

        String query = "SELECT * FROM " + CHAT_BOT_TABLE + " WHERE " + TRIP_ID + "=? AND " +
                KEY_MESSAGE_SENDER + "=?";
        Cursor c = _db.rawQuery(query, new String[]{String.valueOf(tripId), String.valueOf(sender)});
        return c;
    }


    /**
     * Appends a trip and number pair with no duplicate check, so the same number can be listed
     * twice for one trip.
     */
    public void saveExcludedNumber(String tripId, String phone) {

        _db = this.getWritableDatabase(DATABASE_KEY);

        ContentValues cv = new ContentValues();
        cv.put(TRIP_ID, tripId);
        cv.put(INCOMING_PHONE_NUMBER, phone);

        _db.insert(EXCLUDED_NUMBER_TABLE, null, cv);
        checkDatabaseOpen();
    }

    /**
     * Excluded numbers for one trip; the caller must close the cursor.
     */
    public Cursor getExcludedNumbersForTrip(String tripId) {

        _db = this.getWritableDatabase(DATABASE_KEY);

        String query = "SELECT * FROM " + EXCLUDED_NUMBER_TABLE + " WHERE " + TRIP_ID + "=?";
        Cursor c = _db.rawQuery(query, new String[]{String.valueOf(tripId)});
        return c;
    }


    /**
     * Appends one voicemail row whose trip link goes in KEY_VOICEMAIL_TRIPID.
     */
    public void saveVoicemail(String tripId, String sender, String link) {

        _db = this.getWritableDatabase(DATABASE_KEY);

        ContentValues cv = new ContentValues();
        cv.put(KEY_VOICEMAIL_LINK, link);
        cv.put(KEY_VOICEMAIL_SENDER, sender);
        cv.put(KEY_VOICEMAIL_TRIPID, tripId);

        _db.insert(VOICEMAIL_TABLE, null, cv);
        checkDatabaseOpen();
    }

    //Ivr number
    public String getIvrNumber(String if_ivr, boolean defaultIvr) {
        // Looks up a number by state and by default or non-default type, returning the first match
        // or "" when none exists.
        _db = this.getWritableDatabase(DATABASE_KEY);

        String query;
        // put(boolean) stores KEY_IVR_TYPE as 1 or 0, and the numeric column makes the text
        // literals '1' and '0' match those values.
        if (defaultIvr) {
            query = "SELECT * FROM " + IVR_NUMBER_TABLE + " WHERE " + KEY_IVR_STATE + "=? AND "
                    + KEY_IVR_TYPE + " = '1'";
        } else {
            query = "SELECT * FROM " + IVR_NUMBER_TABLE + " WHERE " + KEY_IVR_STATE + "=? AND "
                    + KEY_IVR_TYPE + " = '0'";
        }
        Cursor c = _db.rawQuery(query, new String[]{String.valueOf(if_ivr)});
        String ivrNumber = "";
        if (c.moveToFirst()) {
            ivrNumber = c.getString(c.getColumnIndex(KEY_IVR_NUMBER));

        }
        c.close();
        return ivrNumber;

    }

    // ivr number flag laga dya
    public boolean isIvrNumberEnabled(String phoneNumber) {
        // True only when the first row with this number has a type greater than 0; an unknown
        // number returns false.
        _db = this.getReadableDatabase(DATABASE_KEY);
        String query;
        boolean isIvr = false;

        query = "SELECT * FROM " + IVR_NUMBER_TABLE + " WHERE " + KEY_IVR_NUMBER + "=?";


        Cursor c = _db.rawQuery(query, new String[]{String.valueOf(phoneNumber)});
        if (c.moveToFirst()) {
            if (c.getInt(c.getColumnIndex(KEY_IVR_TYPE)) > 0)
                isIvr = true;
        }
        c.close();
        CommonMethods.writeLog(TAG, "" + isIvr);
        return isIvr;

    }

    public String getIvrNumberByGender(String if_ivr, boolean defaultIvr, String gender) {
        // Same lookup as getIvrNumber with an added gender match; it returns "" if no row has both
        // the state and the gender.
        _db = this.getWritableDatabase(DATABASE_KEY);

        String query;
        if (defaultIvr) {
            query = "SELECT * FROM " + IVR_NUMBER_TABLE + " WHERE " + KEY_IVR_STATE + "=? AND "
                    + KEY_IVR_TYPE + " = '1' AND " + KEY_IVR_GENDER + "=?";
        } else {
            query = "SELECT * FROM " + IVR_NUMBER_TABLE + " WHERE " + KEY_IVR_STATE + "=? AND "
                    + KEY_IVR_TYPE + " = '0' AND " + KEY_IVR_GENDER + "=?";

        }
        Cursor c = _db.rawQuery(query, new String[]{String.valueOf(if_ivr), String.valueOf(gender)});
        String ivrNumber = "";
        if (c.moveToFirst()) {
            ivrNumber = c.getString(c.getColumnIndex(KEY_IVR_NUMBER));

        }
        c.close();
        return ivrNumber;

    }

    /**
     * Rewrites the number, state, type and gender of the row with the given _id; a non-matching id
     * changes nothing.
     */
    public void updateIvrNumber(String ivrNumber, String ivrState, boolean defaultIvr, String gender, String id) {

        _db = this.getWritableDatabase(DATABASE_KEY);

        ContentValues cv = new ContentValues();
        cv.put(KEY_IVR_NUMBER, ivrNumber);
        cv.put(KEY_IVR_STATE, ivrState);
        cv.put(KEY_IVR_TYPE, defaultIvr);
        cv.put(KEY_IVR_GENDER, gender);
        _db.update(IVR_NUMBER_TABLE, cv, "_id = ?", new String[]{id});
        checkDatabaseOpen();

    }

    /**
     * Appends an IVR row with no duplicate check on number or state.
     */
    public void saveIvrNumber(String ivrNumber, String ivrState, boolean defaultIvr, String gender) {
        _db = this.getWritableDatabase(DATABASE_KEY);

        ContentValues cv = new ContentValues();
        cv.put(KEY_IVR_NUMBER, ivrNumber);
        cv.put(KEY_IVR_STATE, ivrState);
        cv.put(KEY_IVR_TYPE, defaultIvr);
        cv.put(KEY_IVR_GENDER, gender);

        _db.insert(IVR_NUMBER_TABLE, null, cv);

        checkDatabaseOpen();
    }

    /**
     * Deletes every speed location whose KEY_SPEED_LOC_NAME equals message.getDate(), the same
     * getter addSpeedLocation writes into that column.
     */
    public void deleteSpeedLocationByName(MessageInfo message) {
        _db = this.getWritableDatabase(DATABASE_KEY);

        CommonMethods.writeLog(TAG, "speedLocation NAme to delete" + message.getDate());
        _db.delete(SPEED_LOCATION_TABLE, KEY_SPEED_LOC_NAME + " = ?",
                new String[]{message.getDate()});

    }

    /**
     * Uses the given handle, so updateSpeedTable can call it during onUpgrade.
     */
    public void deleteSpeedLocation(String speedLocationId, SQLiteDatabase db) {
        db.delete(SPEED_LOCATION_TABLE, KEY_SPEED_LOC_ID + " = ?",
                new String[]{speedLocationId});

    }

    /**
     * Deletes every location of the trip, then inserts each list entry; an empty list just clears
     * the trip. Each inserted row takes its TRIP_ID from getAddress, not from the tripId argument.
     * The delete and the inserts are separate statements with no transaction around them.
     */
    public void replaceSpeedLocations(List<MessageInfo> speedLocations, String tripId) {
        _db = this.getWritableDatabase(DATABASE_KEY);

        _db.delete(SPEED_LOCATION_TABLE, TRIP_ID + " = ?",
                new String[]{tripId});

        for (MessageInfo speedLocation : speedLocations) {
            ContentValues cv = new ContentValues();
            cv.put(KEY_SPEED_LOC_LAT, speedLocation.getBody());
            cv.put(KEY_SPEED_LOC_LONG, speedLocation.getSender());
            cv.put(KEY_SPEED_LOC_NAME, speedLocation.getDate());
            cv.put(KEY_SPEED_LOCATION_ID, speedLocation.getSubject());
            cv.put(KEY_USER_DEFINED, speedLocation.isRead());
            cv.put(TRIP_ID, speedLocation.getAddress());
            cv.put(KEY_START_LOC, speedLocation.isArchived());
            cv.put(KEY_LOCATION_COUNTER, speedLocation.getPriority());
            cv.put(KEY_IS_GEOCODED, speedLocation.getStarred());
            cv.put(KEY_SPEED_LOC_NAME_TAG, speedLocation.getKey());

            _db.insert(SPEED_LOCATION_TABLE, null, cv);

        }

        checkDatabaseOpen();
    }

    /**
     * getKey fills TRIP_ID and getValue the sender app, and the time comes from the column
     * default.
     */
    public void saveNotification(KeyValue notification) {
        _db = this.getWritableDatabase(DATABASE_KEY);

        ContentValues cv = new ContentValues();
        cv.put(KEY_NOTIFICATION_SENDERAPP, notification.getValue());
        cv.put(TRIP_ID, notification.getKey());

        _db.insert(TRIP_NOTIFICATIONS_TABLE, null, cv);

        checkDatabaseOpen();
    }

    /**
     * getPhoneNumber fills TRIP_ID and getPhotoUri the message text. KEY_MESSAGE_DATE is left to
     * CURRENT_TIMESTAMP, which getMessagesForTrip sorts on.
     */
    public void saveMessage(ContactEntry message) {
        _db = this.getWritableDatabase(DATABASE_KEY);

        ContentValues cv = new ContentValues();
        cv.put(KEY_MESSAGE_SENDER, message.getDisplayName());
        cv.put(KEY_MESSAGE_MESSAGE, message.getPhotoUri());
        cv.put(TRIP_ID, message.getPhoneNumber());
        cv.put(KEY_IS_CONTACT_NAME, message.getFavorite());

        _db.insert(MESSAGE_TABLE, null, cv);

        checkDatabaseOpen();
    }

    /**
     * Same column mapping as replaceSpeedLocations but appends a single row without deleting
     * anything; KEY_SPEED_LOC_ID is assigned by AUTOINCREMENT.
     */
    public void addSpeedLocation(MessageInfo speedLocation) {
        CommonMethods.writeLog(TAG, "addSpeedLocation : start");
        _db = this.getWritableDatabase(DATABASE_KEY);

        ContentValues cv = new ContentValues();
        cv.put(KEY_SPEED_LOC_LAT, speedLocation.getBody());
        cv.put(KEY_SPEED_LOC_LONG, speedLocation.getSender());
        cv.put(KEY_SPEED_LOC_NAME, speedLocation.getDate());
        cv.put(KEY_SPEED_LOCATION_ID, speedLocation.getSubject());
        cv.put(KEY_USER_DEFINED, speedLocation.isRead());
        cv.put(TRIP_ID, speedLocation.getAddress());
        cv.put(KEY_START_LOC, speedLocation.isArchived());
        cv.put(KEY_LOCATION_COUNTER, speedLocation.getPriority());
        cv.put(KEY_IS_GEOCODED, speedLocation.getStarred());
        cv.put(KEY_SPEED_LOC_NAME_TAG, speedLocation.getKey());

        _db.insert(SPEED_LOCATION_TABLE, null, cv);

        checkDatabaseOpen();
        CommonMethods.writeLog(TAG, "addSpeedLocation : end");

    }

    /*
    ##################################################################################################################################################################################
    User Section
     ##################################################################################################################################################################################
   */
    public String getUserUid() {
        // Like every user getter below, it reads the first row of the user table and returns ""
        // (or 0 or false) when the table is empty. A NULL value in the column comes back as null.
        _db = this.getReadableDatabase(DATABASE_KEY);

        String query = "SELECT * FROM " + USER_TABLE;
        String uid = "";

        Cursor c = _db.rawQuery(query, null);
        if (c.moveToFirst()) {
            uid = c.getString(c.getColumnIndex(UID));

        }
        c.close();
        return uid;

    }

    /**
     * Can return null for users upgraded from a version before the referral column existed, since
     * that ALTER gives no default.
     */
    public String getReferralCode() {
        _db = this.getReadableDatabase(DATABASE_KEY);

        String query = "SELECT * FROM " + USER_TABLE;
        String referralCode = "";
        Cursor c = _db.rawQuery(query, null);
        if (c.moveToFirst()) {
            referralCode = c.getString(c.getColumnIndex(KEY_REFERRAL_CODE));

        }
        c.close();
        return referralCode;

    }

    public String getSessionKey() {
        _db = this.getReadableDatabase(DATABASE_KEY);

        String query = "SELECT * FROM " + USER_TABLE;
        String sessionKey = "";
        Cursor c = _db.rawQuery(query, null);
        if (c.moveToFirst()) {
            sessionKey = c.getString(c.getColumnIndex(SESSION_KEY));

        }
        c.close();
        return sessionKey;

    }

    /**
     * Reads KEY_PREMIUM_VALID_TILL as a long; clearPremium resets it to 0.
     */
    public long getPremiumValidTill() {

        _db = this.getReadableDatabase(DATABASE_KEY);

        String query = "SELECT * FROM " + USER_TABLE;
        long validity = 0;

        Cursor c = _db.rawQuery(query, null);
        if (c.moveToFirst()) {
            validity = c.getLong(c.getColumnIndex(KEY_PREMIUM_VALID_TILL));

        }
        c.close();
        return validity;

    }

    public String getAppIdPrimary() {
        _db = this.getReadableDatabase(DATABASE_KEY);

        String query = "SELECT * FROM " + USER_TABLE;
        String appIdPrimary = "";
        Cursor c = _db.rawQuery(query, null);
        if (c.moveToFirst()) {
            appIdPrimary = c.getString(c.getColumnIndex(APP_ID_PRIMARY));

        }
        c.close();
        return appIdPrimary;

    }


    public String getUserEmail() {
        _db = this.getReadableDatabase(DATABASE_KEY);

        String query = "SELECT * FROM " + USER_TABLE;
        String email = "";
        Cursor c = _db.rawQuery(query, null);
        if (c.moveToFirst()) {
            email = c.getString(c.getColumnIndex(EMAIL_ID));

        }
        c.close();
        return email;

    }

    /**
     * Days left as last written by updateUserPremium; clearPremium does not reset it.
     */
    public int getPremiumDaysLeft() {
        _db = this.getReadableDatabase(DATABASE_KEY);

        String query = "SELECT * FROM " + USER_TABLE;
        int daysLeft = 0;
        Cursor c = _db.rawQuery(query, null);
        if (c.moveToFirst()) {
            daysLeft = c.getInt(c.getColumnIndex(KEY_PREMIUM_DAYS_LEFT));

        }
        c.close();
        return daysLeft;

    }

    /**
     * The user's overall score text, written by saveUser and updateSafetyScore.
     */
    public String getSafetyScore() {
        _db = this.getReadableDatabase(DATABASE_KEY);

        String query = "SELECT * FROM " + USER_TABLE;
        String safetyScore = "";
        Cursor c = _db.rawQuery(query, null);
        if (c.moveToFirst()) {
            safetyScore = c.getString(c.getColumnIndex(KEY_SAFETY_SCORE));

        }
        c.close();
        return safetyScore;

    }

    public String getWeekSafetyScore() {
        _db = this.getReadableDatabase(DATABASE_KEY);

        String query = "SELECT * FROM " + USER_TABLE;
        String weekSafetyScore = "";
        Cursor c = _db.rawQuery(query, null);
        if (c.moveToFirst()) {
            weekSafetyScore = c.getString(c.getColumnIndex(KEY_WEEK_SAFETY_SCORE));

        }
        c.close();
        return weekSafetyScore;

    }


    /**
     * Reads PHONE_NO, the same column getUserPhoneNo reads.
     */
    public String getUserMobileNo() {
        _db = this.getReadableDatabase(DATABASE_KEY);

        String query = "SELECT * FROM " + USER_TABLE;
        String mobileNo = "";
        Cursor c = _db.rawQuery(query, null);
        if (c.moveToFirst()) {
            mobileNo = c.getString(c.getColumnIndex(PHONE_NO));

        }
        c.close();
        return mobileNo;

    }

    public String getUserPhoneNo() {
        _db = this.getReadableDatabase(DATABASE_KEY);

        String query = "SELECT * FROM " + USER_TABLE;
        String phoneNo = "";
        Cursor c = _db.rawQuery(query, null);
        if (c.moveToFirst()) {
            phoneNo = c.getString(c.getColumnIndex(PHONE_NO));

        }
        c.close();
        return phoneNo;

    }

    /**
     * Same test as isPrimaryPaid, but it also logs the result. A stored flag greater than 0 means
     * paid, and an empty table or a NULL flag reads as not paid.
     */
    public boolean checkPrimaryPaid() {
        _db = this.getReadableDatabase(DATABASE_KEY);

        String query = "SELECT * FROM " + USER_TABLE;
        boolean isPrimaryPaid = false;

        Cursor c = _db.rawQuery(query, null);
        if (c.moveToFirst()) {
            if (c.getInt(c.getColumnIndex(IS_PRIMARY_PAID)) > 0)
                isPrimaryPaid = true;
        }
        c.close();
        CommonMethods.writeLog(TAG, "" + isPrimaryPaid);
        return isPrimaryPaid;
    }

    public boolean isPrimaryPaid() {
        _db = this.getReadableDatabase(DATABASE_KEY);

        String query = "SELECT * FROM " + USER_TABLE;
        boolean isPrimaryPaid = false;

        Cursor c = _db.rawQuery(query, null);
        if (c.moveToFirst()) {
            if (c.getInt(c.getColumnIndex(IS_PRIMARY_PAID)) > 0)
                isPrimaryPaid = true;
        }
        c.close();
        return isPrimaryPaid;
    }

    public String getUserName() {
        _db = this.getReadableDatabase(DATABASE_KEY);

        String query = "SELECT * FROM " + USER_TABLE;
        String name = "";
        Cursor c = _db.rawQuery(query, null);
        if (c.moveToFirst()) {
            name = c.getString(c.getColumnIndex(NAME));

        }
        c.close();
        return name;

    }

    /**
     * Catches any exception while reading, for example when the NAME column is missing and
     * getColumnIndex returns -1, and returns "" instead; the cursor is still closed afterwards.
     */
    public String getUserNameOrEmpty() {
        _db = this.getReadableDatabase(DATABASE_KEY);

        String query = "SELECT * FROM " + USER_TABLE;
        String name = "";
        Cursor c = _db.rawQuery(query, null);
        try {
            if (c.moveToFirst()) {
                name = c.getString(c.getColumnIndex(NAME));

            }
        } catch (Exception e) {
            CommonMethods.writeLog(TAG, "exception e " + e);
        }
        c.close();
        return name;
    }

    /**
     * True when the text parses as a long, for example "1473315301000"; "12.5", text dates and
     * null all return false. updateTripDates uses it to tell converted start times from
     * unconverted ones.
     */
    public boolean isLongValue(String sTrip_start_time) {
        boolean isLongValue;
        try {

            Long.parseLong(sTrip_start_time);
            isLongValue = true;
        } catch (Exception e) {
            e.printStackTrace();
            isLongValue = false;
        }
        return isLongValue;
    }

    /**
     * Same guarded read as getUserNameOrEmpty, applied to GENDER.
     */
    public String getUserGenderOrEmpty() {
        _db = this.getReadableDatabase(DATABASE_KEY);

        String query = "SELECT * FROM " + USER_TABLE;
        String gender = "";
        Cursor c = _db.rawQuery(query, null);
        try {
            if (c.moveToFirst()) {
                gender = c.getString(c.getColumnIndex(GENDER));
            }
        } catch (Exception e) {
            CommonMethods.writeLog(TAG, "exception e " + e);
        }
        c.close();
        return gender;
    }

    /**
     * Cursor of the user rows with this UID, which the primary key limits to at most one. The
     * caller must close it.
     */
    public Cursor getUserById(String uid) {
        _db = this.getWritableDatabase(DATABASE_KEY);

        String query = "SELECT * FROM " + USER_TABLE + " where " + UID + " = ?";
        Cursor c = _db.rawQuery(query, new String[]{String.valueOf(uid)});
        return c;
    }

    /**
     * Matches on uid; an unknown uid changes no row and raises no error.
     */
    public void updateSessionKey(String sessionKey, String uid) {
        _db = this.getWritableDatabase(DATABASE_KEY);

        ContentValues cv = new ContentValues();
        cv.put(SESSION_KEY, sessionKey);
        String[] where = {uid};
        _db.update(USER_TABLE, cv, "uid = ?", where);
    }

    public void updateReferralCode(String uid, String referralCode) {
        _db = this.getWritableDatabase(DATABASE_KEY);

        ContentValues cv = new ContentValues();
        cv.put(KEY_REFERRAL_CODE, referralCode);
        String[] where = {uid};
        _db.update(USER_TABLE, cv, "uid = ? ", where);
    }

    public void updateWeekSafetyScore(String uid, String weekSafetyScore) {
        _db = this.getWritableDatabase(DATABASE_KEY);

        ContentValues cv = new ContentValues();
        cv.put(KEY_WEEK_SAFETY_SCORE, weekSafetyScore);
        String[] where = {uid};
        _db.update(USER_TABLE, cv, "uid = ? ", where);
    }

    /**
     * Sets the paid flag and days left but leaves KEY_PREMIUM_VALID_TILL unchanged.
     */
    public void updateUserPremium(String uid, int daysLeft) {
        _db = this.getWritableDatabase(DATABASE_KEY);

        ContentValues cv = new ContentValues();
        cv.put(IS_PRIMARY_PAID, true);
        cv.put(KEY_PREMIUM_DAYS_LEFT, daysLeft);

        String[] where = {uid};

        _db.update(USER_TABLE, cv, "uid = ? ", where);

    }

    /**
     * Renewing a plan also clears KEY_STRIPE_PLAN_CANCELLED for every row with this UID.
     */
    public void updateStripePlan(String uid, long validTill, String subId, String plan) {
        _db = this.getWritableDatabase(DATABASE_KEY);

        ContentValues cv = new ContentValues();
        cv.put(KEY_STRIPE_VALID_TILL, validTill);
        cv.put(KEY_STRIPE_SUBID, subId);
        cv.put(KEY_STRIPE_PLAN, plan);
        cv.put(KEY_STRIPE_PLAN_CANCELLED, false);
        String[] where = {uid};

        _db.update(PAYMENT_STRIPE_TABLE, cv, "uid = ? ", where);
    }

    public void updateStripeValidTill(String uid, long validTill) {
        _db = this.getWritableDatabase(DATABASE_KEY);

        ContentValues cv = new ContentValues();
        cv.put(KEY_STRIPE_VALID_TILL, validTill);

        String[] where = {uid};

        _db.update(PAYMENT_STRIPE_TABLE, cv, "uid = ? ", where);
    }

    /**
     * Clears the paid flag and sets valid-till to 0 but leaves KEY_PREMIUM_DAYS_LEFT as it was.
     */
    public void clearPremium(String uid) {
        _db = this.getWritableDatabase(DATABASE_KEY);

        ContentValues cv = new ContentValues();
        cv.put(IS_PRIMARY_PAID, false);
        cv.put(KEY_PREMIUM_VALID_TILL, 0);

        String[] where = {uid};

        _db.update(USER_TABLE, cv, "uid = ? ", where);
    }

    public void updateSafetyScore(String uid, String safetyScore) {
        _db = this.getWritableDatabase(DATABASE_KEY);

        ContentValues cv = new ContentValues();
        cv.put(KEY_SAFETY_SCORE, safetyScore);
        String[] where = {uid};
        _db.update(USER_TABLE, cv, "uid = ? ", where);
    }

    /**
     * Stores the given bytes in IMAGE as they are; a null array stores NULL.
     */
    public void updateUserImage(byte[] image, String uid) {

        _db = this.getWritableDatabase(DATABASE_KEY);

        ContentValues cv = new ContentValues();
        cv.put(IMAGE, image);
        String[] where = {uid};

        _db.update(USER_TABLE, cv, "uid = ?", where);

    }

    /**
     * Updates the profile row found by getRingtone as UID and marks it unsynced until
     * markUserSynced runs. Unlike saveUser it leaves the login mode, session key, scores and
     * premium fields untouched.
     */
    public void updateUserDetails(SummaryEntry userDetailEntry) {
        _db = this.getWritableDatabase(DATABASE_KEY);

        ContentValues cv = new ContentValues();
        cv.put(DATE_OF_BIRTH, userDetailEntry.getKey());
        cv.put(APP_ID_PRIMARY, userDetailEntry.getPhone());
        cv.put(BLOOD_GROUP, userDetailEntry.getAddress());
        cv.put(DRIVING_LICENCE_NO, userDetailEntry.getDate());
        cv.put(EMAIL_ID, userDetailEntry.getTag());
        cv.put(NAME, userDetailEntry.getName());
        cv.put(GENDER, userDetailEntry.getSummary());

        Bitmap imageBitmap = userDetailEntry.getIcon();

        if (imageBitmap != null) {
            CommonMethods.writeLog(TAG, "storing image");
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] byteArray = stream.toByteArray();
            cv.put(IMAGE, byteArray);
        }

        cv.put(MEDICAL_CONDITIONS, userDetailEntry.getExtra());
        cv.put(PHONE_NO, userDetailEntry.getContactName());
        // UID is written with the same value used in the WHERE, so the primary key is unchanged.
        cv.put(UID, userDetailEntry.getRingtone());
        cv.put(SYNCED, false);

        String[] where = {userDetailEntry.getRingtone()};

        _db.update(USER_TABLE, cv, UID + " = ?", where);

        checkDatabaseOpen();

        CommonMethods.writeLog(TAG, "starts ");

        // Vehicles go through saveVehicle, which inserts, so each call appends them again instead
        // of updating the rows already stored.
        List<ConversationItem> vehicles = userDetailEntry.getItems();
        if (vehicles != null) {
            CommonMethods.writeLog(TAG, "size " + vehicles.size());
            for (ConversationItem vehicle : vehicles) {
                CommonMethods.writeLog(TAG, "adding vehcile details");
                saveVehicle(vehicle, false);
            }
        }

        DriverState emergency = userDetailEntry.getAction();
        if (emergency != null)
            saveEmergencyContact(emergency);
    }

    /**
     * The IMAGE blob of the first user, or null when there is no user or no image.
     */
    public byte[] getUserImage() {
        _db = this.getReadableDatabase(DATABASE_KEY);

        String query = "SELECT * FROM " + USER_TABLE;
        byte[] image = null;

        Cursor c = _db.rawQuery(query, null);
        if (c.moveToFirst()) {
            image = c.getBlob(c.getColumnIndex(IMAGE));
        }
        c.close();
        return image;
    }

    /*
    ##################################################################################################################################################################################
    User Section Ends
     ##################################################################################################################################################################################
   */


    /*
    ##################################################################################################################################################################################
    Emergency Contact Section
     ##################################################################################################################################################################################
   */
    public Cursor getUnsyncedEmergencyContacts() {
        // Contacts needing sync: those whose EMERGENCY_ID matches '_new%' plus soft-deleted ones.
        // In LIKE, '_' stands for any single character, so ids such as "xnew5" match as well as
        // "_new5". The caller must close the cursor.
        _db = this.getReadableDatabase(DATABASE_KEY);

        String query = "SELECT * FROM " + EMERGENCY_CONTACT_TABLE + " WHERE " + EMERGENCY_ID +
                " LIKE '_new%' OR " + DELETED + " = 1";
        Cursor c = _db.rawQuery(query, null);
        return c;
    }

    // contacts not marked as deleted
    public Cursor getEmergencyContacts() {
        // Contacts still shown to the user. Rows with DELETED NULL match neither '0' nor 1, so
        // they appear in neither this query nor the soft-deleted set.
        _db = this.getReadableDatabase(DATABASE_KEY);

        String query = "SELECT * FROM " + EMERGENCY_CONTACT_TABLE + " WHERE " + DELETED + " = '0'";
        Cursor c = _db.rawQuery(query, null);
        return c;
    }

    public DriverState getPrimaryEmergencyContact() {

        _db = this.getReadableDatabase(DATABASE_KEY);

        // Returns the first contact flagged primary as a DriverState, or null when none is. If
        // several rows are flagged, the rest are ignored.
        String query = "SELECT * FROM " + EMERGENCY_CONTACT_TABLE + " WHERE " + PRIMARY_CONTACT + " = 1";

        DriverState emergencyContact = null;
        Cursor c = _db.rawQuery(query, null);
        if (c.moveToFirst()) {
            emergencyContact = new DriverState();

            emergencyContact.setName(c.getString(c.getColumnIndex(CONTACT_NAME)));

            emergencyContact.setNumber(c.getString(c.getColumnIndex(CONTACT_NUMBER)));
            emergencyContact.setRelation(c.getString(c.getColumnIndex(RELATION_WITH_CONTACT)));
            emergencyContact.setUid(c.getString(c.getColumnIndex(UID)));

            int primary = c.getInt(c.getColumnIndex(PRIMARY_CONTACT));
            CommonMethods.writeLog(TAG, " primary " + primary);
            // Stored flags are 1 or 0; any nonzero value reads as true, here and for the deleted
            // flag below.
            emergencyContact.setPrimary(primary == 0 ? false : true);

            emergencyContact.setToken(c.getString(c.getColumnIndex(EMERGENCY_ID)));
            int IsDeleted = c.getInt(c.getColumnIndex(DELETED));
            CommonMethods.writeLog(TAG, " isDeleted " + IsDeleted);
            emergencyContact.setDeleted(IsDeleted == 0 ? false : true);


        }
        c.close();

        return emergencyContact;

    }


    /**
     * Replaces the contact's id with newEmergencyId and marks the row synced and not deleted.
     * After this the row no longer matches '_new%' and drops out of getUnsyncedEmergencyContacts.
     */
    public void markEmergencyContactSynced(String emergencyId, String newEmergencyId) {
        _db = this.getWritableDatabase(DATABASE_KEY);

        ContentValues cv = new ContentValues();
        cv.put(EMERGENCY_ID, newEmergencyId);
        cv.put(SYNCED, true);
        cv.put(DELETED, false);
        String[] where = {emergencyId};
        _db.update(EMERGENCY_CONTACT_TABLE, cv, "emergency_id = ? ", where);


    }

    /**
     * A hard delete, unlike setting DELETED; the row is gone from every query.
     */
    public void deleteEmergencyContact(String emergency_id) {
        _db = this.getWritableDatabase(DATABASE_KEY);

        _db.delete(EMERGENCY_CONTACT_TABLE, EMERGENCY_ID + " = ?",
                new String[]{emergency_id});

    }

    /**
     * Rows are found by uid and contact number taken from the object itself. If the number in the
     * object has been changed, the old row is no longer matched and nothing is updated.
     */
    public void updateEmergencyContact(DriverState emergencyContact) {
        _db = this.getWritableDatabase(DATABASE_KEY);

        ContentValues cv = new ContentValues();
        cv.put(CONTACT_NAME, emergencyContact.getName());
        cv.put(CONTACT_NUMBER, emergencyContact.getNumber());
        cv.put(RELATION_WITH_CONTACT, emergencyContact.getRelation());
        cv.put(UID, emergencyContact.getUid());
        cv.put(EMERGENCY_ID, emergencyContact.getToken());
        cv.put(SYNCED, emergencyContact.isSynced());
        cv.put(DELETED, emergencyContact.isDeleted());
        cv.put(PRIMARY_CONTACT, emergencyContact.isPrimary());

        String[] where = {emergencyContact.getUid(), emergencyContact.getNumber()};

        _db.update(EMERGENCY_CONTACT_TABLE, cv, "uid = ? AND contact_number = ? ", where);

    }


    /*
    ##################################################################################################################################################################################
    Emergency Contact Ends
     ##################################################################################################################################################################################
   */

    /*
    ##################################################################################################################################################################################
    Trip Section
     ##################################################################################################################################################################################
   */
    public int getTripCount() {

        // Counts trips that have a safety score, by materialising the rows and taking the cursor's
        // count.
        _db = this.getReadableDatabase(DATABASE_KEY);

        String query = "SELECT * FROM " + TRIP_TABLE + " WHERE " + KEY_SAFETY_SCORE + " IS NOT NULL ";
        Cursor c = _db.rawQuery(query, null);
        int count = c.getCount();

        c.close();
        return count;

    }


    /**
     * TRIP_START_TIME is TEXT, so this order is a string comparison; it matches time order for
     * millisecond values of equal length, the form updateTripDates writes.
     */
    public Cursor getTripsByStartTimeDesc() {

        _db = this.getReadableDatabase(DATABASE_KEY);

        String query = "SELECT * FROM " + TRIP_TABLE + " ORDER BY " + TRIP_START_TIME + " DESC";
        Cursor c = _db.rawQuery(query, null);
        return c;
    }


    /**
     * Same filter as getTripCount but returns the rows; the caller must close the cursor.
     */
    public Cursor getScoredTrips() {

        _db = this.getReadableDatabase(DATABASE_KEY);

        String query = "SELECT * FROM " + TRIP_TABLE + " WHERE " + KEY_SAFETY_SCORE + " IS NOT NULL ";
        Cursor c = _db.rawQuery(query, null);
        return c;

    }

    public Cursor getAllTrips() {

        _db = this.getReadableDatabase(DATABASE_KEY);

        String query = "SELECT * FROM " + TRIP_TABLE;
        Cursor c = _db.rawQuery(query, null);
        return c;
    }

    /**
     * Every row with this TRIP_ID, more than one if the trip was saved twice; the caller must
     * close the cursor.
     */
    public Cursor getTripById(String tripID) {
        _db = this.getReadableDatabase(DATABASE_KEY);

        String query = "SELECT * FROM " + TRIP_TABLE + " WHERE " + TRIP_ID + " = ?";
        Cursor c = _db.rawQuery(query, new String[]{String.valueOf(tripID)});
        return c;

    }

    /**
     * Trips stored with SYNCED false; they leave this set once markTripSynced runs.
     */
    public Cursor getUnsyncedTrips() {
        _db = this.getReadableDatabase(DATABASE_KEY);

        String query = "SELECT * FROM " + TRIP_TABLE + " WHERE " + SYNCED + " = 0";
        Cursor c = _db.rawQuery(query, null);
        return c;

    }

    /**
     * Payments saved by savePayment that markPaymentSynced has not yet flagged.
     */
    public Cursor getUnsyncedPayments() {
        _db = this.getWritableDatabase(DATABASE_KEY);

        String query = "SELECT * FROM " + PAYMENT_HISTORY_TABLE + " WHERE " + SYNCED + " = 0";
        Cursor c = _db.rawQuery(query, null);
        return c;
    }

    /**
     * The int is stored in a TEXT column, so an 80 is read back as the string "80".
     */
    public void updateTripSafetyScore(String tripId, int safetyScore) {
        _db = this.getWritableDatabase(DATABASE_KEY);

        ContentValues cv = new ContentValues();
        cv.put(KEY_SAFETY_SCORE, safetyScore);
        String[] where = {tripId};
        _db.update(TRIP_TABLE, cv, "trip_id = ? ", where);

    }

    /**
     * Marks every row of the trip as synced, so it drops out of getUnsyncedTrips.
     */
    public void markTripSynced(String tripId) {
        _db = this.getWritableDatabase(DATABASE_KEY);

        ContentValues cv = new ContentValues();
        cv.put(SYNCED, true);
        String[] where = {tripId};
        _db.update(TRIP_TABLE, cv, "trip_id = ? ", where);
    }

    /**
     * Matches on KEY_PAY_ID, not on the table's _id.
     */
    public void markPaymentSynced(String payId) {
        _db = this.getWritableDatabase(DATABASE_KEY);

        ContentValues cv = new ContentValues();
        cv.put(SYNCED, true);
        String[] where = {payId};
        _db.update(PAYMENT_HISTORY_TABLE, cv, "key_pay_id = ? ", where);
    }

    /**
     * Sets SYNCED for the user row that updateUserDetails last marked unsynced.
     */
    public void markUserSynced(String uid) {
        _db = this.getWritableDatabase(DATABASE_KEY);

        ContentValues cv = new ContentValues();
        cv.put(SYNCED, true);
        String[] where = {uid};
        _db.update(USER_TABLE, cv, "uid = ? ", where);

    }

    /**
     * Empties ten tables: user, trip, phone usage, ticker, emergency contact, vehicle, speed dial,
     * speed location, message and health insurance. Call, IVR, payment, chat, Wi-Fi, carrier and
     * the other tables keep their rows. The deletes are not in a transaction, so if one throws,
     * the earlier ones stay done and false is returned.
     */
    public boolean deleteAllData() {
        boolean success = false;
        try {
            _db = this.getWritableDatabase(DATABASE_KEY);

            _db.delete(DatabaseHandler.USER_TABLE, null, null);
            _db.delete(DatabaseHandler.TRIP_TABLE, null, null);
            _db.delete(DatabaseHandler.PHONE_USAGE_TABLE, null, null);
            _db.delete(DatabaseHandler.TICKER_DATA_TABLE, null, null);
            _db.delete(DatabaseHandler.EMERGENCY_CONTACT_TABLE, null, null);
            _db.delete(DatabaseHandler.VEHICLE_TABLE, null, null);
            _db.delete(DatabaseHandler.SPEED_DIAL_TABLE, null, null);
            _db.delete(DatabaseHandler.SPEED_LOCATION_TABLE, null, null);
            _db.delete(DatabaseHandler.MESSAGE_TABLE, null, null);
            _db.delete(DatabaseHandler.HEALTH_INSURANCE_TABLE, null, null);
            success = true;

        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        return success;

    }

    /*
    ##################################################################################################################################################################################
    Trip Section Ends
     ##################################################################################################################################################################################
   */

    /*
    ##################################################################################################################################################################################
    Vehicle Section
     ##################################################################################################################################################################################
   */

    public void markVehicleSynced(String vehicleId, String newVehicleId) {
        // Replaces the vehicle's id with the new one while marking it synced; later lookups must
        // use newVehicleId.
        _db = this.getWritableDatabase(DATABASE_KEY);

        ContentValues cv = new ContentValues();
        cv.put(SYNCED, true);
        cv.put(KEY_VEHICLE_ID, newVehicleId);
        String[] where = {vehicleId};

        _db.update(VEHICLE_TABLE, cv, " key_vehicle_id = ? ", where);


    }

    /*
    ##################################################################################################################################################################################
    Vehicle Section Ends
     ##################################################################################################################################################################################
   */

    /*
    ##################################################################################################################################################################################
    Call Details Section
     ##################################################################################################################################################################################
   */

    public Cursor getAllSpeedLocations() {
        // Every speed location across all trips; the caller must close the cursor.
        _db = this.getReadableDatabase(DATABASE_KEY);

        String query = "SELECT * FROM " + SPEED_LOCATION_TABLE;
        Cursor c = _db.rawQuery(query, null);
        return c;

    }

    public Cursor getImportantCalls() {
        _db = this.getReadableDatabase(DATABASE_KEY);

        // Important calls across all trips; the numeric column matches the text literal '1'.
        String query = "SELECT * FROM " + CALL_DETAILS_TABLE + " WHERE " + IS_IMPORTANT + " = '1'";
        Cursor c = _db.rawQuery(query, null);
        return c;

    }

    /**
     * Uses the given handle so updateSpeedTable can read during onUpgrade; the caller must close
     * the cursor.
     */
    public Cursor getSpeedLocations(SQLiteDatabase sp) {
        Cursor c = sp.rawQuery("SELECT * FROM " + SPEED_LOCATION_TABLE, null);
        return c;
    }

    public Cursor getUserDefinedLocations() {
        _db = this.getReadableDatabase(DATABASE_KEY);

        // Locations with KEY_USER_DEFINED stored as 1; the caller must close the cursor.
        String query = "SELECT DISTINCT * FROM " + SPEED_LOCATION_TABLE + " where " + KEY_USER_DEFINED + " = '1'";
        Cursor c = _db.rawQuery(query, null);
        return c;
    }

    public Cursor getSpeedLocationsForTrip(String tripID) {
        _db = this.getReadableDatabase(DATABASE_KEY);

        String query = "SELECT * FROM " + SPEED_LOCATION_TABLE + " WHERE " + TRIP_ID + " = ?";
        Cursor c = _db.rawQuery(query, new String[]{String.valueOf(tripID)});
        return c;

    }

    /**
     * Tests the caller-supplied KEY_SPEED_LOCATION_ID, not the AUTOINCREMENT KEY_SPEED_LOC_ID.
     */
    public boolean speedLocationExists(String speedLocationId) {
        _db = this.getReadableDatabase(DATABASE_KEY);

        String query = "SELECT * FROM " + SPEED_LOCATION_TABLE + " WHERE " + KEY_SPEED_LOCATION_ID + " = ?";
        Cursor c = _db.rawQuery(query, new String[]{String.valueOf(speedLocationId)});
        boolean exists = c.moveToFirst();
        c.close();
        return exists;
    }

    /**
     * Locations with KEY_USER_DEFINED stored as 0; NULL rows are in neither this set nor the
     * user-defined one.
     */
    public Cursor getNonUserDefinedLocations() {
        _db = this.getReadableDatabase(DATABASE_KEY);

        String query = "SELECT DISTINCT * FROM " + SPEED_LOCATION_TABLE + " where " + KEY_USER_DEFINED + " = '0'";
        Cursor c = _db.rawQuery(query, null);
        return c;
    }

    /**
     * Visits every row of the trip and overwrites the result each time, so the answer is the last
     * row's flag. Rows flagged 1 then 0 give false, and 0 then 1 give true; a trip with no rows
     * gives false.
     */
    public boolean isSpeedLocationGeocoded(String tripId) {

        _db = this.getReadableDatabase(DATABASE_KEY);

        String query = "SELECT * FROM " + SPEED_LOCATION_TABLE + " WHERE " + TRIP_ID + " = ?";
        Cursor c = _db.rawQuery(query, new String[]{String.valueOf(tripId)});
        boolean isGeoCoded = false;
        if (c.moveToNext()) {

            do {
                if (c.getInt(c.getColumnIndex(KEY_IS_GEOCODED)) > 0) {
                    isGeoCoded = true;
                } else {
                    isGeoCoded = false;
                }
            } while (c.moveToNext());
        }
        c.close();
        return isGeoCoded;
    }

    /**
     * Handle-taking version for use inside onUpgrade. It sets the counter and TRIP_ID of the row
     * with this KEY_SPEED_LOC_ID.
     */
    public void updateSpeedLocationCounter(int locationId, int locationCounter, String tripId, SQLiteDatabase sp) {
        ContentValues cv = new ContentValues();
        cv.put(KEY_LOCATION_COUNTER, locationCounter);
        cv.put(TRIP_ID, tripId);
        String[] where = {String.valueOf(locationId)};

        sp.update(SPEED_LOCATION_TABLE, cv, "key_speed_loc_id = ? ", where);
    }

    /**
     * Same update as the overload above, but through the helper's own writable handle.
     */
    public void updateSpeedLocationCounter(int locationId, int locationCounter, String tripId) {
        _db = this.getWritableDatabase(DATABASE_KEY);
        ContentValues cv = new ContentValues();
        cv.put(KEY_LOCATION_COUNTER, locationCounter);
        cv.put(TRIP_ID, tripId);
        String[] where = {String.valueOf(locationId)};

        _db.update(SPEED_LOCATION_TABLE, cv, "key_speed_loc_id = ? ", where);
    }

    /**
     * Finds the row by getTitle, read as KEY_SPEED_LOC_ID, and rewrites both its name tag and its
     * TRIP_ID from getAddress.
     */
    public void updateTagOfSpeedLocation(MessageInfo speedLocation) {
        CommonMethods.writeLog(TAG, "updateTagOfSpeedLocation : start");

        _db = this.getWritableDatabase(DATABASE_KEY);

        ContentValues cv = new ContentValues();
        cv.put(KEY_SPEED_LOC_NAME_TAG, speedLocation.getKey());
        cv.put(TRIP_ID, speedLocation.getAddress());
        String[] where = {String.valueOf(speedLocation.getTitle())};

        _db.update(SPEED_LOCATION_TABLE, cv, "key_speed_loc_id = ? ", where);
        CommonMethods.writeLog(TAG, "updateTagOfSpeedLocation : end");
    }


    /**
     * New calls start with KEY_CALL_DIALED false. KEY_UPDATED takes its CURRENT_TIMESTAMP default,
     * while CALL_TIME is put explicitly from getStartTime, so its default does not apply.
     */
    public void saveCallDetails(TripSummary call) {
        _db = this.getWritableDatabase(DATABASE_KEY);

        ContentValues cv = new ContentValues();
        cv.put(CALL_DURATION, call.getEventCount());
        cv.put(CALL_TIME, call.getStartTime());
        cv.put(INCOMING_OUTGOING, call.getDescription());
        cv.put(IS_IMPORTANT, call.getCompleted());
        cv.put(INCOMING_PHONE_NUMBER, call.getMode());
        cv.put(SPEED, call.getRating());
        cv.put(TRIP_ID, call.getNote());
        cv.put(IS_DISCONNECTED, call.getFlagged());
        cv.put(KEY_CALL_DIALED, false);
        cv.put(KEY_CALL_RECEIVED_AT, call.getScore());
        cv.put(KEY_CURRENT_STATE, call.getSummary());

        _db.insert(CALL_DETAILS_TABLE, null, cv);

        checkDatabaseOpen();

    }

    /**
     * Uses a local handle rather than _db, so _db keeps whatever the previous method set. Every
     * call row for the trip and number is marked dialed.
     */
    public void markCallDialed(String tripId, String phoneNumber) {
        SQLiteDatabase sp = this.getWritableDatabase(DATABASE_KEY);
        ContentValues cv = new ContentValues();
        cv.put(KEY_CALL_DIALED, true);
        String where[] = {tripId, phoneNumber};
        sp.update(CALL_DETAILS_TABLE, cv, "trip_id = ? AND incoming_phone_number = ? ", where);

    }

    /**
     * Marks every call row for the number and trip important and stamps KEY_UPDATED with
     * Date.toString() text, which getImportantCallsForTrip sorts on.
     */
    public void markCallImportant(String phoneNumber, String tripId) {
        _db = this.getWritableDatabase(DATABASE_KEY);
        ContentValues cv = new ContentValues();
        cv.put(IS_IMPORTANT, true);
        cv.put(KEY_UPDATED, new Date().toString());
        String where[] = {phoneNumber, tripId};
        _db.update(CALL_DETAILS_TABLE, cv, "incoming_phone_number = ? AND trip_id = ? ", where);

    }

    /**
     * Sets the missed flag on all matching rows; markCallNotMissed clears it in the same way.
     */
    public void markCallMissed(String phoneNumber, String tripId) {
        _db = this.getWritableDatabase(DATABASE_KEY);
        ContentValues cv = new ContentValues();
        cv.put(KEY_IS_CALL_MISSED, true);
        cv.put(KEY_UPDATED, new Date().toString());
        String where[] = {phoneNumber, tripId};
        _db.update(CALL_DETAILS_TABLE, cv, "incoming_phone_number = ? AND trip_id = ? ", where);

    }

    //IMPORTANT CALLS FOR THE TRIP
    public Cursor getImportantCallsForTrip(String tripId) {
        // Important calls of one trip, newest KEY_UPDATED first by string order; the caller must
        // close the cursor.
        _db = this.getWritableDatabase(DATABASE_KEY);

        String query = "SELECT * FROM " + CALL_DETAILS_TABLE + " WHERE " + TRIP_ID + " = ? AND " + IS_IMPORTANT + " = '1' order by " + KEY_UPDATED + " DESC";
        Cursor c = _db.rawQuery(query, new String[]{String.valueOf(tripId)});
        return c;
    }


    public void markCallNotMissed(String phoneNumber, String tripId) {
        _db = this.getWritableDatabase(DATABASE_KEY);
        ContentValues cv = new ContentValues();
        cv.put(KEY_IS_CALL_MISSED, false);
        cv.put(KEY_UPDATED, new Date().toString());
        String where[] = {phoneNumber, tripId};
        _db.update(CALL_DETAILS_TABLE, cv, "incoming_phone_number = ? AND trip_id = ? ", where);

    }

    //CALLS FROM THE PHONE NUMBER OF THE TRIP
    public Cursor getCallsForNumber(String phoneNumber, String tripId) {
        // All rows for the number in the trip, sorted by CALL_TIME as text, descending.
        _db = this.getWritableDatabase(DATABASE_KEY);

        String query = "SELECT * FROM " + CALL_DETAILS_TABLE + " WHERE " + INCOMING_PHONE_NUMBER + " = ? AND " + TRIP_ID + " = ? order by " + CALL_TIME + " DESC";
        Cursor c = _db.rawQuery(query, new String[]{String.valueOf(phoneNumber), String.valueOf(tripId)});
        return c;
    }


    //CALL DETAILS FOR THE TRIP
    public Cursor getCallsForTrip(String tripId) {
        // Every call row of the trip in no set order; the caller must close the cursor.
        _db = this.getWritableDatabase(DATABASE_KEY);

        String query = "SELECT * FROM " + CALL_DETAILS_TABLE + " WHERE " + TRIP_ID + " = ?";
        Cursor c = _db.rawQuery(query, new String[]{String.valueOf(tripId)});
        return c;
    }

    /**
     * Updates the duration, speed and received-at of every row matching the trip from getNote and
     * the number from getMode, the same getters saveCallDetails uses for those two columns.
     */
    public void updateCallDetails(TripSummary call) {
        _db = this.getWritableDatabase(DATABASE_KEY);

        ContentValues cv = new ContentValues();
        cv.put(CALL_DURATION, call.getEventCount());

        cv.put(SPEED, call.getRating());
        cv.put(KEY_CALL_RECEIVED_AT, call.getScore());


        String where[] = {call.getNote(), call.getMode()};


        _db.update(CALL_DETAILS_TABLE, cv, "trip_id = ? AND incoming_phone_number = ? ", where);


    }

    /*
    ##################################################################################################################################################################################
    Call Details Section Ends
     ##################################################################################################################################################################################
   */

    /*
    ##################################################################################################################################################################################
    Health Insurance Section
     ##################################################################################################################################################################################
   */
    public void markHealthInsuranceSynced(String insuranceId, String newInsuranceId) {
        // Replaces KEY_INSURANCE_ID with the new id and marks the row synced; later lookups must
        // use the new id.
        _db = this.getWritableDatabase(DATABASE_KEY);

        ContentValues cv = new ContentValues();
        cv.put(SYNCED, true);
        cv.put(KEY_INSURANCE_ID, newInsuranceId);
        String[] where = {insuranceId};

        _db.update(HEALTH_INSURANCE_TABLE, cv, " key_insurance_id = ? ", where);

    }

    /*
    ##################################################################################################################################################################################
    Health Insurance Section Ends
     ##################################################################################################################################################################################
   */

    /*
    ##################################################################################################################################################################################
    Message Section
     ##################################################################################################################################################################################
   */
    public Cursor getMessagesForTrip(String tripId) {
        // Messages of one trip, newest first. KEY_MESSAGE_DATE holds CURRENT_TIMESTAMP text
        // (YYYY-MM-DD HH:MM:SS, UTC), which sorts in time order as a string.
        _db = this.getWritableDatabase(DATABASE_KEY);

        String query = "SELECT * FROM " + MESSAGE_TABLE + " WHERE " + TRIP_ID + " = ?"
                + " order by " + KEY_MESSAGE_DATE + " DESC";
        Cursor c = _db.rawQuery(query, new String[]{String.valueOf(tripId)});
        return c;

    }

    /*
    ##################################################################################################################################################################################
    Message Section Ends
     ##################################################################################################################################################################################
   */


    /*
    ##################################################################################################################################################################################
    Speed Dial Section
     ##################################################################################################################################################################################
   */

    public void deleteSpeedDial(FormField speedDial) {
        // Deletes the entry whose AUTOINCREMENT id equals getTitle; a non-numeric title still
        // compares and simply matches nothing.
        _db = this.getWritableDatabase(DATABASE_KEY);
        CommonMethods.writeLog(TAG, "SpeedDial ID to delete" + speedDial.getTitle());


        _db.delete(SPEED_DIAL_TABLE, KEY_SPEED_DIAL_ID + " = ?",
                new String[]{speedDial.getTitle()});

    }

    /**
     * All speed dials in no set order; the caller must close the cursor.
     */
    public Cursor getSpeedDials() {
        _db = this.getReadableDatabase(DATABASE_KEY);

        String query = "SELECT * FROM " + SPEED_DIAL_TABLE;
        Cursor c = _db.rawQuery(query, null);
        return c;

    }

    /**
     * getValue becomes the name and getHint the number, on the row whose id equals getTitle.
     */
    public void updateSpeedDial(FormField speedDial) {
        _db = this.getWritableDatabase(DATABASE_KEY);

        ContentValues cv = new ContentValues();
        cv.put(KEY_SPEED_DIAL_NAME, speedDial.getValue());
        cv.put(KEY_SPEED_DIAL_NUMBER, speedDial.getHint());
        _db.update(SPEED_DIAL_TABLE, cv, KEY_SPEED_DIAL_ID + " = ?", new String[]{speedDial.getTitle()});

    }


    /*
    ##################################################################################################################################################################################
    Speed Dial Section Ends
     ##################################################################################################################################################################################
   */


    /*
    ##################################################################################################################################################################################
    Trip Notification Section
     ##################################################################################################################################################################################
   */

    public Cursor getNotificationsForTrip(String tripId) {
        // Notifications of one trip, newest first by their CURRENT_TIMESTAMP text; the caller must
        // close the cursor.
        _db = this.getWritableDatabase(DATABASE_KEY);

        String query = "SELECT * FROM " + TRIP_NOTIFICATIONS_TABLE + " WHERE " + TRIP_ID + " = ?"
                + " order by " + KEY_NOTIFICATION_TIME + " DESC";
        Cursor c = _db.rawQuery(query, new String[]{String.valueOf(tripId)});
        return c;
    }

    /*
    ##################################################################################################################################################################################
    Trip Notification Section Ends
     ##################################################################################################################################################################################
   */

    public void updateTripDates() {
        // Converts trip start and end times from Date text into epoch-millisecond strings, row by
        // row. It stops at the first row whose start time already parses as a long, leaving any
        // rows after it as they were.
        CommonMethods.writeLog(TAG, "updateTripsDate : start");

        // getAllTrips reopens the database and replaces _db; this cursor stays open until the loop
        // ends.
        Cursor c = getAllTrips();
        String tripId, sTrip_start_time;

        if (c.getCount() > 0) {

            // A fresh cursor sits before the first row, so moveToNext visits row 0 first.
            while (c.moveToNext()) {
                tripId = c.getString(c.getColumnIndex(TRIP_ID));
                sTrip_start_time = c.getString(c.getColumnIndex(TRIP_START_TIME));

                // break, not continue: the first already-numeric row ends the whole pass.
                if (isLongValue(sTrip_start_time)) {
                    CommonMethods.writeLog(TAG, "This is long value so skipping");
                    break;

                }

                // The deprecated Date(String) parser reads Date.toString()-style text and throws
                // IllegalArgumentException on anything it cannot parse. Such an exception ends the
                // method without closing the cursor.
                Date trip_start_time = new Date(sTrip_start_time);
                long tripStartTime = trip_start_time.getTime();
                sTrip_start_time = tripStartTime + "";

                ContentValues updateTripDates = new ContentValues();
                updateTripDates.put(TRIP_START_TIME, sTrip_start_time);

                String sTrip_end_time = c.getString(c.getColumnIndex(TRIP_END_TIME));
                Date trip_end_time = new Date(sTrip_end_time);
                long tripEndTime = trip_end_time.getTime();
                sTrip_end_time = String.valueOf(tripEndTime);

                updateTripDates.put(TRIP_END_TIME, sTrip_end_time);

                String where[] = {tripId};
                // Writes through the writable handle while still reading from the cursor; each row
                // is updated by its own statement.
                _db = this.getWritableDatabase(DATABASE_KEY);

                _db.update(TRIP_TABLE, updateTripDates, "trip_id = ? ", where);
                checkDatabaseOpen();


            }


        }
        c.close();
        CommonMethods.writeLog(TAG, "updateTripsDate : end");

    }

    /*
    ##################################################################################################################################################################################
    Phone Usage Section
     ##################################################################################################################################################################################
   */

    public Cursor getPhoneUsageForTrip(String tripId) {

        // Usage rows of one trip, excluding those whose APP_USED is this app's own package name,
        // so only time spent in other apps is returned.
        _db = this.getReadableDatabase(DATABASE_KEY);

        String query = "SELECT * FROM " + PHONE_USAGE_TABLE + " WHERE " + TRIP_ID + " = ?"
                + " AND " + APP_USED + " != 'co.calvirio.drivesafe'";
        Cursor c = _db.rawQuery(query, new String[]{String.valueOf(tripId)});

        return c;

    }

    /*
    ##################################################################################################################################################################################
    Phone Usage Section Ends
     ##################################################################################################################################################################################
   */

    public void cleanupDatabase() {
        // Only logs whether the shared handle is open; it neither closes nor changes anything, and
        // does nothing when _db is null.
        CommonMethods.writeLog(TAG, "Database : cleanup ");
        try {

            if (_db != null) {

                CommonMethods.writeLog(TAG, "Database : cleanup : is DB open? " + _db.isOpen());

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls isOpen on _db and discards the result. Any exception, including a NullPointerException
     * when _db was never set, is printed and swallowed.
     */
    public void checkDatabaseOpen() {
        try {
            _db.isOpen();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    //voice mails for trip
    public Cursor getVoicemailsForTrip(String tripId) {
        // Voicemails matched on KEY_VOICEMAIL_TRIPID; the caller must close the cursor.
        _db = this.getWritableDatabase(DATABASE_KEY);

        String query = "SELECT * FROM " + VOICEMAIL_TABLE + " WHERE " + KEY_VOICEMAIL_TRIPID + " = ?";
        Cursor c = _db.rawQuery(query, new String[]{String.valueOf(tripId)});
        return c;
    }

    /**
     * KEY_PARKING_DATE holds epoch milliseconds as text, which getParkingHistory sorts on.
     */
    public void saveParkingLocation(String tripId, String location, String notes) {

        _db = this.getWritableDatabase(DATABASE_KEY);

        ContentValues cv = new ContentValues();
        cv.put(KEY_PARKING_LOCATION, location);
        cv.put(KEY_PARKING_NOTE, notes);
        cv.put(TRIP_ID, tripId);
        cv.put(KEY_PARKING_DATE, new Date().getTime());

        _db.insert(PARKING_TABLE, null, cv);

        CommonMethods.writeLog(TAG, "Parking location saved successfully");


        checkDatabaseOpen();
    }

//PARKING HISTORY

    public Cursor getParkingHistory() {

        // All parking rows, newest first; millisecond strings of equal length sort like the
        // numbers they hold.
        _db = this.getWritableDatabase(DATABASE_KEY);

        String query = "SELECT * FROM " + PARKING_TABLE + " order by " + KEY_PARKING_DATE + " DESC";
        Cursor c = _db.rawQuery(query, null);
        return c;
    }

    /**
     * True when at least one parking row exists for the trip; the cursor is closed here.
     */
    public boolean hasParkingForTrip(String tripId) {
        _db = this.getWritableDatabase(DATABASE_KEY);

        String query = "SELECT * FROM " + PARKING_TABLE + " where " + TRIP_ID + " = ?";
        Cursor c = _db.rawQuery(query, new String[]{String.valueOf(tripId)});
        boolean hasParking = c.getCount() > 0;
        c.close();
        return hasParking;
    }


    // merges speed locations closer than 100 m with the same start flag, counting them on the first one
    public void updateSpeedTable(SQLiteDatabase db) {

        // Runs only from onUpgrade on the upgrade's handle, and reads KEY_LOCATION_COUNTER, so the
        // counter column must already exist.
        CommonMethods.writeLog(TAG, "inside update speed table");
        Cursor c = getSpeedLocations(db);
        Location location1, location2;
        String tripId, IS_GEOCODED;
        int locationCounter = 1;
        List<String> mergedIds = new ArrayList<>();


        // Each surviving row in turn becomes the anchor. Rows already merged are skipped, because
        // the cursor was opened before the deletes and can still return rows removed during the
        // pass.
        while (c.moveToNext()) {
            if (mergedIds.contains(c.getString(c.getColumnIndex(KEY_SPEED_LOC_ID)))) {
                continue;
            }
            // Saved so the cursor can return here after the inner scan and let the outer loop
            // continue from the next row.
            int firstNumberPosition = c.getPosition();
            location1 = new Location("");
            tripId = c.getString(c.getColumnIndex(KEY_SPEED_LOC_LAT));
            IS_GEOCODED = c.getString(c.getColumnIndex(KEY_SPEED_LOC_LONG));
            // The variables tripId and IS_GEOCODED actually hold the latitude and longitude text.
            // Double.parseDouble throws NumberFormatException on a non-numeric value, which would
            // abort the whole upgrade.
            location1.setLatitude(Double.parseDouble(tripId));
            location1.setLongitude(Double.parseDouble(IS_GEOCODED));
            int speedId = c.getInt(c.getColumnIndex(KEY_SPEED_LOC_ID));
            int locationCounterFromTable = c.getInt(c.getColumnIndex(KEY_LOCATION_COUNTER));
            String tripID = c.getString(c.getColumnIndex(TRIP_ID));
            int ISSTART_LOC = c.getInt(c.getColumnIndex(KEY_START_LOC));

            CommonMethods.writeLog(TAG, "Location name " + c.getString(c.getColumnIndex(KEY_SPEED_LOC_NAME)));

            // Compares every later row with the anchor, not with the rows merged before it, so
            // merging does not chain from one neighbour to the next.
            while (c.moveToNext()) {

                location2 = new Location("");

                String tripIdFromTable = c.getString(c.getColumnIndex(KEY_SPEED_LOC_LAT));
                String IS_GEOCODEDFromTable = c.getString(c.getColumnIndex(KEY_SPEED_LOC_LONG));
                int ISSTART_LOC_FROM_TABLE = c.getInt(c.getColumnIndex(KEY_START_LOC));

                location2.setLatitude(Double.parseDouble(tripIdFromTable));
                location2.setLongitude(Double.parseDouble(IS_GEOCODEDFromTable));
                float distance = location1.distanceTo(location2);
                // Location.distanceTo returns metres. A row is merged only if it is under 100 m
                // from the anchor, has the same start flag and has not already been merged.
                if (distance < 100 && ISSTART_LOC == ISSTART_LOC_FROM_TABLE
                        && !mergedIds.contains(c.getString(c.getColumnIndex(KEY_SPEED_LOC_ID)))) {

                    // locationCounter is always 1, so each merge adds exactly one whatever the
                    // merged row's own counter was. An anchor at 1 with two close rows is written
                    // as 2, then 3, and both rows are deleted.
                    locationCounterFromTable = locationCounterFromTable + locationCounter;
                    updateSpeedLocationCounter(speedId, locationCounterFromTable, tripID, db);
                    // The merged row is deleted and its id remembered, so neither the outer nor
                    // the inner loop can use it again.
                    deleteSpeedLocation(c.getString(c.getColumnIndex(KEY_SPEED_LOC_ID)), db);
                    mergedIds.add(c.getString(c.getColumnIndex(KEY_SPEED_LOC_ID)));

                }

            }
            // Returns to the anchor, so the outer moveToNext steps to the row right after it.
            c.moveToPosition(firstNumberPosition);

        }

        c.close();
        CommonMethods.writeLog(TAG, "upgrade trip table update finished");
    }

    /**
     * Every user row, though the user getters read only the first; the caller must close the
     * cursor.
     */
    public Cursor getAllUsers() {

        _db = this.getWritableDatabase(DATABASE_KEY);

        String query = "SELECT * FROM " + USER_TABLE;
        Cursor c = _db.rawQuery(query, null);

        return c;
    }
}
