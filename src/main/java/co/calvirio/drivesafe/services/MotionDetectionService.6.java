package co.calvirio.drivesafe.services;

import android.app.Service;
import android.content.Context;
import android.database.Cursor;
import android.hardware.SensorEventListener;
import android.location.LocationManager;
import android.provider.Settings;
import co.calvirio.drivesafe.activity.ScoreRecorder;
import co.calvirio.drivesafe.activity.TripDatabase;
import co.calvirio.drivesafe.tasks.TaskListener;
import co.calvirio.drivesafe.tasks.TaskResultListener;
import co.calvirio.drivesafe.utils.CommonMethods;
import java.util.Date;

/**
 * A service that listens for sensor events and task results and scores each finished trip.
 */
public class MotionDetectionService extends Service implements SensorEventListener, TaskListener, TaskResultListener {
	private static final String logTag = MotionDetectionService.class.getSimpleName();

	private static String asyncUpdateAction = "ASYNC_UPDATESAFETYSCORETOSERVER";

	/**
	 * scoreTrip compares this value with 60 and 80. It is also passed to the trip summary.
	 */
	int highestSpeedInTrip;
	String tripId;

	TripDatabase tripDatabase;
	LocationManager locationManager;

	ScoreRecorder activityDetector;
	ScoreRecorder currentSession;
	ScoreRecorder midActivityHistory;

	Date intermediateStopDate;
	String ivrNumber = "";

	String accDataPrefix = "Acc_Data_";

	boolean isDriveStarted = false;
	Boolean coPassenger = false;
	Context context = this;
	/**
	 * scoreTrip compares this counter with 10.
	 */
	int deviceOnCounter = 0;

	private int lastSafetyScore = 0;

