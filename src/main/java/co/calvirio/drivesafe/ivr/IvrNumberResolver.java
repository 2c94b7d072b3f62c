/*
 * Works out up to three dialable forms of an IVR phone number for the user and records which
 * mobile carrier the device is on. determineGeography first tries resolveLocaleNumber with the
 * locale given at construction. Only when no locale branch matches does it use the last known
 * device location, reverse-geocode it, map the country to a locale and state, and run
 * applyStateNumber followed by setCountryIsdCode. The three number fields and the locale are
 * shared state: they are loaded from the "Settings" preferences, changed by the private helpers
 * and written back through one editor. saveCarrierDetails reads locale, so calling it after
 * determineGeography uses any locale that geocoding has set.
 */
package co.calvirio.drivesafe.ivr;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.util.Pair;
import android.telephony.TelephonyManager;

import co.calvirio.drivesafe.activity.DatabaseHandler;
import co.calvirio.drivesafe.activity.ReportRecord;
import co.calvirio.drivesafe.tasks.PhoneCarrierUpdateTask;
import co.calvirio.drivesafe.utils.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static co.calvirio.drivesafe.utils.CommonMethods.getNetworkType;
import static co.calvirio.drivesafe.utils.CommonMethods.isInternetAvailable;
import static co.calvirio.drivesafe.utils.CommonMethods.writeLog;

/**
 * Holds the number fields between calls, so one instance keeps the last resolved trio; a fresh
 * instance starts from whatever was last committed to preferences.
 */
public class IvrNumberResolver {

    private Context context;
    /**
     * Source of IVR numbers per state and account type, the user's gender, paid status, user id,
     * session key and the stored carrier record.
     */
    private DatabaseHandler userProfile;

    /**
     * Lowercased in the constructor and reassigned by determineGeography when a geocoded country
     * is recognised. Every later locale comparison, including the carrier switch, sees the new
     * value.
     */
    private String locale = "";

    // Tells us that database has been updated
    Boolean databaseUpdated = false;

    // Stores IVR phone numbers
    String primaryIvrNumber = "";
    /**
     * The secondary and tertiary forms are set only when a primary number is resolved. Otherwise
     * they keep their earlier values, which come from preferences or a previous call.
     */
    String secondaryIvrNumber = "";
    String tertiaryIvrNumber = "";

    /**
     * One editor is shared by all methods. Values put on it reach storage only at the next commit,
     * which applyStateNumber, determineGeography and saveCarrierDetails each perform.
     */
    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    /**
     * loc must be non-null because toLowerCase is called on it; ct must be able to open the
     * "Settings" preferences file.
     */
    public IvrNumberResolver(Context ct, DatabaseHandler cudb, String loc) {

        this.userProfile = cudb;
        this.locale = loc.toLowerCase(); // ensure consistent capture of locale codes
        this.context = ct;

        // Same preference file and keys ("ivrNumber", "ivrNumber2", "ivrNumber3") that
        // applyStateNumber and determineGeography write, so stored numbers survive between
        // instances.
        preferences = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        editor = preferences.edit();

        primaryIvrNumber = preferences.getString("ivrNumber", "");
        secondaryIvrNumber = preferences.getString("ivrNumber2", "");
        tertiaryIvrNumber = preferences.getString("ivrNumber3", "");
    }

