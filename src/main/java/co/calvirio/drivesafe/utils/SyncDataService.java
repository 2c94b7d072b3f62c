/*
 * Pushes locally stored, not yet synced data to the server when the service is created, then stops
 * itself. onCreate walks three database cursors (emergency contacts, trips, payments) and hands
 * each row to an async task. Only contact updates report back, through onRequestFinished, which
 * updates or removes the local row. File uploads follow, two of them only on Wi-Fi. When offline,
 * the service instead wipes the app's external files directory once it exceeds 500 MB.
 */
package co.calvirio.drivesafe.utils;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.support.v4.util.Pair;

import co.calvirio.drivesafe.activity.DatabaseHandler;
import co.calvirio.drivesafe.activity.DriverState;
import co.calvirio.drivesafe.activity.SummaryEntry;
import co.calvirio.drivesafe.activity.UserProfile;
import co.calvirio.drivesafe.tasks.DataCallback;
import co.calvirio.drivesafe.tasks.LogUploadTask;
import co.calvirio.drivesafe.tasks.PaymentHistoryAsyncTask;
import co.calvirio.drivesafe.tasks.SendTripDataAsyncTask;
import co.calvirio.drivesafe.tasks.UploadTripLogsAsyncTask;
import co.calvirio.drivesafe.tasks.UserDataTask;

import ids.life.getUserData.model.IVRNumberBean;
import ids.life.getUserData.model.SuccessErrorObject;

import java.io.File;
import java.util.List;

public class SyncDataService extends Service implements DataCallback
{

	private final String tag = "SyncDataService";
	DatabaseHandler dbHelper;
	SendTripDataAsyncTask contactDeleteTask;
	UserDataTask emergencyContactTask;

	@Override
	public IBinder onBind(Intent intent)
	{
		// Binding always throws, so the service has to be started rather than bound.
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		dbHelper = DatabaseHandler.getInstance(this);
		CommonMethods.writeLog(tag, "OnCreated SyncDataService");



		// stopSelf is called right after the tasks are launched; the service does not wait for any
		// of them to finish.
		if (CommonMethods.isInternetAvailable(this))
		{

			Cursor cursorContacts = dbHelper.getUnsyncedEmergencyContacts();
			// moveToFirst is false on an empty cursor, so the loop body never runs for zero rows.
			// Each handler reads its row before moveToNext, so the values are copied out before
			// the cursor advances.
			if (cursorContacts.moveToFirst())
			{
				do
				{
					syncContact(cursorContacts);

				}
				while (cursorContacts.moveToNext());
			}

			Cursor cursorMyTrips = dbHelper.getUnsyncedTrips();
			if (cursorMyTrips.moveToFirst())
			{
				do
				{
					syncDeletedContact(cursorMyTrips);

				}
				while (cursorMyTrips.moveToNext());
			}

			Cursor paymentCursor = dbHelper.getUnsyncedPayments();
			if (paymentCursor.moveToFirst())
			{
				do
				{
					syncPlan(paymentCursor);

				}
				while (paymentCursor.moveToNext());
			}

			cursorContacts.close();
			cursorMyTrips.close();
			paymentCursor.close();
			uploadAccountFileOnWifi();
			uploadLogFileOnWifi();

			// Unlike the two Wi-Fi-gated uploads above, this one runs on any connection.
			uploadAccountFile();
			stopSelf();
		}
		else
		{
			CommonMethods.writeLog(tag, "Internet not available");
			deleteOversizedLogs();

			stopSelf();
		}

	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		CommonMethods.writeLog(tag, "onDestroy SyncDataService");
	}

