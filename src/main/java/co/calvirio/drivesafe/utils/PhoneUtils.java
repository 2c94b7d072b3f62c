/*
 * Wraps Android content-provider queries on contacts and the call log, plus an outgoing-call
 * helper, around one stored Context. getRecentCallNumbers counts call-log entries per E.164
 * number, sortByValueDescending orders those counts, and getFrequentContactNumbers keeps the top
 * six that resolve to a name through getContactNameByNumber. Photo and name-based lookups first
 * turn a number into a contact ID with getContactIdByNumber, then query by that ID. Several public
 * methods check runtime permissions first and return null, an empty result, or do nothing when one
 * is missing.
 */
package co.calvirio.drivesafe.utils;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.ActivityCompat;
import android.telephony.PhoneNumberUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class PhoneUtils {
    private final String	logTag	= "PhoneUtils";
    private static PhoneUtils instance;
    /**
     * Used for every ContentResolver query, permission check and startActivity; getInstance stores
     * the application context here.
     */
    private Context context;

    public PhoneUtils(Context context) {
        super();
        this.context = context;
    }

    /**
     * Lazily creates one shared instance, synchronized so concurrent first calls build it only
     * once; it keeps the application context rather than the caller's, and later calls ignore
     * their argument.
     */
    public static synchronized PhoneUtils getInstance(Context context){
        if (instance == null)
            instance = new PhoneUtils(context.getApplicationContext());
        return instance;
    }

    /**
     * Gets all phone numbers associated with a contact
     * @param contactId User's contact ID
     * @return A list of all phone numbers associated with a contact
     */
    private List getContactPhoneNumbers(long contactId){
        // No permission check is made here; its one caller, getPhoneNumbersByName, checks
        // READ_CONTACTS first.
        Cursor cursor = context.getContentResolver().query(
                Phone.CONTENT_URI,
                null,
                Phone.CONTACT_ID +" = ?",
                new String[]{String.valueOf(contactId)}, null);

        List phoneNos = new ArrayList<String>();
        String phoneNo = null;
        while(cursor.moveToNext()){
            phoneNo = cursor.getString(cursor.getColumnIndex(Phone.NORMALIZED_NUMBER));
            // A contact can store the same number in several rows; comparing the normalized form
            // keeps one copy, so two rows normalizing to the same string add it once.
            if (!phoneNos.contains(phoneNo))
                phoneNos.add(phoneNo);
        }

        cursor.close();
        return phoneNos;
    }

    private static HashMap sortByValueDescending(HashMap map)
    {
        // Entries are copied into a list so they can be ordered by value.
        List list = new LinkedList(map.entrySet());
        Collections.sort(list, new Comparator()
        {
            public int compare(Object o1, Object o2)
            {
                // Comparing o2 to o1 reverses natural order, so larger values come first: {A=3,
                // B=5} sorts to B, A. Values must be mutually Comparable.
                return ((Comparable) ((Map.Entry) (o2)).getValue())
                        .compareTo(((Map.Entry) (o1)).getValue());
            }
        });

        // A LinkedHashMap keeps the sorted insertion order when callers iterate it; a plain
        // HashMap would lose it.
        HashMap result = new LinkedHashMap();
        for (Iterator it = list.iterator(); it.hasNext();)
        {
            Map.Entry entry = (Map.Entry) it.next();
            result.put(entry.getKey(), entry.getValue());
        }
        return result;
    }

    /**
     * Retrieves the contact name for a phone number
     * @param number
     * @return Contact name
     */
    public String getContactNameByNumber(String number){
        Uri uri = null;
        Cursor cursor = null;
        try{
            // Both contacts permissions must be granted, not just read; otherwise the lookup is
            // skipped and null returned.
            if ((ActivityCompat.checkSelfPermission(this.context, android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) || (ActivityCompat.checkSelfPermission(this.context, android.Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED)) {
                return null;
            }
            // PhoneLookup matches the number against stored numbers; encoding keeps characters
            // such as '#' from breaking the path segment.
            uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));

            cursor = context.getContentResolver().query(
                    uri,
                    new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME },
                    null, null, null);
            // Only the first matching row's name is used; no match or a null cursor falls through
            // to the final null.
            if(cursor != null && cursor.moveToFirst())
                return cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
        }catch(Exception ex){
            // Any query failure is logged and treated like no match, returning null.
            CommonMethods.writeLog(logTag, "exception while getting phone no");
        }finally{
            // Closing in finally runs on every path, including the early return from inside the
            // try.
            if(cursor != null)
                cursor.close();
        }
        return null;
    }

    /**
     * @return list of frequently contacted numbers
     */
    @TargetApi(21)
    public List<String> getRecentCallNumbers() {
        HashMap<String, Integer> numberCounters = new HashMap<>();

        // Both call-log permissions are required; without them the map stays empty and an empty
        // list is returned.
        if ((ActivityCompat.checkSelfPermission(this.context, android.Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(this.context, android.Manifest.permission.WRITE_CALL_LOG) == PackageManager.PERMISSION_GRANTED)) {

            Cursor c = context.getContentResolver().query(
                    CallLog.Calls.CONTENT_URI,
                    null,
                    null,
                    null,
                    CallLog.Calls.DATE + " DESC");

            if (c != null) {
                // As the cursor will be sorted by latest first
                // iterate over it and retrieve/parse contacts to make a list of frequently called numbers.

                int phoneNumberIndex = c.getColumnIndex(CallLog.Calls.NUMBER);
                int countryIsoIndex = c.getColumnIndex(CallLog.Calls.COUNTRY_ISO);
                while (c.moveToNext()) {
                    String number = c.getString(phoneNumberIndex);
                    String countryCode = c.getString(countryIsoIndex);
                    // Normalizing with the call's country ISO lets different spellings of one
                    // number share a counter; numbers that can't be formatted come back null and
                    // are skipped.
                    String formattedNumber = PhoneNumberUtils.formatNumberToE164(number, countryCode);
                    if (formattedNumber == null)
                        continue;
                    // Counts calls per number: three log entries for the same number leave it at
                    // 3.
                    if (!numberCounters.containsKey(formattedNumber))
                        numberCounters.put(formattedNumber, 1);
                    else
                        numberCounters.put(formattedNumber, numberCounters.get(formattedNumber) + 1);
                }
                c.close();
            }
        }
        return getFrequentContactNumbers(numberCounters);
    }

    /**
     * Walks numbers from most to least frequent and returns up to six that resolve to a contact
     * name, so the result stays in descending call-count order.
     */
    public List<String> getFrequentContactNumbers(HashMap<String, Integer> contacts) {
        HashMap<String, Integer> sortedResult = sortByValueDescending(contacts);
        List<String> frequentContacts = new ArrayList<>();
        // Only numbers that belong to a saved contact are counted.
        int i = 1;
        for (Map.Entry<String, Integer> entry : sortedResult.entrySet()) {
            // i counts accepted numbers, not entries visited: with A=9 (saved), B=7 (unsaved), C=5
            // (saved), B is skipped without using a slot and the list is A, C.
            if (i > 6) // Top 6 only
                break;
            String number = entry.getKey();
            CommonMethods.writeLog(logTag, number + " = " + entry.getValue());
            // One name lookup per entry; if contacts permissions are missing every lookup returns
            // null and the result is empty.
            String contactName = getContactNameByNumber(number);
            if (contactName == null)
                continue;
            frequentContacts.add(number);
            i++;
        }
        return frequentContacts;
    }

    /**
	 * Retrieves the contact ID by phone number, or a random value if none is found
	 * @param number
	 * @return Contact ID
	 */
	public long getContactIdByNumber(String number){
		String encodedNumber = Uri.encode(number);

		// Fallback returned when no row matches: a random int widened to long, possibly negative.
		long id = new Random().nextInt();
		// No permission check here; getContactPhoto and getPhoneNumbersByName check READ_CONTACTS
		// before calling.
		Cursor cursor = context.getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, encodedNumber),
				new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID },null, null, null);
		// When several contacts share the number the loop keeps overwriting, so the last row's ID
		// is returned.
		while (cursor.moveToNext()) {
			id =  cursor.getLong(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
		}
		cursor.close();
		return id;
	}

	/**
	 * Retrieves the contact photo by phone number
	 */

	public InputStream getContactPhoto(String numberYeto){
		Uri uri = null;
		InputStream photoDataStream = null;
		// Same two contacts permissions as getContactNameByNumber; without them null is returned.
		if ((ActivityCompat.checkSelfPermission(this.context, android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) || (ActivityCompat.checkSelfPermission(this.context, android.Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED)) {
			return photoDataStream;
		}
		long contactID = getContactIdByNumber(numberYeto);
		// Targets the contact's photo directory under its ID; if that ID matches no contact the
		// query yields no row and null is returned.
		uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactID);
		uri = Uri.withAppendedPath(uri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
		Cursor contactCursor = context.getContentResolver().query(uri,
				new String[] { ContactsContract.CommonDataKinds.Photo.PHOTO },
				null, null, null);
		if (contactCursor != null) {
			try {
				if (contactCursor.moveToFirst()) {
					// Cursor.getBlob() will throw an exception if the cursor was closed
					byte[] data = contactCursor.getBlob(0);
					if(data != null)
					{
						// The bytes are wrapped in a memory stream so the result stays readable
						// after the cursor is closed below.
						photoDataStream = new ByteArrayInputStream(data);
					}
				}
			} finally {
				contactCursor.close();
			}
		}
		return photoDataStream;
	}

    /**
     * Used to call a phone number from within the application
     * @param num
     */
    public void dialNumber(String num)
    {
        Intent i;
        // The emergency number only opens the dialer prefilled (ACTION_DIAL); every other number
        // is called directly with ACTION_CALL.
        if(num.equalsIgnoreCase("911"))
            i = new Intent(Intent.ACTION_DIAL);
        else
            i = new Intent(Intent.ACTION_CALL);

        // NEW_TASK is needed because the stored context is normally the application context, not
        // an Activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        CommonMethods.writeLog(logTag, "num "+num);
        i.setData(Uri.parse("tel:" + num));
        // Without CALL_PHONE nothing is started and the caller is not told, for both intent types.
        if ((ActivityCompat.checkSelfPermission(this.context, android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED)) {
            CommonMethods.writeLog(logTag, "calling");
            context.startActivity(i);
        }
    }
    /**
     * Get phone number from contact name
     * @param name
     * @return ArrayList
     */

    public List<String> getPhoneNumbersByName(String name) {
        CommonMethods.writeLog(logTag, "getPhoneNumber : start");
        CommonMethods.writeLog(logTag, "Incoming Name " + name);
        List<String> numberList = null;
        if ((ActivityCompat.checkSelfPermission(this.context, android.Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)) {
            Uri uri = Phone.CONTENT_URI;
            String[] projection = new String[] { Phone.DISPLAY_NAME, Phone.NUMBER };

            // Reads every phone row of every contact and matches names in Java, so cost grows with
            // the address book.
            Cursor people = context.getContentResolver().query(uri,
                    projection, null, null, null);

            int indexName = people.getColumnIndex(Phone.DISPLAY_NAME);
            int indexNumber = people.getColumnIndex(Phone.NUMBER);

            if (people.moveToFirst()) {
                do {
                    String Name = people.getString(indexName);
                    String Number = people.getString(indexNumber);
                    CommonMethods.writeLog(logTag, "name => " + Name + "phone num => " + Number);
                    // Case-insensitive exact match where the first matching row wins; its number
                    // is mapped back to a contact ID, then all of that contact's normalized
                    // numbers are returned, so a contact with home and mobile yields both.
                    if (Name.equalsIgnoreCase(name)) {
                        long id = getContactIdByNumber(Number);
                        // Closed here because the early return skips the close below.
                        people.close();
                        return numberList = getContactPhoneNumbers(id);

                    }
                } while (people.moveToNext());
            }
            people.close();
            CommonMethods.writeLog(logTag, "getPhoneNumber : end");
        } else {
            CommonMethods.writeLog(logTag, "permission not granted to read contacts");
        }

        // Null, not an empty list, when permission is missing or no name matches.
        return numberList;
    }
}