    /**
     * Sets primaryIvrNumber for a geocoded state or country name and persists it. The database
     * lookup wins when it returns a non-empty number, and the hard-coded switch is only a
     * fallback. The secondary and tertiary values it commits are still the ones from before this
     * call; setCountryIsdCode rewrites them afterwards.
     */
    private void applyStateNumber(String stateName, Boolean userAccount, String gender) {
        String callNumber = "";

        writeLog("IVRclass", "locale :" + locale);

        // The locale chooses the lookup: one branch asks the database by state and account type
        // only, the other also passes gender.
        if(!locale.equalsIgnoreCase("")&&!locale.equalsIgnoreCase("")){
            callNumber = userProfile.getIvrNumber(stateName, userAccount);
            writeLog("IVRclass", "Number: " + callNumber);
        }else{
            callNumber = userProfile.getIvrNumberByGender(stateName, userAccount,gender);
            writeLog("IVRclass", "Number :" + callNumber);
        }

        // Handles both a null and an empty database result. In either case the state-name fallback
        // below is used.
        if (callNumber != null && !StringUtils.isEmpty(callNumber)) {
            writeLog("IVRclass", "inside number not equals to null");
            primaryIvrNumber = callNumber;
        }
        else if (stateName == null) {
            writeLog("IVRclass", "State was null, please retry determining geography ");
        }
        else {

            // Matches the exact, case-sensitive admin-area text or country marker. Several
            // spellings of the same region appear as separate cases because the geocoder may
            // return any of them. Each case chooses by userAccount, which comes from
            // isPrimaryPaid.
            switch (stateName) {
                case "Karnataka":
                    writeLog("IVRclass", "Karnataka");
                    if (userAccount) primaryIvrNumber = "";
                    else primaryIvrNumber = "";
                    break;
                case "Delhi":
                    writeLog("IVRclass", "Delhi");
                    if (userAccount) primaryIvrNumber = "";
                    else primaryIvrNumber = "";
                    break;
                case "Mumbai":
                    writeLog("IVRclass", "Mumbai");
                    if (userAccount) primaryIvrNumber = "";
                    else primaryIvrNumber = "";
                    break;
                case "New Delhi":
                    writeLog("IVRclass", "New Delhi");
                    if (userAccount) primaryIvrNumber = "";
                    else primaryIvrNumber = "";
                    break;
                case "Haryana":
                    writeLog("IVRclass", "Haryana");
                    if (userAccount) primaryIvrNumber = "";
                    else primaryIvrNumber = "";
                    break;
                case "Uttar Pradesh":
                    writeLog("IVRclass", "Uttar Pradesh");
                    if (userAccount) primaryIvrNumber = "";
                    else primaryIvrNumber = "";
                    break;
                case "Maharashtra":
                    writeLog("IVRclass", "Maharashtra");
                    if (userAccount) primaryIvrNumber = "";
                    else primaryIvrNumber = "";
                    break;
                case "Tamil Nadu":
                    writeLog("IVRclass", "Tamil Nadu");
                    if (userAccount) primaryIvrNumber = "";
                    else primaryIvrNumber = "";
                    break;
                case "Chennai":
                    writeLog("IVRclass", "Chennai");
                    if (userAccount) primaryIvrNumber = "";
                    else primaryIvrNumber = "";
                    break;
                case "Madras":
                    writeLog("IVRclass", "Madras");
                    if (userAccount) primaryIvrNumber = "";
                    else primaryIvrNumber = "";
                    break;
                case "Tamilnadu":
                    writeLog("IVRclass", "Tamilnadu");
                    if (userAccount) primaryIvrNumber = "";
                    else primaryIvrNumber = "";
                    break;
                case "West Bengal":
                    writeLog("IVRclass", "West Bengal");
                    if (userAccount) primaryIvrNumber = "";
                    else primaryIvrNumber = "";
                    break;
                case "Telangana":
                    writeLog("IVRclass", "Telangana");
                    if (userAccount) primaryIvrNumber = "";
                    else primaryIvrNumber = "";
                    break;
                case "Andhra Pradesh":
                    writeLog("IVRclass", "Andhra Pradesh");
                    if (userAccount) primaryIvrNumber = "";
                    else primaryIvrNumber = "";
                    break;

                case "USA":
                    writeLog("IVRclass", "");
                    if(userAccount) primaryIvrNumber = "";
                    else primaryIvrNumber = "";
                    break;
                case "UK":
                    writeLog("IVRclass", "");
                    if(userAccount) primaryIvrNumber = "";
                    else primaryIvrNumber = "";
                    break;
                case "CA":
                    writeLog("IVRclass", "canada");
                    if(userAccount) primaryIvrNumber = "";
                    else primaryIvrNumber = "";
                    break;
                case "DE":
                    writeLog("IVRclass", "germany");
                    if(userAccount) primaryIvrNumber = "";
                    else primaryIvrNumber = "";
                    break;
                case "NL":
                    writeLog("IVRclass", "netherlands");
                    if(userAccount) primaryIvrNumber = "";
                    else primaryIvrNumber = "";
                    break;

                // Any state not listed clears the primary number, so setCountryIsdCode then leaves
                // the secondary and tertiary forms untouched.
                default:
                    primaryIvrNumber = "";
            }
        }

        // Committed synchronously so the value is on disk even if determineGeography returns null
        // later in its loop.
        editor.putString("ivrNumber", primaryIvrNumber);
        editor.putString("ivrNumber2", secondaryIvrNumber);
        editor.putString("ivrNumber3", tertiaryIvrNumber);
        editor.commit();
    }