	/**
	 * Builds a DriverState from the current contact row and sends it as an insert or a delete
	 * request. The task's listener is this service, so the server's reply arrives in
	 * onRequestFinished.
	 */
	public void syncContact(Cursor cursor)
	{

		// The emergency id travels as token.
		String name = cursor.getString(cursor.getColumnIndex(DatabaseHandler.CONTACT_NAME));
		DriverState driverState = new DriverState();
		driverState.setName(name);
		driverState.setToken(cursor.getString(cursor.getColumnIndex(DatabaseHandler.EMERGENCY_ID)));
		driverState.setNumber(cursor.getString(cursor.getColumnIndex(DatabaseHandler.CONTACT_NUMBER)));
		driverState.setRelation(cursor.getString(cursor.getColumnIndex(DatabaseHandler.RELATION_WITH_CONTACT)));
		driverState.setUid(cursor.getString(cursor.getColumnIndex(DatabaseHandler.UID)));
		// Any non-zero flag becomes 1.
		int primaryContact = ((cursor.getInt(cursor.getColumnIndex(DatabaseHandler.PRIMARY_CONTACT)) > 0) ? 1 : 0);
		driverState.setPrimary( (primaryContact == 1) ? true : false);
		int isDeleted = ((cursor.getInt(cursor.getColumnIndex(DatabaseHandler.DELETED)) > 0) ? 1 : 0);

		// A fresh task is created for each contact, since an AsyncTask can be executed only once;
		// the field keeps only the latest one.
		emergencyContactTask = new UserDataTask(UserDataTask.REQUEST_UPDATE_EMERGENCY_CONTACT);
		emergencyContactTask.listener = this;
		SummaryEntry summaryEntry = new SummaryEntry("NA");
		summaryEntry.setAction(driverState);
		if(isDeleted!=0){
			summaryEntry.setTitle("delete");
		}else{
			summaryEntry.setTitle("insert");
		}

		summaryEntry.setDescription(dbHelper.getSessionKey());
		emergencyContactTask.execute(new Pair(SyncDataService.this, summaryEntry));


	}

	@Override
	public void onRequestFinished(Object response, String request)
	{
		CommonMethods.writeLog(tag, "Response : " + response + " Mode: " + request);

		// A null response is only logged, and the local row is left untouched.
		if (response == null)
		{
			CommonMethods.writeLog(tag, "Insert Failed");
			return;
		}
		else if (request.equalsIgnoreCase(UserDataTask.REQUEST_UPDATE_EMERGENCY_CONTACT))
		{
			SuccessErrorObject errorObject = (SuccessErrorObject) response;

			if (errorObject.getSuccess()==true)
			{

				String newId = errorObject.getId();
				// On success, the reply's error field carries the request type. For "delete" the
				// row is removed by the server id; otherwise the row with the local temporary id
				// is relabeled with the new server id.
				String requestType = errorObject.getError();
				String tempId = errorObject.getTempid();

				if(requestType.equalsIgnoreCase("delete")){
					dbHelper.deleteEmergencyContact(newId);
					CommonMethods.writeLog("Settings","contact deleted");
				}else{
					dbHelper.markEmergencyContactSynced(tempId, newId);
					CommonMethods.writeLog(tag, "Emergency contact added with id:" + newId);
				}

			}
			else
			{
				CommonMethods.writeLog(tag, "Emergency contact not added");
			}

		}

	}


	public void uploadLogFileOnWifi()
	{
		if(CommonMethods.isWifiConnected(SyncDataService.this)){
			CommonMethods.writeLog("SyncDataService", "inside upload file");
			CommonMethods.writeLog("SyncDataService", "Wifi is available");
			new LogUploadTask().execute(new Pair(SyncDataService.this,"logs"));
		}
	}

	public void uploadAccountFileOnWifi(){
		if(CommonMethods.isWifiConnected(SyncDataService.this)){
			CommonMethods.writeLog("SyncDataService", "inside upload file");
			CommonMethods.writeLog("SyncDataService", "Wifi is available");
			new LogUploadTask().execute(new Pair(SyncDataService.this,"acc"));
		}
	}


	public void uploadAccountFile()
	{
		CommonMethods.writeLog("SyncDataService", "inside upload file");

		CommonMethods.writeLog("SyncDataService", "Wifi is available");


		new UploadTripLogsAsyncTask().execute(new Pair(SyncDataService.this, "acc"));

	}


	/**
	 * Sends the id of one unsynced trip row through the trip-data task. No listener is attached,
	 * so no reply is handled here.
	 */
	public void syncDeletedContact(Cursor tripCursor)
	{

		String tripId = tripCursor.getString(tripCursor.getColumnIndex(DatabaseHandler.TRIP_ID));

		contactDeleteTask = new SendTripDataAsyncTask();

		contactDeleteTask.execute(new Pair(SyncDataService.this, tripId));
	}