	/**
	 * Computes the trip's safety score from speed, phone usage and calls,
	 * stores it and starts the upload to the server.
	 */
	void scoreTrip(String currentTripId) {

		// This is the base score that every adjustment is added to before clamping.
		int score = 75;
		int phoneScrollingInDrive = 0;
		int phoneTextingInDrive = 0;

		int timeOut = 0;
		try {
			// SCREEN_OFF_TIMEOUT is in milliseconds and is divided down to seconds. If the setting
			// is missing, the value stays 0.
			timeOut = Settings.System.getInt

					(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT)/1000;

		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}

		CommonMethods.writeLog(logTag, "Timeout: "+timeOut);
		CommonMethods.writeLog(logTag, "deviceOnCounter = "+deviceOnCounter);

		// The three speed bands below cover every integer, so exactly one of them applies: above
		// 60 and below 80 is -1, 80 or more is -2, 60 or less is +2.
		int safetyScore = score;
		if (highestSpeedInTrip>60 && highestSpeedInTrip<80) {
			safetyScore = safetyScore - 1;

			CommonMethods.writeLog(logTag, "Safety Score altered for: " +
					"highestSpeedInTrip>80 - safetyScore = safetyScore - 2;");
		}
		if (highestSpeedInTrip>=80) {
			safetyScore = safetyScore - 2;

			CommonMethods.writeLog(logTag, "Safety Score altered for: " +
					"highestSpeedInTrip>=80 - safetyScore = safetyScore - 2;");
		}
		if (highestSpeedInTrip<=60) {
			safetyScore = safetyScore + 2;

			CommonMethods.writeLog(logTag, "Safety Score altered for: " +
					"highestSpeedInTrip<=70 - safetyScore = safetyScore + 2;");
		}

		// A null cursor and an empty cursor both get the same +15 bonus. Speed and use time are
		// parsed from strings, so a non-numeric value throws before any score is stored.
		Cursor c1 = tripDatabase.getPhoneUsage(currentTripId);
		int totalPhoneUse = 0;
		if (c1 != null) {
			if (c1.moveToFirst()) {
				do {

					String key_current_state, key_app_used, useTime, key_speed;
					boolean is_scrolling, is_texting;
					key_app_used = c1.getString(c1.getColumnIndex(TripDatabase.KEY_APP_USED));
					useTime = c1.getString(c1.getColumnIndex(TripDatabase.KEY_USE_TIME));
					key_current_state = c1.getString(c1.getColumnIndex(TripDatabase.KEY_CURRENT_STATE));
					key_speed = c1.getString(c1.getColumnIndex(TripDatabase.KEY_SPEED));
					// The texting rules below treat this speed column as a level from 0 to 3. Any
					// other value changes nothing.
					int speedInt = Integer.parseInt(key_speed);

					int useTimeInt = Integer.parseInt(useTime);
					int isScrolling = c1.getInt(c1.getColumnIndex(TripDatabase.KEY_IS_SCROLLING));
					int isTexting = c1.getInt(c1.getColumnIndex(TripDatabase.KEY_IS_TEXTING));
					if (isScrolling > 0) {
						is_scrolling = true;
					} else {
						is_scrolling = false;
					}
					if (isTexting > 0) {
						is_texting = true;
					} else {
						is_texting = false;
					}

					// The labels are distinct, so each row matches at most one of them. The
					// scrolling and texting adjustments are applied on top of that match.
					if (key_app_used.equalsIgnoreCase("PHONE_UNLOCKED_AT_IS")) {

						totalPhoneUse = totalPhoneUse + useTimeInt;
						safetyScore = safetyScore + 2;
						
						CommonMethods.writeLog(logTag, "Safety Score altered for: " +
								"PHONE_UNLOCKED_AT_IS " +
								"-safetyScore = safetyScore + 1;");
					}
					if (key_app_used.equalsIgnoreCase("PHONE_UNLOCKED_AT_DRIVING")) {
						totalPhoneUse = totalPhoneUse + useTimeInt;
						safetyScore = safetyScore - 2;
						
						CommonMethods.writeLog(logTag, "Safety Score altered for: " +
								"PHONE_UNLOCKED_AT_DRIVING " +
								"-safetyScore = safetyScore - 2;");
					}

					if (key_app_used.equalsIgnoreCase("PHONE_USED_AT_DRIVE")) {

						totalPhoneUse = totalPhoneUse + useTimeInt;
						
						// Longer use while driving costs more: 1, 2 or 3 points.
						if (useTimeInt<10) {
							safetyScore = safetyScore - 1;
							
							CommonMethods.writeLog(logTag, "Safety Score altered for: " +
									"PHONE_USED_AT_DRIVE " +
									"-useTimeInt < 10 - safetyScore = safetyScore - 1;");
						} else
							if (useTimeInt>10 && useTimeInt<20) {
								
								safetyScore = safetyScore - 2;
								
								CommonMethods.writeLog(logTag, "Safety Score altered for: " +
										"PHONE_USED_AT_DRIVE " +
										"-useTimeInt > 10 && useTimeInt <20 " +
										"- safetyScore = safetyScore - 2;");
							} else
								if (useTimeInt>20) {
								safetyScore = safetyScore - 3;
								
								CommonMethods.writeLog(logTag, "Safety Score altered for: " +
										"PHONE_USED_AT_DRIVE " +
										"- useTimeInt >20 " +
										"- safetyScore = safetyScore - 3;");
							}
					}
					// Use at an intermediate stop counts only when it is under 60. Longer use adds
					// no time to totalPhoneUse and does not change the score.
					if (key_app_used.equalsIgnoreCase("PHONE_USED_AT_IS") && useTimeInt < 60) {
						totalPhoneUse = totalPhoneUse + useTimeInt;

						safetyScore = safetyScore + 2;
						
						CommonMethods.writeLog(logTag, "Safety Score altered for: " +
								"PHONE_USED_AT_IS " +
								"- useTimeInt < 60 " +
								"- safetyScore = safetyScore + 1;");
					}
					// This uses the same bands as PHONE_USED_AT_DRIVE_FROM_START: short use adds
					// 3, 15 to 60 subtracts 1, and over 60 subtracts 2.
					if (key_app_used.equalsIgnoreCase("PHONE_USED_AT_DRIVE_FROM_IS")) {
						totalPhoneUse = totalPhoneUse + useTimeInt;
						
						if (useTimeInt<15) {
							safetyScore = safetyScore + 3;
							
							CommonMethods.writeLog(logTag, "Safety Score altered for: " +
									"PHONE_USED_AT_DRIVE_FROM_IS " +
									"- useTimeInt < 15 " +
									"- safetyScore = safetyScore + 2;");
						} else
							if (useTimeInt>15 && useTimeInt<60) {
								safetyScore = safetyScore - 1;
								
								CommonMethods.writeLog(logTag, "Safety Score altered for: " +
										"PHONE_USED_AT_DRIVE_FROM_IS " +
										"- useTimeInt > 15 && useTimeInt <60 " +
										"- safetyScore = safetyScore - 1;");
							} else
								if (useTimeInt>60) {
									safetyScore = safetyScore - 2;
									
									CommonMethods.writeLog(logTag, "Safety Score altered for: " +
											"PHONE_USED_AT_DRIVE_FROM_IS " +
											"- useTimeInt >60 " +
											"- safetyScore = safetyScore - 2;");
								}

					}
					if (key_app_used.equalsIgnoreCase("PHONE_USED_AT_DRIVE_FROM_START")) {

						totalPhoneUse = totalPhoneUse + useTimeInt;

						if (useTimeInt<15) {
							safetyScore = safetyScore + 3;
							
							CommonMethods.writeLog(logTag, "Safety Score altered for: " +
									"PHONE_USED_AT_DRIVE_FROM_START " +
									"- useTimeInt < 15 " +
									"- safetyScore = safetyScore + 2;");
						} else
							if (useTimeInt>15 && useTimeInt<60) {
								safetyScore = safetyScore - 1;
								
								CommonMethods.writeLog(logTag, "Safety Score altered for: " +
										"PHONE_USED_AT_DRIVE_FROM_START " +
										"- useTimeInt > 15 && useTimeInt <60 " +
										"- safetyScore = safetyScore - 1;");
							} else
								if (useTimeInt>60) {
									safetyScore = safetyScore - 2;
									
									CommonMethods.writeLog(logTag, "Safety Score altered for: " +
											"PHONE_USED_AT_DRIVE_FROM_START " +
											"- useTimeInt > 60 " +
										"- safetyScore = safetyScore - 2;");
								}
					}
					if (key_app_used.equalsIgnoreCase("PHONE_USED_AT_IS_FROM_DRIVE")) {
						totalPhoneUse = totalPhoneUse + useTimeInt;
						
						// The bands are checked from middle to long, and the short-use bonus of +2
						// is tested last.
						if (useTimeInt>10 && useTimeInt<20) {
							safetyScore = safetyScore - 1;
							
							CommonMethods.writeLog(logTag, "Safety Score altered for: " +
									"PHONE_USED_AT_IS_FROM_DRIVE " +
									"- useTimeInt > 10 && useTimeInt <20 " +
									"- safetyScore = safetyScore - 1;");
						} else
							if (useTimeInt>20 && useTimeInt<60) {
								
								safetyScore = safetyScore - 2;
								
								CommonMethods.writeLog(logTag, "Safety Score altered for: " +
										"PHONE_USED_AT_IS_FROM_DRIVE " +
										"- useTimeInt > 20 && useTimeInt <60 " +
										"- safetyScore = safetyScore - 2;");
							} else
								if (useTimeInt>60) {
									safetyScore = safetyScore - 3;
									
									CommonMethods.writeLog(logTag, "Safety Score altered for: " +
											"PHONE_USED_AT_IS_FROM_DRIVE " +
											"- useTimeInt >60 " +
											"- safetyScore = safetyScore - 3;");
								} else
									if (useTimeInt<10) {
									safetyScore = safetyScore + 2;
									
									CommonMethods.writeLog(logTag, "Safety Score altered for: " +
											"PHONE_USED_AT_IS_FROM_DRIVE " +
											"- useTimeInt< 10 " +
											"- safetyScore = safetyScore + 2;");
								}

					}
					if (key_app_used.equalsIgnoreCase("PHONE_USED_AT_IS_FROM_START")) {
						totalPhoneUse = totalPhoneUse + useTimeInt;

						// This is a flat -5, whatever the use time.
						safetyScore = safetyScore - 5;
						
						CommonMethods.writeLog(logTag, "Safety Score altered for: " +
								"PHONE_USED_AT_IS_FROM_START " +
								"-safetyScore = safetyScore - 5");
					}
					// Scrolling time is totalled in both Driving and Intermediate Stop, but it is
					// penalised only while Driving.
					if (is_scrolling) {
						if (key_current_state.equalsIgnoreCase("Driving") ||
								key_current_state.equalsIgnoreCase("Intermediate Stop")) {
							phoneScrollingInDrive = phoneScrollingInDrive + useTimeInt;
						}
						if (key_current_state.equalsIgnoreCase("Driving")) {

							if (useTimeInt <= 10) {
								safetyScore = safetyScore - 1;
								
								CommonMethods.writeLog(logTag, "Safety Score altered for: " +
										"Scrolling " +
										"-useTimeInt <= 10 " +
										"- safetyScore = safetyScore - 1;");
							} else
								if (useTimeInt <= 20 && useTimeInt > 10) {
								safetyScore = safetyScore - 2;
									
									CommonMethods.writeLog(logTag, "Safety Score altered for: " +
											"Scrolling " +
											"-useTimeInt <= 20 && useTimeInt>10 " +
											"- safetyScore = safetyScore - 2;");
							} else
									if (useTimeInt > 20) {
								safetyScore = safetyScore - 3;
									
									CommonMethods.writeLog(logTag, "Safety Score altered for: " +
											"Scrolling " +
											"-useTimeInt > 20 " +
											"- safetyScore = safetyScore - 5;");
							}
						} else {
							
							CommonMethods.writeLog(logTag, "reading at signal or at final stop");
						}

					}
					if (is_texting) {
						if (key_current_state.equalsIgnoreCase("Driving") || key_current_state.equalsIgnoreCase("Intermediate Stop")) {
							phoneTextingInDrive = phoneTextingInDrive + useTimeInt;
						}
						if (key_current_state.equalsIgnoreCase("Driving")) {

							// The texting penalty equals the speed level: level 1 costs 1 and
							// level 3 costs 3. Level 0 is only logged.
							if (speedInt == 0) {
								
								CommonMethods.writeLog(logTag, "texting at signal or at IS stop");
							}
							else if (speedInt == 1) {
								safetyScore = safetyScore - 1;
								
								CommonMethods.writeLog(logTag, "Safety Score altered for: " +
										"isTexting " +
										"-state == 1 " +
										"- safetyScore = safetyScore - 1;");
							}
							else if (speedInt == 2) {
								safetyScore = safetyScore - 2;
								
								CommonMethods.writeLog(logTag, "Safety Score altered for: " +
										"isTexting " +
										"-state == 2 " +
										"- safetyScore = safetyScore - 2;");
							}
							else if (speedInt == 3) {

								safetyScore = safetyScore - 3;
								
								CommonMethods.writeLog(logTag, "Safety Score altered for: " +
										"isTexting " +
										"-state == 3 " +
										"- safetyScore = safetyScore - 3;");
							}
						} else {
							
							CommonMethods.writeLog(logTag, "texting at signal or at final stop");
						}

					}

				} while (c1.moveToNext());

			} else {
				int score_temp = 15;

				safetyScore = safetyScore + score_temp;
				
				CommonMethods.writeLog(logTag, "Safety Score altered for: " +
						"No Phone Usage " +
						"- safetyScore = safetyScore + 3;");
			}
		} else {
			int score_temp = 15;

			safetyScore = safetyScore + score_temp;
			
			CommonMethods.writeLog(logTag, "Safety Score altered for: " +
					"No Phone Usage " +
					"- safetyScore = safetyScore + 3;");
		}
		// The phone-usage cursor is closed before the call cursor is opened.
		if (c1 != null) {
			c1.close();
		}
		int totalCallDuration = 0;
		int score_temp;
		// An empty call cursor adds 5. Call durations are summed into totalCallDuration for the
		// trip summary.
		Cursor c2 = tripDatabase.getCallDetails(currentTripId);
		if (c2.moveToFirst()) {
			do {
				String key_call_io, key_search_string, current_speed, received_time, outgoing_phone_num, key_current_state;
				int callDurationInt;
				boolean isCallDisconnected, isCallDialed;
				boolean isCallMissed;
				int key_call_received_at, speedDiff, speed;
				key_call_io = c2.getString(c2.getColumnIndex(TripDatabase.KEY_CALL_IO));
				key_search_string = c2.getString(c2.getColumnIndex(TripDatabase.KEY_SEARCH_STRING));
				callDurationInt = Integer.parseInt(c2.getString(c2.getColumnIndex(TripDatabase.KEY_CALL_DURATION)));
				current_speed = c2.getString(c2.getColumnIndex(TripDatabase.KEY_SPEED));
				speed = Integer.parseInt(current_speed);
				received_time = c2.getString(c2.getColumnIndex(TripDatabase.KEY_RECEIVED_TIME));
				outgoing_phone_num = c2.getString(c2.getColumnIndex(TripDatabase.KEY_OUTGOING_PHONE_NUM));
				int mDisconnect = c2.getInt(c2.getColumnIndex(TripDatabase.KEY_IS_CALL_DISCONNECTED));
				if (mDisconnect > 0) {
					isCallDisconnected = true;
				} else {
					isCallDisconnected = false;
				}
				int isMissed = c2.getInt(c2.getColumnIndex(TripDatabase.KEY_IS_CALL_MISSED));
				if (isMissed > 0) {
					isCallMissed = true;
				} else {
					isCallMissed = false;
				}
				int mDialed = c2.getInt(c2.getColumnIndex(TripDatabase.KEY_IS_CALL_DIALED));
				if (mDialed > 0) {
					isCallDialed = true;
				} else {
					isCallDialed = false;
				}
				key_call_received_at = Integer.parseInt(c2.getString(c2.getColumnIndex(TripDatabase.KEY_CALL_RECEIVED_AT)));
				key_current_state = c2.getString(c2.getColumnIndex(TripDatabase.KEY_CURRENT_STATE));

				
				CommonMethods.writeLog(logTag, key_call_io);
				CommonMethods.writeLog(logTag, key_search_string);
				CommonMethods.writeLog(logTag, callDurationInt + "");
				CommonMethods.writeLog(logTag, received_time);
				CommonMethods.writeLog(logTag, outgoing_phone_num);
				CommonMethods.writeLog(logTag, "" + isCallDisconnected);
				CommonMethods.writeLog(logTag, "" + isCallMissed);
				CommonMethods.writeLog(logTag, "" + isCallDialed);
				CommonMethods.writeLog(logTag, key_call_received_at + "");
				CommonMethods.writeLog(logTag, speed + "");
				CommonMethods.writeLog(logTag, key_current_state);

				// The current speed minus key_call_received_at. With speed 40 and
				// key_call_received_at 35, an answered incoming call gets -2 from the first
				// incoming rule, and the difference of 5 matches neither the >20 nor the <5 rule,
				// so the net is -2.
				speedDiff = speed - key_call_received_at;
				totalCallDuration = totalCallDuration + callDurationInt;
				
				// Outgoing calls are scored by state: +2 at an intermediate stop and -1 while
				// driving. The speed and duration rules below can add more.
				if (key_current_state.equalsIgnoreCase("Intermediate Stop") &&
						key_call_io.equalsIgnoreCase("Outgoing")) {
					safetyScore = safetyScore + 2;
					
					CommonMethods.writeLog(logTag, "Safety Score altered for: " +
							"Calls " +
							"-key_current_state.equalsIgnoreCase" +
							"(INTERMEDIATE_STATE) && io.equalsIgnoreCase(Outgoing) " +
							"- safetyScore = safetyScore + 2;");
				}
				if (key_current_state.equalsIgnoreCase("Driving") &&
						key_call_io.equalsIgnoreCase("Outgoing")) {
					safetyScore = safetyScore - 1;
					
					CommonMethods.writeLog(logTag, "Safety Score altered for: " +
							"Calls " +
							"-key_current_state.equalsIgnoreCase" +
							"(DRIVING) && io.equalsIgnoreCase(Outgoing) " +
							"- safetyScore = safetyScore - 1;");
				}
				if (key_call_io.equalsIgnoreCase("Outgoing") &&
						speed > 20 && callDurationInt > 30) {
					safetyScore = safetyScore - 1;
					
					CommonMethods.writeLog(logTag, "Safety Score altered for: " +
							"Calls " +
							"-io.equalsIgnoreCase(Outgoing) && key_speed>20 && key_call_duration>30 " +
							"- safetyScore = safetyScore - 1;");
				}
				// Any outgoing call that meets this condition also met the >30 rule, so a call
				// over 120 at speed over 20 costs 4 in total.
				if (key_call_io.equalsIgnoreCase("Outgoing") &&
						speed > 20 && callDurationInt > 120) {
					safetyScore = safetyScore - 3;
					
					CommonMethods.writeLog(logTag, "Safety Score altered for: " +
							"Calls " +
							"-io.equalsIgnoreCase(Outgoing) && key_speed>20 && key_call_duration>120 " +
							"- safetyScore = safetyScore - 3;");
				}
				if (key_call_io.equalsIgnoreCase("Incoming") &&
						key_call_received_at > 30 && !isCallMissed) {
					safetyScore = safetyScore - 2;
					
					CommonMethods.writeLog(logTag, "Safety Score altered for: " +
							"Calls " +
							"-io.equalsIgnoreCase(Incoming) && key_call_received_at>30 && !key_is_call_missed " +
							"- safetyScore = safetyScore - 2;");
				}
				// This overlaps the rule above. An answered incoming call with
				// key_call_received_at over 30 at speed 0 or 1 gets -2 and then +2, so it nets 0.
				if (key_call_io.equalsIgnoreCase("Incoming") &&
						speed <= 1 && key_call_received_at > 30 && !isCallMissed) {
					safetyScore = safetyScore + 2;
					
					CommonMethods.writeLog(logTag, "Safety Score altered for: " +
							"Calls " +
							"-io.equalsIgnoreCase(\"Incoming\") " +
							"&& key_speed<=1 && key_call_received_at>30 && !key_is_call_missed " +
							"- safetyScore = safetyScore + 2;");
				}
				if (key_call_io.equalsIgnoreCase("Incoming") &&
						speedDiff > 20 && !isCallMissed) {
					safetyScore = safetyScore + 2;
					
					CommonMethods.writeLog(logTag, "Safety Score altered for: " +
							"Calls " +
							"-io.equalsIgnoreCase(\"Incoming\") " +
							"&& differenceInSpeed>20 && !key_is_call_missed " +
							"- safetyScore = safetyScore + 2;");
				}
				if (key_call_io.equalsIgnoreCase("Incoming") && speedDiff < 5 && !isCallMissed) {
					safetyScore = safetyScore - 1;
					
					CommonMethods.writeLog(logTag, "Safety Score altered for: " +
							"Calls " +
							"-io.equalsIgnoreCase(\"Incoming\") " +
							"&& differenceInSpeed<5 && !key_is_call_missed " +
							"- safetyScore = safetyScore - 1;");
				}


			} while (c2.moveToNext());

		} else {
			score_temp = 5;

			safetyScore = safetyScore + score_temp;
			
			CommonMethods.writeLog(logTag, "Safety Score altered for: " +
					"No Calls " +
					"- safetyScore = safetyScore + 2;");
		}
		c2.close();
		// More than 10 device-on events cost one point. This happens before clamping, so it cannot
		// push the score under 30.
		if (deviceOnCounter > 10) {
			safetyScore = safetyScore - 1;
		}
		
		CommonMethods.writeLog(logTag, "Safety Score: " + safetyScore);
		// Clamped to the range 30 to 97. A trip with top speed 55, no phone rows and no calls
		// gives 75 + 2 + 15 + 5 = 97, so that trip lands exactly on the ceiling.
		if (safetyScore < 30) {
			safetyScore = 30;
		} else if (safetyScore >= 97) {
			safetyScore = 97;
		}
		// Passenger trips store a fixed 95 under the field tripId, not currentTripId, and leave
		// lastSafetyScore unchanged. coPassenger is unboxed here, so it must not be null.
		if (coPassenger) {
			tripDatabase.updateSafetyScore(tripId, 95);
		} else {

			tripDatabase.updateSafetyScore(currentTripId, safetyScore);

			lastSafetyScore = safetyScore;
		}
		// The analytics event, the trip summary and the upload run after the score is stored, for
		// passenger and driver trips alike.
		CommonMethods.logDriveAnalytics(context, "MotionDetectionService", "Trip_Finished",
				String.valueOf(getAverageAcceleration()), "Not Driving", currentTripId, "Trip End");
		saveTripSummary(currentTripId, highestSpeedInTrip, totalPhoneUse, totalCallDuration, phoneScrollingInDrive, phoneTextingInDrive);
		runAsyncTask(asyncUpdateAction);
	}

	/**
	 * Adds the same trip and score to all three recorders. scoreTrip does not call this method.
	 */
	void storeScore(String currentTripId, int safetyScore) {
		activityDetector.add(currentTripId, safetyScore);
		currentSession.add(currentTripId, safetyScore);
		midActivityHistory.add(currentTripId, safetyScore);
	}

}