    /**
     * Resolves the number purely from the constructor locale, without location. It returns true
     * when the locale matches one of the branches, even if the resulting number is empty, and
     * false otherwise. On false no field is changed, so determineGeography falls back to
     * geocoding.
     */
    private boolean resolveLocaleNumber(){
        boolean val = true;

        String callNumber = "";

        writeLog("IVRclass", "locale: " + locale);
        // In this branch the account type is fixed to true and the number is looked up by gender
        // under a fixed state key.
        if (locale.equalsIgnoreCase("") || locale.equalsIgnoreCase("")) {
            // The return value is discarded here, so the paid status does not affect this branch.
            userProfile.isPrimaryPaid();
            Boolean userAccountType = true;
            String gender = userProfile.getUserGenderOrEmpty();

            callNumber = userProfile.getIvrNumberByGender("", userAccountType,gender);
            if (callNumber != null && !StringUtils.isEmpty(callNumber)) {
                writeLog("IVRclass", "inside number not equals to null");
                primaryIvrNumber = callNumber;
            }
            else {
                // Only "male" and "female" set a value. Any other non-null gender falls through
                // and keeps the primary number that was loaded earlier.
                if(gender != null) {
                    switch (gender) {
                        case "male":
                            primaryIvrNumber = "";
                            break;
                        case "female":
                            primaryIvrNumber = "";
                            break;
                    }
                }else{
                    primaryIvrNumber = "";
                }
            }

            // Derives the three forms from the bare number. For example, with a stored "1234":
            // secondary "+441234", tertiary "1234", primary "01234". The order matters because
            // primary is overwritten last and the others are built from its bare value.
            if(!primaryIvrNumber.equalsIgnoreCase("")){

                secondaryIvrNumber="+44"+primaryIvrNumber;
                writeLog("IVRclass", "IVRNumber: " + secondaryIvrNumber);

                tertiaryIvrNumber = primaryIvrNumber;
                writeLog("IVRclass","IVRNumber: " + tertiaryIvrNumber);

                primaryIvrNumber = "0" + primaryIvrNumber;
                writeLog("IVRclass","IVRNumber: " + primaryIvrNumber);
            }
        } else if (locale.equalsIgnoreCase("")) {
            boolean userAccountType = userProfile.isPrimaryPaid();
            callNumber = userProfile.getIvrNumber("", true);

            if (callNumber != null && !StringUtils.isEmpty(callNumber)) {
                writeLog("IVRclass", "inside number not equals to null");
                primaryIvrNumber = callNumber;
            }
            else {
                if(userAccountType){
                    primaryIvrNumber = "";
                }else{
                    primaryIvrNumber = "";
                }
            }

            // Secondary and tertiary keep the bare number and only the primary gets the "+1"
            // prefix. For example, "5551234" gives primary "+15551234".
            if(!primaryIvrNumber.equalsIgnoreCase("")){

                secondaryIvrNumber=primaryIvrNumber;
                writeLog("IVRclass", "IVRNumber: " + secondaryIvrNumber);

                tertiaryIvrNumber = primaryIvrNumber;
                writeLog("IVRclass","IVRNumber: " + tertiaryIvrNumber);

                primaryIvrNumber = "+1" + primaryIvrNumber;
                writeLog("IVRclass","IVRNumber: " + primaryIvrNumber);
            }
        } else if (locale.equalsIgnoreCase("")) {
            writeLog("IVRclass","Canada User");
            Boolean userAccountType = true;
            callNumber = userProfile.getIvrNumber("", userAccountType);
            writeLog("IVRclass","Number: " + callNumber);

            if (callNumber != null && !StringUtils.isEmpty(callNumber)) {
                writeLog("IVRclass", "inside number not equals to null");
                primaryIvrNumber = callNumber;
            }
            else {
                if(userAccountType){
                    primaryIvrNumber = "";
                }else{
                    primaryIvrNumber = "";
                }
            }

            if(!primaryIvrNumber.equalsIgnoreCase("")){

                secondaryIvrNumber=primaryIvrNumber;
                writeLog("IVRclass", "IVRNumber: " + secondaryIvrNumber);

                tertiaryIvrNumber = primaryIvrNumber;
                writeLog("IVRclass","IVRNumber: " + tertiaryIvrNumber);

                primaryIvrNumber = "+1" + primaryIvrNumber;
                writeLog("IVRclass","IVRNumber: " + primaryIvrNumber);
            }
        } else if (locale.equalsIgnoreCase("")) {
            writeLog("IVRclass","Germany User");
            Boolean userAccountType = true;
            callNumber = userProfile.getIvrNumber("", userAccountType);
            writeLog("IVRclass","Number: " + callNumber);

            if (callNumber != null && !StringUtils.isEmpty(callNumber)) {
                writeLog("IVRclass", "inside number not equals to null");
                primaryIvrNumber = callNumber;
            }
            else {
                if(userAccountType){
                    primaryIvrNumber = "";
                }else{
                    primaryIvrNumber = "";
                }
            }

            if(!primaryIvrNumber.equalsIgnoreCase("")){

                secondaryIvrNumber=primaryIvrNumber;
                writeLog("IVRclass", "IVRNumber: " + secondaryIvrNumber);

                tertiaryIvrNumber = primaryIvrNumber;
                writeLog("IVRclass","IVRNumber: " + tertiaryIvrNumber);

                primaryIvrNumber = "+49" + primaryIvrNumber;
                writeLog("IVRclass","IVRNumber: " + primaryIvrNumber);
            }
        } else if (locale.equalsIgnoreCase("")) {
            writeLog("IVRclass","Netherlands User");
            Boolean userAccountType = true;
            callNumber = userProfile.getIvrNumber("", userAccountType);
            writeLog("IVRclass","Number: " + callNumber);

            if (callNumber != null && !StringUtils.isEmpty(callNumber)) {
                writeLog("IVRclass", "inside number not equals to null");
                primaryIvrNumber = callNumber;
            }
            else {
                if(userAccountType){
                    primaryIvrNumber = "";
                }else{
                    primaryIvrNumber = "";
                }
            }

            if(!primaryIvrNumber.equalsIgnoreCase("")){

                // For example, "00123456" gives secondary "123456", tertiary "00123456" unchanged,
                // and primary "+123456". A number shorter than two characters throws
                // StringIndexOutOfBoundsException.
                secondaryIvrNumber=primaryIvrNumber.substring(2);
                writeLog("IVRclass", "IVRNumber: " + secondaryIvrNumber);

                tertiaryIvrNumber = primaryIvrNumber;
                writeLog("IVRclass","IVRNumber: " + tertiaryIvrNumber);

                primaryIvrNumber = "+"+primaryIvrNumber.substring(2);
                writeLog("IVRclass","IVRNumber: " + primaryIvrNumber);
            }
        }else{
            val=false;
        }

        writeLog("IVRclass", "val :" + val);
        return val;
    }