	public void deleteOversizedLogs()
	{
		try
		{
			// getExternalFilesDir can return null when storage is unavailable; the resulting
			// exception is caught below and nothing is deleted.
			File dir = getExternalFilesDir(null);
			String dirPath = dir.getAbsolutePath();

			File MyFile = new File(dirPath);
			CommonMethods.writeLog(tag, "dirPath = " + dirPath);

			// Integer division by 1,048,576 bytes per MiB truncates. For example, 524,288,000
			// bytes gives 500, which is not over the limit; deletion starts at 525,336,576 bytes,
			// which gives 501. The whole directory, itself included, is then removed.
			long sizeInMb = getDirectorySize(MyFile) / 1048576;

			CommonMethods.writeLog(tag, "MyFile.length(): " + sizeInMb);
			if (MyFile.exists() && sizeInMb > 500)
			{
				deleteRecursively(MyFile);
				CommonMethods.writeLog(tag, "Log file greater than 500mb deleted :");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static long getDirectorySize(File file)
	{
		long size = 0;
		try
		{
			// listFiles returns null for a non-directory or on an I/O error; the loop then throws,
			// and the catch returns the bytes counted so far.
			File[] files = file.listFiles();
			for (File file1 : files)
			{
				if (file1.isFile())
				{
					size = size + file1.length();
				}
				else
				{
					size = size + getDirectorySize(file1);
				}
			}
			return size;
		}

		catch (Exception e)
		{
			e.printStackTrace();
			return size;
		}
	}

	/**
	 * Deletes children depth-first, because File.delete removes a directory only when it is empty.
	 * It stops at the first failure and returns false, leaving the remaining entries in place.
	 */
	private boolean deleteRecursively(File file)
	{
		if (file.isDirectory())
		{
			String[] subDirectories = file.list();

			for (int i = 0; i < subDirectories.length; ++i)
			{
				CommonMethods.writeLog(tag, "file " + subDirectories[i]);
				boolean success = deleteRecursively(new File(file, subDirectories[i]));
				if (!success)
				{
					return false;
				}
			}
		}

		return file.delete();
	}

	/**
	 * Packs one payment row into a UserProfile. The id, amount, date, plan and transaction id go
	 * into the first-name, nickname, last-name, gender and occupation fields, and the premium days
	 * left go into the avatar URL as text. A plan of "Days_Left" (in any case) selects the
	 * days-left update; any other plan selects the payment update.
	 */
	public void syncPlan(Cursor paymentCursor)
	{

		UserProfile userProfile = new UserProfile();
		userProfile.setFirstName(paymentCursor.getString(paymentCursor.getColumnIndex(DatabaseHandler.KEY_PAY_ID)));
		userProfile.setNickname(paymentCursor.getString(paymentCursor.getColumnIndex(DatabaseHandler.KEY_PAY_AMOUNT)));
		userProfile.setLastName(paymentCursor.getString(paymentCursor.getColumnIndex(DatabaseHandler.KEY_PAY_DATE)));
		String currentDashboardStatus = paymentCursor.getString(paymentCursor.getColumnIndex(DatabaseHandler.KEY_PAY_PLAN));

		userProfile.setGender(paymentCursor.getString(paymentCursor.getColumnIndex(DatabaseHandler.KEY_PAY_PLAN)));
		userProfile.setOccupation(paymentCursor.getString(paymentCursor.getColumnIndex(DatabaseHandler.KEY_PAY_TRANSACTION_ID)));

		userProfile.setAvatarUrl(dbHelper.getPremiumDaysLeft()+"");

		if (currentDashboardStatus.equalsIgnoreCase("Days_Left"))
		{
			new PaymentHistoryAsyncTask(PaymentHistoryAsyncTask.updateDaysLeftType).execute(new Pair(SyncDataService.this, userProfile));
		}
		else
		{
			new PaymentHistoryAsyncTask(PaymentHistoryAsyncTask.updatePaymentType).execute(new Pair(SyncDataService.this, userProfile));
		}
	}

	/**
	 * Required by DataCallback; this service makes no IVR request, so there is nothing to handle.
	 */
	@Override
	public void onIvrNumbersReceived(List<IVRNumberBean> IVRNumbers)
	{

	}
}
