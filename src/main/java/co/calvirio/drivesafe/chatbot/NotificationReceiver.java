/*
 * Watches other apps' notifications and incoming SMS, and while a drive is active answers chat
 * messages through the native ChatScript bot and answers SMS senders with a fixed text.
 * onNotificationPosted collects each sender's texts in queuedMessages and puts notifications that
 * offer a reply action on notificationQueue. The START_DUMPING_NOTIFICATION broadcast schedules
 * autoPromoTask every 20 seconds; it runs processQueue on an AsyncTask and sends a promotional
 * reply to senders left in pendingByKey for over five minutes. processQueue feeds the joined text
 * to performChat and hands the answer to issueResponseNotification, which fills the notification's
 * RemoteInput, fires its PendingIntent and stores a VehicleInfo record through DatabaseHandler.
 * STOP_DUMPING_NOTIFICATION_END clears the shared maps and shuts the executor down.
 */
package co.calvirio.drivesafe.chatbot;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Telephony;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.RemoteInput;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.Pair;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.util.Log;

import co.calvirio.drivesafe.ApplicationClass;
import co.calvirio.drivesafe.ChatScriptWrapper;
import co.calvirio.drivesafe.activity.DatabaseHandler;
import co.calvirio.drivesafe.activity.VehicleInfo;
import co.calvirio.drivesafe.home.HomeActivity;
import co.calvirio.drivesafe.setup.SplashScreen;
import co.calvirio.drivesafe.utils.CommonMethods;
import co.calvirio.drivesafe.utils.PhoneUtils;
import co.calvirio.drivesafe.utils.StringUtils;

import com.e.a.a_2;
import com.e.a.s;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs as a NotificationListenerService, so the system binds it only after the user grants
 * notification access; onCreate loads the profile, registers the receivers and prepares the bot.
 */
@TargetApi(18)
public class NotificationReceiver extends NotificationListenerService {

	/**
	 * Urgency code written into every SMS auto-reply record by sendSms.
	 */
	public static String defaultPriority = "";
	public static String fallbackSender = "";
	public static String fallbackTitle = "";
	public static String fallbackText = "";
	public static String fallbackTag = "";
	/**
	 * Starting priority for each chat reply in issueResponseNotification; it is kept when the bot
	 * answer ends without a bracketed code.
	 */
	public static String fallbackKey = "";
	/**
	 * When a reply's parsed priority equals this code and the text contains "please call", every
	 * number stored for the sender's contact name is saved as excluded for the current trip.
	 */
	public static String callPriority = "";
	// Package of the player whose media notification came last; DriveMode sends its media keys there.
	public static String currentMusicPackage = "";
	/**
	 * Sent on every title-less, text-less notification from the maps package once four or more
	 * have been counted; navigationStoppedAction is sent when such a notification is removed.
	 */
	public static String navigationStartedAction = "navigation_started";
	public static String navigationStoppedAction = "navigation_stopped";
	/**
	 * dumpReceiver action whose currentState extra is copied into driveState, which
	 * onNotificationPosted checks for "Not Driving".
	 */
	public static String currentStateAction = "RECEIVE_CURRENTSTATE";
	/**
	 * Source of the numeric per-sender ids in senderIds; it is static and never reset, so ids keep
	 * growing across drives even though senderIds is cleared at drive end.
	 */
	private static long nextId = 1;
	/**
	 * Maps the sender key ("name package") to the last notification answered and the time of that
	 * answer; autoPromoTask reads the pair's second value and promotes once it is more than five
	 * minutes old.
	 */
	public static ConcurrentHashMap<String, Pair> pendingByKey = new ConcurrentHashMap<>(); //key is sender
	/**
	 * Keyed by message text joined with sender and package, the value is the notification's when
	 * rounded to the nearest second; a key is acted on again only when a strictly later when
	 * arrives, so reposts of the same notification are ignored.
	 */
	public static HashMap<String, Long> lastSeenTimes = new HashMap<>();

	/**
	 * Sender key to texts not yet answered; processQueue joins them into one bot request and
	 * clears the list. The lists are CopyOnWriteArrayList so queueMessage can append while
	 * processQueue iterates.
	 */
	public static ConcurrentHashMap<String, List<String>> queuedMessages = new ConcurrentHashMap<>();
	/**
	 * Sender key to the latest text already seen; queueMessage drops a text equal to it, which
	 * keeps messages received before the drive from being answered when they reappear in a
	 * summary.
	 */
	public static ConcurrentHashMap<String, String> lastSummaryMessages = new ConcurrentHashMap<>();

	/**
	 * Sender key to the time its latest reply-capable notification was queued; processQueue holds
	 * a sender back until 10 seconds after this time so several quick messages are answered
	 * together.
	 */
	public static ConcurrentHashMap<String, Long> notificationTimes = new ConcurrentHashMap<>();
	/**
	 * Per sender title, the number of promotional replies sent in this process, mirrored to the
	 * database by savePromotionStats and updatePromotionStats.
	 */
	public static ConcurrentHashMap<String, Integer> promoCounters = new ConcurrentHashMap<>();
	/**
	 * Notifications waiting for a bot answer. processQueue reads the head with peek and polls it
	 * only once handled, or rotates it to the tail to wait.
	 */
	private static Queue<StatusBarNotification> notificationQueue = new ConcurrentLinkedQueue<>();
	/**
	 * Titles recognised as group chats; once a title is listed, later notifications with that
	 * title count as group messages and are not answered.
	 */
	public static List<String> groupNames = new ArrayList<>();
	public static String lastSender = "";
	/**
	 * Argument vector handed with its length to initSystem.
	 */
	public static String[] chatScriptArgs = new String[] { "", "", "" };
	static String botId = "";

	static {
		// The native library must be loaded before any ChatScriptWrapper method is called, so it
		// is loaded once when the class is initialised.
		System.loadLibrary("ChatScript");
		CommonMethods.writeLog("NotificationReceiver","library loaaded");
	}

	ChatScriptWrapper chatBot;
	AsyncTask<Void, Void, Void> responseTask;
	/**
	 * Scheduled at a fixed rate by dumpReceiver; each run starts processQueue and then checks
	 * pendingByKey for promotions.
	 */
	public Runnable autoPromoTask;
	private FirebaseAnalytics analytics;
	/**
	 * Set when a drive starts; notifications whose when is earlier take the old-message branch of
	 * onNotificationPosted.
	 */
	public long driveStartTime = 0;
	boolean driveStarted;
	/**
	 * Text last sent to the bot, stored as the request in each reply record; autoPromoTask
	 * overwrites it with a fixed phrase before a promotion.
	 */
	public String lastReply;
	String messageText;
	DatabaseHandler db;
	String currentReply;
	String testValue = "test";
	String priority = "";
	/**
	 * Trip id from the START broadcast; it goes into the bot properties file, each stored record
	 * and excluded numbers, and a new value restarts answering after a stop.
	 */
	String tripId = "";
	SmsManager smsManager;
    /**
     * SMS sender keys already auto-answered in this drive, so each sender gets one SMS reply until
     * the drive-end broadcast clears the list.
     */
    List<String> sentSenders = new ArrayList<>();
	HashMap<String, Long> senderIds = new HashMap<>();
	List<String> chatPackages;

	/**
	 * Bound to the looper of the thread that constructs the service; used to post the delayed
	 * second part of a split reply.
	 */
	private Handler handler = new Handler();

	/**
	 * Set by the drive-end broadcast so a later START with the same trip id does not restart
	 * processing.
	 */
	boolean dumpStopped  = false ;

	/**
	 * Set when a notification dated before the drive start is handled during a drive; the next
	 * selectFromSummary then takes a single summary line (last for com.whatsapp, first for
	 * Telegram) and resets the flag.
	 */
	boolean isOldWhatsapp =false ;
    boolean isOldTelegram = false;
	/**
	 * Count of title-less, text-less maps notifications, reset to zero when such a notification is
	 * removed.
	 */
	int mapsCount = 0 ;
	String userName = null;
	String userGender = "male" ;
	String pronounSubject = "";
	String pronounObject = "";
	String pronounPossessive = "his";
	/**
	 * True when processQueue may handle the queue head again even if it is the same object as
	 * lastNotification.
	 */
	Boolean responseIdle = true ;
	/**
	 * Caps each processQueue run at ten handled or deferred iterations; onPostExecute resets it
	 * after the run.
	 */
	int botResponseCounter = 0 ;