    /**
     * Rebuilds the three forms from primaryIvrNumber after applyStateNumber, using the locale that
     * determineGeography has just assigned. It mirrors the derivations in resolveLocaleNumber but
     * does no lookup. An empty primary leaves secondary and tertiary as they were.
     */
    private void setCountryIsdCode() {
        writeLog("IVRclass", "setCountryIsdCode");
        // "+1" is added to the primary only. For example, "5551234" gives secondary "5551234",
        // tertiary "5551234" and primary "+15551234".
        if (locale.equalsIgnoreCase("") || locale.equalsIgnoreCase("")) {

            if(!primaryIvrNumber.equalsIgnoreCase("")){

                secondaryIvrNumber=primaryIvrNumber;
                writeLog("IVRclass", "IVRNumber: " + secondaryIvrNumber);

                tertiaryIvrNumber = primaryIvrNumber;
                writeLog("IVRclass","IVRNumber: " + tertiaryIvrNumber);

                primaryIvrNumber = "+1" + primaryIvrNumber;
                writeLog("IVRclass","IVRNumber: " + primaryIvrNumber);
            }
        } else if (locale.equalsIgnoreCase("") || locale.equalsIgnoreCase("")) {

            if(!primaryIvrNumber.equalsIgnoreCase("")){

                secondaryIvrNumber="+44"+primaryIvrNumber;
                writeLog("IVRclass", "IVRNumber: " + secondaryIvrNumber);

                tertiaryIvrNumber = primaryIvrNumber;
                writeLog("IVRclass","IVRNumber: " + tertiaryIvrNumber);

                primaryIvrNumber = "0" + primaryIvrNumber;
                writeLog("IVRclass","IVRNumber: " + primaryIvrNumber);
            }
        } else if (locale.equalsIgnoreCase("")) {

            if(!primaryIvrNumber.equalsIgnoreCase("")){

                secondaryIvrNumber=primaryIvrNumber;
                writeLog("IVRclass", "IVRNumber: " + secondaryIvrNumber);

                tertiaryIvrNumber = primaryIvrNumber;
                writeLog("IVRclass","IVRNumber: " + tertiaryIvrNumber);

                primaryIvrNumber = "+49" + primaryIvrNumber;
                writeLog("IVRclass","IVRNumber: " + primaryIvrNumber);
            }
        } else if (locale.equalsIgnoreCase("")) {

            if(!primaryIvrNumber.equalsIgnoreCase("")){

                secondaryIvrNumber=primaryIvrNumber.substring(2);
                writeLog("IVRclass", "IVRNumber: " + secondaryIvrNumber);

                tertiaryIvrNumber = primaryIvrNumber;
                writeLog("IVRclass","IVRNumber: " + tertiaryIvrNumber);

                primaryIvrNumber = "+"+primaryIvrNumber.substring(2);
                writeLog("IVRclass","IVRNumber: " + primaryIvrNumber);
            }
        }else{

            // The fallback branch assumes a primary that already carries a three-character "+"
            // country prefix. For example, "+12345678" gives tertiary "345678" and secondary
            // "0345678", and the primary stays as it is. Inputs shorter than three characters
            // throw StringIndexOutOfBoundsException.
            if(!primaryIvrNumber.equalsIgnoreCase("")){

                writeLog("IVRclass", "IVRNumber: " + primaryIvrNumber);
                secondaryIvrNumber="0"+primaryIvrNumber.substring(3);
                writeLog("IVRclass", "IVRNumber: " + secondaryIvrNumber);

                tertiaryIvrNumber = primaryIvrNumber.substring(3);
                writeLog("IVRclass","IVRNumber: " + tertiaryIvrNumber);
            }
        }
    }

