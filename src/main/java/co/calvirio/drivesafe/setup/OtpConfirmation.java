/*
 * Runs the phone-verification step of sign-up and login, and the screens that follow it, inside
 * one ViewFlipper. A code typed and checked by the verify button, or read from an incoming SMS by
 * the registered receiver, starts one of three paths: a new sign-up moves on to further pages and
 * ends in createProfile, a returning user on the same device keeps the session key and goes home,
 * and any other login downloads the full profile with downloadData and saves it on a worker
 * thread. Server calls are UserDataTask or IvrNumbersFetchTask instances whose results return
 * through onRequestFinished (keyed by mode) and onIvrNumbersReceived. Because of this, fields such
 * as otp, uid, sessionKey, country, the referral values, userData and the subscription flags carry
 * state from one step to the next. Results are written to the "UserInfo" SharedPreferences and
 * DatabaseHandler before the flow goes to HomeActivity or Payment.
 */
package co.calvirio.drivesafe.setup;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.Telephony;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsMessage;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import co.calvirio.drivesafe.ApplicationClass;
import co.calvirio.drivesafe.R;
import co.calvirio.drivesafe.activity.CallDetails;
import co.calvirio.drivesafe.activity.ConversationItem;
import co.calvirio.drivesafe.activity.DatabaseHandler;
import co.calvirio.drivesafe.activity.DriverState;
import co.calvirio.drivesafe.activity.MessageDetails;
import co.calvirio.drivesafe.activity.SummaryEntry;
import co.calvirio.drivesafe.tasks.DataCallback;
import co.calvirio.drivesafe.tasks.IvrNumbersFetchTask;
import co.calvirio.drivesafe.tasks.ProfilePicDownloadTask;
import co.calvirio.drivesafe.tasks.UploadProfilePictureAsyncTask;
import co.calvirio.drivesafe.tasks.UserDataTask;
import co.calvirio.drivesafe.home.HomeActivity;
import co.calvirio.drivesafe.utils.CommonMethods;
import co.calvirio.drivesafe.utils.SpinnerReselect;
import co.calvirio.drivesafe.utils.StringUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import ids.life.getUserData.model.CustomerRecordBean;
import ids.life.getUserData.model.EmergencyContactsBean;
import ids.life.getUserData.model.GetAllDataBean;
import ids.life.getUserData.model.IVRNumberBean;
import ids.life.getUserData.model.SuccessErrorObject;
import ids.life.getUserData.model.TripDetailBean;
import ids.life.getUserData.model.UserDetailsBean;
import ids.life.getUserData.model.VehicleDataBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.Cursor;

