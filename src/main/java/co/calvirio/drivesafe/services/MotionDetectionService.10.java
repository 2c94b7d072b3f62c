package co.calvirio.drivesafe.services;
import android.app.Service;
import android.content.Context;
import android.database.Cursor;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import co.calvirio.drivesafe.activity.CircularBuffer;
import co.calvirio.drivesafe.activity.DatabaseHandler;
import co.calvirio.drivesafe.activity.VehicleInfo;
import co.calvirio.drivesafe.tasks.DataCallback;
import co.calvirio.drivesafe.tasks.PushResultListener;
import co.calvirio.drivesafe.chatbot.NotificationReceiver;
import co.calvirio.drivesafe.overlay.SummaryScreen;
import co.calvirio.drivesafe.utils.CommonMethods;
import co.calvirio.drivesafe.utils.PhoneUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public class MotionDetectionService extends Service implements
		SensorEventListener, DataCallback, PushResultListener {

	private static final String logTag = MotionDetectionService.class
			.getSimpleName();

	// Telephony variables
	String ivrNumber = "";
	String ivrNumber2 = "";
	String ivrNumber3 = "";

	String currentTripId;
	DatabaseHandler tripDatabase;

	Location firstLocation;
	Location currentLocation2;
	LocationManager locationManager;

	String callHandlingStatus = "Disabled";
	AudioManager audioManager;

	int sampleCount;
	int idleCount;

	CircularBuffer currentSession;

	CircularBuffer midActivityHistory;

	String accDataPrefix = "Acc_Data_";

	boolean isDriveStarted = false;

	Boolean isImportantCall = false;
	Boolean coPassenger = false;
	public Boolean driveModeScreenOn = false;
	private Boolean pushOverlayBack = false;

	/**
	 * Holds one of "idle", "Ringing" or "offhook". The listener compares these exact strings.
	 */
	String callState = "idle";

	int phoneState = TelephonyManager.CALL_STATE_IDLE;
	Date callStartTime;
	Date callEndTime;
	long callDuration;

	BatteryManager batteryManager;
	MediaPlayer mediaPlayer;

	Context context = this;
	String tripId;
	String driveTag;
	private String driveState = "Not Driving";
	ArrayList<String> pendingNotifications = new ArrayList<String>();
	private boolean bluetoothConnected = false;

	private String countryCode = "IN";
	// this is used to store wheather call was already handled
	boolean isCallHandled = false;
	/**
	 * Screening needs this, callHandlingEnabled and a non-roaming network all at once.
	 */
	public boolean callForwardingRetryEnabled = true;
	private boolean callHandlingEnabled = false; // handling not enabled by default
	float startBatteryLevel = 0;
	float endBatteryLevel = 0;

	public HashMap<String, Integer> activityCounts = new HashMap<String, Integer>();
	public HashMap<String, Integer> activityConfidences = new HashMap<String, Integer>();

	/**
	 * Returns 101, a value outside 0–100, when the level can't be read: below API 21, or when the
	 * property reports 0.
	 */
	public int getBatteryLevel() {
		int batteryLevel = 101;
		if (Build.VERSION.SDK_INT >= 21) {
			batteryLevel = batteryManager
					.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
			CommonMethods.writeLog(logTag, "battery level check:"
					+ batteryLevel);
		}
		if (batteryLevel == 0) {
			batteryLevel = 101;
		}
		return batteryLevel;
	}


	/**
	 * Counts missed incoming calls per contact name, or per number when there is no name, into
	 * activityCounts. Counts matching chat entries into activityConfidences. Neither map is
	 * cleared here, so repeated calls add to earlier counts.
	 */
	public void populateNotificationData() {
		CommonMethods.writeLog(logTag, "populateDriveNotificationData");
		Cursor c = tripDatabase.getImportantCallsForTrip(tripId);

		if (c.moveToFirst()) {
			do {
				String phNumber = c.getString(c
						.getColumnIndex(DatabaseHandler.INCOMING_PHONE_NUMBER));
				// Resolving to a contact name makes different numbers of one contact share a
				// single count.
				String contactName = PhoneUtils.getInstance(context)
						.getContactNameByNumber(
								c.getString(c
										.getColumnIndex(DatabaseHandler.INCOMING_PHONE_NUMBER)));
				if (contactName != null) {
					phNumber = contactName;
				}
				String callType = c.getString(c
						.getColumnIndex(DatabaseHandler.INCOMING_OUTGOING));
				Boolean isCallMissed = c.getInt(c
						.getColumnIndex(DatabaseHandler.KEY_IS_CALL_MISSED)) > 0 ? true
						: false;
				CommonMethods.writeLog(logTag, "isCallMissed" + isCallMissed);
				if (!isCallMissed) {
					CommonMethods.writeLog(logTag, "call has been received");
				} else if (callType.equalsIgnoreCase("Incoming")) {
					if (activityCounts.containsKey(phNumber)) {
						int count = activityCounts.get(phNumber);
						activityCounts.put(phNumber, count + 1);
					} else {
						activityCounts.put(phNumber, 1);
					}
				}
			} while (c.moveToNext());
		}
		c.close();

		SummaryScreen.chatList = CommonMethods.getChatList(tripDatabase, tripId);
		for (Iterator<VehicleInfo> it = SummaryScreen.chatList.iterator(); it
				.hasNext();) {
			VehicleInfo info = it.next();
			String category = info.getCategory();
			// Joins the text of getVehicleColor() before the plate number, trimmed, with the
			// plate. For example, "Red KA01" with plate "KA01" gives "Red:KA01". getVehicleColor()
			// must contain the plate, or indexOf returns -1 and substring throws.
			String vehicleNo = info.getVehicleColor().substring(
					0,
					info.getVehicleColor().indexOf(info.getPlateNumber()))
					.trim()
					+ ":" + info.getPlateNumber();
			if (category.contains("I")
					|| category.equals(NotificationReceiver.defaultPriority)
					|| category.equals(NotificationReceiver.fallbackSender)
					|| category.equals(NotificationReceiver.fallbackTitle)
					|| category.equals(NotificationReceiver.fallbackText)) {
				if (activityConfidences.containsKey(vehicleNo)) {
					int count = activityConfidences.get(vehicleNo);
					activityConfidences.put(vehicleNo, count + 1);
				} else {
					activityConfidences.put(vehicleNo, 1);
				}
			}
			// Every entry is removed whether it matched or not, so chatList is empty after the
			// loop.
			it.remove();
		}
	}


	private class CallStateListener extends PhoneStateListener {
		private boolean wasRinging = false;
		private boolean wasOutgoing = false;
		String lastNumber = "";

		CallStateListener() {
			CommonMethods.writeLog(logTag, "PhoneCallListener created ");
		}

		/**
		 * Ends the current call through the hidden getITelephony().endCall() pair, reached by
		 * reflection. lastNumber is stored first, so it is set even if the reflection fails. The
		 * four checked exceptions are only printed, which leaves the call ringing.
		 */
		public void endCall(String incomingnum) {
			try {
				lastNumber = incomingnum;
				Object telephonyObject;
				TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				Class c = Class.forName(telephonyManager.getClass().getName());
				Method m = c.getDeclaredMethod("getITelephony");
				m.setAccessible(true);
				telephonyObject = m.invoke(telephonyManager);

				c = Class.forName(telephonyObject.getClass().getName());
				m = c.getDeclaredMethod("endCall");
				m.setAccessible(true);
				m.invoke(telephonyObject);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			CommonMethods.writeLog(logTag, "Call State + " + state);
			CommonMethods.writeLog(logTag, "Call incomingNumber + "
					+ incomingNumber);

			// Recorded before any early return, so phoneState always holds the latest state.
			phoneState = state;

			// stop the ringtone if it is still playing once the drive has finished
			if (driveState.equalsIgnoreCase("Final Stop")) {
				if (mediaPlayer != null) {
					mediaPlayer.stop();
					mediaPlayer.release();
					mediaPlayer = null;
				}

			}

			// Once isCallHandled is true, every state change is ignored except the phoneState
			// update and the ringtone stop.
			if (isCallHandled) {
				// do nothing
			} else {

				// incomingnumber will be null sometimes
				if (incomingNumber != null) {
					if (incomingNumber.length() < 4) {
						return;
					}
				} else {
					return;
				}
				// Calls are screened only while driving or at an intermediate stop.
				if (driveState.equalsIgnoreCase("Driving")
						|| driveState.equalsIgnoreCase("Intermediate Stop")) {
					// With a co-passenger, calls are never screened.
					if (coPassenger) {
						return;
					} else {
						// Full screening needs handling enabled, forwarding retry enabled and no
						// roaming. Otherwise the branch below only plays and stops the ringtone.
						if (callHandlingEnabled && callForwardingRetryEnabled
								&& !isNetworkRoaming()) {

							if (TelephonyManager.CALL_STATE_RINGING == state) {
								CommonMethods.writeLog(logTag,
										"onCallStateChanged : state is ringing ");
								CommonMethods
								.writeLog(
										logTag,
										"onCallStateChanged : prev state "
												+ callState);
								CommonMethods.writeLog(logTag,
										"onCallStateChanged : state is ringing "
												+ incomingNumber);
								// Numbers matching any of these always ring through with the
								// ringtone and are never ended. Only this path and the database
								// matches below set isImportantCall.
								if (incomingNumber
										.equalsIgnoreCase(ivrNumber)
										|| incomingNumber
										.equalsIgnoreCase(ivrNumber2)
										|| incomingNumber
										.equalsIgnoreCase(ivrNumber3)
										|| incomingNumber
										.equalsIgnoreCase("+911234567890")
										|| incomingNumber
										.equalsIgnoreCase("01234567890")
										|| incomingNumber
										.equalsIgnoreCase("1234567890")) {
									callState = "Ringing";
									isImportantCall = true;
									CommonMethods.writeLog(logTag,
											"Important Call coming");
									endBatteryLevel = getAverageAcceleration();
									playRingtone();
								} else {
									callState = "Ringing";
									if (incomingNumber == null) {
										return;
									}
									try {

										if (incomingNumber.length() < 4) {
											return;
										}
										// The number is looked up in both local and international
										// form, so a stored number matches either way. An empty
										// tripId is queried as "NA".
										Cursor mCur = tripDatabase
												.getCallsForNumber(
														toLocalNumber(incomingNumber),
														!tripId
														.equalsIgnoreCase("") ? tripId
																: "NA");
										Cursor mCur2 = tripDatabase
												.getCallsForNumber(
														toInternationalNumber(incomingNumber),
														!tripId
														.equalsIgnoreCase("") ? tripId
																: "NA");

										// filter check
										Cursor mCur3 = tripDatabase
												.getExcludedNumbersForTrip(tripId);
										// An incoming number containing any excluded number as a
										// substring is left ringing: it is not ended, marked or
										// recorded.
										while (mCur3.moveToNext()) {
											if (incomingNumber
													.contains(mCur3.getString(mCur3
															.getColumnIndex(DatabaseHandler.INCOMING_PHONE_NUMBER)))) {
												CommonMethods.writeLog(
														logTag,
														"number important");
												return;
											}
										}
										mCur3.close();

										CommonMethods
										.writeLog(logTag,
												"mCur Count:"
														+ mCur.getCount());
										CommonMethods.writeLog(logTag,
												"mCur2 Count:"
														+ mCur2.getCount());
										// A local-form match wins over an international one. Both
										// mark the call using the local form.
										if (mCur.getCount() > 0) {
											mCur.moveToFirst();

											isImportantCall = true;
											tripDatabase
											.markCallImportant(
													toLocalNumber(incomingNumber),
													!tripId
													.equalsIgnoreCase("") ? tripId
															: "NA");
											endBatteryLevel = getAverageAcceleration();
											playRingtone();

										} else if (mCur2.getCount() > 0) {
											mCur2.moveToFirst();

											isImportantCall = true;
											tripDatabase
											.markCallImportant(
													toLocalNumber(incomingNumber),
													!tripId
													.equalsIgnoreCase("") ? tripId
															: "NA");
											endBatteryLevel = getAverageAcceleration();
											playRingtone();

										} else {

											// phone number is not important
											isImportantCall = false;
											// silence the call

											endCall(incomingNumber);
											// Either comparison matches any casing of "in". All
											// other codes send the number unchanged.
											if (countryCode
													.equalsIgnoreCase("in")
													|| countryCode
													.equalsIgnoreCase("IN")) {
												// Drops the first three characters and prefixes "0".
												// For example, "+CC9876543210" becomes
												// "09876543210". Numbers shorter than four
												// characters already returned above, so substring(3)
												// has input to work on.
												sendIvrCallDetails(buildIvrCallDetails(
														"0"+incomingNumber
														.substring(
																3,
																incomingNumber
																.length()),
																tripDatabase
																.getUserMobileNo()));
												deleteContact();
												notifyImportantContact(
														0,
														incomingNumber);
											} else {
												sendIvrCallDetails(buildIvrCallDetails(incomingNumber,tripDatabase
														.getUserMobileNo()));
											}

											// add to trip event list
											storeTripEvent(
													(int) callDuration,
													toLocalNumber(incomingNumber),
													false,
													true,
													"Incoming",
													0,
													!tripId
													.equalsIgnoreCase("") ? tripId
															: "NA",
															(int) endBatteryLevel);

										}
										mCur.close();
										mCur2.close();
										return;
									} catch (Exception e) {

										e.printStackTrace();

									}
								}

								// This return keeps a ringing state from reaching the off-hook and
								// idle checks below.
								return;

							}
							if (TelephonyManager.CALL_STATE_OFFHOOK == state) {

								CommonMethods.writeLog(logTag,
										"onCallStateChanged : state is off hook ");
								audioManager.setMode(AudioManager.MODE_IN_CALL);
								CommonMethods.writeLog(
										logTag,
										"headset "
												+ audioManager.isWiredHeadsetOn());
								CommonMethods.writeLog(logTag,
										"bluetooth sco "
												+ audioManager
												.isBluetoothScoOn());
								CommonMethods.writeLog(logTag,
										"bluetootha2b "
												+ audioManager
												.isBluetoothA2dpOn());

								// Call audio is routed over Bluetooth SCO only while a Bluetooth
								// device is marked connected. It is undone at idle.
								if (bluetoothConnected) {
									audioManager.startBluetoothSco();
									audioManager.setBluetoothScoOn(true);
								}

								startBatteryLevel = getAverageAcceleration();
								// At off-hook, callState "Ringing" means an incoming call was
								// answered, and "idle" means an outgoing call, since no ringing
								// came first. These exact strings drive the whole state machine.
								if (callState != null
										&& callState.equals("Ringing")) {
									wasRinging = true;
									callStartTime = new Date();
									stopRingtone();
									CommonMethods.writeLog(logTag,"important call picked up");
									if (incomingNumber
											.equalsIgnoreCase(ivrNumber)
											|| incomingNumber
											.equalsIgnoreCase(ivrNumber2)
											|| incomingNumber
											.equalsIgnoreCase(ivrNumber3)
											|| incomingNumber
											.equalsIgnoreCase("+911234567890")
											|| incomingNumber
											.equalsIgnoreCase("01234567890")) {

										// For an IVR call, lastNumber is marked, not the IVR
										// number itself. lastNumber is the number most recently
										// passed to endCall.
										tripDatabase
										.markCallNotMissed(
												toLocalNumber(lastNumber),
												!tripId
												.equalsIgnoreCase("") ? tripId
														: "NA");

										CommonMethods
										.writeLog(logTag,
												"onCallStateChanged : OFFHOOK : call from IVR");
									} else {
										CommonMethods
										.writeLog(logTag,
												"onCallStateChanged : OFFHOOK : call within 5 min");

										tripDatabase
										.markCallNotMissed(
												toLocalNumber(incomingNumber),
												!tripId
												.equalsIgnoreCase("") ? tripId
														: "NA");
									}
									sendSpeedToDriveMode();

								}
								if (callState != null
										&& callState.equals("idle")) {

									wasOutgoing = true;
									callStartTime = new Date();
									CommonMethods.writeLog(logTag,
											"its an outgoing call");

									CommonMethods
									.writeLog(
											logTag,
											"Outgoing phone Number: "
													+ incomingNumber);

									storeTripEvent(
											(int) (callDuration),
											incomingNumber,
											false,
											true,
											"Outgoing",
											(int) getAverageAcceleration(),
											!tripId.equalsIgnoreCase("") ? tripId
													: "NA",
													(int) endBatteryLevel);
								}
								isImportantCall = false;
								callState = "offhook";

							}
							if (TelephonyManager.CALL_STATE_IDLE == state) {
								CommonMethods.writeLog(logTag,
										"onCallStateChanged : state is idle "
												+ incomingNumber);

								if (bluetoothConnected) {
									audioManager.stopBluetoothSco();
									audioManager.setBluetoothScoOn(false);
								}
								// Check if it is an incoming call
								if (wasRinging) {
									if (callStartTime != null) {
										callEndTime = new Date();
									}
									// Whole seconds. For example, 95,400 ms gives 95.
									callDuration = (callEndTime.getTime() - callStartTime
											.getTime()) / 1000;
									if (incomingNumber
											.equalsIgnoreCase(ivrNumber)
											|| incomingNumber
											.equalsIgnoreCase(ivrNumber2)
											|| incomingNumber
											.equalsIgnoreCase(ivrNumber3)
											|| incomingNumber
											.equalsIgnoreCase("+911234567890")
											|| incomingNumber
											.equalsIgnoreCase("01234567890")
											|| incomingNumber
											.equalsIgnoreCase("1234567890")) {
										// An IVR call updates the event for lastNumber here, and
										// also the one for its own number below.
										updateTripEvent(
												(int) callDuration,
												toLocalNumber(lastNumber),
												true,
												false,
												"Incoming",
												(int) startBatteryLevel,
												tripId,
												(int) endBatteryLevel);
									}
									updateTripEvent(
											(int) callDuration,
											toLocalNumber(incomingNumber),
											true,
											false,
											"Incoming",
											(int) startBatteryLevel,
											tripId,
											(int) endBatteryLevel);
									wasRinging = false;
								}
								// Check if it is an outgoing call
								if (wasOutgoing) {
									if (callStartTime != null) {
										callEndTime = new Date();
									}
									callDuration = (callEndTime.getTime() - callStartTime
											.getTime()) / 1000;

									CommonMethods.writeLog(logTag,
											"Outgoing call completed"
													+ callDuration);

									updateTripEvent(
											(int) callDuration,
											toLocalNumber(incomingNumber),
											true,
											false,
											"Outgoing",
											(int) startBatteryLevel,
											tripId,
											(int) endBatteryLevel);

									wasOutgoing = false;
								}
								// callState is still "Ringing" at idle only when the phone never
								// went off-hook, so the call is recorded as missed.
								if (callState != null
										&& callState.equals("Ringing")) {
									tripDatabase.markCallMissed(
											toLocalNumber(incomingNumber),
											!tripId.equalsIgnoreCase("") ? tripId
													: "NA");
									sendSpeedToDriveMode();

								}

								if (isImportantCall) {
									stopRingtone();
								}
								isImportantCall = false;

								callState = "idle";
								// Only ivrNumber's call-log entry is deleted, whichever of the
								// three numbers matched.
								if (incomingNumber.equals(ivrNumber)
										|| incomingNumber.equals(ivrNumber2)
										|| incomingNumber.equals(ivrNumber3)) {
									CommonMethods.writeLog(logTag,
											"inside incoming phone number");
									deleteCallLog(ivrNumber);
									stopRingtone();
								}

								// Per-call values are reset so the next call starts clean.
								startBatteryLevel = 0;
								endBatteryLevel = 0;
								callStartTime = null;
							}

						} else {
							// This branch never ends calls or writes trip events.
							if (TelephonyManager.CALL_STATE_RINGING == state) {
								playRingtone();
								callState = "Ringing";
							} else if (TelephonyManager.CALL_STATE_OFFHOOK == state) {
								if (callState != null
										&& callState.equals("Ringing")) {
									stopRingtone();
									callState = "offhook";
								}
							} else if (TelephonyManager.CALL_STATE_IDLE == state) {
								if (callState != null
										&& callState.equals("Ringing")) {
									stopRingtone();
									callState = "idle";
								}
							}
						}
					}
				}
			}
		}
	}


	/**
	 * IPC Messaging
	 */
	class IpcHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2: {
				CommonMethods.writeLog(logTag, "IPC succesful dummy");
				// A missing key reads as false, which turns off screening.
				callForwardingRetryEnabled = msg.getData().getBoolean(
						"isForwardingActivated");
				CommonMethods.writeLog(logTag, "isForwardingActivated"
						+ callForwardingRetryEnabled);
				break;
			}
			case 3: {
				CommonMethods.writeLog(logTag, "IPC succesful  overlay");
				// driveModeScreenOn defaults to true and pushOverlayBack to false when their keys
				// are absent.
				driveModeScreenOn = msg.getData().getBoolean(
						"driveModeScreenOn", true);
				pushOverlayBack = msg.getData().getBoolean("pushOverlayBack",
						false);

				CommonMethods.writeLog(logTag, "driveModeScreenOn"
						+ driveModeScreenOn);
				if (pushOverlayBack) {
					pushSummaryScreen();
				}
				break;
			}

			default:
				super.handleMessage(msg);
			}

		}

	}

}