    /**
     * Pairs the record with the current session key from the database and hands both to a new
     * PhoneCarrierUpdateTask; execution is left to the task.
     */
    public void submitCarrierRecord(ReportRecord record) {

        String sessionKey = userProfile.getSessionKey();
        new PhoneCarrierUpdateTask().execute(new Pair<>(record, sessionKey));
    }

    /**
     * Retrieves relevant ivr number.
     *
     * @return string array with primaryIvrNumber, secondaryIvrNumber and tertiaryIvrNumber,
     *         or null when they can't be determined
     */
    public String[] determineGeography() {

        // Returns the trio as an array in primary, secondary, tertiary order. It returns null when
        // the IVR table is flagged as updating, when no location permission or network is
        // available, when there is no last known location, or when the first geocoded address
        // lacks a state or country code.
        writeLog("IVRclass","Locale in determine geography = " + locale);
        // The default of true means a device that has never set the flag proceeds with resolution.
        databaseUpdated = preferences.getBoolean("IVR_DATABASE_UPDATED", true);

        if(!databaseUpdated){
            writeLog("IVRclass","IVR table updating");
            return null;
        }

        // A locale match skips all location work, and the resolved trio is committed at the end.
        boolean callNumberExist = this.resolveLocaleNumber();

        if(!callNumberExist){
            // Returns only when neither fine nor coarse location is granted; coarse alone is
            // enough to try the network provider.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return null;
            }

            writeLog("IVRclass","Inside determine geography");

            // Reverse geocoding needs the network, so no location is read when the internet is
            // unavailable.
            if (isInternetAvailable(context)) {

                LocationManager locationManager = (LocationManager)
                        context.getSystemService(Context.LOCATION_SERVICE);

                // A cached fix from cell or Wi-Fi positioning is tried first. No fresh location is
                // requested, so a device that never got a fix ends with null.
                Location locationTower = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                writeLog("IVRclass","location Tower " + locationTower);

                if (locationTower == null) {
                    // the GPS provider needs fine location; with coarse alone there is no location
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return null;
                    }
                    locationTower = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    writeLog("IVRclass","location Tower " + locationTower);

                    if (locationTower == null) {
                        return null;
                    }
                }

                Geocoder gcd = new Geocoder(context);
                List<Address> addresses;

                try {
                    // Asks for at most one address, so the loop below runs zero or one time. An
                    // empty result skips it, and the stored numbers are committed unchanged.
                    addresses = gcd.getFromLocation(locationTower.getLatitude(), locationTower.getLongitude(), 1);
                    if (addresses == null) addresses = new ArrayList<>();
                    for (Address adr : addresses) {
                        writeLog("IVRclass","Address: " + adr.toString());
                        writeLog("IVRclass","AddLine 1:" + adr.getAddressLine(0));
                        writeLog("IVRclass","AddLine 2:" + adr.getAddressLine(1));
                        writeLog("IVRclass","AddLine 3:" + adr.getAddressLine(2));
                        writeLog("IVRclass","AddLine 4:" + adr.getAddressLine(3));
                        writeLog("IVRclass","getAdminArea:" + adr.getAdminArea());
                        writeLog("IVRclass","getCountryCode:" + adr.getCountryCode());
                        writeLog("IVRclass","getCountryName:" + adr.getCountryName());
                        writeLog("IVRclass","getFeatureName:" + adr.getFeatureName());
                        writeLog("IVRclass","getPostalCode:" + adr.getPostalCode());
                        writeLog("IVRclass","getPremises:" + adr.getPremises());
                        writeLog("IVRclass","getSubAdminArea:" + adr.getSubAdminArea());
                        writeLog("IVRclass","getSubLocality:" + adr.getSubLocality());
                        writeLog("IVRclass","getThoroughfare:" + adr.getThoroughfare());

                        // The admin area is the state or province text that applyStateNumber
                        // switches on.
                        String stateName = adr.getAdminArea();
                        String countryCode = adr.getCountryCode();
                        boolean userAccounType = userProfile.isPrimaryPaid();
                        String gender = userProfile.getUserGenderOrEmpty();

                        writeLog("IVRclass","account type " + userAccounType);
                        writeLog("IVRclass","state " + stateName);

                        // no state found in the address
                        if (stateName == null) {
                            // Clears the field in memory but returns before any commit, so the
                            // stored numbers stay as they were.
                            primaryIvrNumber="";
                            return null;
                        }

                        if(countryCode==null){
                            primaryIvrNumber="";
                            return null;
                        }

                        // Each recognised country code sets locale to the key that
                        // setCountryIsdCode and saveCarrierDetails compare against. Every branch
                        // except the first also replaces stateName with a country marker, so
                        // applyStateNumber uses a country-level case instead of the geocoded
                        // state. An unrecognised code leaves both values unchanged.
                        if(countryCode.equalsIgnoreCase("")){
                            writeLog("IVRclass","Indian User");
                            locale = "";
                        }else if (countryCode.equalsIgnoreCase("") || countryCode.equalsIgnoreCase("")) {
                            writeLog("IVRclass","");
                            stateName = "";
                            locale = "";
                        } else if (countryCode.equalsIgnoreCase("") || countryCode.equalsIgnoreCase("")) {
                            writeLog("IVRclass","UK User");
                            stateName = "";
                            locale = "";
                        } else if (countryCode.equalsIgnoreCase("")) {
                            writeLog("IVRclass","canada User");
                            stateName = "";
                            locale = "";
                        } else if (countryCode.equalsIgnoreCase("")) {
                            writeLog("IVRclass","canada User");
                            stateName = "";
                            locale = "";
                        } else if (countryCode.equalsIgnoreCase("")) {
                            writeLog("IVRclass","netherlands User");
                            stateName = "";
                            locale = "";
                        }

                        writeLog("IVRclass","state :" + stateName);
                        writeLog("IVRclass","type :" + userAccounType);
                        writeLog("IVRclass","gender :" + gender);

                        // applyStateNumber must run before setCountryIsdCode, because the latter
                        // derives the secondary and tertiary forms from the primary that
                        // applyStateNumber has just set.
                        applyStateNumber(stateName, userAccounType, gender);
                        // only a freshly applied number takes the country prefix; stored ones have it
                        setCountryIsdCode();

                    }
                } catch (IOException e) {
                    // A geocoder I/O failure is only logged. Execution falls through to the
                    // commit, so whatever values the fields held are stored and returned.
                    e.printStackTrace();
                }

            } else {
                return null;
            }
        }

        // Persists the final trio, which overwrites the intermediate values that applyStateNumber
        // committed.
        editor.putString("ivrNumber", primaryIvrNumber);
        editor.putString("ivrNumber2", secondaryIvrNumber);
        editor.putString("ivrNumber3", tertiaryIvrNumber);
        editor.commit();

        String[] _results = new String[3];
        _results[0] = primaryIvrNumber;
        _results[1] = secondaryIvrNumber;
        _results[2] = tertiaryIvrNumber;
        return _results;
    }

    /**
     * Collects SIM and network operator names, network type, locale, SIM country and device model,
     * and saves them as the user's carrier record, updating it when one already exists for the
     * user id. It then sends the record through submitCarrierRecord and stores a "mobileCarrier"
     * preference key chosen from the locale and the operator names.
     */
    public void saveCarrierDetails(){

        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

        String carrierBySim = "";
        String carrierByNetwork = "";
        String networkType = getNetworkType(context);
        String countryISO = null;

        try {
            // When TelephonyManager returns null for an operator name, the locale string is used
            // instead. If an exception is thrown, both names stay empty and countryISO stays null.
            if(telephonyManager.getSimOperatorName()!= null) {
                carrierBySim = telephonyManager.getSimOperatorName();
            }
            else carrierBySim = locale;

            if(telephonyManager.getNetworkOperatorName()!= null) {
                carrierByNetwork = telephonyManager.getNetworkOperatorName();
            }
            else carrierByNetwork = locale;

            countryISO = telephonyManager.getSimCountryIso(); // could return null
        } catch (Exception e) { e.printStackTrace(); }

        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        writeLog("IVRclass","locale:" + locale);
        writeLog("IVRclass","carrierBySim:" + carrierBySim);
        writeLog("IVRclass","testCarrierName:" + carrierByNetwork);
        writeLog("IVRclass","countryISO:" + countryISO);
        writeLog("IVRclass","manufacturer:" + manufacturer);
        writeLog("IVRclass","model:" + model);

        // ReportRecord's generic fields are reused to carry the carrier data. The setters' own
        // comments give the mapping that getCarrierInfo later reads back.
        ReportRecord report = new ReportRecord();
        report.setTitle(userProfile.getUserUid());
        report.setSubtitle(carrierBySim); // carrier name by sim
        report.setDate(carrierByNetwork); // carrier name by network provider
        report.setLocation(networkType); // what type of network connection
        report.setStatus(locale); // what is the locale
        report.setReference(countryISO); // country id

        // Saving or updating by user id keeps at most one carrier row per user as far as this
        // method is concerned.
        if(!userProfile.carrierExists(userProfile.getUserUid())) {
            writeLog("IVRclass", "creating record phone carrier details");
            userProfile.saveCarrierInfo(report);
        } else {
            writeLog("IVRclass", "updating record phone carrier details");
            userProfile.updateCarrierInfo(report, userProfile.getUserUid());
        }

        // Sent after the local save so that the stored record and the uploaded one are the same
        // object.
        submitCarrierRecord(report);

        // Reads back the stored record only to log it; the switch below uses the local variables.
        ReportRecord carrierDetails = userProfile.getCarrierInfo();
        writeLog("IVRclass","uid :" + carrierDetails.getTitle());
        writeLog("IVRclass","networkType :" + carrierDetails.getLocation());
        writeLog("IVRclass","carrierBySim :" + carrierDetails.getSubtitle());
        writeLog("IVRclass","carrierByNetwork :" + carrierDetails.getDate());

        // locale may have been changed by determineGeography, so the branch taken depends on
        // whether that ran first. String.contains is case-sensitive, so operator names are matched
        // only in the exact letter case shown. Locales not listed, as well as "fr" and "it", get
        // the "carrier_in" key.
        switch (locale) {
            case "us":
                if(carrierBySim.contains("verizon")|| carrierByNetwork.contains("verizon")) {
                    editor.putString("mobileCarrier", "verizon_us");
                }else if(carrierBySim.contains("") || carrierByNetwork.contains("")) {
                    editor.putString("mobileCarrier", "");
                }else{
                    editor.putString("mobileCarrier", "carrier_us");
                }
                break;

            case "fr":
            case "it":
                editor.putString("mobileCarrier", "carrier_in");
                break;

            case "in":
                if( carrierByNetwork.contains("") ||
                        carrierBySim.contains("") ||
                        carrierByNetwork.contains("") ||
                        carrierBySim.contains("") ||
                        carrierByNetwork.contains("") ||
                        carrierBySim.contains("")) {

                        // This value is committed immediately, while "mobileCarrier" below waits
                        // for the commit at the end of the method.
                        editor.putString("mobileOperator","").commit();
                }
                editor.putString("mobileCarrier", "carrier_in");

                break;

            case "uk":
            case "gb":
                if(carrierBySim.contains("vodafone") || carrierByNetwork.contains("vodafone")) {
                    editor.putString("mobileCarrier", "vodafone_gb");
                }else{
                    editor.putString("mobileCarrier", "carrier_gb");
                }
                break;

            case "de":
                if(carrierBySim.contains("vodafone") || carrierByNetwork.contains("vodafone")) {
                    editor.putString("mobileCarrier", "vodafone_de");
                }else{
                    editor.putString("mobileCarrier", "carrier_de");
                }
                break;

            case "nl":
                if(carrierBySim.contains("vodafone") || carrierByNetwork.contains("vodafone")) {
                    editor.putString("mobileCarrier", "vodafone_nl");
                }else if(carrierBySim.contains("") || carrierByNetwork.contains("")) {
                    editor.putString("mobileCarrier", "");
                }else if(carrierBySim.contains("mobile") || carrierByNetwork.contains("mobile")) {
                    editor.putString("mobileCarrier", "tmobile_nl");
                }else{
                    editor.putString("mobileCarrier", "carrier_in");
                }
                break;

            case "ca":
                if(carrierBySim.contains("chatr") || carrierByNetwork.contains("chatr")) {
                    editor.putString("mobileCarrier", "chatr_ca");
                }else{
                    editor.putString("mobileCarrier", "carrier_ca");
                }
                break;

            default:
                editor.putString("mobileCarrier", "carrier_in");
        }

        // Writes the "mobileCarrier" key chosen by the switch; without this commit the choice
        // would never reach storage.
        editor.commit();
    }
}
