/*
 * Robolectric tests that drive NotificationReceiver as the system does: built as a service,
 * connected, then fed posted notifications and SMS broadcasts. Before each test a user row is
 * stored and the native ChatScript engine is reset. bind() then waits until the engine answers a
 * probe. A trip is opened by the START_DUMPING_NOTIFICATION broadcast and closed by
 * STOP_DUMPING_NOTIFICATION_END, which @After also sends so static state such as dumpFuture,
 * taskExecutor and pendingByKey is cleared. The tests check the bot files written under the files
 * dir, per-sender queuing of chat notifications, one-time SMS auto-replies stored as chat rows,
 * the relay of every notification, and the navigation start and stop broadcasts.
 */
package co.calvirio.drivesafe.chatbot;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.RemoteInput;
import android.telephony.SmsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;

import co.calvirio.drivesafe.ChatScriptWrapper;
import co.calvirio.drivesafe.Waits;
import co.calvirio.drivesafe.activity.DatabaseHandler;
import co.calvirio.drivesafe.activity.SummaryEntry;
import co.calvirio.drivesafe.home.HomeActivity;
import co.calvirio.drivesafe.setup.SplashScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chatbot notification listener, bound as Android binds it once notification access is granted. */
@RunWith(RobolectricTestRunner.class)
public class ChatbotTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private NotificationReceiver receiver;

    @Before
    public void signedInUser() throws Exception {
        SummaryEntry user = new SummaryEntry("ann@example.org");
        // A lower-case, two-word name. The listener exposes it as userName with only the first
        // word, capitalised, as the first test asserts. The summary field is read back as the
        // gender line in botproperties.txt.
        user.setName("ann lee");
        user.setSummary("female");
        user.setRingtone("uid-1");
        DatabaseHandler.getInstance(app).saveUser(user);
        // the native engine outlives each test's app: start every test with it empty
        new ChatScriptWrapper().initSystem(0, new String[0], "", "/none", "");
    }

    @After
    public void tripEnds() {
        if (receiver != null) {
            // Ends any trip the test left open, so the static executor and pending maps start
            // empty in the next test.
            app.sendBroadcast(new Intent("STOP_DUMPING_NOTIFICATION_END"));
            idle();
        }
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, which is where the broadcasts sent by this
        // class reach their receivers.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Binds the listener and waits for its start-up thread to unzip the bot and start the engine. */
    private NotificationReceiver bind() {
        receiver = Robolectric.buildService(NotificationReceiver.class).create().get();
        // The system would call this after binding; here it is called by hand, and it starts the
        // thread that unzips the bot and starts the engine.
        receiver.onListenerConnected();
        byte[] out = new byte[1024];
        Waits.until(() -> {
            // Until the start-up thread finishes, the engine leaves the buffer untouched, so
            // out[0] stays 0. A non-zero first byte means it has answered.
            receiver.chatBot.performChat("probe", "", "urgent", null, out);
            return out[0] != 0;
        });
        return receiver;
    }

    private void startTrip(String tripId, boolean chatbotOn) {
        // The chatbot flag travels with the trip id; with it off, the trip starts without the
        // dumping task, as the second test shows.
        app.sendBroadcast(new Intent("START_DUMPING_NOTIFICATION").putExtra("tripId", tripId)
                .putExtra(SplashScreen.chatBotKey, chatbotOn));
        idle();
    }

    private List<String> broadcasts() {
        // Actions of every broadcast the app has sent so far, in the order they were sent.
        return shadowOf(app).getBroadcastIntents().stream().map(Intent::getAction).collect(Collectors.toList());
    }

    private StatusBarNotification posted(String pkg, String title, String text, PendingIntent reply) {
        NotificationCompat.Builder b = new NotificationCompat.Builder(app, "chat").setSmallIcon(android.R.drawable.sym_def_app_icon)
                .setWhen(System.currentTimeMillis());
        // With a null title no title or text is set, which matches the bare notifications the
        // navigation test posts.
        if (title != null) {
            b.setContentTitle(title).setContentText(text);
        }
        // The reply action is added through a WearableExtender with a remote input keyed
        // "reply_text", which is where chat apps expose their reply.
        if (reply != null) {
            b.extend(new NotificationCompat.WearableExtender().addAction(new NotificationCompat.Action.Builder(0, "Reply", reply)
                    .addRemoteInput(new RemoteInput.Builder("reply_text").setLabel("Reply").build()).build()));
        }
        Notification n = b.build();
        return new StatusBarNotification(pkg, pkg, 1, null, 0, 0, n, Process.myUserHandle(), null, System.currentTimeMillis());
    }

    @Test
    public void startUpUnzipsTheBotStartsTheEngineAndReportsAccess() throws Exception {
        bind();
        assertEquals("Ann", receiver.userName);
        assertTrue(new File(app.getFilesDir(), "ChatScript/rules.txt").exists());
        byte[] out = new byte[1024];
        // The engine is addressed by a key made of the sender's title, a space and the package.
        // Its raw answer begins with a label ending in '*'.
        receiver.chatBot.performChat("Bob com.whatsapp", "", "where are you", null, out);
        assertTrue(new String(out, StandardCharsets.UTF_8).startsWith("location*"));
        assertTrue(broadcasts().contains(HomeActivity.notificationAccessAction));
    }

    /**
     * Stops in issueResponseNotification: the engine's answer is always swapped for the canned reply (its hidden
     * contains("") literal), then the hidden priority code ("") sends every reply to substring(0, indexOf("*")), and the
     * canned reply (like the promo) has no '*'. No path reaches the reply action, saveChatMessage or the promo counters.
     */
    @Test
    public void whatsAppMessageWhileDrivingIsQueuedForTheBot() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationReceiver.class).flattenToString());
        bind();
        // Remote-input replies fill the intent in, which the platform allows only for a mutable
        // PendingIntent.
        PendingIntent reply = PendingIntent.getBroadcast(app, 0, new Intent("REPLY"), PendingIntent.FLAG_MUTABLE);
        startTrip("trip-7", false);
        // A trip with the chatbot off starts no dumping task; repeating the same trip id with the
        // bot on starts one.
        assertNull(NotificationReceiver.dumpFuture);
        startTrip("trip-7", true);
        assertNotNull(NotificationReceiver.dumpFuture);

        // Three posts from the same app: one with no text, one plain message, and one whose title
        // holds " @ ". Only the plain message is queued, under the key title + " " + package. Both
        // others are left out of the queue, so the map holds one key.
        receiver.onNotificationPosted(posted("com.whatsapp", "Bob", null, reply));
        receiver.onNotificationPosted(posted("com.whatsapp", "Bob", "where are you?", reply));
        receiver.onNotificationPosted(posted("com.whatsapp", "Bob @ Family", "dinner?", reply));
        assertEquals(Collections.singletonList("where are you?"), NotificationReceiver.queuedMessages.get("Bob com.whatsapp"));
        assertEquals(1, NotificationReceiver.queuedMessages.size());

        // the 20 s task finds Bob quiet for 10 s
        NotificationReceiver.notificationTimes.put("Bob com.whatsapp", System.currentTimeMillis() - 11000);
        // Runs the scheduled task once in place rather than waiting for its timer.
        receiver.autoPromoTask.run();
        // get() on the task's future rethrows whatever ended it, wrapped in ExecutionException;
        // the cause is checked next.
        ExecutionException stop = assertThrows(ExecutionException.class, () -> receiver.responseTask.get());
        assertTrue(stop.getCause() instanceof StringIndexOutOfBoundsException);
        // By this point the sender's key has moved to pendingByKey and its queued messages have
        // been drained.
        assertTrue(NotificationReceiver.pendingByKey.containsKey("Bob com.whatsapp"));
        assertTrue(NotificationReceiver.queuedMessages.get("Bob com.whatsapp").isEmpty());
        // One parenthesised pair per line: the trip id with the chatbot flag, then the user's
        // first name with the stored gender.
        assertEquals("( trip-7 : true )\n( Ann : female )\n",
                new String(Files.readAllBytes(new File(app.getFilesDir(), "ChatScript/botproperties.txt").toPath())));

        app.sendBroadcast(new Intent("STOP_DUMPING_NOTIFICATION_END"));
        idle();
        // Ending the trip clears the static executor and the pending map.
        assertNull(NotificationReceiver.taskExecutor);
        assertTrue(NotificationReceiver.pendingByKey.isEmpty());
    }

    /** The phone's contacts: one saved contact. */
    public static class Contacts extends ContentProvider {
        /**
         * Answers a phone lookup by the number in the last path segment. Only the one saved number
         * gets a display name; any other number returns an empty cursor, as an unknown sender
         * would.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor name = new MatrixCursor(new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME});
            if (uri.getLastPathSegment().equals("+15550142")) {
                name.addRow(new Object[]{"Carl Diaz"});
            }
            return name;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** An SMS as the radio delivers it: a GSM SMS-DELIVER PDU with UCS-2 text. */
    private static Intent sms(String from, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // Drops the leading '+' and pads with 'F' when the digit count is odd. For "+15550142" the
        // length is 9, so the 8 digits need no pad.
        String digits = from.substring(1) + (from.length() % 2 == 0 ? "F" : "");
        pdu.write(0);
        pdu.write(4);
        // The address length is the count of digits, 8 for the numbers used here.
        pdu.write(from.length() - 1);
        pdu.write(0x91);
        // Digits are written two per byte with the pair swapped: "15" becomes parseInt("51", 16),
        // that is 0x51.
        for (int i = 0; i < digits.length(); i += 2) {
            pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        pdu.writeBytes(new byte[]{0, 8, 0x62, 0x10, 0x21, 0x21, 0x43, 0x65, 0});
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        // The length field counts bytes of the UTF-16BE body: "call me" is 7 characters, so 14.
        pdu.write(body.length);
        pdu.writeBytes(body);
        // "pdus" and "format" are the extras the platform's SMS_RECEIVED intent carries and that
        // SmsMessage parsing reads.
        return new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[]{pdu.toByteArray()})
                .putExtra("format", "3gpp");
    }

    @Test
    public void smsFromSavedContactWhileDrivingIsAnsweredOnceAndStored() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        bind();
        app.sendBroadcast(sms("+15550142", "call me"));
        idle();
        // An SMS outside a trip gets no reply.
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());

        startTrip("trip-9", true);
        app.sendBroadcast(sms("+15550142", "call me"));
        app.sendBroadcast(sms("+15550142", "again"));
        // During the trip, the saved contact sends two messages and an unknown number sends one.
        // The last reply still goes to the contact, and only one chat row is stored. So the
        // contact is answered once, and the unknown number gets no reply.
        app.sendBroadcast(sms("+15550199", "hello"));
        idle();
        assertEquals("+15550142", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("Ann is driving right now. I will convey your message when she stops next. See me in action at "
                + "https://promo.example/app.", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
        Cursor rows = DatabaseHandler.getInstance(app).getChatsForTrip("trip-9");
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        // The sender key is the contact's first name plus the SMS app's package, the same
        // name-space-package form used for chat notifications.
        assertEquals("Carl com.android.mms", rows.getString(rows.getColumnIndex(DatabaseHandler.KEY_MESSAGE_SENDER)));
        assertEquals("call me", rows.getString(rows.getColumnIndex(DatabaseHandler.KEY_REQUEST)));
        assertTrue(rows.getString(rows.getColumnIndex(DatabaseHandler.KEY_RESPONSE)).startsWith("Ann is driving"));
        rows.close();
    }

    @Test
    public void everyNotificationIsRelayedAndMapsNavigationIsTracked() {
        bind();
        receiver.onNotificationPosted(posted("com.olacabs.customer", "Your ride", "Driver arriving", null));
        // Every posted notification is rebroadcast as "TaxiNotification", carrying its package,
        // title and text and limited to this app's package.
        Intent relay = shadowOf(app).getBroadcastIntents().stream().filter(i -> "TaxiNotification".equals(i.getAction()))
                .findFirst().get();
        assertEquals("com.olacabs.customer", relay.getStringExtra("package"));
        assertEquals("Your ride", relay.getStringExtra("title"));
        assertEquals("Driver arriving", relay.getStringExtra("text"));
        assertEquals(app.getPackageName(), relay.getPackage());

        for (int i = 0; i < 3; i++) {
            receiver.onNotificationPosted(posted("com.google.android.apps.maps", null, null, null));
        }
        // Three posts from the maps package are not enough to signal navigation; the fourth post
        // sends the start broadcast.
        assertFalse(broadcasts().contains(NotificationReceiver.navigationStartedAction));
        receiver.onNotificationPosted(posted("com.google.android.apps.maps", null, null, null));
        assertTrue(broadcasts().contains(NotificationReceiver.navigationStartedAction));
        // Removing a notification from the same package sends the stop broadcast.
        receiver.onNotificationRemoved(posted("com.google.android.apps.maps", null, null, null));
        assertTrue(broadcasts().contains(NotificationReceiver.navigationStoppedAction));
    }
}