	/**
	 * Controls the drive lifecycle: starting and stopping the executor, clearing per-drive state,
	 * recreating the bot and tracking the reported driving state.
	 */
	private BroadcastReceiver dumpReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("START_DUMPING_NOTIFICATION")) {
                CommonMethods.writeLog("NotificationReceiver", " schedule task state start" + taskExecutor);
                CommonMethods.writeLog("NotificationReceiver", " schedule future state start " + dumpFuture);
                  CommonMethods.writeLog("NotificationReceiver", "trip id old " + tripId);
				CommonMethods.writeLog("NotificationReceiver"," trip id new "+intent.getStringExtra("tripId"));
				// A missing chatbot extra counts as enabled.
				Boolean chatState = intent.getBooleanExtra(SplashScreen.chatBotKey,true);
				CommonMethods.writeLog("NotificationReceiver"," chatbot state :"+chatState);

				if(chatState)
				{
					// A trip id different from the stored one clears dumpStopped, so a new trip
					// restarts processing even after a drive-end broadcast.
					if(!tripId.equalsIgnoreCase(intent.getStringExtra("tripId"))){
						dumpStopped = false;
						CommonMethods.writeLog("NotificationReceiver","chatbot started after new trip");
					}

					if (!dumpStopped) {
						tripId = intent.getStringExtra("tripId");

						driveStarted = true;
						driveStartTime = System.currentTimeMillis();
						// The executor is only scheduled while this package is an enabled
						// notification listener; otherwise driveStarted is set but nothing
						// processes the queue.
						if (NotificationManagerCompat.getEnabledListenerPackages(NotificationReceiver.this) != null && NotificationManagerCompat.getEnabledListenerPackages(NotificationReceiver.this).contains(NotificationReceiver.this.getPackageName())) {
							CommonMethods.writeLog("NotificationReceiver", " Notification enabled for :" + NotificationReceiver.this.getPackageName());
							if (taskExecutor == null) {
								CommonMethods.writeLog("NotificationReceiver", "task executor null so creating it");
								taskExecutor = Executors.newSingleThreadScheduledExecutor();

							}
							if (dumpFuture == null) {
								CommonMethods.writeLog("NotificationReceiver", "scheduledFuture null so creating it");
								// First run after 20 seconds, then every 20; on the single-thread
								// executor runs never overlap, and a slow run only delays the next
								// one. The null checks keep a repeated START from scheduling a
								// second task.
								dumpFuture = taskExecutor.scheduleAtFixedRate(autoPromoTask, 20, 20, TimeUnit.SECONDS);
							}
						}
						CommonMethods.writeLog("NotificationReceiver", " schedule task state start" + taskExecutor);
						CommonMethods.writeLog("NotificationReceiver", " schedule future state start " + dumpFuture);
					}
				}


			} else if (action.equals("STOP_DUMPING_NOTIFICATION_END")) {
				CommonMethods.writeLog("NotificationReceiver", "Stop notification dumping");
                CommonMethods.writeLog("NotificationReceiver", " schedule task state end" + taskExecutor);
                CommonMethods.writeLog("NotificationReceiver", " schedule future state end " + dumpFuture);
				dumpStopped = true;
				responseTask = null;
				// Per-drive state is cleared only when an executor exists, so a drive-end
				// broadcast without a prior start leaves the maps untouched.
				if (taskExecutor != null) {
					driveStarted = false;
					sentSenders.clear();
					lastSeenTimes.clear();
					groupNames.clear();
					queuedMessages.clear();
					notificationQueue.clear();
					pendingByKey.clear();
					senderIds.clear();
					lastNotification = null;
					lastSummaryMessages.clear();
					notificationTimes.clear();

					if (dumpFuture != null) {
						// cancel(true) interrupts a run in progress; a shut-down executor cannot
						// accept new tasks, so both references are then nulled for the next START
						// to rebuild them.
						dumpFuture.cancel(true);
					}
					CommonMethods.writeLog("NotificationReceiver", " schedule task shutdown" + taskExecutor.isShutdown());
					taskExecutor.shutdown();
					CommonMethods.writeLog("NotificationReceiver", " schedule task shutdown new" + taskExecutor.isShutdown());
					CommonMethods.writeLog("NotificationReceiver", " schedule task shutdown check" + taskExecutor.isTerminated());
					taskExecutor = null;
					dumpFuture = null;


				}


			} else if (action.equals("STOP_DUMPING_NOTIFICATION")) {
				CommonMethods.writeLog("NotificationReceiver", "Stop notification dumping(only startdumping false)");
				// Only stops new notifications from being queued; the scheduled task keeps
				// running, and processQueue does not look at driveStarted, so queued messages are
				// still answered.
				driveStarted = false;
			} else if (action.equals("CREATE_NEW_BOT_INSTANCE")) {
				// initSystem is run again on a separate thread so the receiver returns without
				// waiting for the native call.
				new Thread(new Runnable() {
					@Override
					public void run() {
						CommonMethods.writeLog("NotificationReceiver", "creating new bot instance");
						initChatScript();
					}
				}).start();

			} else if (action.equalsIgnoreCase(currentStateAction)) {
				driveState = intent.getStringExtra("currentState");
				CommonMethods.writeLog("NotificationReceiver", "currentState :" + driveState);
			}
		}
	};

	String driveState = "";
	/**
	 * The fields live across broadcasts, so each SMS overwrites the previous sender and body
	 * values.
	 */
	private BroadcastReceiver smsReceiver = new BroadcastReceiver() {
		StringBuilder messageBuilder = new StringBuilder();
		String senderNumber = "";
		String senderName = "";
		String messageBody = "";

		@Override
		public void onReceive(Context context, Intent intent) {
			Boolean isSuccess = true;
			CommonMethods.writeLog("NotificationReceiver", "Intent recieved: " + intent.getAction());

			if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
				Bundle bundle = intent.getExtras();
				SmsMessage[] smsM = null;
				if (bundle != null) {
					// From KitKat the platform helper parses the PDUs; only the first message part
					// is read for sender and body.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						smsM = Telephony.Sms.Intents.getMessagesFromIntent(intent);
						messageBuilder.append("You have Received SMS from ");
						senderNumber = smsM[0].getDisplayOriginatingAddress();

						// An SMS without an originating address is dropped before anything is
						// broadcast or answered.
						if (senderNumber == null) return;

						CommonMethods.writeLog("NotificationReceiver", "phone no " + senderNumber);
						// The lookup returns the contact name, or null when the number is not in
						// contacts, in which case the raw number is used.
						String phoneNumber = PhoneUtils.getInstance(context).getContactNameByNumber(senderNumber);
						CommonMethods.writeLog("NotificationReceiver", "Phonenumber: " + phoneNumber);
						senderName = phoneNumber == null ? senderNumber : phoneNumber;

						// Keeps the first word of the name, e.g. "Ann Lee" becomes "Ann"; a name
						// starting with a space is left whole.
						if (senderName.contains(" ") && senderName.indexOf(" ") != 0)
							senderName = senderName.substring(0, senderName.indexOf(" "));

						messageBuilder.append(senderName);
						messageBuilder.append("Messsage is ");
						messageBuilder.append(smsM[0].getDisplayMessageBody());
						messageBody = smsM[0].getDisplayMessageBody();
						CommonMethods.writeLog("NotificationReceiver", "name final " + senderName);

					} else {
						// Before KitKat the messages are built one per raw PDU taken from the
						// "pdus" extra.
						Object[] pdus = (Object[]) bundle.get("pdus");
						smsM = new SmsMessage[pdus.length];
						for (int i = 0; i < pdus.length; i++) {
							byte[] pdu = (byte[]) pdus[i];
							smsM[i] = SmsMessage.createFromPdu(pdu);
						}
						if (smsM.length > -1) {
							messageBuilder.append("You have Received SMS from ");
							senderNumber = smsM[0].getDisplayOriginatingAddress();

							if (senderNumber == null) return;
							String phoneNumber = PhoneUtils.getInstance(context).getContactNameByNumber(senderNumber);
							senderName = phoneNumber == null ? senderNumber : phoneNumber;
							if (senderName.contains(" ") && senderName.indexOf(" ") != 0)
								senderName = senderName.substring(0, senderName.indexOf(" "));
							messageBuilder.append(senderName);
							messageBuilder.append("Messsage is ");
							messageBuilder.append(smsM[0].getDisplayMessageBody());
							messageBody = smsM[0].getDisplayMessageBody();

							CommonMethods.writeLog("NotificationReceiver", "message recieved from " + smsM[0].getDisplayOriginatingAddress());
							CommonMethods.writeLog("NotificationReceiver", "name final " + senderName);

						}
					}

					// Every parsed SMS is broadcast inside the app, whether or not a drive is
					// active.
					Intent msgintent = new Intent("TaxiNotification");
					msgintent.putExtra("package", "smsFromTaxi");
					msgintent.putExtra("title", senderName);
					msgintent.putExtra("text", messageBody);
					msgintent.setPackage(getPackageName());
					sendBroadcast(msgintent);

					if (driveStarted) {
						// Only senders resolved to a contact name get the auto-reply; unknown
						// numbers, where the name equals the number, are skipped.
						if (!senderName.equals(senderNumber)) {
							String sdr = (senderName + " " + "com.android.mms").trim();
							if (!sentSenders.contains(sdr)) {
								CommonMethods.writeLog("NotificationReceiver", "doesnot contains sender name" + sdr);
								isSuccess = true;
								sentSenders.add(sdr);
								senderIds.put(sdr, nextId);
								nextId++;
								String gender = "";
								try {
									// The first user row decides the pronoun: any gender other
									// than "male" (ignoring case) puts "she" into the sentence; a
									// database error leaves it empty.
									Cursor users = db.getAllUsers();
									String phoneAutoPromo = "";
									if (users.moveToFirst()) {
										String userName = users.getString(users.getColumnIndex(DatabaseHandler.NAME));
										gender = users.getString(users.getColumnIndex(DatabaseHandler.GENDER));
										gender = gender == null ? "" : gender;
									}
									users.close();
									phoneAutoPromo = gender.toLowerCase().equals("male") ? "" : "she";
									gender = phoneAutoPromo;
								} catch (Exception ex) {
									CommonMethods.writeLog("NotificationReceiver", "" + ex);
									gender = "";
								}
								// The service's userName, loaded and capitalised in
								// loadUserProfile, is used rather than the local read from the
								// cursor.
								String userName = NotificationReceiver.this.userName;
								String finalMessage = "" + userName + " is driving right now. I will convey your message when " + gender + " stops next. See me in action at https://promo.example/app.";
								sendSms(messageBody, finalMessage, senderNumber, sdr);
							}
						}
					}
				}
			}
		}
	};

	/**
	 * Looks up every number stored under the contact name and inspects each for the "+1" and "+44"
	 * prefixes; issueResponseNotification uses the result to choose the link appended to a reply.
	 */
	private String getCountry(String name) {
		PhoneUtils utils = new PhoneUtils(this);
		CommonMethods.writeLog("NotificationReceiver", "title" + name);
		List<String> phoneNumbers = utils.getPhoneNumbersByName(name.trim());
		String country = "";
		if (phoneNumbers != null) {
			for (String no : phoneNumbers) {
				CommonMethods.writeLog("NotificationReceiver", "number" + no);
				if (no != null) {
					if (no.contains("+1")) {
						country = "";
					} else if (no.contains("+44")) {
						country = "";
					}
				}
			}
		}
		return country;
	}

	/**
	 * Writes two lines that the bot reads: "( tripId : allowed )" and "( name : gender )". For
	 * trip T7, allowed true, name Ann and gender female the file holds "( T7 : true )\n( Ann :
	 * female )". The file is deleted and created again first, so the append writer always starts
	 * from an empty file and only the latest pair remains.
	 */
	private void writeBotProperties(Boolean allowed, String gender, String name, String tripId) {
		String filepath = getFilesDir().getAbsolutePath();
		File botFile = new File(filepath + "/ChatScript/botproperties.txt");
		if (botFile.exists()) {
			try {

				CommonMethods.writeLog("NotificationReceiver", "delete bot file");
				boolean isDeleted = botFile.delete();
				CommonMethods.writeLog("NotificationReceiver", "file deleted :" + isDeleted);
				CommonMethods.writeLog("NotificationReceiver", "File created ");
				botFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			try {
				Log.v("File created ", "File created ");
				botFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}


		try {
			String allowed1 = allowed.toString();

			String text = "( " + tripId + " : " + allowed1 + " )\n" + "( " + name + " : " + gender + " )\n";

			BufferedWriter buf = new BufferedWriter(new FileWriter(botFile, true));
			buf.write(text);
			buf.flush();

			buf.close();

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reads the promotional loop counter from the first stats row for the name, or 0 when there is
	 * none; promotions stop once it reaches 3.
	 */
	private int getBotCounter(String name) {
		int plCounter = 0;
		Cursor promoStats = db.getPromotionStats(name);
		if (promoStats.moveToFirst()) {
			plCounter = promoStats.getInt(promoStats.getColumnIndex(DatabaseHandler.KEY_PROMOTIONAL_LOOP_COUNTER));
		}
		promoStats.close();
		CommonMethods.writeLog("NotificationReceiver", "pl counter " + plCounter);
		return plCounter;

	}

	/**
	 * Synchronized on the service like processQueue, which calls it while holding the lock; a
	 * promotion from autoPromoTask on the executor thread therefore waits until a running
	 * processQueue finishes.
	 */
	@TargetApi(19)
	private synchronized void issueResponseNotification(String reply, StatusBarNotification n) {
		CommonMethods.writeLog("NotificationReceiver","issueResponseNotif : start");
		priority = fallbackKey; // default importance
		if (userGender.toLowerCase().equals("male")) {
			pronounSubject = "";
			pronounObject = "";
			pronounPossessive = "his";
		} else {
			pronounSubject = "She";
			pronounObject = "her";
			pronounPossessive = "her";
		}
		String request = lastReply;
		// a trailing "(xx)" or "(xxx)" in the bot reply carries the priority code
		if (reply.charAt(reply.length() - 4) == '(') {
			CommonMethods.writeLog("NotificationReceiver", " priority present");
			priority = reply.substring(reply.length() - 3, reply.length() - 1).trim();
			CommonMethods.writeLog("NotificationReceiver", "notifPriority " + priority);
			messageText = reply.substring(0, reply.length() - 4);
		}
		else if (reply.charAt(reply.length() - 5) == '(') {
			CommonMethods.writeLog("NotificationReceiver", " importance present");
			priority = reply.substring(reply.length() - 4, reply.length() - 1).trim();
			CommonMethods.writeLog("NotificationReceiver", "notifPriority " + priority);
			messageText = reply.substring(0, reply.length() - 5);
		}
		else {
			messageText = reply;
		}

		messageText = messageText.trim();
		String title = getSenderName(n);
		// The "title package" key matches the keys used by processQueue, lastSummaryMessages and
		// senderIds.
		String t = (title + " " + n.getPackageName()).trim();
		CommonMethods.writeLog("NotificationReceiver", "title " + title);
		// Removing the stored last message lets queueMessage accept the same text from this sender
		// again after it has been answered.
		if (lastSummaryMessages.containsKey(t)) {
			CommonMethods.writeLog("NotificationReceiver", "removing old message stored for the user");
			lastSummaryMessages.remove(t);
		}
		currentReply = messageText;
		// A reply containing either promotional phrase counts as a promotion for this title; the
		// first one saves a stats row with 1, later ones increment the in-memory count and update
		// the row.
		if (currentReply.contains("you like to know how I") || currentReply.contains("In the meantime")) {
			CommonMethods.writeLog("NotificationReceiver", "updating counter");
			if (!promoCounters.containsKey(title)) {
				promoCounters.put(title, 1);
				db.savePromotionStats(title, 1);
			} else {
				int counter = promoCounters.get(title);
				CommonMethods.writeLog("NotificationReceiver", "counter " + counter);
				promoCounters.put(title, ++counter);
				db.updatePromotionStats(title, counter);
			}

		}
		CommonMethods.writeLog("NotificationReceiver"," notif response final "+currentReply);

		CommonMethods.writeLog("NotificationReceiver","inside Priority "+ priority);

		Intent intent = new Intent();
		Bundle replyBundle = new Bundle();

		VehicleInfo v = new VehicleInfo();
		// Only notifications that had a reply action when queued reach here, so the action is
		// expected to be present.
		NotificationCompat.Action actionToReturn = findReplyAction(n);

		CommonMethods.writeLog("NotificationReceiver", "senderName " + t);

		// The chat record reuses VehicleInfo: the color holds the sender key, the model its id,
		// the plate the package, the year the trip id, urgency the priority, insurer the request,
		// policy number the reply and registeredAt the time.
		v.setVehicleColor(t);
		// Non-promotional answers go out as a single reply; the same text is put under the result
		// key of every RemoteInput of the action.
		if (!(currentReply.contains("you like to know how I") || currentReply.contains("In the meantime"))) {
			for (RemoteInput remoteInput : actionToReturn.getRemoteInputs()) {
				CommonMethods.writeLog("NotificationReceiver", "RemoteInput: " + remoteInput.getLabel());
				CommonMethods.writeLog("NotificationReceiver","notif response complete before"+ currentReply);
				if (priority.contains("")) {
					// In this branch the text after the first '*' is sent, e.g. "Hi*Driving now"
					// sends "Driving now"; the text must contain a '*' or substring throws.
					String reply1 = currentReply.substring(0, currentReply.indexOf("*"));
					// For com.whatsapp the reply is prefixed with an underscore.
					if (n.getPackageName().equals("com.whatsapp")) {
						replyBundle.putCharSequence(remoteInput.getResultKey(), "_" + currentReply.substring(reply1.length() + 1).trim() + "");
					} else {
						replyBundle.putCharSequence(remoteInput.getResultKey(), currentReply.substring(reply1.length() + 1).trim() + "");
					}
				} else {
					String link = "";
					String country = getCountry(title);
					if (currentReply.contains("See me in action")) {
						CommonMethods.writeLog("NotificationReceiver", new StringBuilder().append("country").append(country).toString());
						if (country.equalsIgnoreCase("")) {
							link = "";
						} else if (country.equalsIgnoreCase("")) {
							link = "";
						}
					}
					if (country.equalsIgnoreCase("india")) {
						if (n.getPackageName().equals("com.whatsapp")) {
							replyBundle.putCharSequence(remoteInput.getResultKey(), "_" + currentReply + "");
						} else {
							replyBundle.putCharSequence(remoteInput.getResultKey(), currentReply + "");
						}

					} else {
						if (n.getPackageName().equals("com.whatsapp")) {
							replyBundle.putCharSequence(remoteInput.getResultKey(), "_" + currentReply + "_\n*_" + link + "");
						} else {
							replyBundle.putCharSequence(remoteInput.getResultKey(), currentReply + "\n" + link + "");
						}

					}
				}
			}
			// One send carries all filled result keys through the action's PendingIntent.
			sendReply(actionToReturn, intent, replyBundle);
		} else {
			for (RemoteInput remoteInput : actionToReturn.getRemoteInputs()) {
				CommonMethods.writeLog("NotificationReceiver", "RemoteInput: " + remoteInput.getLabel());
				if (priority.contains("")) {
					String reply1 = currentReply.substring(0, currentReply.indexOf("*"));
					if (n.getPackageName().equals("com.whatsapp")) {
						replyBundle.putCharSequence(remoteInput.getResultKey(), "_" + currentReply.substring(reply1.length() + 1, currentReply.lastIndexOf(".") + 1).trim() + "");
					} else {
						replyBundle.putCharSequence(remoteInput.getResultKey(), currentReply.substring(reply1.length() + 1, currentReply.lastIndexOf(".") + 1).trim() + "");
					}
				} else {
					if (n.getPackageName().equals("com.whatsapp")) {
						replyBundle.putCharSequence(remoteInput.getResultKey(), "_" + currentReply.substring(0, currentReply.lastIndexOf(".") + 1).trim() + "");
					} else {
						replyBundle.putCharSequence(remoteInput.getResultKey(), currentReply.substring(0, currentReply.lastIndexOf(".") + 1).trim() + "");
					}

				}
			}
			sendReply(actionToReturn, intent, replyBundle);
			// the part after the last sentence is sent as a second, delayed reply
			Bundle newBundle = new Bundle();
			for (RemoteInput remoteInput : actionToReturn.getRemoteInputs()) {
				CommonMethods.writeLog("NotificationReceiver", "RemoteInput: " + remoteInput.getLabel());

				if (n.getPackageName().equals("com.whatsapp")) {

					newBundle.putCharSequence(remoteInput.getResultKey(), "_" + currentReply.substring(currentReply.lastIndexOf(".") + 1).trim() + "");
				} else {
					newBundle.putCharSequence(remoteInput.getResultKey(), currentReply.substring(currentReply.lastIndexOf(".") + 1).trim() + "");
				}
			}

			final Bundle finalBundle = newBundle;
			final NotificationCompat.Action actionToReturnFinal = actionToReturn;
			final Intent finalIntent = intent;
			Runnable runnable = new Runnable() {

				@Override
				public void run() {
					sendReply(actionToReturnFinal, finalIntent, finalBundle);
				}
			};

			// The remainder goes through the handler after the short delay so it arrives as a
			// second message after the first reply.
			handler.postDelayed(runnable, 10-5);
		}

		// The sender id assigned in processQueue, when present, ties the stored record to the
		// sender.
		if (senderIds.get(t) != null) {
			v.setVehicleModel(String.valueOf(senderIds.get(t)));
		}

		// Numbers are looked up by the sender's display name, so senders not in contacts add
		// nothing.
		if (priority.equals(callPriority)) {
			if (currentReply.toLowerCase().contains("please call")) {
				PhoneUtils utils = new PhoneUtils(this);
				List<String> phoneNumbers = utils.getPhoneNumbersByName(title.trim());
				if (phoneNumbers != null) {
					for (String number : phoneNumbers) {
						CommonMethods.writeLog("NotificationReceiver", "number to be added to db " + number);
						db.saveExcludedNumber(tripId, number);
					}
				} else {
					CommonMethods.writeLog("NotificationReceiver", "list " + phoneNumbers);
				}

			}

		}

		v.setPlateNumber(n.getPackageName());

		v.setVehicleYear(tripId);
		v.setUrgency(priority);
		v.setInsurer(request);
		v.setPolicyNumber(currentReply);

		v.setRegisteredAt(new Date().getTime());

		CommonMethods.writeLog("NotificationReceiver", "adding chatbot record to db");
		// Every answer sent, including promotions, is stored, which lets autoPromoTask later find
		// a conversation for this trip and sender.
		db.saveChatMessage(v);

        CommonMethods.writeLog("NotificationReceiver","issueResponseNotif : end");
	}

	/**
	 * Searches the wearable-extender actions for the first one that has remote inputs and a title
	 * containing "reply" in any case; returns null when none matches.
	 */
	NotificationCompat.Action findReplyAction(StatusBarNotification n) {
		CommonMethods.writeLog("NotificationReceiver", "extracting action");
		NotificationCompat.Action actionToReturn = null;
		NotificationCompat.WearableExtender wearableExtender;
		wearableExtender = new NotificationCompat.WearableExtender(n.getNotification());
		List<NotificationCompat.Action> actions = wearableExtender.getActions();
		for (NotificationCompat.Action act : actions) {
			if (act != null && act.getRemoteInputs() != null) {
				CommonMethods.writeLog("NotificationReceiver", "action title " + act.title);

				if (act.title.toString().toLowerCase().contains("reply")) {

					return act;
				}
			}

		}
		CommonMethods.writeLog("NotificationReceiver", "extracting action end");
		return actionToReturn;
	}

	/**
	 * Sets up the database, the three chat packages handled and the user's first name and gender,
	 * then registers the receivers so they start with this state ready.
	 */
	private void loadUserProfile() {
		db = DatabaseHandler.getInstance(this);
		chatPackages = new ArrayList<String>();
		chatPackages.add("com.whatsapp");
		chatPackages.add("com.facebook.orca");
		chatPackages.add("org.telegram.messenger");
		Cursor users = db.getAllUsers();

		if (users.moveToFirst()) {
			userName = users.getString(users.getColumnIndex(DatabaseHandler.NAME));

			// codes for extracting first name only
			userName = userName.toLowerCase().trim();
			if (userName.contains(" ")) {
				int spaceindex = userName.indexOf(" ");
				if (spaceindex != 0) {
					userName = userName.substring(0, userName.indexOf(" "));
				}
			}
			if (userName.length() > 1) {
				userName = userName.substring(0, 1).toUpperCase() + userName.substring(1);
			}
			userGender = users.getString(users.getColumnIndex(DatabaseHandler.GENDER));
			// A missing gender is treated as male.
			userGender = userGender == null ? "male" : userGender;

			CommonMethods.writeLog("NotificationReceiver", "userName : " + userName);
			CommonMethods.writeLog("NotificationReceiver", "gender : " + userGender);
		}
		users.close();

		registerReceivers();

	}
	/**
	 * The queue head handled most recently; compared by reference so the same head is not handled
	 * twice while a reply is still in progress.
	 */
	StatusBarNotification lastNotification = null;
	@TargetApi(19)
	private synchronized void processQueue() {
		CommonMethods.writeLog("NotificationReceiver", "response processing start ");
		CommonMethods.writeLog("NotificationReceiver", "notification queue size :" + notificationQueue.size());

		loop:
		while (!notificationQueue.isEmpty()) {

			// The counter also grows for deferred heads, so a queue whose senders are all inside
			// their 10-second wait is rotated at most ten times per run.
			if(botResponseCounter >=10)
			{
				break loop;
			}
			// The head is handled when it changed since the last pass or the previous one
			// finished; responseIdle true lets the same head be handled again.
			if (lastNotification != notificationQueue.peek() || responseIdle) {

				botResponseCounter++;
				CommonMethods.writeLog("NotificationReceiver","botResponseCounter :"+botResponseCounter);
				CommonMethods.writeLog("NotificationReceiver", "while : botResponse");
				responseIdle = false;
				lastNotification = notificationQueue.peek();
				CommonMethods.writeLog("NotificationReceiver", "stack size before" + notificationQueue.size());


				StatusBarNotification statusBarNotification = notificationQueue.peek();
				String title = getSenderName(statusBarNotification);
				String packageName = statusBarNotification.getPackageName();

				String sender = (getSenderName(statusBarNotification) + " " + packageName).trim();
				CommonMethods.writeLog("NotificationReceiver","current time:"+System.currentTimeMillis());
				CommonMethods.writeLog("NotificationReceiver","earlier time:"+ notificationTimes.get(sender));

				// messages from a sender younger than 10 seconds are pushed back to wait for more
				if(notificationTimes != null && notificationTimes.containsKey(sender)) {
					if ((System.currentTimeMillis() - notificationTimes.get(sender)) < 1000*10)
					{
						CommonMethods.writeLog("NotificationReceiver","inside 10 sec message");
						notificationQueue.add(notificationQueue.poll());
						responseIdle = true;
						continue;
					}
				}
				else{
					CommonMethods.writeLog("NotificationReceiver"," sender map null");
				}

				String gender = "";

				try {


					if (userGender.toLowerCase().equals("male")) {
						gender = "male";
					} else {
						gender = "female";
					}

					CommonMethods.writeLog("NotificationReceiver", "userName and gender " + userName + " and " + userGender);

					// Once three promotions have gone to this title the properties file tells the
					// bot promotions are not allowed.
					if (getBotCounter(title) >= 3) {
						writeBotProperties(false, gender, userName, tripId);
					} else {
						writeBotProperties(true, gender, userName, tripId);
					}

				} catch (Exception ex) {
					CommonMethods.writeLog("NotificationReceiver", "" + ex);
				}


				// Ids are assigned in arrival order and are stored with each record as the
				// sender's id.
				if (!senderIds.containsKey(sender)) {
					senderIds.put(sender, nextId);
					nextId++;
				}

				Bundle extras = statusBarNotification.getNotification().extras;
				StringBuffer textBuilder;
				Boolean isBotReply = false;
				String text;
				if (packageName.equals("com.whatsapp") || packageName.equals("org.telegram.messenger") || packageName.equals("com.facebook.orca")) {
					textBuilder = new StringBuffer();
					// With no queued text the notification is dropped unanswered; this happens
					// when an earlier notification from the same sender already consumed all of
					// its texts.
					if (queuedMessages.get(sender) == null || queuedMessages.get(sender).size() == 0) {
						CommonMethods.writeLog("NotificationReceiver", "inside queue with no msg");
						notificationQueue.poll();
						CommonMethods.writeLog("NotificationReceiver", "list size end :" + notificationQueue.size());
						isBotReply = false;
					} else {
						List<String> value = queuedMessages.get(sender);
						int noReplyMessageCounter = 0;
						// Example for com.whatsapp: ["Hi", "Photo", "where are you"] skips "Photo"
						// and joins "Hi where are you ", with one skipped entry.
						for (String str : value) {
							if (!isTextMessage(str, packageName)) {
								noReplyMessageCounter++;
								continue;
							}
							textBuilder.append(str);
							textBuilder.append(" ");
						}
						CommonMethods.writeLog("NotificationReceiver", "noReplyMessageCounter: " + noReplyMessageCounter);
						// When every entry is media nothing is sent and the head stays; the next
						// pass re-enters because responseIdle is true, finds the cleared list and
						// polls it.
						if (noReplyMessageCounter == value.size()) {
							isBotReply = false;
							responseIdle = true;
						} else {
							isBotReply = true;
							CommonMethods.writeLog("NotificationReceiver", "botreply" + isBotReply);
						}

						// The same list instance is cleared and put back, so the sender keeps an
						// empty list rather than losing its entry.
						value.clear(); // clear all values
						queuedMessages.put(sender, value);
					}
					text = textBuilder.toString();
				} else {
					text = extras.getCharSequence("android.text").toString();
					isBotReply = true;
				}

				lastReply = text;
				if (isBotReply) {
					CommonMethods.writeLog("NotificationReceiver", "inside botreply");
					// Recording the answered notification and time lets autoPromoTask send a
					// promotion if this sender writes nothing else for five minutes.
					Pair<StatusBarNotification, Long> pair = new Pair<>(lastNotification, System.currentTimeMillis());
					pendingByKey.put(sender, pair);
					// The bot writes its answer into this 1024-byte buffer, which is then decoded
					// as the response.
					byte[] r = new byte[1024];
					chatBot.performChat(sender, botId, text, null, r);
					String request = new String(r);
					CommonMethods.writeLog("NotificationReceiver", "response completed");
					if (request.isEmpty() || request.toLowerCase().contains("")) {
						if (userGender.toLowerCase().equals("male")) {
							request = "Hi, I am Roadpal. He is driving right now. I will ask him to get back to you when he stops next";
						} else {
							request = "Hi, I am Roadpal. She is driving right now. I will ask her to get back to you when she stops next";
						}
					}
					// Cutting after the last ')' makes any bracketed priority code end the string,
					// as issueResponseNotification expects; e.g. "Ok (abc)xyz" becomes "Ok (abc)".
					int index = request.lastIndexOf(')');
					CommonMethods.writeLog("NotificationReceiver", "index of  ( :" + request.lastIndexOf(')'));
					if (index != -1) {
						request = request.substring(0, request.lastIndexOf(')') + 1);
					}
					issueResponseNotification(request, statusBarNotification);
					long current = System.currentTimeMillis();
					CommonMethods.writeLog("NotificationReceiver","currentMillis before loop :"+current);
					// busy wait of one second between replies
					while (System.currentTimeMillis() < 1000L + current)
					{
						CommonMethods.writeLog("NotificationReceiver","looping");
					}
					// The head is polled only after the answer is sent, so a failure before this
					// point leaves it queued for the next run.
					notificationQueue.poll();
					responseIdle = true;
					CommonMethods.writeLog("NotificationReceiver", "list size end :" + notificationQueue.size());
				}
				CommonMethods.writeLog("NotificationReceiver","response processing end ");
			}
		}
	}

	/**
	 * Static so a later instance of the service sees and stops the task scheduled by an earlier
	 * one.
	 */
	public static ScheduledFuture dumpFuture;
	public static ScheduledExecutorService taskExecutor;

	/**
	 * Both receivers are registered here and unregistered in onDestroy; the first carries the
	 * drive control actions, the second listens for the platform SMS_RECEIVED broadcast.
	 */
	private void registerReceivers() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("START_DUMPING_NOTIFICATION");
		intentFilter.addAction("STOP_DUMPING_NOTIFICATION");
		intentFilter.addAction("STOP_DUMPING_NOTIFICATION_END");
		intentFilter.addAction("CREATE_NEW_CHATBOT");
		intentFilter.addAction("CREATE_NEW_BOT_INSTANCE");
		intentFilter.addAction(currentStateAction);
		CommonMethods.registerAppReceiver(this, dumpReceiver, intentFilter);
		CommonMethods.writeLog("NotificationReceiver", "Connected");

		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
		registerReceiver(smsReceiver, iFilter);
	}

	/**
	 * Passes the unpacked ChatScript directory as all three root paths; it needs ensureChatScript
	 * to have created the directory first, and the returned status is only logged.
	 */
	private void initChatScript() {
		String filepath = getFilesDir().getAbsolutePath() + "/ChatScript";
		CommonMethods.writeLog("NotificationReceiver", filepath);
		int value = chatBot.initSystem(chatScriptArgs.length, chatScriptArgs, filepath, filepath, filepath);
		CommonMethods.writeLog("NotificationReceiver", "value :" + value);
	}

	/**
	 * Callers need android.title to be present, since it is read without a null check. On Android
	 * N and later, for com.whatsapp and Telegram titles, text from the first ':' on is cut off,
	 * e.g. "Team: Ann" gives "Team"; other titles are only trimmed.
	 */
	@TargetApi(19)
	public String getSenderName(StatusBarNotification n) {
		String title = "";
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			CommonMethods.writeLog("NotificationReceiver", "extracting sender name above 7");

			if (n.getPackageName().equals("com.whatsapp") || n.getPackageName().equals("org.telegram.messenger")) {
				String name = n.getNotification().extras.getCharSequence("android.title").toString();

				CommonMethods.writeLog("NotificationReceiver", "sender name : " + name);

				Pattern pattern = Pattern.compile("");
				Matcher matcher = pattern.matcher(name);

				CommonMethods.writeLog("NotificationReceiver", "sender name has : " + matcher.matches());
				if (matcher.matches()) {
					name = name.substring(0, name.indexOf(" ("));
					CommonMethods.writeLog("NotificationReceiver", "sender name new : " + name);
					title = name.trim();
				} else {
					if (name.contains(":")) {
						name = name.substring(0, name.indexOf(":"));
						CommonMethods.writeLog("NotificationReceiver", "sender name new : " + name.trim());
						title = name.trim();
					} else {
						title = name.trim();
					}
				}

			} else {
				title = n.getNotification().extras.getCharSequence("android.title").toString();
				title = title.trim();
			}
		} else {
			CommonMethods.writeLog("NotificationReceiver", "extracting sender name below 7");
			title = n.getNotification().extras.getCharSequence("android.title").toString();

			title = title.trim();
		}

		return title;
	}

	/**
	 * addResultsToIntent stores the bundle's texts in the fill-in intent, which the action's
	 * PendingIntent sends on to the messaging app; a cancelled PendingIntent is only printed and
	 * the reply is lost.
	 */
	public void sendReply(NotificationCompat.Action action, Intent pendingIntent, Bundle replyBundle) {
		RemoteInput.addResultsToIntent(action.getRemoteInputs(), pendingIntent, replyBundle);
		try {
			action.actionIntent.send(getApplicationContext(), 0, pendingIntent);
		} catch (PendingIntent.CanceledException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turns the textLines of a summary notification into queued messages. Each line reads "sender:
	 * message", so for "Ann: on my way" the sender becomes "Ann com.whatsapp" and the message "on
	 * my way"; lines without a colon keep the notification's sender.
	 */
	public void selectFromSummary(String packageName, StatusBarNotification statusBarNotification) {
		CommonMethods.writeLog("NotificationReceiver", "selectFromSummaryMsg");

		String sender = (getSenderName(statusBarNotification) + " " + packageName).trim();
		CommonMethods.writeLog("NotificationReceiver", "selectFromSummaryMsg : senderName :" + sender);

		if (statusBarNotification.getNotification().extras.getCharSequenceArray("android.textLines") != null) {

			CharSequence[] msgs = statusBarNotification.getNotification().extras.getCharSequenceArray("android.textLines");
			if (packageName.equals("com.whatsapp")) {
				// For a notification from before the drive only one line is taken, the last for
				// com.whatsapp, and the flag is reset so later summaries are read in full.
				if (isOldWhatsapp) {
					CommonMethods.writeLog("NotificationReceiver", "isOldWhatsappMessage :selectFromSummaryMsg :" + isOldWhatsapp);
					isOldWhatsapp = false;
					CharSequence messageText1 = msgs[msgs.length - 1];
					String messagetxt = messageText1.toString();
					if (messagetxt.contains(":")) {
						int receiverTitle = messagetxt.indexOf(":");
						// colon index plus 2 skips both the ':' and the space that follows it.
						messagetxt = messagetxt.substring(receiverTitle + 2);
						String title1 = messageText1.toString().substring(0, receiverTitle);
						sender = (title1 + " " + packageName).trim();
					}
					queueMessage(sender, messagetxt);
				} else {
					CommonMethods.writeLog("NotificationReceiver", "isOldWhatsappMessage :selectFromSummaryMsg 2 :" + isOldWhatsapp);
					isOldWhatsapp = false;
					int count = 0;
					for (CharSequence cs : msgs) {
						count++;
						String lineSender = sender;
						String message = cs.toString();
						// summary lines read "sender: message"
						if (message.contains(":")) {
							int colonIndex = message.indexOf(":");
							String title1 = message.substring(0, colonIndex);
							message = message.substring(colonIndex + 2);

							lineSender = (title1 + " " + packageName).trim();
						}
						queueMessage(lineSender, message);
					}
				}

			} else if (packageName.equals("org.telegram.messenger")) {

				CommonMethods.writeLog("NotificationReceiver", "inside telegram");
				if (isOldTelegram) {
					isOldTelegram = false;
					CharSequence messageText1 = msgs[0];
					String messagetxt = messageText1.toString();
					if (messagetxt.contains(":")) {
						int receiverTitle = messagetxt.indexOf(":");
						messagetxt = messagetxt.substring(receiverTitle + 2);
						String title1 = messageText1.toString().substring(0, receiverTitle);
						sender = (title1 + " " + packageName).trim();
					}
					queueMessage(sender, messagetxt);
				} else {
					isOldTelegram = false;
					int count = 0;
					for (CharSequence cs : msgs) {
						count++;
						String lineSender = sender;
						String message = cs.toString();
						if (message.contains(":")) {
							int colonIndex = message.indexOf(":");
							String title1 = message.substring(0, colonIndex);
							message = message.substring(colonIndex + 2);

							lineSender = (title1 + " " + packageName).trim();
						}

						queueMessage(lineSender, message);
					}
				}

			}
		}
	}

	/**
	 * Skips a text equal to the sender's last seen message and texts already in the sender's list;
	 * the first text for a sender creates a CopyOnWriteArrayList.
	 */
	public void queueMessage(String sender, String message) {
		if (lastSummaryMessages.get(sender) == null || !lastSummaryMessages.get(sender).equals(message)) {
			if (!queuedMessages.containsKey(sender)) {
				List<String> question = new CopyOnWriteArrayList<String>();
				question.add(message);
				CommonMethods.writeLog("NotificationReceiver", "adding msg ||" + sender);
				queuedMessages.put(sender, question);

			} else {
				if (!queuedMessages.get(sender).contains(message)) {
					queuedMessages.get(sender).add(message);
					CommonMethods.writeLog("NotificationReceiver", "adding msg ||" + sender);

				}
			}
		}
	}

	/**
	 * Stores the record before sending, so the record exists even when sendTextMessage fails; send
	 * errors are only printed.
	 */
	public void sendSms(String lastReply, String reply, String senderNumber, String senderName) {
		CommonMethods.writeLog("NotificationReceiver","sendSmsStart : start");
		String importanceCode = defaultPriority;
		VehicleInfo v = new VehicleInfo();
		v.setPlateNumber("com.android.mms");
		if (senderIds.get(senderName) != null) {
			v.setVehicleModel(String.valueOf(senderIds.get(senderName)));
		}

		v.setVehicleColor(senderName.trim());
		v.setVehicleYear(tripId);
		v.setUrgency(importanceCode);
		v.setInsurer(lastReply);
		v.setPolicyNumber(reply);

		CommonMethods.writeLog("NotificationReceiver", "adding chatbot record to db");
		CommonMethods.writeLog("NotificationReceiver", "cs phone no to be sent  " + senderNumber);
		CommonMethods.writeLog("NotificationReceiver", "cs message to be sent " + reply);
		db.saveChatMessage(v);
		try {
			smsManager.sendTextMessage(senderNumber, null, reply, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Unpacks the bundled ChatScript.zip into the files directory only when the ChatScript
	 * directory is missing. Returns true only when the directory already existed; after an
	 * extraction attempt it returns false whether or not the extraction worked.
	 */
	public boolean ensureChatScript() {

		CommonMethods.writeLog("NotificationReceiver", "unzipping Chatscript");
		Boolean isSuccess = true;
		NotificationReceiver context = this;
		String filesPath = context.getFilesDir().getAbsolutePath();
		File fileEntry = new File(filesPath + "/ChatScript");
		if (!fileEntry.exists()) {

			ZipExtractor extractor = new ZipExtractor();
			CommonMethods.writeLog("NotificationReceiver", "file does not exist");

			try {

				InputStream zipFileStream = context.getAssets().open("ChatScript.zip");
				extractor.extract(zipFileStream, filesPath + "/");
				CommonMethods.writeLog("NotificationReceiver", "unzip succesful");
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			isSuccess = false;
		}
		return isSuccess;
	}

	/**
	 * Decides whether a drive-time notification should be answered and queues its text as a side
	 * effect. Summary notifications go through selectFromSummary and return false;
	 * com.facebook.orca always returns true without queueing, its text is queued by
	 * onNotificationPosted.
	 */
	public boolean shouldReply(StatusBarNotification statusBarNotification, String packageName, String message) {
		Boolean shouldIReply = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			CommonMethods.writeLog("NotificationReceiver", "extracting message version >= 7");
			if (packageName.equals("com.whatsapp")) {
				String title = getSenderName(statusBarNotification);
				// Rounds when to the nearest second: 12,499 ms becomes 12,000 and 12,500 becomes
				// 13,000, so small jitter in reposted notifications maps to the same stored time.
				Long now = (statusBarNotification.getNotification().when + 500) / 1000;
				now = now * 1000;
				String sender = (title + " " + packageName).trim();
				String packname = message + " " + sender;

				// A text containing "new messages", or both "messages" and "chats", is treated as
				// a summary rather than one message.
				if (message.contains("new messages") || (message.contains("messages") && message.contains("chats"))) {
					if (!lastSeenTimes.containsKey(packname)) {
						lastSeenTimes.put(packname, now);
						selectFromSummary(packageName, statusBarNotification);
					} else if (lastSeenTimes.containsKey(packname)) {
						Long earlierTime = lastSeenTimes.get(packname);
						// Only a strictly later time triggers processing again, so a repost with
						// the same rounded when is ignored.
						if (earlierTime < now) {
							lastSeenTimes.put(packname, now);
							selectFromSummary(packageName, statusBarNotification);
						}
					}
				} else {
					shouldIReply = true;
					if (!lastSeenTimes.containsKey(packname)) {
						lastSeenTimes.put(packname, now);
						queueMessage(sender, message);

					} else if (lastSeenTimes.containsKey(packname)) {
						Long earlierTime = lastSeenTimes.get(packname);
						if (earlierTime < now) {
							lastSeenTimes.put(packname, now);
							queueMessage(sender, message);

						}
					}
				}
			} else if (packageName.equals("org.telegram.messenger")) {
				Boolean isMultiline = false;
				String senderName = getSenderName(statusBarNotification);
				String summary = null;
				if (statusBarNotification.getNotification().extras.getCharSequence("android.summaryText") != null) {
					summary = statusBarNotification.getNotification().extras.getCharSequence("android.summaryText").toString();
				}
				String title = (getSenderName(statusBarNotification) + " " + packageName).trim();
				String packname = message + " " + senderName + " " + "org.telegram.messenger";
				Long now = (statusBarNotification.getNotification().when + 500) / 1000;
				now = now * 1000;

				String lineSeparator = System.getProperty("line.separator");
				// With a one-character line separator the inner test repeats the outer one; a
				// multi-line Telegram text still returns true but is not queued.
				if (packname.contains(lineSeparator)) {
					if (packname.substring(packname.indexOf(lineSeparator), packname.indexOf(lineSeparator) + 1).equals(lineSeparator)) {
						isMultiline = true;
					}
				}
				if (summary == null) {
					if (!lastSeenTimes.containsKey(packname)) {
						lastSeenTimes.put(packname, now);
						shouldIReply = true;
						if (!isMultiline) {
							queueMessage(title, message);
						}
					} else if (lastSeenTimes.containsKey(packname)) {
						Long earlierTime = lastSeenTimes.get(packname);
						if (earlierTime < now) {
							lastSeenTimes.put(packname, now);
							shouldIReply = true;
							if (!isMultiline) {
								queueMessage(title, message);
							}
						}
					}
				} else {
					// summary is not null
					if (!lastSeenTimes.containsKey(packname)) {
						lastSeenTimes.put(packname, now);
						selectFromSummary(packageName, statusBarNotification);
					} else if (lastSeenTimes.containsKey(packname)) {
						Long earlierTime = lastSeenTimes.get(packname);
						if (earlierTime < now) {
							lastSeenTimes.put(packname, now);
							selectFromSummary(packageName, statusBarNotification);
						}
					}
				}
			} else if (packageName.equals("com.facebook.orca")) {
				shouldIReply = true;
			}

		} else {
			CommonMethods.writeLog("NotificationReceiver", "extracting message version <= 7");
			if (packageName.equals("com.whatsapp")) {
				String senderTitle = getSenderName(statusBarNotification);
				Long now = (statusBarNotification.getNotification().when + 500) / 1000;
				now = now * 1000;
				String packname = (message + " " + senderTitle + " " + packageName).trim();
				String title = (senderTitle + " " + packageName).trim();

				if (!message.contains("new messages") && !(message.contains("messages") && message.contains("chats"))) {
					shouldIReply = true;
					if (!lastSeenTimes.containsKey(packname)) {
						lastSeenTimes.put(packname, now);
						queueMessage(title, message);

					} else if (lastSeenTimes.containsKey(packname)) {
						Long earlierTime = lastSeenTimes.get(packname);
						if (earlierTime < now) {
							lastSeenTimes.put(packname, now);
							queueMessage(title, message);
						}
					}
				} else {
					if (!lastSeenTimes.containsKey(packname)) {
						lastSeenTimes.put(packname, now);
						selectFromSummary(packageName, statusBarNotification);
					} else if (lastSeenTimes.containsKey(packname)) {
						Long earlierTime = lastSeenTimes.get(packname);
						if (earlierTime < now) {
							lastSeenTimes.put(packname, now);
							selectFromSummary(packageName, statusBarNotification);
						}
					}
				}
			} else if (packageName.equals("org.telegram.messenger")) {
				Boolean isMultiline = false;
				String senderName = getSenderName(statusBarNotification);
				String summary = null;
				if (statusBarNotification.getNotification().extras.getCharSequence("android.summaryText") != null) {
					summary = statusBarNotification.getNotification().extras.getCharSequence("android.summaryText").toString();
				}
				String title = (senderName + " " + packageName).trim();
				String packname = message + " " + senderName + " " + "org.telegram.messenger";
				Long now = (statusBarNotification.getNotification().when + 500) / 1000;
				now = now * 1000;

				String lineSeparator = System.getProperty("line.separator");
				if (packname.contains(lineSeparator)) {
					if (packname.substring(packname.indexOf(lineSeparator), packname.indexOf(lineSeparator) + 1).equals(lineSeparator)) {
						isMultiline = true;
					}
				}
				if (summary == null) {
					if (!lastSeenTimes.containsKey(packname)) {
						lastSeenTimes.put(packname, now);
						shouldIReply = true;
						if (!isMultiline) {
							queueMessage(title, message);
						}
					} else if (lastSeenTimes.containsKey(packname)) {
						Long earlierTime = lastSeenTimes.get(packname);
						if (earlierTime < now) {
							lastSeenTimes.put(packname, now);
							shouldIReply = true;
							if (!isMultiline) {
								queueMessage(title, message);
							}
						}
					}
				} else {
					// summary is not null
					if (!lastSeenTimes.containsKey(packname)) {
						lastSeenTimes.put(packname, now);
						selectFromSummary(packageName, statusBarNotification);
					} else if (lastSeenTimes.containsKey(packname)) {
						Long earlierTime = lastSeenTimes.get(packname);
						if (earlierTime < now) {
							lastSeenTimes.put(packname, now);
							selectFromSummary(packageName, statusBarNotification);
						}
					}
				}
			} else if (packageName.equals("com.facebook.orca")) {
				shouldIReply = true;

			}
		}
		return shouldIReply;
	}

	/**
	 * Decides whether a chat notification comes from a group and records group titles in
	 * groupNames. For com.whatsapp a title containing "@" marks a group and adds the text after
	 * "@", e.g. "Ann @ Team" adds "Team"; any title already listed is a group. For
	 * com.facebook.orca only the pattern test decides.
	 */
	public boolean isGroupMessage(StatusBarNotification statusBarNotification, String packageName, String titleItem, String message) {
		Boolean groupName = false;
		Matcher mtext = null;
		Matcher mTitle = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			CommonMethods.writeLog("NotificationReceiver", "checking group version >= 7");
			String lineSeparator = System.getProperty("line.separator");
			if (message.contains(lineSeparator)) {
				CommonMethods.writeLog("NotificationReceiver", "replacing");
				// Line separators are removed before the pattern test so it runs on one line of
				// text.
				message = message.replace(lineSeparator, "");
			}
			if (!StringUtils.isEmpty(message) && !StringUtils.isEmpty(titleItem)) {
				Pattern pattern = Pattern.compile("");
				mtext = pattern.matcher(message);
				mTitle = pattern.matcher(titleItem);

				CommonMethods.writeLog("NotificationReceiver", "mtext :" + mtext.matches());
				CommonMethods.writeLog("NotificationReceiver", "mTitle :" + mTitle.matches());
				if (mtext.matches() || mTitle.matches()) {
					CommonMethods.writeLog("NotificationReceiver", "overall matching true");
				}

			}

			String title = getSenderName(statusBarNotification);

			if (packageName.equals("com.whatsapp")) {
				if (titleItem.contains("@")) {
					String groupname = title.substring(title.indexOf("@") + 1);
					groupname = groupname.trim();

					CommonMethods.writeLog("NotificationReceiver", "groupName after @=" + groupname);
					if (!groupNames.contains(groupname)) {
						groupNames.add(groupname);
					}
					groupName = true;
				}

				if (mtext != null && mTitle != null && (mtext.matches() || mTitle.matches())) {
					if (!groupNames.contains(title)) {
						groupNames.add(title);
					}
					groupName = true;
				}
				// Checking groupNames here also catches titles that were added by an earlier
				// notification.
				if (titleItem.contains("@") || groupNames.contains(titleItem)) {
					Iterator<String> iterator = groupNames.iterator();
					while (iterator.hasNext()) {
						CommonMethods.writeLog("NotificationReceiver", iterator.next());
					}
					CommonMethods.writeLog("NotificationReceiver", "group message detected: returning");
					groupName = true;
				}
			} else if (packageName.equals("org.telegram.messenger")) {
				if (mtext != null && mTitle != null && (mtext.matches() || mTitle.matches())) {
					if (!groupNames.contains(title)) {
						groupNames.add(title);
					}
					groupName = true;
				}
				if (groupNames.contains(titleItem)) {
					Iterator<String> iterator = groupNames.iterator();
					while (iterator.hasNext()) {
						CommonMethods.writeLog("NotificationReceiver", iterator.next());
					}
					CommonMethods.writeLog("NotificationReceiver", "group message detected: returning");
					groupName = true;
				}
			} else if (packageName.equals("com.facebook.orca")) {
				if (mtext != null && mTitle != null) {
					groupName = mtext.matches() || mTitle.matches();
				}
			}
		} else {
			CommonMethods.writeLog("NotificationReceiver", "checking group version <= 7");
			String lineSeparator = System.getProperty("line.separator");
			if (message.contains(lineSeparator)) {
				CommonMethods.writeLog("NotificationReceiver", "replacing");
				message = message.replace(lineSeparator, "");
			}
			if (!StringUtils.isEmpty(message)) {
				Pattern pattern = Pattern.compile("");

				mtext = pattern.matcher(message);

				CommonMethods.writeLog("NotificationReceiver", "matches :" + mtext.matches());
			}

			String title = getSenderName(statusBarNotification);

			if (packageName.equals("com.whatsapp")) {
				if (titleItem.contains("@")) {
					String groupname = title.substring(title.indexOf("@") + 1);
					groupname = groupname.trim();
					if (!groupNames.contains(groupname)) {
						groupNames.add(groupname);
					}
					groupName = true;
				}

				if (mtext != null) {
					if (mtext.matches()) {
						if (!groupNames.contains(title)) {
							groupNames.add(title);
						}
						groupName = true;
					}
				}

				if (titleItem.contains("@") || groupNames.contains(titleItem)) {
					Iterator<String> iterator = groupNames.iterator();
					while (iterator.hasNext()) {
						CommonMethods.writeLog("NotificationReceiver", iterator.next());
					}
					CommonMethods.writeLog("NotificationReceiver", "group message detected: returning");
					groupName = true;
				}
			} else if (packageName.equals("org.telegram.messenger")) {
				if (mtext != null && mtext.matches()) {
					if (!groupNames.contains(title)) {
						groupNames.add(title);
					}
					groupName = true;
				}
				if (groupNames.contains(titleItem)) {
					Iterator<String> iterator = groupNames.iterator();
					while (iterator.hasNext()) {
						CommonMethods.writeLog("NotificationReceiver", iterator.next());
					}
					CommonMethods.writeLog("NotificationReceiver", "group message detected: returning");
					groupName = true;
				}
			} else if (packageName.equals("com.facebook.orca")) {
				groupName = mtext != null && mtext.matches();
			}
		}

		return groupName;
	}

	/**
	 * Returns false for media placeholders so processQueue leaves them out of the bot request: any
	 * text with "GIF", plus per-package photo and video phrases. A null text counts as text.
	 */
	public Boolean isTextMessage(String text, String packageName) {
		Boolean isText = true;

		if (text != null) {
			Pattern pattern = Pattern.compile("");
			Matcher matcher = pattern.matcher(text);
			Boolean matches = matcher.matches();
			if (matches) {
				CommonMethods.writeLog("NotificationReceiver", "text not present");
				isText = false;
			}
			if (text.contains("GIF")) {
				CommonMethods.writeLog("NotificationReceiver", "NotificationReceiver : OnNotificationPosted : GIF present ");
				isText = false;

			}
			if (packageName.equals("org.telegram.messenger")) {
				if (text.contains("sent you a photo")) {
					CommonMethods.writeLog("NotificationReceiver", "NotificationReceiver : OnNotificationPosted : Photo present :telegram ");
					isText = false;
				}
			}
			if (packageName.equals("com.whatsapp")) {
				if (text.contains("Photo")) {
					CommonMethods.writeLog("NotificationReceiver", "NotificationReceiver : OnNotificationPosted : Photo present :whatsapp ");
					isText = false;
				}
			}
			if (packageName.equals("com.facebook.orca")) {
				if (text.contains("sent a photo")) {
					CommonMethods.writeLog("NotificationReceiver", "NotificationReceiver : OnNotificationPosted : Photo present :facebook ");
					isText = false;
				}
			}
			if (packageName.equals("org.telegram.messenger")) {
				if (text.contains("sent you a video")) {
					CommonMethods.writeLog("NotificationReceiver", "NotificationReceiver : OnNotificationPosted : Video present :telegram ");
					isText = false;
				}
			}
			if (packageName.equals("com.whatsapp")) {
				if (text.contains("Video (")) {
					CommonMethods.writeLog("NotificationReceiver", "NotificationReceiver : OnNotificationPosted : Video present :whatsapp ");
					isText = false;
				}
			}

			if (packageName.equals("com.facebook.orca")) {
				if (text.contains("sent a video")) {
					CommonMethods.writeLog("NotificationReceiver", "NotificationReceiver : OnNotificationPosted : Video present :facebook ");
					isText = false;
				}
			}
		}

		return isText;
	}

	/**
	 * Before the drive, stores a summary notification's last com.whatsapp line or first Telegram
	 * line as that line sender's last seen message. It uses the same line choice as the
	 * single-line branch of selectFromSummary, so queueMessage later skips that text.
	 */
	@TargetApi(19)
	public void cacheSummaryMessage(String packageName, StatusBarNotification statusBarNotification) {

		String sender = (getSenderName(statusBarNotification) + " " + packageName).trim();
		if (statusBarNotification.getNotification().extras.getCharSequenceArray("android.textLines") != null) {
			CharSequence[] msgs = statusBarNotification.getNotification().extras.getCharSequenceArray("android.textLines");
			if (packageName.equals("com.whatsapp")) {
				CommonMethods.writeLog("NotificationReceiver", "inside selectSummaryMessageForOldWhatsAppMSg");
				CharSequence messageText1 = msgs[msgs.length - 1];
				String messagetxt = messageText1.toString();
				if (messagetxt.contains(":")) {
					int receiverTitle = messagetxt.indexOf(":");
					messagetxt = messagetxt.substring(receiverTitle + 2);
					String title1 = messageText1.toString().substring(0, receiverTitle);
					sender = (title1 + " " + packageName).trim();
					lastSummaryMessages.put(sender, messagetxt);
				} else {
					lastSummaryMessages.put(sender, messagetxt);
				}

			} else if (packageName.equals("org.telegram.messenger")) {

				CommonMethods.writeLog("NotificationReceiver", "inside selectSummaryMessageForOldWhatsAppMSg : telegram");
				CharSequence messageText1 = msgs[0];
				String messagetxt = messageText1.toString();
				if (messagetxt.contains(":")) {
					int receiverTitle = messagetxt.indexOf(":");
					messagetxt = messagetxt.substring(receiverTitle + 2);
					String title1 = messageText1.toString().substring(0, receiverTitle);
					sender = (title1 + " " + packageName).trim();
					lastSummaryMessages.put(sender, messagetxt);
				} else {
					lastSummaryMessages.put(sender, messagetxt);
				}
			}
		}
	}

	/**
	 * loadUserProfile runs first because it opens the database and registers the receivers that
	 * the rest of the service relies on.
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		CommonMethods.isServiceRunning(NotificationReceiver.class);
		loadUserProfile();

		smsManager = SmsManager.getDefault();
		chatBot = new ChatScriptWrapper();
		autoPromoTask = new Runnable() {
			@Override
			public void run() {
				try {
					CommonMethods.writeLog("NotificationReceiver", "inside run");
					// A new AsyncTask is needed each tick because one can run only once; execute
					// places it on the shared serial background executor, and onPostExecute resets
					// the iteration counter on the main thread.
					responseTask = new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... voids) {
							processQueue();
							return null;
						}
						@Override
						protected void onPostExecute(Void aVoid) {
							super.onPostExecute(aVoid);
								botResponseCounter = 0;
						}
					};
					responseTask.execute();
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						// ConcurrentHashMap's iterator tolerates concurrent updates and supports
						// remove, so entries can be dropped while processQueue may add others.
						Iterator<String> iterator = pendingByKey.keySet().iterator();
						while (iterator.hasNext()) {
							String sender = iterator.next();
							Long timeStamp = (Long) pendingByKey.get(sender).second;
							CommonMethods.writeLog("NotificationReceiver", "inside auto promo check" + timeStamp);
							// promote after five minutes without a reply from the user
							if ((System.currentTimeMillis() - timeStamp) > 1000*60*5) {
								StatusBarNotification n1 = (StatusBarNotification) pendingByKey.get(sender).first;
								String title = getSenderName(n1);
								int botcounter = getBotCounter(title);
								boolean canDoPromotion = false;
								if (botcounter < 3) {
									canDoPromotion = true;
								}

								CommonMethods.writeLog("NotificationReceiver", "promotion check" + canDoPromotion);

								Boolean proc = true;

								String t = (title + " " + n1.getPackageName()).trim();

								// With no stored conversation for this trip and sender the entry
								// is kept, so it is checked again on every tick.
								Cursor chatDbRows = db.getMessagesBetween(tripId, t);
								if (chatDbRows.getCount() == 0) {
									CommonMethods.writeLog("NotificationReceiver", "Autopromo : No previous conversation with user- do not send promo");
									chatDbRows.close();
									continue;
								}
								while (chatDbRows.moveToNext()) {
									String dbRequest = chatDbRows.getString(chatDbRows.getColumnIndex(DatabaseHandler.KEY_REQUEST));
									String dbReply = chatDbRows.getString(chatDbRows.getColumnIndex(DatabaseHandler.KEY_RESPONSE));
									// A promotion already stored for this trip and sender removes
									// the entry, so no second promotion is sent.
									if (dbReply.contains("you like to know how I") || dbReply.contains("In the meantime") || dbReply.contains("See me in action at")) {
										proc = false;
										iterator.remove();
										CommonMethods.writeLog("NotificationReceiver", "Pl already done");
										break;
									}
								}
								chatDbRows.close();
									CommonMethods.writeLog("NotificationReceiver", "autopromo" + proc);

								if (canDoPromotion && proc) {
									lastReply = "no reply from user";
									// The fixed text contains neither promotional phrase that
									// issueResponseNotification tests for, so it goes out as a
									// single reply.
									issueResponseNotification("Hey!! See me in action at https://promo.example/app. You can find out more about me at www.roadpal.example", n1);
									CommonMethods.writeLog("NotificationReceiver", "inside reply after 5 min");
									iterator.remove();
									CommonMethods.writeLog("NotificationReceiver", "updating counter");
									if (!promoCounters.containsKey(title)) {
										promoCounters.put(title, 1);
										db.savePromotionStats(title, 1);
									} else {
										int counter = promoCounters.get(title);
										CommonMethods.writeLog("NotificationReceiver", "counter " + counter);
										promoCounters.put(title, ++counter);
										db.updatePromotionStats(title, counter);
									}

								}

							}

						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		new Thread(new Runnable() { // unzip the bot only if not there, then init it
					@Override
					public void run() {

						ensureChatScript();
						initChatScript();
					}
				})
				.start();

		analytics = FirebaseAnalytics.getInstance(this);
		CommonMethods.logAnalyticsEvent(this,"Notification Receiver Enabled");
		a_2.a(ApplicationClass.getAppContext())
				.a(new s()
						.a("Notification Receiver Enabled","True"));
		CommonMethods.setFirebaseUserProperty(analytics,"Notification_Enabled","True");
		// Tells the home screen that notification access is active.
		this.sendBroadcast(new Intent(HomeActivity.notificationAccessAction));
		CommonMethods.writeLog("NotificationReceiver","oncreate : NotifReciever : end");
	}

	@Override
	public void onDestroy() {
		// Both receivers registered in loadUserProfile are removed before the service ends.
		unregisterReceiver(dumpReceiver);
		unregisterReceiver(smsReceiver);
		CommonMethods.writeLog("NotificationReceiver", "notification service destroyed comment");
		super.onDestroy();
	}

	@Override
	public void onListenerConnected() {
		super.onListenerConnected();
		CommonMethods.writeLog("NotificationReceiver", "Listener Connected");

	}

	@Override
	public void onListenerDisconnected() {
		super.onListenerDisconnected();
		CommonMethods.writeLog("NotificationReceiver", "Listener Disconnected");
		a_2.a(ApplicationClass.getAppContext())
				.a(new s()
						.a("Notification Receiver Enabled","False"));
		// The Firebase user property reflects the listener being disconnected.
		CommonMethods.setFirebaseUserProperty(analytics,"Notification_Enabled","False");
	}

	@TargetApi(19)
	@Override
	public void onNotificationPosted(StatusBarNotification statusBarNotification) {
		String message = null;
		String packageName = statusBarNotification.getPackageName();
		if (statusBarNotification.getNotification().extras.containsKey(Notification.EXTRA_MEDIA_SESSION)) {
			currentMusicPackage = packageName;
		}
		if (statusBarNotification.getNotification().extras.getCharSequence("android.text") != null) {
			message = statusBarNotification.getNotification().extras.getCharSequence("android.text").toString();
		}


		String title = null;
		if (statusBarNotification.getNotification().extras.getCharSequence("android.title") != null) {
			title = statusBarNotification.getNotification().extras.getCharSequence("android.title").toString();
			title = title.trim();

		}
		else{
			// The navigation-started broadcast repeats for every such notification from the fourth
			// on, until removal resets the count.
			if(packageName.equals("com.google.android.apps.maps") && message == null){
				mapsCount++;
				if(mapsCount >= 4) {
					CommonMethods.writeLog("NotificationReceiver", "navigation count " + mapsCount);
					sendBroadcast(new Intent(navigationStartedAction));
				}
			}
			CommonMethods.writeLog("NotificationReceiver", "Title is null : returning");
			return;
		}
		// a chat notification without text has no message to keep or answer
		if (message == null && chatPackages.contains(packageName)) {
			CommonMethods.writeLog("NotificationReceiver", "Message is null : returning");
			return;
		}

		CommonMethods.writeLog("NotificationReceiver", "Package " + packageName);
		CommonMethods.writeLog("NotificationReceiver", "Title " + title);


		// before the drive only remember the latest message per sender
		if (chatPackages.contains(packageName) && !driveStarted) {
			Boolean gm = isGroupMessage(statusBarNotification, packageName, title, message);
			CommonMethods.writeLog("NotificationReceiver", "extracting  message before drive start");
			if (gm) {
				CommonMethods.writeLog("NotificationReceiver", "OnNotificationPosted :before drive :group messsage found : returning");
				return;
			}
			if (packageName.equals("com.whatsapp")) {
				String senderTitle = getSenderName(statusBarNotification);
				Long now = (statusBarNotification.getNotification().when + 500) / 1000;
				now = now * 1000;
				// The key joins the text with the trimmed "sender package", the same shape
				// shouldReply builds for com.whatsapp.
				String packname = message + " " + (senderTitle + " " + packageName).trim();
				String title1 = (senderTitle + " " + packageName).trim();

				if (!message.contains("new messages") && !(message.contains("messages") && message.contains("chats"))) {
					if (!lastSeenTimes.containsKey(packname)) {
						lastSeenTimes.put(packname, now);
						lastSummaryMessages.put(title1, message);

					} else if (lastSeenTimes.containsKey(packname)) {
						Long earlierTime = lastSeenTimes.get(packname);
						if (earlierTime < now) {
							lastSeenTimes.put(packname, now);
							lastSummaryMessages.put(title1, message);
						}
					}
				} else {
					if (!lastSeenTimes.containsKey(packname)) {
						lastSeenTimes.put(packname, now);
						cacheSummaryMessage(packageName, statusBarNotification);
					} else if (lastSeenTimes.containsKey(packname)) {
						Long earlierTime = lastSeenTimes.get(packname);
						if (earlierTime < now) {
							lastSeenTimes.put(packname, now);
							cacheSummaryMessage(packageName, statusBarNotification);
						}
					}
				}
			} else if (packageName.equals("org.telegram.messenger")) {
				Boolean isMultiline = false;
				String senderName = getSenderName(statusBarNotification);
				String summary = null;
				if (statusBarNotification.getNotification().extras.getCharSequence("android.summaryText") != null) {
					summary = statusBarNotification.getNotification().extras.getCharSequence("android.summaryText").toString();
				}
				String title1 = (getSenderName(statusBarNotification) + " " + packageName).trim();
				String packname = message + " " + senderName + " " + "org.telegram.messenger";
				Long now = (statusBarNotification.getNotification().when + 500) / 1000;
				now = now * 1000;

				String lineSeparator = System.getProperty("line.separator");
				if (packname.contains(lineSeparator)) {
					if (packname.substring(packname.indexOf(lineSeparator), packname.indexOf(lineSeparator) + 1).equals(lineSeparator)) {
						isMultiline = true;
					}
				}
				if (summary == null) {
					if (!lastSeenTimes.containsKey(packname)) {
						lastSeenTimes.put(packname, now);

						if (!isMultiline) {
							lastSummaryMessages.put(title1, message);
						}
					} else if (lastSeenTimes.containsKey(packname)) {
						Long earlierTime = lastSeenTimes.get(packname);
						if (earlierTime < now) {
							lastSeenTimes.put(packname, now);

							if (!isMultiline) {
								lastSummaryMessages.put(title1, message);
							}
						}
					}
				} else {
					// summary is not null
					if (!lastSeenTimes.containsKey(packname)) {
						lastSeenTimes.put(packname, now);
						cacheSummaryMessage(packageName, statusBarNotification);
					} else if (lastSeenTimes.containsKey(packname)) {
						Long earlierTime = lastSeenTimes.get(packname);
						if (earlierTime < now) {
							lastSeenTimes.put(packname, now);
							cacheSummaryMessage(packageName, statusBarNotification);
						}
					}
				}
			}
		}

		// Every titled notification is broadcast both to this package and through the local
		// broadcast manager.
		Intent msgintent = new Intent("TaxiNotification");
		msgintent.putExtra("package", packageName);
		msgintent.putExtra("title", title);
		msgintent.putExtra("text", message);
		msgintent.setPackage(getPackageName());
		sendBroadcast(msgintent);
		// DriveMode takes the track title from the in-process copy.
		LocalBroadcastManager.getInstance(this).sendBroadcast(msgintent);

		CommonMethods.writeLog("NotificationReceiver", "outside : drive mode start time  " + driveStartTime);

		CommonMethods.writeLog("NotificationReceiver", "outside : notification time when " + statusBarNotification.getNotification().when);
		CommonMethods.writeLog("NotificationReceiver", "outside : notification my time when " + ((statusBarNotification.getNotification().when + 500) / 1000) * 1000);

		// Only notifications dated at or after the drive start, from the chat packages, take this
		// branch; group messages are not answered.
		if (driveStarted && statusBarNotification.getNotification().when >= driveStartTime && chatPackages.contains(packageName)) {
			String sender = (getSenderName(statusBarNotification) + " " + packageName).trim();
			Boolean gm = isGroupMessage(statusBarNotification, packageName, title, message);

			if (gm) {
				CommonMethods.writeLog("NotificationReceiver", "OnNotificationPosted :group messsage found : returning");
			} else {
				Boolean shouldIReply = shouldReply(statusBarNotification, packageName, message);

				CommonMethods.writeLog("NotificationReceiver", "inside startdumping = true and new message");
				CommonMethods.writeLog("NotificationReceiver", "statusBarNotification package " + statusBarNotification.getPackageName());

				// A "Not Driving" state stops queueing for later notifications, but this one is
				// still processed.
				if (driveState.equalsIgnoreCase("Not Driving")) {
					driveStarted = false;
				}
				// Ongoing notifications are ignored; only notifications with a reply action are
				// queued, since issueResponseNotification needs it to answer.
				if (!statusBarNotification.isOngoing()) {
					CommonMethods.writeLog("NotificationReceiver", "" + statusBarNotification.getId());

					if (chatPackages.contains(statusBarNotification.getPackageName()) && shouldIReply) {
						NotificationCompat.Action replyAction = findReplyAction(statusBarNotification);

						if (replyAction != null) {
							if (packageName.contains("com.facebook.orca")) {
								queueMessage((getSenderName(statusBarNotification) + " " + packageName).trim(), message);

							}

							notificationQueue.add(statusBarNotification);
							// The queue time starts the 10-second wait processQueue uses to gather
							// further messages from this sender.
							notificationTimes.put(sender,System.currentTimeMillis());

							CommonMethods.writeLog("NotificationReceiver", "added notification :" + statusBarNotification.getPackageName());
						}

					}
				}
			}
		} else if(driveStarted && statusBarNotification.getNotification().when < driveStartTime && chatPackages.contains(packageName)){

			Boolean gm = isGroupMessage(statusBarNotification, packageName, title, message);

			if (gm) {
				CommonMethods.writeLog("NotificationReceiver", "OnNotificationPosted :during drive and old msg :group messsage found : returning");
			} else {
				Boolean shouldIReply = false;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

					CommonMethods.writeLog("NotificationReceiver", "inside old messages above 7");
					CommonMethods.writeLog("NotificationReceiver", "statusBarNotification post time " + statusBarNotification.getPostTime());
					CommonMethods.writeLog("NotificationReceiver", "notification time when " + statusBarNotification.getNotification().when);

					if (packageName.equals("com.whatsapp")) {
						isOldWhatsapp = true;
						CommonMethods.writeLog("NotificationReceiver", "inside whatsapp 2");
						if (!message.contains("new messages") && !(message.contains("messages") && message.contains("chats"))) {
							shouldIReply = true;
						}
					} else if (packageName.equals("org.telegram.messenger")) {
                        isOldTelegram = true;
						shouldIReply = true;
					}
				} else {
					CommonMethods.writeLog("NotificationReceiver", "inside old messages below 7");
					CommonMethods.writeLog("NotificationReceiver", "statusBarNotification post time " + statusBarNotification.getPostTime());
					CommonMethods.writeLog("NotificationReceiver", "notification time when " + statusBarNotification.getNotification().when);

					if (packageName.equals("com.whatsapp")) {
						isOldWhatsapp = true;
						CommonMethods.writeLog("NotificationReceiver", "inside whatsapp 2");
						if (!message.contains("new messages") && !(message.contains("messages") && message.contains("chats"))) {
							shouldIReply = true;
						}
					} else if (packageName.equals("org.telegram.messenger")) {
						shouldIReply = true;
                        isOldTelegram = true;
					}
				}
				if (!statusBarNotification.isOngoing()) {
					CommonMethods.writeLog("NotificationReceiver", "" + statusBarNotification.getId());

					if (chatPackages.contains(statusBarNotification.getPackageName()) && shouldIReply) {
						NotificationCompat.Action replyAction = findReplyAction(statusBarNotification);

						if (replyAction != null) {
							notificationQueue.add(statusBarNotification);
							CommonMethods.writeLog("NotificationReceiver", "added notification :" + statusBarNotification.getPackageName());
						}

					}
				}
			}
		}
	}

	@Override
	public void onNotificationRemoved(StatusBarNotification sbn) {
		super.onNotificationRemoved(sbn);
		if(sbn ==null){
			CommonMethods.writeLog("NotificationReceiver", "StatusBarNotification is null");
			return ;
		}
		String packageName = sbn.getPackageName();
		String message = null;
		if (sbn.getNotification().extras.getCharSequence("android.text") != null) {
			message = sbn.getNotification().extras.getCharSequence("android.text").toString();
		}

		String title = null;
		if (sbn.getNotification().extras.getCharSequence("android.title") != null) {
			title = sbn.getNotification().extras.getCharSequence("android.title").toString();
			title = title.trim();
		}

		if(packageName.equals("com.google.android.apps.maps") && message == null && title == null){
			CommonMethods.writeLog("NotificationReceiver", "NotificationRemoved "+ packageName );
			mapsCount = 0;
			sendBroadcast(new Intent(navigationStoppedAction));
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		CommonMethods.writeLog("NotificationReceiver","onStart : NotifReciever");
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}
}