public class OtpConfirmation extends AppCompatActivity implements View.OnClickListener, View.OnFocusChangeListener, TextView.OnEditorActionListener, DataCallback {
	/**
	 * Listens for SMS while registered. When the sender address contains "VELTRA", it takes the
	 * first six characters of the body as the code and runs the same branching as the verify
	 * button, so the two copies here and the one in onClick must be changed together. Example:
	 * body "482913 is your code" gives "482913", which is then compared with the otp field.
	 */
	private BroadcastReceiver smsReceiver = new BroadcastReceiver() {
		// Collects text for the log line written after each message. It is never reset, so it
		// grows with every SMS received for the life of this receiver.
		StringBuilder smsLog = new StringBuilder();

		@Override
		public void onReceive(Context context, Intent intent) {

			Log.i("SMSBroadcastReceiver", "Intent recieved: " + intent.getAction());
			if (intent.getAction().equals(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)) {


				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					// From KitKat the platform helper decodes the PDUs in the intent; older
					// versions read the raw "pdus" extra and build each SmsMessage by hand in the
					// else branch. Either way only element 0, the first part of the message, is
					// inspected.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						SmsMessage[] smsMessages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
						smsLog.append("You have Received SMS from ");
						// Despite the variable name this holds the sender address, and the
						// "VELTRA" test keeps text from any other sender from being treated as a
						// code.
						String message = smsMessages[0].getDisplayOriginatingAddress();
						if (message.contains("VELTRA")) {
							String enteredOtp = smsMessages[0].getDisplayMessageBody().substring(0, 6);
                            CommonMethods.writeLog("SMSBroadcastReceiver","OTP RECEIVED");
							// isOtpValid shows an "Invalid Otp" toast on mismatch, so a matching
							// sender whose six-character prefix differs from otp produces a toast
							// even though the user typed nothing.
							if (isOtpValid(enteredOtp)) {
								// Resets the "deregistred" preference to false and commits it
								// synchronously before branching, so it is stored even if the
								// activity finishes right after.
								prefsEditor.putBoolean("deregistred", false);
								prefsEditor.commit();
								// Sign-up moves the flipper to the next page. Otherwise the order
								// is: isPhoneUpdate (set when a code was regenerated from a page
								// other than the first) sends the new number to the server, then
								// sameUser reuses the session key from the extras, and any other
								// login fetches the full profile.
								if (isSignUp) {
									screenFlipper.showNext();

								} else {
									if (isPhoneUpdate) {
                                        CommonMethods.showProgressDialog(OtpConfirmation.this, "Updating...");
                                        // userData is the SummaryEntry saved by
                                        // saveFetchedProfile. The verified new number goes into
                                        // its contact-name slot, where this code keeps the primary
                                        // phone, before updateData sends it.
                                        userData.setContactName(enteredNumber);
                                        updateData(userData);
                                    }
                                    else {
										if (sameUser) {
											// Stores the current session key against uid so the
											// existing local data stays usable without a download.
											database.updateSessionKey(sessionKey, uid);
											navigateToMain();

										} else {
                                            CommonMethods.showProgressDialog(OtpConfirmation.this, "Please wait while we fetch your profile...");
                                            downloadData();
										}
									}
								}


							}

						}
						CommonMethods.writeLog("SMSBroadcastReceiver", "buffer " + smsLog);
					} else {
						// Pre-KitKat path: the "pdus" extra holds one byte array per message part.
						Object[] pdus = (Object[]) bundle.get("pdus");
						final SmsMessage[] messages = new SmsMessage[pdus.length];
						for (int i = 0; i < pdus.length; i++) {
							messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
						}
						if (messages.length > -1) {
							smsLog.append("You have Received SMS from ");
							String message = messages[0].getDisplayOriginatingAddress();
							smsLog.append("Messsage is ");
							smsLog.append(messages[0].getDisplayMessageBody());
							messages[0].getDisplayMessageBody();
							if (message.contains("VELTRA")) {
								// Same six-character extraction and branching as the KitKat path
								// above.
								String enteredOtp = messages[0].getDisplayMessageBody().substring(0, 6);
								if (isOtpValid(enteredOtp)) {
									prefsEditor.putBoolean("deregistred", false);
									prefsEditor.commit();
									if (isSignUp) {

										screenFlipper.showNext();
									} else {
										if (isPhoneUpdate) {
                                            CommonMethods.showProgressDialog(OtpConfirmation.this, "Updating...");
                                            userData.setContactName(enteredNumber);
                                            updateData(userData);
                                        }
                                        else {
											if (sameUser) {
												database.updateSessionKey(sessionKey, uid);
												navigateToMain();
											} else {
                                                CommonMethods.showProgressDialog(OtpConfirmation.this, "Please wait while we fetch your profile...");
												downloadData();
											}
										}
									}
								}
							}
							CommonMethods.writeLog("SMSBroadcastReceiver", "message recieved from " + messages[0].getDisplayOriginatingAddress());
						}
					}
				}
			}

		}
	};


    /**
     * Screen name sent to the analytics tracker on every onResume.
     */
    private static final String SCREEN_NAME = "OTPConfirmation~OTPConfirmation";
	private ViewFlipper screenFlipper;
	/**
	 * Holds the request started most recently. Each helper replaces it before calling execute and
	 * sets this activity as its listener, so the response arrives in onRequestFinished.
	 */
	UserDataTask apiTask = null;
	/**
	 * Read from extras only when not signing up. generateOtp uses it to pick the channel
	 * ("Emergency Contacts", "Email" or "Phone"), and handleDataUpdate uses it to choose between
	 * updating the fetched profile at once ("Phone") and showing the confirm-number page.
	 */
	String dataType;
	private String logTag = "OtpConfirmation";
	String data;
	/**
	 * Starts as the "uid" extra and is overwritten by OTP generation and create-user responses.
	 * downloadData, saveSignupData and the login paths send or store whichever value is current;
	 * sessionKey below follows the same rule.
	 */
	String uid;
	String sessionKey;
	String apiError;
	/**
	 * True when the intent comes from registration. It sends a successful code to the next flipper
	 * page and makes generateOtp always request an SMS code.
	 */
	Boolean isSignUp;
	String userName;
	String phone;
	/**
	 * The expected code. It starts as the "otp" extra and is replaced by each successful
	 * generation response, so isOtpValid accepts only the latest code.
	 */
	String otp;
	String gender;
	TextView otpText;
	String email;
	Bitmap profilePic;
	Button verifyButton;
	Button resendButton;
	Button nextButton;
	Button tcNextButton;
	String verificationMeans;
	/**
	 * From the "sameuser" extra. When true, a login with a valid code skips the profile download
	 * and goes home with the stored data.
	 */
	Boolean sameUser;
	String contactName;
	/**
	 * The number typed on the confirm-number page. It is used for the availability check, the
	 * "NumberChange" code request and the resend button while isPhoneUpdate is true.
	 */
	String enteredNumber;
	TextView nameText;
	TextView phoneText;
	String contactPhone;
	TextView relationText;
	String contactRelation;
	String appId;
	DatabaseHandler database;
	String emergencyName;
	Button confirmButton;
	TextView newPhoneText;
	ArrayAdapter<CharSequence> relationAdapter;
	SpinnerReselect relationSpinner;
	/**
	 * The code returned by create-user and stored in the local user row. It is distinct from
	 * referralCodeUsed, the code the user entered, which decides the free period.
	 */
	String referralCode;
	/**
	 * Defaults to "in", and onCreate overrides it from the "country" extra or the "COUNTRY"
	 * preference. "in" gets a 90-day trial and goes straight home; "us" without a customer record
	 * is sent to payment.
	 */
	private String country = "in";
	String referralCodeUsed = "";
	/**
	 * End of the free period in epoch milliseconds. createProfile computes it, and saveSignupData
	 * computes it again from the same referral inputs; both send it as a string in the sender
	 * slot.
	 */
	long validTillMillis = 0;
	/**
	 * From the "validity" extra. 1 means one year, 0 falls back to 120 days, and any other value
	 * is a number of days (see createProfile).
	 */
	int validityDays = 0;
	String referralType = "";
	Tracker tracker;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	/**
	 * Set only by saveFetchedProfile. The phone-update and unchanged-number paths that call
	 * updateData(userData) therefore need the profile to have been fetched first.
	 */
	SummaryEntry userData ;
	IvrNumbersFetchTask ivrTask = null;
	TextView otpTimerText;
	/**
	 * Kept as a field so the continue_setup click, which arrives in onClick, can dismiss it.
	 */
	Dialog permissionDialog;
	/**
	 * Started in onCreate. startOtpCountdown cancels it before creating a new one, so two timers
	 * never write to otpTimerText.
	 */
	CountDownTimer otpTimer;

	/**
	 * Both buttons share one listener, and the caller tells them apart by the which argument;
	 * onRequestPermissionsResult acts only on BUTTON_POSITIVE.
	 */
	private void showAlert(String message,
	                       DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton("OK", listener)
				.setNegativeButton("Cancel", listener)
				.create().show();
	}


    /**
     * Called at the end of both saveSignupData and saveFetchedProfile, after the local database
     * and preferences are written, with the uid, name and email just saved.
     */
    private void trackUser(String userId,String name,String email){
        com.b.a.a_2.a(userId);
        com.b.a.a_2.c(email);
        com.b.a.a_2.b(name);
    }

	/**
	 * One click handler for every button wired in onCreate and for continue_setup in the
	 * permission dialog; views are told apart by id.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.verify:
				String otpEntered = otpText.getText().toString();
				// On a match, the branching is the same as in the SMS receiver; keep the three
				// copies aligned.
				if (isOtpValid(otpEntered)) {
					prefsEditor.putBoolean("deregistred", false);
					prefsEditor.commit();
					if (isSignUp) {

						screenFlipper.showNext();
					} else {
						// onRequestFinished turns isPhoneUpdate on when a code arrives while a
						// page other than the first is showing, that is after a new number was
						// confirmed.
						if (isPhoneUpdate) {
                            CommonMethods.showProgressDialog(OtpConfirmation.this, "Updating...");
                            userData.setContactName(enteredNumber);
                            updateData(userData);
                        }
                        else {
                            if (sameUser) {
                                database.updateSessionKey(sessionKey, uid);
                                navigateToMain();
                            } else {
                                CommonMethods.showProgressDialog(OtpConfirmation.this, "Please wait while we fetch your profile...");
                                downloadData();
                            }
                        }

					}
				}
				break;

			case R.id.resend_otp:
                CommonMethods.showProgressDialog(OtpConfirmation.this, "Resending OTP...");


				// While a number change is pending, the resend must target the new number with the
				// "NumberChange" marker. Otherwise the code is regenerated for the original email
				// and phone.
				if (isPhoneUpdate) {
                    generateOtp("NumberChange", enteredNumber);
                } else {
                    generateOtp(email, phone);
                }

				break;

			case R.id.next:
				// Validation also copies the three emergency-contact fields into contactName,
				// contactPhone and contactRelation, which createProfile reads, so it must run
				// first.
				if (validateProfileFields()) {
                    CommonMethods.showProgressDialog(this, "Please wait while we create your profile...");
                    createProfile();

				}
				break;
			case R.id.tcnext:
				// The page is advanced first, and the permission dialog, if needed, is shown over
				// the new page.
				screenFlipper.showNext();

				// Runtime permissions exist only from Marshmallow; on earlier versions no dialog
				// is shown.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasContactPermissions()) {

					Typeface typefaceLatoRegular = Typeface.createFromAsset(this.getAssets(), "fonts/Lato-Regular.ttf");

					permissionDialog = new Dialog(OtpConfirmation.this);

					View permissionDialogView = LayoutInflater.from(this).inflate(R.layout.permission_dialog_2, null);
					ViewGroup container = (ViewGroup) permissionDialogView.findViewById(R.id.container);

					// Applies the Lato font only to direct TextView children of the container, and
					// since Button extends TextView, buttons placed there get it too. Nested views
					// keep their default face.
					for (int i = 0; i < container.getChildCount(); i++) {
						View view1 = container.getChildAt(i);
						if (view1 instanceof TextView) {
							((TextView) view1).setTypeface(typefaceLatoRegular);
						}
					}

					TextView permissionInfo = (TextView) permissionDialogView.findViewById(R.id.permission_info);

					permissionInfo.setText(R.string.permmssion_2);

					Button continueSetup = (Button) permissionDialogView.findViewById(R.id.continue_setup);
					// The continue button reports to this activity's onClick, where continue_setup
					// dismisses the dialog and requests the permissions.
					continueSetup.setOnClickListener(this);


					permissionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
					permissionDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
					// Outside touches are ignored, so the dialog can only be left through the
					// continue button.
					permissionDialog.setCanceledOnTouchOutside(false);
					permissionDialog.setContentView(permissionDialogView);
					permissionDialog.show();
				}
				break;
			case R.id.emergency_contact_relation_spinner:
				// relationText is the visible field, while the real spinner is laid out with zero
				// height in onCreate, so this opens its dropdown from code.
				relationSpinner.performClick();

				// The listener is attached again on each tap and copies the chosen label; for
				// example, position 1 gives "Spouse" from the list built in onCreate.
				relationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						relationText.setText(relationSpinner.getItemAtPosition(position).toString());
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
				break;
			case R.id.confirm_number:
				enteredNumber = newPhoneText.getText().toString();
				if (validateNumberField(enteredNumber)) {
					// The comparison ignores case. A different number must first pass the
					// availability check (REQUEST_CHECK_EMAIL) before a code is sent.
					if (!enteredNumber.equalsIgnoreCase(phone)) {
                        CommonMethods.showProgressDialog(this, "Sending OTP...");
                        verifyPhoneAvailability("NA", enteredNumber);
                    } else {
                        // The unchanged number is sent too, so the subscription check after UPDATE_DATA applies.
                        CommonMethods.showProgressDialog(this, "Updating...");
                        updateData(userData);
                    }
				}
				break;
			case R.id.continue_setup:
				// Null when the dialog was never built, for example before Marshmallow or when
				// both permissions were already held.
				if (permissionDialog != null) {
					permissionDialog.dismiss();
				}

				requestContactPermissions();
				break;
		}
	}

	/**
	 * Compares against the current otp field, ignoring case. On a mismatch it shows a toast and
	 * returns false.
	 */
	boolean isOtpValid(String enteredOtp) {
		boolean valid = false;
		if (enteredOtp.equalsIgnoreCase(otp)) {
			valid = true;
		} else {
			Toast.makeText(this, "Invalid Otp", Toast.LENGTH_SHORT).show();
		}
		return valid;
	}

	/**
	 * Response dispatcher for every UserDataTask started here, where mode is the request constant.
	 * A null result always dismisses the progress dialog and shows a retry toast before any mode
	 * is checked.
	 */
	@Override
	public void onRequestFinished(Object result, String mode) {
		CommonMethods.writeLog(logTag, "process response mode = " + mode);
		if (result == null) {
            CommonMethods.dismissDialog();
			Toast.makeText(this, "Please try again.", Toast.LENGTH_SHORT).show();
		} else if (mode.equalsIgnoreCase(UserDataTask.REQUEST_GENERATE_OTP_SMS) ||
				mode.equalsIgnoreCase(UserDataTask.REQUEST_GENERATE_OTP_EMAIL) ||
				mode.equalsIgnoreCase(UserDataTask.REQUEST_GENERATE_OTP_EMERGENCY)) {
            CommonMethods.dismissDialog();
			SuccessErrorObject otpGenerations = (SuccessErrorObject) result;
			if (otpGenerations.getSuccess()) {
				otp = otpGenerations.getOtp();
				uid = otpGenerations.getId();
                sessionKey = otpGenerations.getSessionKey();
				// Child 0 is the code page. A response that arrives while another page is shown
				// means a number change was requested, so the activity enters phone-update mode
				// and returns to the code page with the field cleared. On the code page itself,
				// only the countdown restarts.
				if (screenFlipper.getDisplayedChild() != 0) {
					isPhoneUpdate = true;
					resetOtpField();
				} else {
					startOtpCountdown();
				}
			} else {
				Toast.makeText(this, "OTP Generation failed, Please enter a valid number", Toast.LENGTH_SHORT).show();
			}

		} else if (mode.equalsIgnoreCase(UserDataTask.REQUEST_CREATE_USER)) {
			final SuccessErrorObject response = (SuccessErrorObject) result;
			if (response.getSuccess()) {

                // Local data is wiped before the new account's values are kept. If the wipe fails,
                // the flow stops with a retry toast rather than mixing old rows with the new
                // account.
                if (database.deleteAllData()) {

                    sessionKey = response.getSessionKey();
                    uid = response.getId();
                    // The response's error field is kept and later saved as the emergency
                    // contact's token in saveSignupData.
                    apiError = response.getError();
                    referralCode = response.getReferalCode();
                    // Sign-up continues in onIvrNumbersReceived, which saves the numbers and then
                    // calls saveSignupData.
                    fetchIvrNumbers();
                } else {
                    CommonMethods.dismissDialog();
                    Toast.makeText(this, "Please try again", Toast.LENGTH_SHORT).show();
                }
			} else {
                CommonMethods.dismissDialog();
				Toast.makeText(this, "Please try again", Toast.LENGTH_SHORT).show();
			}
        }
        else if (mode.equalsIgnoreCase(UserDataTask.REQUEST_DO_FDR)) {
			final GetAllDataBean fetched = (GetAllDataBean) result;
            if (fetched.getSuccess()) {
				// Same wipe-first rule as sign-up. Saving runs on a plain Thread because
				// saveFetchedProfile does many database writes, and handleDataUpdate switches back
				// to the UI thread where views are touched.
				if (database.deleteAllData()) {

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            CommonMethods.writeLog(logTag, "inside thread" + new Date());

                            saveFetchedProfile(fetched);
                        }
                    }).start();
                }

                else {
                    CommonMethods.dismissDialog();

                    Toast.makeText(this, "Please try again", Toast.LENGTH_SHORT).show();
                }
			} else {
                CommonMethods.dismissDialog();

				Toast.makeText(this, "Please try again", Toast.LENGTH_SHORT).show();
			}
        }
        else if (mode.equalsIgnoreCase(UserDataTask.REQUEST_UPDATE_DATA)) {
			SuccessErrorObject response = (SuccessErrorObject) result;
			if (response.getSuccess()) {
                CommonMethods.dismissDialog();
				// "in" users go home on success. Elsewhere the flags set by saveFetchedProfile
				// decide: a "us" user with no customer record goes to Payment to complete payment,
				// an expired cancelled subscription goes to Payment to reactivate its stored plan,
				// and anyone else goes home.
				if (country.equalsIgnoreCase("in")) {
					navigateToMain();
				} else {
					if (subscriptionExpired) {
						if (isUsCountry) {
							Intent moveToPayment = new Intent(OtpConfirmation.this, Payment.class);
							moveToPayment.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							moveToPayment.putExtra("completePaymentRequired", true);
							startActivity(moveToPayment);
							finish();
						} else {
							// The plan name used for reactivation is read from the record that
							// saveFetchedProfile stored with saveStripeDetails.
							Cursor cursor= database.getStripeRecord();
							if (cursor != null) {
								Intent moveTopayment = new Intent(OtpConfirmation.this, Payment.class);
								moveTopayment.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
								moveTopayment.putExtra("reactivateSubs", true);
								moveTopayment.putExtra("plan",cursor.getString(cursor.getColumnIndex(DatabaseHandler.KEY_STRIPE_PLAN)));
								startActivity(moveTopayment);
								finish();
								cursor.close();
							}
						}
					}
					else {
						navigateToMain();
					}
				}
			} else {
                CommonMethods.dismissDialog();
				Toast.makeText(this, "Please try again", Toast.LENGTH_SHORT).show();
			}
		}
		else if (mode.equalsIgnoreCase(UserDataTask.REQUEST_CHECK_EMAIL)) {
			UserDetailsBean response = (UserDetailsBean) result;
			// getAvailable true means the number already belongs to an account, so the change is
			// refused. Otherwise a code is requested for the new number with the "NumberChange"
			// marker.
			if (response.getAvailable()) {
				CommonMethods.dismissDialog();
				Toast.makeText(OtpConfirmation.this, "This number is already registered with another account.", Toast.LENGTH_SHORT).show();
			} else {
				CommonMethods.writeLog(logTag, "new User registration");
				generateOtp("NumberChange", enteredNumber);
			}
		}
	}

	/**
	 * The timer runs 120000 ms with 1000 ms ticks. With 45300 ms left the label reads "45 Seconds
	 * left." because of integer division, and "OTP Expired." replaces it at zero. The timer only
	 * updates the label; isOtpValid does not consult it.
	 */
	public void startOtpCountdown() {
		//start the countdown while still on the enter otp page
		if (otpTimer != null) {
			otpTimer.cancel();
		}
		otpTimer = new CountDownTimer(120000, 1000) {
			@Override
			public void onFinish() {
				otpTimerText.setText("OTP Expired.");
			}

			@Override
			public void onTick(long millisUntilFinished) {
				otpTimerText.setText("" + millisUntilFinished / 1000 + " Seconds left.");
			}
		}.start();
	}

	/**
	 * Returns true only when both READ_CONTACTS and WRITE_CONTACTS are granted; the list is built
	 * only to test whether it is empty.
	 */
	private boolean hasContactPermissions() {
		int permissionReadContact = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
		int permissionWiteContact = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS);
		List<String> listPermissionsNeeded = new ArrayList<>();
		if (permissionReadContact != PackageManager.PERMISSION_GRANTED) {
			listPermissionsNeeded.add(Manifest.permission.READ_CONTACTS);
		}
		if (permissionWiteContact != PackageManager.PERMISSION_GRANTED) {
			listPermissionsNeeded.add(Manifest.permission.WRITE_CONTACTS);
		}
		if (listPermissionsNeeded.isEmpty()) {
			return true;
		}
		return false;
	}

	/**
	 * Requests only the permissions still missing (for example just WRITE_CONTACTS if READ is
	 * held) and returns false when it makes a request. The answer arrives in
	 * onRequestPermissionsResult under the same request code.
	 */
	private boolean requestContactPermissions() {
		int permissionReadContact = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
		int permissionWiteContact = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS);
		List<String> listPermissionsNeeded = new ArrayList<>();
		if (permissionReadContact != PackageManager.PERMISSION_GRANTED) {
			listPermissionsNeeded.add(Manifest.permission.READ_CONTACTS);
		}
		if (permissionWiteContact != PackageManager.PERMISSION_GRANTED) {
			listPermissionsNeeded.add(Manifest.permission.WRITE_CONTACTS);
		}
		if (!listPermissionsNeeded.isEmpty()) {
			ActivityCompat.requestPermissions(this,
					listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), HomeActivity.telephonyPermissionRequestCode);
			return false;
		}
		return true;
	}

	/**
	 * Sends an empty payload. The response comes back through onIvrNumbersReceived because the
	 * listener is this activity.
	 */
	public void fetchIvrNumbers() {
		CommonMethods.writeLog(logTag, "getIVRNumbers");
		ivrTask = new IvrNumbersFetchTask();
		ivrTask.listener = this;
		ivrTask.execute(new Pair<>(this, ""));
	}

	/**
	 * Commits the session key and logged-in state before leaving. "in" users go straight home with
	 * the task cleared. Elsewhere, a "Gift" referral records a gift subscription and goes home,
	 * and every other case, including a null referralType, goes to Payment.
	 */
	public void navigateAfterSignup() {
		prefsEditor.putBoolean("isLogOut", false);
		prefsEditor.putString("sessionkey", sessionKey);
		prefsEditor.commit();
		if (country.equalsIgnoreCase("in")) {
            CommonMethods.dismissDialog();
            Intent moveToMainActivity = new Intent(OtpConfirmation.this, HomeActivity.class);
			moveToMainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			moveToMainActivity.putExtra("populateRecentCalls", true);
			startActivity(moveToMainActivity);
			finish();
		} else {
            CommonMethods.dismissDialog();

            if (referralType != null) {

				if (referralType.equalsIgnoreCase("Gift")) {
					saveGiftSubscription();
					Intent moveToMainActivity = new Intent(OtpConfirmation.this, HomeActivity.class);
					moveToMainActivity.putExtra("populateRecentCalls", true);
					startActivity(moveToMainActivity);
					finish();
				} else {
					navigateToPayment();
				}
			} else {
				navigateToPayment();
			}
		}

	}

	/**
	 * Writes a subscription record whose plan slot (ringtone) holds "Gift", the same slot
	 * saveFetchedProfile fills with the server plan, keyed by the user's uid from the database.
	 */
	public void saveGiftSubscription() {
		CallDetails callDetails = new CallDetails();
		callDetails.setRingtone("Gift");
		callDetails.setNumber(database.getUserUid());
		database.saveStripeDetails(callDetails);

	}

	/**
	 * The "CANCELLED" preference blocks entry, leaving the activity open with a toast. Session
	 * data is committed either way.
	 */
	public void navigateToMain() {
		CommonMethods.writeLog(logTag, " navigateToMainActivityLogin : start");
		prefsEditor.putBoolean("isLogOut", false);
		prefsEditor.putString("sessionkey", sessionKey);
		prefsEditor.commit();
        if (!prefs.getBoolean("CANCELLED", false)) {
            CommonMethods.dismissDialog();
            Intent moveToMainActivity = new Intent(this, HomeActivity.class);
            moveToMainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            moveToMainActivity.putExtra("populateRecentCalls", true);
            startActivity(moveToMainActivity);
            finish();
        } else {
            Toast.makeText(this, "Your subscription was cancelled", Toast.LENGTH_LONG).show();
        }

		CommonMethods.writeLog(logTag, " navigateToMainActivityLogin : end");
	}

	/**
	 * Once set, it routes verify, SMS and resend to the number-change behaviour for the rest of
	 * the activity's life.
	 */
	boolean isPhoneUpdate = false;


	/**
	 * Clears the back stack and finishes, so pressing back from Payment does not return here.
	 */
	public void navigateToPayment() {
		Intent moveToPayments = new Intent(this, Payment.class);
		moveToPayments.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		moveToPayments.putExtra("populateRecentCalls", true);
		startActivity(moveToPayments);
		finish();
	}

	/**
	 * Returns to child 0 with an empty field so the user can enter the new code.
	 */
	public void resetOtpField() {
		otpText.setText("");
		screenFlipper.setDisplayedChild(0);
	}

	/**
	 * Builds the create-user request from the extras and the validated emergency contact. The free
	 * period, shared with saveSignupData, works like this: a used code of four or more characters
	 * gives 120 days for type "Referral", one year when validityDays is 1, validityDays days when
	 * it is any other non-zero value, and 120 days otherwise. With no code, "in" gets 90 days and
	 * any other country 15. Example: code "AB12", type "Gift", validityDays 30 gives count 30 and
	 * now plus 30 days.
	 */
	public void createProfile() {
		apiTask = new UserDataTask(UserDataTask.REQUEST_CREATE_USER);
		apiTask.listener = this;
		SummaryEntry userDetailsCreate = new SummaryEntry(email);
		userDetailsCreate.setContactName(phone);
		userDetailsCreate.setName(userName);
		userDetailsCreate.setSummary(gender);
		userDetailsCreate.setTag(email);
		userDetailsCreate.setRead(true);
		userDetailsCreate.setLabel(referralCodeUsed);
		Calendar calendar = Calendar.getInstance();

		CommonMethods.writeLog(logTag, "UsedReferralCode: " + referralCodeUsed);

		// Codes shorter than four characters count as no code.
		if (referralCodeUsed.length() >= 4) {
			//user has used referral code
			if (referralType.equalsIgnoreCase("Referral")) {
				//user has been referred by a referrer so give him 120 days free
				userDetailsCreate.setCount(120);
				// Calendar.DATE adds calendar days to the current local time, so the end keeps the
				// current time of day.
				calendar.add(Calendar.DATE, 120);
				validTillMillis = calendar.getTimeInMillis();
			} else if (validityDays == 1) {
				//special referral code to grant subscription for one year
				userDetailsCreate.setCount(365);
				calendar.add(Calendar.YEAR, 1);
				validTillMillis = calendar.getTimeInMillis();
			} else if (validityDays == 120) {
				userDetailsCreate.setCount(120);
				calendar.add(Calendar.DATE, 120);
				validTillMillis = calendar.getTimeInMillis();
			} else if (validityDays != 0) {
				userDetailsCreate.setCount(validityDays);
				calendar.add(Calendar.DATE, validityDays);
				validTillMillis = calendar.getTimeInMillis();
			} else {
				userDetailsCreate.setCount(120);
				calendar.add(Calendar.DATE, 120);
				validTillMillis = calendar.getTimeInMillis();
			}
		} else {
			if (country.equalsIgnoreCase("in")) {
				//free trial would be 15 days for other countries expect in
				userDetailsCreate.setCount(90);
				calendar.add(Calendar.DATE, 90);
				validTillMillis = calendar.getTimeInMillis();
			} else {
				userDetailsCreate.setCount(15);
				calendar.add(Calendar.DATE, 15);
				validTillMillis = calendar.getTimeInMillis();
			}
		}
		// The end instant is sent as a decimal string of epoch milliseconds.
		userDetailsCreate.setSender(validTillMillis + "");
		CommonMethods.writeLog(logTag, "Valid Time: " + validTillMillis);
		CommonMethods.writeLog(logTag, "Valid Time Date: " + new Date(validTillMillis));


		userDetailsCreate.setIcon(profilePic);
		// appId combines the user name with ApplicationClass.userId, and saveSignupData stores the
		// same value.
		appId = CommonMethods.buildAppId(userName, ApplicationClass.userId);
		userDetailsCreate.setPhone(appId);
		DriverState detailsCreate = new DriverState();
		detailsCreate.setName(contactName);
		detailsCreate.setNumber(contactPhone);
		detailsCreate.setRelation(contactRelation);
		detailsCreate.setPrimary(true);
		// The emergency contact travels as the entry's action and is marked primary.
		userDetailsCreate.setAction(detailsCreate);
		apiTask.execute(new Pair<>(this, userDetailsCreate));
	}

	/**
	 * Runs on the worker thread started in onIvrNumbersReceived after create-user succeeded. It
	 * commits preferences, writes the user row with the new uid and session key, uploads the
	 * profile picture if one was passed, reports the campaign source when present, and then
	 * navigates. Analytics identification runs after the navigation call.
	 */
	private void saveSignupData() {
		// "email" is the onCreate default when no email extra was passed, so that placeholder is
		// not stored.
		if (!email.equals("email")) {
			prefsEditor.putString("Email", email);

		}
		if (isSignUp) {
			if (!phone.equals("phone")) {
				prefsEditor.putString("phone", phone);
			}
		} else {
			// On login the phone preference comes from the data extra instead.
			if (!data.equals("phone")) {
				prefsEditor.putString("phone", data);
			}
		}
		prefsEditor.putBoolean("isLogOut", false);
		prefsEditor.putString("uid", uid);
        prefsEditor.putString("sessionkey", sessionKey);
        prefsEditor.putLong("CURRENT_DATE", new Date().getTime());
        // "NA" is the default, meaning no campaign, and it suppresses the referral-tracking
        // request below.
        String campaign = prefs.getString("CAMPAIGN_SOURCE", "NA");
        // Fallback if the package lookup fails; otherwise "Old_Version" holds the installed
        // versionCode.
        int versionCode = 3;
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        CommonMethods.writeLog(logTag, "Version: " + versionCode);
        prefsEditor.putInt("Old_Version",versionCode);

		prefsEditor.commit();

		SummaryEntry summaryEntry = new SummaryEntry(email);
		summaryEntry.setContactName(phone);
		summaryEntry.setDescription(sessionKey);
		summaryEntry.setRingtone(uid);
        summaryEntry.setName(userName);
        summaryEntry.setSummary(gender);
        summaryEntry.setPhone(appId);
		summaryEntry.setIcon(profilePic);
		summaryEntry.setRead(true);
        summaryEntry.setLabel(referralCode);
		summaryEntry.setSubtitle("7.5");
        CommonMethods.writeLog(logTag, "UsedReferralCode: " + referralCodeUsed);

		Calendar calendar = Calendar.getInstance();

		// Same free-period rule as createProfile, recomputed from the current time, so this
		// validTillMillis can be slightly later than the value sent at creation.
		if (referralCodeUsed.length() >= 4) {
			//user has used referral code
			if (referralType.equalsIgnoreCase("Referral")) {
				//user has been referred by a referrer so give him 120 days free
				summaryEntry.setCount(120);
				calendar.add(Calendar.DATE, 120);
				validTillMillis = calendar.getTimeInMillis();
			} else if (validityDays == 1) {
				//special referral code to grant subscription for one year
				summaryEntry.setCount(365);
				calendar.add(Calendar.YEAR, 1);
				validTillMillis = calendar.getTimeInMillis();
			} else if (validityDays == 120) {
				summaryEntry.setCount(120);
				calendar.add(Calendar.DATE, 120);
				validTillMillis = calendar.getTimeInMillis();
			} else if (validityDays != 0) {

				summaryEntry.setCount(validityDays);
				calendar.add(Calendar.DATE, validityDays);
				validTillMillis = calendar.getTimeInMillis();
			} else {
				summaryEntry.setCount(120);
				calendar.add(Calendar.DATE, 120);
				validTillMillis = calendar.getTimeInMillis();

			}
		} else {
			if (country.equalsIgnoreCase("in")) {
				//free trial would be 15 days for other countries expect in
				summaryEntry.setCount(90);
				calendar.add(Calendar.DATE, 90);
				validTillMillis = calendar.getTimeInMillis();
			} else {
				summaryEntry.setCount(15);
				calendar.add(Calendar.DATE,15);
				validTillMillis = calendar.getTimeInMillis();
			}
		}
		summaryEntry.setSender(validTillMillis + "");
		CommonMethods.writeLog(logTag, "Valid Time: " + validTillMillis);
		CommonMethods.writeLog(logTag, "Valid Time Date: " + new Date(validTillMillis));
		DriverState details = new DriverState();
		details.setName(contactName);
		details.setNumber(contactPhone);
		details.setRelation(contactRelation);
		details.setUid(uid);
		details.setPrimary(true);
        // The create-user response's error field is carried here as the contact's token.
        details.setToken(apiError);
        details.setDeleted(false);
		summaryEntry.setAction(details);

		// The user row is saved before the upload and tracking tasks start.
		database.saveUser(summaryEntry);
		if (profilePic != null) {
			UploadProfilePictureAsyncTask saveToServer = new UploadProfilePictureAsyncTask();
			saveToServer.execute(new Pair<>(this, profilePic));
		}
        if (campaign != null && !campaign.equalsIgnoreCase("NA")) {
            // Reuses summaryEntry with the campaign in the title slot. No listener is assigned to
            // this task, so its result is not handled in onRequestFinished.
            UserDataTask referralTracing = new UserDataTask(UserDataTask.REQUEST_TRACK_REFERRAL);
            summaryEntry.setTitle(campaign);
            referralTracing.execute(new Pair<>(this, summaryEntry));
        }
		// Navigation starts before the analytics calls below; finish() only schedules the end of
		// the activity, so those calls still run.
		navigateAfterSignup();
        com.e.a.a_2.a(OtpConfirmation.this).a(uid);
        com.e.a.a_2.a(OtpConfirmation.this).a(new com.e.a.s().e(userName));
        com.e.a.a_2.a(OtpConfirmation.this).a(new com.e.a.s().c(email));
        trackUser(uid, userName, email);

	}

	/**
	 * Despite its name this checks the phone. The entry carries "NA" in the email slot and the
	 * number as contact name, and the answer arrives as REQUEST_CHECK_EMAIL.
	 */
	public void verifyPhoneAvailability(String throughEmail, String phone) {
		apiTask = new UserDataTask(UserDataTask.REQUEST_CHECK_EMAIL);
		apiTask.listener = this;
		SummaryEntry summaryEntry = new SummaryEntry(throughEmail);
		summaryEntry.setContactName(phone);
		apiTask.execute(new Pair<>(this, summaryEntry));
	}

	/**
	 * Requests the full account using the current uid and session key; the result is handled under
	 * REQUEST_DO_FDR.
	 */
	private void downloadData() {
		CommonMethods.writeLog(logTag, "downloadData : start");
		apiTask = new UserDataTask(UserDataTask.REQUEST_DO_FDR);
		apiTask.listener = this;
		SummaryEntry summaryEntry = new SummaryEntry(email);
		summaryEntry.setRingtone(uid);
		summaryEntry.setDescription(sessionKey);
		apiTask.execute(new Pair<>(this, summaryEntry));
		CommonMethods.writeLog(logTag, "downloadData : end");
	}

	/**
	 * Both are set only in saveFetchedProfile and read in the UPDATE_DATA response. The expired
	 * flag alone leads to reactivation; together with isUsCountry it leads to completing payment.
	 */
	boolean subscriptionExpired=false;
	boolean isUsCountry=false;

	/**
	 * Runs on the worker thread started for REQUEST_DO_FDR, after local data was wiped. It saves,
	 * in order: preferences, the user row (kept in userData), emergency contacts, vehicles, trips
	 * with the latest trip id, IVR numbers, and the customer record with the subscription flags.
	 * It then starts the picture download and calls handleDataUpdate. The flags must be set before
	 * handleDataUpdate, because it may call updateData, whose response reads them.
	 */
	public void saveFetchedProfile(final GetAllDataBean fetched) {
		SharedPreferences myPrefs = this.getSharedPreferences("UserInfo", MODE_PRIVATE);
		// A local editor on the same "UserInfo" file as the prefs field; commit writes
		// synchronously.
		SharedPreferences.Editor prefsEditor = myPrefs.edit();

		UserDetailsBean bean = fetched.getUserDetailsBean();
		List<EmergencyContactsBean> emergencyArray = fetched.getEmergencyArray();
		List<VehicleDataBean> vehicleArray = fetched.getVehicleArray();
		List<TripDetailBean> tripArray = fetched.getTripArray();
		fetched.getHealthArray();
		List<IVRNumberBean> ivrNumberArray = fetched.getIvrNumberArray();


		prefsEditor.putString("Email", bean.getEmail());
		prefsEditor.putString("phone", bean.getPhonePrimary());
		prefsEditor.putString("uid", bean.getUid());
        prefsEditor.putLong("CURRENT_DATE", new Date().getTime());
        int versionCode = 3;
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        CommonMethods.writeLog(logTag, "Version: " + versionCode);
        prefsEditor.putInt("Old_Version",versionCode);
        prefsEditor.commit();

		// phone is replaced with the server's primary number, so the confirm-number page shows it
		// and the unchanged-number check compares against it.
		phone = bean.getPhonePrimary();
		SummaryEntry summaryEntry = new SummaryEntry(bean.getEmail());
        //Build appId
        CommonMethods.writeLog("SaveFDRData",ApplicationClass.userId.toString());
        CommonMethods.writeLog("SaveFDRData",bean.getAppIdPrimary());
        // appId is rebuilt from the fetched first name and this install's ApplicationClass.userId;
        // the server's stored app id is only logged.
        String updatedAppId=CommonMethods.buildAppId(bean.getFirstName(),ApplicationClass.userId);
        CommonMethods.writeLog("updatedAppId",updatedAppId);
		summaryEntry.setPhone(updatedAppId);
		summaryEntry.setRingtone(bean.getUid());
		summaryEntry.setName(bean.getFirstName());
		summaryEntry.setDescription(sessionKey);
		summaryEntry.setContactName(bean.getPhonePrimary());
		summaryEntry.setKey(bean.getDob());
		summaryEntry.setAddress(bean.getBloodgrp());
		summaryEntry.setDate(bean.getDlNumber());
		summaryEntry.setTag(bean.getEmail());
		summaryEntry.setSummary(bean.getGender());
		summaryEntry.setRead(bean.getPrimaryPaid());
		summaryEntry.setExtra(bean.getMedicalCondition());
		summaryEntry.setSubtitle(bean.getSafetyScore());
		summaryEntry.setSecondaryLabel("0.0");
		summaryEntry.setSender(bean.getValidTill());
        summaryEntry.setLabel(bean.getReferralCode());
        // A missing validity value counts as "0". The string is parsed as an int for the count,
        // while the raw string goes into the sender slot above.
        String no = bean.getValidTill();
        if (no == null) no = "0";
        summaryEntry.setCount(Integer.parseInt(no));
		database.saveUser(summaryEntry);
        userData=summaryEntry;
		// Each emergency contact is saved as not deleted, with its server id in the token slot.
		if (emergencyArray != null) {
			DriverState detailsTemp;
			for (EmergencyContactsBean emergencyArrayBean : emergencyArray) {
				detailsTemp = new DriverState();
				detailsTemp.setUid(emergencyArrayBean.getUid());
				detailsTemp.setRelation(emergencyArrayBean.getRelationship());
				detailsTemp.setNumber(emergencyArrayBean.getContactNumber());
				detailsTemp.setName(emergencyArrayBean.getContactName());
				detailsTemp.setToken(emergencyArrayBean.getId());
				detailsTemp.setPrimary(emergencyArrayBean.getPrimary());
				detailsTemp.setDeleted(false);
                database.saveEmergencyContact(detailsTemp);
			}
		}
		if (vehicleArray != null) {
			ConversationItem summaryEntryVehicle;
			for (VehicleDataBean vehicleArrayBean : vehicleArray) {
				summaryEntryVehicle = new ConversationItem();
				summaryEntryVehicle.setSender(vehicleArrayBean.getDistrict());
				summaryEntryVehicle.setPhone(vehicleArrayBean.getInsuranceDate());
				summaryEntryVehicle.setBody(vehicleArrayBean.getPolicyNo());
				summaryEntryVehicle.setDate(vehicleArrayBean.getInsuranceProvider());
				summaryEntryVehicle.setAvatarUri(vehicleArrayBean.getState());
				summaryEntryVehicle.setStatus(vehicleArrayBean.getRegistrationDate());
				summaryEntryVehicle.setCategory(vehicleArrayBean.getModel());
				summaryEntryVehicle.setSnippet(vehicleArrayBean.getNumber());
				summaryEntryVehicle.setFolder(vehicleArrayBean.getType());
				summaryEntryVehicle.setTitle(vehicleArrayBean.getId());
				// Vehicles are saved with the second argument true, as trips are below.
				database.saveVehicle(summaryEntryVehicle, true);

			}

		}
		// Tracks the trip with the latest start time. Example: start times 1000, 3000 and 2000
		// make the second trip the latest. If no trip has a start time, "" is stored under
		// LAST_TRIP_ID.
		long latestStartDateLong=0;
		String latestTipId="";
		if (tripArray != null) {
			MessageDetails summaryEntryTemp;
			for (TripDetailBean tripArrayBean : tripArray) {
				summaryEntryTemp = new MessageDetails();
				summaryEntryTemp.setCategory(tripArrayBean.getAverageSpeed());
				// Distance and time are optional, and null leaves those slots unset.
				if (tripArrayBean.getTotalDistance() != null)
					summaryEntryTemp.setFolder(tripArrayBean.getTotalDistance().toString());
				if (tripArrayBean.getTotalTime() != null)
					summaryEntryTemp.setDate(tripArrayBean.getTotalTime().toString());
				summaryEntryTemp.setAttachment(tripArrayBean.getEndLocation());
				summaryEntryTemp.setStatus(tripArrayBean.getStartLocation());
				summaryEntryTemp.setSender(tripArrayBean.getIdTripDetails());
				summaryEntryTemp.setSubject(tripArrayBean.getSafetyScore());
				if (tripArrayBean.getStartTime() != null) {
					//converting to date to long
					Date tempDate = new Date(tripArrayBean.getStartTime());
					long startDateLong = tempDate.getTime();
					CommonMethods.writeLog(logTag, "startDate " + startDateLong);
					summaryEntryTemp.setRecipient(String.valueOf(startDateLong));
					if(startDateLong >latestStartDateLong){
						latestStartDateLong=new Date(tripArrayBean.getStartTime()).getTime();
						latestTipId=tripArrayBean.getIdTripDetails();
					}
				}

				if (tripArrayBean.getEndTime() != null) {
					//converting to date to long
					Date tempDate = new Date(tripArrayBean.getEndTime());
					long endDateLong = tempDate.getTime();
					CommonMethods.writeLog(logTag, "endDate " + endDateLong);
					summaryEntryTemp.setThreadId(String.valueOf(endDateLong));
				}

				database.saveTrip(summaryEntryTemp, true);

			}
		}
		CommonMethods.writeLog(logTag,"Last TripId = "+latestTipId);
		prefsEditor.putString("LAST_TRIP_ID",latestTipId);
		prefsEditor.commit();
		// IVR numbers come with the profile here, so login needs no separate fetch; sign-up uses
		// fetchIvrNumbers instead.
		if (ivrNumberArray != null) {
			CommonMethods.writeLog(logTag, "ivrNumberListArray Size: " + ivrNumberArray.size());
			for (IVRNumberBean ivrNumberBean : ivrNumberArray) {
				database.saveIvrNumber(ivrNumberBean.getNumber(), ivrNumberBean.getZone(), ivrNumberBean.getType(), ivrNumberBean.getGender());
			}
		}
		CustomerRecordBean stripedetails = fetched.getCustomerRecordBean();
		if (stripedetails != null){
			CallDetails saved;
			saved = new CallDetails();
			saved.setLabel(stripedetails.getAddress());
            saved.setCarrier(stripedetails.getBrand());
			saved.setPhotoUri(stripedetails.getCardId());
			saved.setName(stripedetails.getCustomerIdStripe());
			saved.setDurationSeconds(stripedetails.getExpM());
			saved.setRank(stripedetails.getExpY());
			saved.setCallType(stripedetails.getLast4());
			saved.setRingtone(stripedetails.getPlan());
			saved.setLocation(stripedetails.getSubId());
			// The customer record's validTill is in seconds, and multiplying by 1000 gives
			// milliseconds; for example, 86400 becomes 86400000.
			saved.setTimestamp(stripedetails.getValidTill()*1000);
			saved.setNumber(stripedetails.getUserId());
			CommonMethods.writeLog(logTag,"ValidTill: "+stripedetails.getValidTill());
			CommonMethods.writeLog(logTag,"ValidTill Date: "+new Date(stripedetails.getValidTill()*1000));


			// A non-zero cancelledAT marks a cancelled subscription. It counts as expired only
			// once the current time in milliseconds has passed it, and then the saved record is
			// marked with setActive(true).
			long cancelledAtMillis = stripedetails.getCancelledAT();
			if (cancelledAtMillis != 0) {

				//means the subscription was cancelled
				CommonMethods.writeLog(logTag,"cancelledAT: "+cancelledAtMillis);
				CommonMethods.writeLog(logTag,"new Date().getTime(): "+new Date().getTime());
				//if subscription ends
				if (new Date().getTime() > cancelledAtMillis) {
					subscriptionExpired = true;
					saved.setActive(true);
					CommonMethods.writeLog(logTag,"Your subscription is expired, Please activate");
				}
			}
			database.saveStripeDetails(saved);

		}
		else {
			// With no customer record, only "us" users are flagged, which sends them to payment
			// once the update succeeds.
			if (country.equalsIgnoreCase("us")) {
				subscriptionExpired = true;
				isUsCountry = true;
			}
		}

		// Receives the application context rather than the activity, which finishes when this flow
		// navigates away.
		ProfilePicDownloadTask download = new ProfilePicDownloadTask();
		download.execute(new Pair<>(this.getApplicationContext(), uid));

		// Runs before the analytics calls below, which identify the user by the fetched uid, name,
		// email and gender.
		handleDataUpdate(summaryEntry);
        com.e.a.a_2.a(OtpConfirmation.this).a(uid);
        com.e.a.a_2.a(OtpConfirmation.this).a(new com.e.a.s().e(bean.getFirstName()));
        com.e.a.a_2.a(OtpConfirmation.this).a(new com.e.a.s().c(bean.getEmail()));
        com.e.a.a_2.a(OtpConfirmation.this).a(new com.e.a.s().d(bean.getGender()));
        trackUser(uid, bean.getFirstName(), bean.getEmail());



	}

	/**
	 * Called from the worker thread. For "Phone" the profile goes back to the server at once.
	 * Otherwise the confirm-number page (child 3) is shown on the UI thread, prefilled with the
	 * fetched phone.
	 */
	public void handleDataUpdate(SummaryEntry response) {
		if (dataType.equalsIgnoreCase("Phone")) {
			updateData(response);
		}
        else {
            // View changes and dismissing the dialog must happen on the main thread, hence
            // runOnUiThread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CommonMethods.dismissDialog();

                    newPhoneText.setText(phone);
                    screenFlipper.setDisplayedChild(3);

                }
            });

        }
	}

    /**
     * Sends the summary as REQUEST_UPDATE_DATA, and the success branch in onRequestFinished
     * chooses between home and payment.
     */
    private void updateData(SummaryEntry summary) {
        CommonMethods.writeLog(logTag, "updateData : start");
        apiTask = new UserDataTask(UserDataTask.REQUEST_UPDATE_DATA);
        apiTask.listener = this;
        apiTask.execute(new Pair<>(this, summary));
        CommonMethods.writeLog(logTag, "updateData : end");
    }

	/**
	 * Sign-up and "NumberChange" request an SMS code for the given phone with the expanded flag
	 * set. Otherwise dataType picks emergency-contact, email (data in the tag) or SMS generation.
	 * After the branch the contact name is set to the phone argument, which replaces data for the
	 * emergency and phone types. Country goes in the timestamp slot on every request.
	 */
	private void generateOtp(String throughEmail, String phone) {
		CommonMethods.writeLog(logTag, "generateOtp - phoneNumber - " + phone);
		CommonMethods.writeLog(logTag, "generateOtp - email - " + throughEmail);
		CommonMethods.writeLog(logTag, "DataType: " + dataType);
		CommonMethods.writeLog(logTag, "Data: " + data);
		// The email argument seeds the entry; "NumberChange" is a marker in that slot, not an
		// address.
		SummaryEntry summaryEntry = new SummaryEntry(throughEmail);
		if (isSignUp) {
			apiTask = new UserDataTask(UserDataTask.REQUEST_GENERATE_OTP_SMS);
			summaryEntry.setContactName(phone);
			summaryEntry.setExpanded(isSignUp);
		} else {
			if (throughEmail.equalsIgnoreCase("NumberChange")) {
				apiTask = new UserDataTask(UserDataTask.REQUEST_GENERATE_OTP_SMS);
				summaryEntry.setContactName(phone);
				summaryEntry.setExpanded(true);
			} else {
				if (dataType.equalsIgnoreCase("Emergency Contacts")) {
					apiTask = new UserDataTask(UserDataTask.REQUEST_GENERATE_OTP_EMERGENCY);
					summaryEntry.setContactName(data);
				} else if (dataType.equalsIgnoreCase("Email")) {
					apiTask = new UserDataTask(UserDataTask.REQUEST_GENERATE_OTP_EMAIL);
					summaryEntry.setTag(data);
				} else if (dataType.equalsIgnoreCase("Phone")) {
					apiTask = new UserDataTask(UserDataTask.REQUEST_GENERATE_OTP_SMS);
					summaryEntry.setContactName(data);
				}
				summaryEntry.setContactName(phone);
				summaryEntry.setExpanded(isSignUp);
			}
		}
		summaryEntry.setTimestamp(country);
		apiTask.listener = this;
		apiTask.execute(new Pair<>(this, summaryEntry));

	}

	/**
	 * Checks all three fields without stopping at the first empty one, so every missing field is
	 * marked red at once. Filled fields get the normal icons and white tint back.
	 */
	private boolean validateProfileFields() {

		contactName = nameText.getText().toString();
		contactPhone = phoneText.getText().toString();
		contactRelation = relationText.getText().toString();
		boolean valid = true;
		if (StringUtils.isEmpty(contactName)) {
			valid = false;

			nameText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.name_error), null, ContextCompat.getDrawable(this, R.mipmap.star_red), null);
			nameText.setHintTextColor(ContextCompat.getColor(this, R.color.error_text_field));
			nameText.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.error_text_field), PorterDuff.Mode.SRC_ATOP);
		} else {

			nameText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.name_small), null, ContextCompat.getDrawable(this, R.mipmap.star), null);
			nameText.setHintTextColor(ContextCompat.getColor(this, R.color.white));
			nameText.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
		}
		if (StringUtils.isEmpty(contactPhone)) {
			valid = false;

			phoneText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.phone_error), null, ContextCompat.getDrawable(this, R.mipmap.star_red), null);
			phoneText.setHintTextColor(ContextCompat.getColor(this, R.color.error_text_field));
			phoneText.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.error_text_field), PorterDuff.Mode.SRC_ATOP);
		} else {

			phoneText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.phone_small), null, ContextCompat.getDrawable(this, R.mipmap.star), null);
			phoneText.setHintTextColor(ContextCompat.getColor(this, R.color.white));
			phoneText.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
		}
		if (StringUtils.isEmpty(contactRelation)) {
			valid = false;

			relationText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.reln_error), null, ContextCompat.getDrawable(this, R.mipmap.star_red), null);
			relationText.setHintTextColor(ContextCompat.getColor(this, R.color.error_text_field));
			relationText.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.error_text_field), PorterDuff.Mode.SRC_ATOP);
		} else {

			relationText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.reln_small), null, ContextCompat.getDrawable(this, R.mipmap.star), null);
			relationText.setHintTextColor(ContextCompat.getColor(this, R.color.white));
			relationText.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
		}
		return valid;
	}


	/**
	 * Handles the contact picker started with request code 100 by the name and phone touch
	 * listener; other codes fall through to super. A cancelled pick, a null uri or an empty cursor
	 * leaves the fields unchanged.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		CommonMethods.writeLog(logTag, "onactivity Result");
		// Check Which request we're responding to
		if (requestCode == 100) {
			// Make sure the request was successful
			if (resultCode == RESULT_OK) {


				Uri uri = data.getData();
				String[] projection = {Phone.NUMBER,Phone.DISPLAY_NAME};
				CommonMethods.writeLog(logTag, "uri " + uri);
				if (uri == null) {
					return;
				}

				android.database.Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
				// moveToFirst returns false for an empty cursor, which leads to the else branch.
				if (cursor != null && cursor.moveToFirst()) {
					cursor.moveToFirst();

					String name;
					String phone_num;
					int phoneIndex = cursor.getColumnIndex(Phone.NUMBER);
					phone_num = cursor.getString(phoneIndex);

					int nameindex = cursor.getColumnIndex(Phone.DISPLAY_NAME);
					name = cursor.getString(nameindex);
					CommonMethods.writeLog(logTag, "phone Num " + phone_num);
					CommonMethods.writeLog(logTag, "name " + name);
					// Strips whitespace and dashes from the picked number; for example, "12 34-56"
					// becomes "123456".
					phone_num = phone_num.replaceAll("\\s+", "");
					phone_num = phone_num.replaceAll("-", "");
					phone_num = phone_num.replaceAll(" ", "");
					cursor.close();
					nameText.setText(name);
					nameText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.name_highlighted), null, ContextCompat.getDrawable(this, R.mipmap.star), null);
					nameText.setHintTextColor(ContextCompat.getColor(this, R.color.white));
					phoneText.setText(phone_num);
					phoneText.setHintTextColor(ContextCompat.getColor(this, R.color.white));
					phoneText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.phone_highlighted), null, ContextCompat.getDrawable(this, R.mipmap.star), null);
					Toast.makeText(this, "Please select your relation with the contact ", Toast.LENGTH_SHORT).show();
					// Moves focus to the relation field after a contact is picked, with a toast
					// asking for the relation.
					relationText.requestFocus();

				} else {
					CommonMethods.writeLog(logTag, "Cursor is empty");
					if (cursor != null) {
						cursor.close();
					}
					return;
				}

			}
		}

		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Reads every value the flow needs from the intent extras, so the extras must be present. It
	 * then binds views and fonts, wires listeners, starts the countdown and builds the hidden
	 * relation spinner.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.auth_flipper);
		tracker = ((ApplicationClass) getApplication()).getTracker();


        Typeface typefaceLatoRegular;


		typefaceLatoRegular = Typeface.createFromAsset(this.getAssets(), "fonts/Lato-Regular.ttf");
		prefs = this.getSharedPreferences("UserInfo", MODE_PRIVATE);
		prefsEditor = prefs.edit();

		Bundle extras = getIntent().getExtras();
		// Defaults such as "email", "otp", "uid" and "sessionkey" are placeholders; saveSignupData
		// skips the "email" one.
		isSignUp = extras.getBoolean("isSignUp", false);
		userName = extras.getString("name", "name");
		gender = extras.getString("gender", "male");

		email = extras.getString("email", "email");
		phone = extras.getString("phone", "NoPhoneNumber");

		CommonMethods.writeLog(logTag, "phoneNumber - " + phone);
		CommonMethods.writeLog(logTag, "gender - " + gender);

		otp = extras.getString("otp", "otp");
		uid = extras.getString("uid", "uid");
		// The profile picture comes as a Parcelable Bitmap and may be null, in which case
		// saveSignupData skips the upload.
		profilePic = extras.getParcelable("profile_pic");
		sessionKey = extras.getString("sessionkey", "sessionkey");
		sameUser = extras.getBoolean("sameuser", false);
		verificationMeans = extras.getString("verificationViaOtherMeans");
		emergencyName = extras.getString("emergencyName");
		referralCodeUsed = extras.getString("usedReferralCode");
		validityDays = extras.getInt("validity");
		referralType = extras.getString("referralType");

        // A missing country extra falls back to the saved "COUNTRY" preference, and to "in" when
        // that is absent too.
        country = extras.getString("country");
        if (country == null) {
            country = prefs.getString("COUNTRY",
                    "in");
        }
        // data and dataType stay null during sign-up; generateOtp and handleDataUpdate read them
        // only on the login path.
        if (!isSignUp) {
			data = extras.getString("data");

			dataType = extras.getString("dataType");

		}

		screenFlipper = (ViewFlipper) findViewById(R.id.authentication_screens);
		otpText = (TextView) findViewById(R.id.otp);
		nameText = (TextView) findViewById(R.id.emergency_contact_name);
		phoneText = (TextView) findViewById(R.id.emergency_contact_phone_no);
		relationText = (TextView) findViewById(R.id.emergency_contact_relation_spinner);

		TextView otpHeader = (TextView) findViewById(R.id.otp_header);
		TextView otpInfo = (TextView) findViewById(R.id.otp_info);
		otpTimerText = (TextView) findViewById(R.id.otp_time_left);
		TextView resendText = (TextView) findViewById(R.id.otp_not_recievedtext);
        TextView tcHeader = (TextView) findViewById(R.id.tncheader);
        TextView tcInfo = (TextView) findViewById(R.id.tncinfo);
		TextView emergencyHeader = (TextView) findViewById(R.id.emergency_contact_header);
        TextView emergencyInfo = (TextView) findViewById(R.id.emergency_contact_infotext);
		TextView confirmHeader = (TextView) findViewById(R.id.confirm_phone_number_header);
		TextView confirmInfo = (TextView) findViewById(R.id.confirm_phone_number_text);
		newPhoneText = (TextView) findViewById(R.id.new_phone_number);

		verifyButton = (Button) findViewById(R.id.verify);
		resendButton = (Button) findViewById(R.id.resend_otp);
		nextButton = (Button) findViewById(R.id.next);
		tcNextButton = (Button) findViewById(R.id.tcnext);
		confirmButton = (Button) findViewById(R.id.confirm_number);

		otpHeader.setTypeface(typefaceLatoRegular);
		otpText.setTypeface(typefaceLatoRegular);
		otpInfo.setTypeface(typefaceLatoRegular);
		otpTimerText.setTypeface(typefaceLatoRegular);
		resendText.setTypeface(typefaceLatoRegular);
		phoneText.setTypeface(typefaceLatoRegular);
		nameText.setTypeface(typefaceLatoRegular);
		relationText.setTypeface(typefaceLatoRegular);
		tcHeader.setTypeface(typefaceLatoRegular);
		tcInfo.setTypeface(typefaceLatoRegular);
		emergencyHeader.setTypeface(typefaceLatoRegular);
        emergencyInfo.setTypeface(typefaceLatoRegular);
		confirmHeader.setTypeface(typefaceLatoRegular);
		confirmInfo.setTypeface(typefaceLatoRegular);
		verifyButton.setTypeface(typefaceLatoRegular);
		resendButton.setTypeface(typefaceLatoRegular);
		nextButton.setTypeface(typefaceLatoRegular);
		tcNextButton.setTypeface(typefaceLatoRegular);
		confirmButton.setTypeface(typefaceLatoRegular);

		verifyButton.setOnClickListener(this);
		resendButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		tcNextButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		nameText.setOnClickListener(this);
		phoneText.setOnClickListener(this);

		// touching the name or phone field opens the contact picker
		View.OnTouchListener handleTouch = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						CommonMethods.writeLog(logTag, "ontoch");
						Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
						// Limiting the type to phone entries makes the returned uri point to a row
						// with NUMBER and DISPLAY_NAME, which onActivityResult queries.
						intent.setType(Phone.CONTENT_TYPE);
						startActivityForResult(intent, 100);
						break;
				}


				return true;
			}
		};
		// The listener returns true, consuming the touch, so touching either field opens the
		// contact picker on ACTION_DOWN instead of editing the text.
		nameText.setOnTouchListener(handleTouch);
		phoneText.setOnTouchListener(handleTouch);
		// Same 120-second countdown as startOtpCountdown, which later replaces this instance.
		otpTimer = new CountDownTimer(120000, 1000) {
			@Override
			public void onFinish() {
				otpTimerText.setText("OTP Expired.");
			}

			@Override

			public void onTick(long millisUntilFinished) {
				otpTimerText.setText("" + millisUntilFinished / 1000 + " Seconds left.");
			}
		}.start();
        TextView tncText = (TextView) findViewById(R.id.tctext);
        tncText.setTypeface(typefaceLatoRegular);
		tncText.setMovementMethod(new ScrollingMovementMethod());
		phoneText.setOnFocusChangeListener(this);
		relationText.setOnFocusChangeListener(this);
		nameText.setOnFocusChangeListener(this);
		phoneText.setOnEditorActionListener(this);
		relationText.setOnEditorActionListener(this);
		relationText.setOnClickListener(this);
		nameText.setOnEditorActionListener(this);
		newPhoneText.setOnEditorActionListener(this);
		newPhoneText.setOnFocusChangeListener(this);
		// The database handle is obtained here; click handlers, response handlers and the receiver
		// registered in onResume use it later.
		database = DatabaseHandler.getInstance(this);
		// The four relation labels offered; their order sets spinner positions 0 to 3.
		String relations[] = {"Parent", "Spouse", "Sibling", "Friend"};
		ArrayList<CharSequence> temp = new ArrayList<CharSequence>(Arrays.asList(relations));


		relationSpinner = new SpinnerReselect(this);
		// Zero height keeps the spinner out of sight, and relationText, the visible field, opens
		// it through performClick.
		relationSpinner.setLayoutParams(new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.signup_name_width), 0));

		relationSpinner.setPadding(10, 0, 10, 0);
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linear_spinner);
		linearLayout.addView(relationSpinner);
		relationAdapter = new ArrayAdapter<CharSequence>(this, R.layout.spinner_relationship_row, temp);
		relationSpinner.setAdapter(relationAdapter);
		// In "in" the emergency contact page ends sign-up (navigateAfterSignup goes home), while
		// elsewhere a payment step follows, hence the label.
		if (country.equalsIgnoreCase("in")) {
			nextButton.setText("FINISH");
		} else {
			nextButton.setText("NEXT");
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onResume.
		unregisterReceiver(smsReceiver);
	}

	/**
	 * Re-marks a field on each IME action: non-empty restores the normal icon, and empty turns it
	 * red. Returning false lets the default editor action still happen.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {


		if (v == phoneText) {
			if (phoneText.getText().length() != 0) {

				phoneText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.phone_small), null, ContextCompat.getDrawable(this, R.mipmap.star), null);
			} else {
				phoneText.setHintTextColor(ContextCompat.getColor(this, R.color.error_text_field));
				phoneText.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.error_text_field), PorterDuff.Mode.SRC_ATOP);

				phoneText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.phone_error), null, ContextCompat.getDrawable(this, R.mipmap.star_red), null);
			}
		} else if (v == relationText) {
			if (relationText.getText().length() != 0) {

				relationText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.reln_small), null, ContextCompat.getDrawable(this, R.mipmap.star), null);
			} else {
				relationText.setHintTextColor(ContextCompat.getColor(this, R.color.error_text_field));
				relationText.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.error_text_field), PorterDuff.Mode.SRC_ATOP);

				relationText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.reln_error), null, ContextCompat.getDrawable(this, R.mipmap.star_red), null);
			}
		} else if (v == nameText) {
			if (nameText.getText().length() != 0) {
				nameText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.name_small), null, ContextCompat.getDrawable(this, R.mipmap.star), null);
			} else {
				nameText.setHintTextColor(ContextCompat.getColor(this, R.color.error_text_field));
				nameText.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.error_text_field), PorterDuff.Mode.SRC_ATOP);

				nameText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.name_error), null, ContextCompat.getDrawable(this, R.mipmap.star_red), null);

			}
		}

		return false;

	}

	/**
	 * Handles only gaining focus; losing focus keeps the current look until onEditorAction or
	 * validation changes it.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (v == nameText) {
			if (nameText.hasFocus()) {
				nameText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.name_highlighted), null, ContextCompat.getDrawable(this, R.mipmap.star), null);
				nameText.setHintTextColor(ContextCompat.getColor(this, R.color.white));
			}
		} else if (v == phoneText) {
			if (phoneText.hasFocus()) {
				phoneText.setHintTextColor(ContextCompat.getColor(this, R.color.white));
				phoneText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.phone_highlighted), null, ContextCompat.getDrawable(this, R.mipmap.star), null);

			}
		} else if (v == relationText) {
			if (relationText.hasFocus()) {
				relationText.setHintTextColor(ContextCompat.getColor(this, R.color.white));
				relationText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.reln_highlited), null, ContextCompat.getDrawable(this, R.mipmap.star), null);

			}
		}
	}

	/**
	 * Checks only for emptiness. Other checks are left to the server's code generation, whose
	 * failure toast asks for a valid number.
	 */
	private boolean validateNumberField(String phoneNumber) {
		boolean valid = true;
		if (StringUtils.isEmpty(phoneNumber)) {
			valid = false;

			newPhoneText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.phone_error), null, ContextCompat.getDrawable(this, R.mipmap.star_red), null);
			newPhoneText.setHintTextColor(ContextCompat.getColor(this, R.color.error_text_field));
			newPhoneText.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.error_text_field), PorterDuff.Mode.SRC_ATOP);
		} else {

			newPhoneText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.phone_small), null, ContextCompat.getDrawable(this, R.mipmap.star), null);
			newPhoneText.setHintTextColor(ContextCompat.getColor(this, R.color.white));
			newPhoneText.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
		}


		return valid;
	}

	/**
	 * Called when the IVR fetch started after create-user finishes. Saving and saveSignupData run
	 * on a new thread, and a null list skips the saves while sign-up still continues.
	 */
	@Override
	public void onIvrNumbersReceived(final List<IVRNumberBean> bean) {
		Thread saveToDb = new Thread(new Runnable() {
			@Override
			public void run() {
				CommonMethods.writeLog(logTag, "inside thread" + new Date());
				if (bean != null) {
					for (IVRNumberBean ivrNumberBean : bean) {
						database.saveIvrNumber(ivrNumberBean.getNumber(), ivrNumberBean.getZone(), ivrNumberBean.getType(),
								ivrNumberBean.getGender());
						CommonMethods.writeLog(logTag, "ivrNumberBean.getNumber()" + ivrNumberBean.getNumber());
						CommonMethods.writeLog(logTag, "ivrNumberBean.getZone()" + ivrNumberBean.getZone());
						CommonMethods.writeLog(logTag, "ivrNumberBean.getType()" + ivrNumberBean.getType());
						CommonMethods.writeLog(logTag, "ivrNumberBean.getGender()" + ivrNumberBean.getGender());
					}
				}

				saveSignupData();
			}
		});
		saveToDb.start();

	}

    /**
     * Reports the screen view and registers the SMS receiver each time the activity comes to the
     * foreground; the receiver stays registered until onDestroy.
     */
    @Override
    protected void onResume() {
        super.onResume();
        tracker.enableAdvertisingIdCollection(true);
        tracker.setScreenName(SCREEN_NAME);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        IntentFilter smsFilter = new IntentFilter();
        smsFilter.addAction(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        // The same receiver object is registered each time.
        registerReceiver(smsReceiver, smsFilter);
        CommonMethods.logAnalyticsEvent(this, "OtpConfirmation Screen");
    }

    @Override
    protected void onStart() {
        super.onStart();
        CommonMethods.writeLog(logTag, "OnStart");
        GoogleAnalytics.getInstance(this).reportActivityStart(OtpConfirmation.this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(OtpConfirmation.this);
    }

	/**
	 * Both permissions start as granted in the map, and only those actually requested are
	 * overwritten. For example, if only WRITE_CONTACTS was requested and denied, READ stays
	 * granted and WRITE fails the check. When a rationale may be shown, showAlert asks again;
	 * otherwise a toast points to settings.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
	                                       String permissions[], int[] grantResults) {
		if (requestCode == HomeActivity.telephonyPermissionRequestCode) {
			CommonMethods.writeLog(logTag, "mulitple request");
			Map<String, Integer> perms = new HashMap<>();
			// Initialize the map with both permissions
			perms.put(Manifest.permission.READ_CONTACTS, PackageManager.PERMISSION_GRANTED);
			perms.put(Manifest.permission.WRITE_CONTACTS, PackageManager.PERMISSION_GRANTED);
			// An empty result array, as for an interrupted request, is ignored.
			if (grantResults.length > 0) {
				for (int i = 0; i < permissions.length; i++) {
					perms.put(permissions[i], grantResults[i]);
					CommonMethods.writeLog(logTag, "permision " + permissions[i] + " = " + grantResults[i]);
				}
				// Check for both permissions
				if (perms.get(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
						&& perms.get(Manifest.permission.WRITE_CONTACTS)
						== PackageManager.PERMISSION_GRANTED) {
					Log.d("Veltra", "All permissions granted");
				} else {
					Log.d("Veltra", "Some permissions are not granted ask again ");
					//shouldShowRequestPermissionRationale returns true while "never ask again" is not checked,
					//so ask again explaining the usage of the permission
					if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS) || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_CONTACTS)) {
						showAlert("This permission is required to help you select a contact from your contact list.",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										switch (which) {
											case DialogInterface.BUTTON_POSITIVE:
												requestContactPermissions();
												break;
										}
									}
								});
					} else {
						//never ask again clicked
						Toast.makeText(this, "Go to settings and enable permissions", Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}
}
