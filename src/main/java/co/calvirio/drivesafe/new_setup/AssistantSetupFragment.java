/*
 * Runs a first-launch permission wizard as a ViewFlipper of screens. Each screen asks the user for
 * one of these: notification-listener access, a call-handling setting, a vendor autostart screen
 * or a vendor battery screen. The device manufacturer decides the screen count. Accept and decline
 * clicks go through one onClick. The static pendingPermission records the last permission acted
 * on, and goToNextStep compares it with stepCount to either flip to the next screen or open
 * HomeActivity. A broadcast receiver registered in onCreateView and unregistered in onDestroyView
 * reacts to notification access being granted. It rebuilds this fragment at stage 1, so the flow
 * resumes after the system settings screen.
 */
package co.calvirio.drivesafe.new_setup;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.util.Set;

import co.calvirio.drivesafe.R;
import co.calvirio.drivesafe.home.HomeActivity;
import co.calvirio.drivesafe.setup.SplashScreen;
import co.calvirio.drivesafe.utils.CommonMethods;

/**
 * One onClick handles every wizard button and both popup buttons, dispatching on the view id.
 */
public class AssistantSetupFragment extends Fragment implements View.OnClickListener {
    Context context;
    Typeface semiBoldFont, regularFont, buttonFont;
    private ViewFlipper permScreens;
    /**
     * popupDeniedButton and popupAccessButton are bound again from each newly inflated popup in
     * showPopup. The other eight buttons are bound once in onCreateView.
     */
    Button notifAcceptButton, notifDeclineButton, callForwardingAcceptButton, callForwardingDeclineButton, miAcceptButton, miDeclineButton, autostartAcceptButton, autostartDeclineButton, popupDeniedButton, popupAccessButton;
    TextView headerTitle, autostartManagerHeader, offText, stepCounter, descText, miuiDescText, calvirioAutostartText, powerSavingModeText, innerHeader, innerDesc, innerDescAutostart, descAutostart, innerDescBattery, descBattery;
    /**
     * Number of wizard screens for this device: 3 on asus, 4 on xiaomi or LeMobile, otherwise 2.
     * It is static, so every instance shares it, and onCreateView recomputes it.
     */
    private static int stepCount = 0;
    /**
     * Last permission acted on: 0 before any action, 1 notification listener, 2 call handling, 3
     * autostart, 4 battery. It is static, so the value survives the fresh instance that
     * openSignupStage creates.
     */
    private static int pendingPermission = 0;
    String manufacturer;

    //shared preferences
    SharedPreferences userPrefs;
    SharedPreferences settingsPrefs;

    SharedPreferences.Editor settingsEditor;

    //shared preference editors
    SharedPreferences.Editor userEditor;


    View rootView;
    /**
     * Null until the first decline click. After that it holds the most recently shown popup.
     */
    AlertDialog popupDialog = null;
    /**
     * Must be unregistered in onDestroyView, matching its registration in onCreateView, or the
     * context keeps a dead receiver.
     */
    BroadcastReceiver nlReceiver;

    private String TAG = "AssistantSetupFrag";

    /**
     * Shows the skip-warning dialog for a declined permission. It records that permission first so
     * that both popup buttons (performAssistantAccept and closePopup) act on the same step.
     */
    private void showPopup(int permission) {
        pendingPermission = permission;
        AlertDialog.Builder assistantPermDeniedBuilder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AppDialogTheme));
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View popupView = inflater.inflate(R.layout.setup_skip_warning, null);
        TextView popupHeader = popupView.findViewById(R.id.popup_header);
        TextView popupDesc = popupView.findViewById(R.id.popup_desc);
        popupHeader.setTypeface(semiBoldFont);
        popupDesc.setTypeface(regularFont);
        // Values 1 to 4 each pick a description string. Any other value leaves the layout's own
        // text.
        switch (pendingPermission) {
            case 1:
                popupDesc.setText(R.string.popup_desc_chatbot);
                break;
            case 2:
                popupDesc.setText(R.string.popup_desc_callForwarding);
                break;
            case 3:
                popupDesc.setText(R.string.popup_desc_lenovo);
                break;
            case 4:
                popupDesc.setText(R.string.popup_desc_mi);
                break;
        }
        assistantPermDeniedBuilder.setView(popupView);
        popupDeniedButton = popupView.findViewById(R.id.popup_denied);
        popupAccessButton = popupView.findViewById(R.id.popup_access);
        popupAccessButton.setTypeface(buttonFont);
        popupDeniedButton.setTypeface(buttonFont);
        // The fragment handles these clicks too, through the popup_access and popup_denied cases
        // of onClick.
        popupAccessButton.setOnClickListener(this);
        popupDeniedButton.setOnClickListener(this);
        popupDialog = assistantPermDeniedBuilder.create();
        popupDialog.show();

    }

    /**
     * Retries the accept action for the permission recorded by showPopup. It mirrors the accept
     * cases of onClick, analytics events included.
     */
    private void performAssistantAccept() {
        switch (pendingPermission) {
            case 1:
                requestNotificationAccess();
                CommonMethods.logAnalyticsEvent(context, "NotifPermission accept clicked");
                break;
            case 2:
                acceptAccessibility();
                CommonMethods.logAnalyticsEvent(context, "AccessibilityPermission accept clicked");
                break;
            case 3:
                openAutostartSettings();
                CommonMethods.logAnalyticsEvent(context, "AutoStart accept clicked");
                break;
            case 4:
                openBatterySettings();
                CommonMethods.logAnalyticsEvent(context, "BatteryPerm accept clicked");
                break;
        }

    }

    /**
     * Displays screen position (0-based) if the device has that many screens, otherwise it
     * finishes the wizard. Example: stage 2 on a device with stepCount 2 opens HomeActivity
     * instead of showing a screen.
     */
    private void showStep(int position) {
        if (position < stepCount) {
            permScreens.setDisplayedChild(position);
            updateStepCounter();
        } else {
            navigateToMainActivity();
        }
    }

    /**
     * Reached when the user confirms skipping. It dismisses the dialog and then advances past the
     * permission that showPopup recorded, so the permission is skipped without being requested.
     */
    private void closePopup() {
        if (popupDialog != null)
            popupDialog.dismiss();
        goToNextStep();

    }

    /**
     * Swaps in a fresh instance of this fragment that starts at stage i, then brings the running
     * New_Signup_Activity back to the front.
     */
    private void openSignupStage(int i) {

        CommonMethods.dismissDialog();

        // A new instance is built, not this one reused, so its onCreateView rebinds views and
        // reads the new stage argument. Replacing this fragment also runs this instance's
        // onDestroyView, which unregisters its receiver.
        AssistantSetupFragment assistantFrag = new AssistantSetupFragment();
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Bundle fragmentBundle = new Bundle();
        // onCreateView reads this key with getInt. Stage 1 shows the second screen.
        fragmentBundle.putInt("stage", i);
        assistantFrag.setArguments(fragmentBundle);
        fragmentTransaction.replace(R.id.main_fragment_container, assistantFrag);

        // commitAllowingStateLoss lets the replace go through even if the activity has already
        // saved its state, which can happen while the user is in a settings screen. The cost is
        // that the change may be lost if that state is restored.
        fragmentTransaction.commitAllowingStateLoss();
        Intent intent = new Intent(context, New_Signup_Activity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);

    }

    /**
     * Advances after the permission in pendingPermission has been handled or skipped. It flips
     * only while pendingPermission is below stepCount, otherwise it opens HomeActivity. Example:
     * with stepCount 3, pendingPermission 2 shows the next screen, while 3 finishes the wizard. A
     * stepCount outside 2 to 4 matches no case and nothing moves.
     */
    private void goToNextStep() {

        switch (stepCount) {
            case 2:
                if (pendingPermission < 2) {
                    permScreens.showNext();
                } else {
                    navigateToMainActivity();
                }
                break;
            case 3:
                if (pendingPermission < 3) {
                    permScreens.showNext();
                } else {
                    navigateToMainActivity();
                }
                break;
            case 4:
                if (pendingPermission < 4) {
                    permScreens.showNext();
                } else {
                    navigateToMainActivity();
                }
                break;
        }
        // These still run after navigateToMainActivity, so the screen that is still displayed gets
        // its counter and fonts refreshed.
        updateStepCounter();
        bindStepViews();
    }

    /**
     * Rebinds text views on whichever flipper screen is now displayed, applies fonts and fills in
     * manufacturer-specific wording. It must run after every screen change, because each screen
     * holds its own copies of these ids.
     */
    private void bindStepViews() {
        View currentScreen = permScreens.getCurrentView();
        String manufacturer = getManufacturer();
        // The header, step counter and inner header are not null-checked, so every screen layout
        // must contain them. The other views exist only on some screens and are checked.
        headerTitle = currentScreen.findViewById(R.id.textView_setup_header_title);
        headerTitle.setTypeface(semiBoldFont);
        autostartManagerHeader = currentScreen.findViewById(R.id.autostart_manager_header);
        if (autostartManagerHeader != null) {
            autostartManagerHeader.setTypeface(regularFont);
        }
        stepCounter = currentScreen.findViewById(R.id.textView_step_counter);
        stepCounter.setTypeface(semiBoldFont);
        descText = currentScreen.findViewById(R.id.textView_frag_desc);
        if (descText != null) {
            descText.setTypeface(regularFont);
        }
        calvirioAutostartText = currentScreen.findViewById(R.id.calvirio_text_autostart);
        if (calvirioAutostartText != null) {
            calvirioAutostartText.setTypeface(regularFont);
        }
        powerSavingModeText = currentScreen.findViewById(R.id.textview_power_saving_mode);
        if (powerSavingModeText != null) {
            powerSavingModeText.setTypeface(regularFont);
        }
        offText = currentScreen.findViewById(R.id.textview_off);
        if (offText != null) {
            offText.setTypeface(regularFont);
        }
        miuiDescText = currentScreen.findViewById(R.id.textview_miui_desc);
        if (miuiDescText != null) {
            miuiDescText.setTypeface(regularFont);
        }
        descAutostart = currentScreen.findViewById(R.id.textView_frag_desc_autostart);
        if (descAutostart != null) {
            descAutostart.setTypeface(regularFont);
            // Matching is case-insensitive. Any other manufacturer keeps the layout's default
            // text.
            if (manufacturer.equalsIgnoreCase("asus")) {
                descAutostart.setText("Autostart permissions for Asus phones");
            } else if (manufacturer.equalsIgnoreCase("xiaomi")) {
                descAutostart.setText("Autostart permissions for Xiaomi phones");
            } else if (manufacturer.equalsIgnoreCase("LeMobile")) {
                descAutostart.setText("Autostart permissions for LeMobile phones");
            }
        }
        descBattery = currentScreen.findViewById(R.id.textView_frag_desc_battery);
        if (descBattery != null) {
            descBattery.setTypeface(regularFont);
            if (manufacturer.equalsIgnoreCase("xiaomi")) {
                descBattery.setText("Special permissions for Xiaomi phones");
            } else if (manufacturer.equalsIgnoreCase("LeMobile")) {
                descBattery.setText("Special permissions for LeMobile phones");
            }
        }
        innerHeader = currentScreen.findViewById(R.id.textView_innerCL_header);
        innerHeader.setTypeface(semiBoldFont);
        innerDesc = currentScreen.findViewById(R.id.textView_innerCl_desc);
        if (innerDesc != null) {
            innerDesc.setTypeface(regularFont);
        }
        innerDescAutostart = currentScreen.findViewById(R.id.textView_innerCl_desc_autostart);
        if (innerDescAutostart != null) {
            innerDescAutostart.setTypeface(regularFont);
            if (manufacturer.equalsIgnoreCase("asus")) {
                innerDescAutostart.setText("Please give us access to autostart manager for Asus phones");
            } else if (manufacturer.equalsIgnoreCase("xiaomi")) {
                innerDescAutostart.setText("Please give us access to autostart manager for Xiaomi phones");
            } else if (manufacturer.equalsIgnoreCase("LeMobile")) {
                innerDescAutostart.setText("Please give us access to autostart manager for LeMobile phones");
            }
        }
        innerDescBattery = currentScreen.findViewById(R.id.textView_innerCl_desc_battery);
        if (innerDescBattery != null) {
            innerDescBattery.setTypeface(regularFont);
            if (manufacturer.equalsIgnoreCase("xiaomi")) {
                innerDescBattery.setText("Please turn off power saving mode");
            } else if (manufacturer.equalsIgnoreCase("LeMobile")) {
                innerDescBattery.setText("Please give us access to battery save mode for LeMobile phones");
            }
        }
    }

    /**
     * Labels the current screen with a 1-based position. Example: displayed child 1 with stepCount
     * 4 gives "Step 2 of 4".
     */
    private void updateStepCounter() {
        View currentScreen = permScreens.getCurrentView();
        int currentStep = permScreens.getDisplayedChild() + 1;
        TextView stepView = currentScreen.findViewById(R.id.textView_step_counter);
        stepView.setText("Step " + currentStep + " of " + stepCount);
    }

    /**
     * Treats accept as granting call handling. It records permission 2 and saves true under
     * SplashScreen.callHandlingKey in the Settings preferences. commit writes synchronously before
     * the wizard moves on.
     */
    private void acceptAccessibility() {
        pendingPermission = 2;
        settingsEditor.putBoolean(SplashScreen.callHandlingKey, true);
        settingsEditor.commit();
        goToNextStep();
    }

    /**
     * Every manufacturer check here uses Build.MANUFACTURER compared case-insensitively. The value
     * is logged on each call.
     */
    private String getManufacturer() {
        String deviceManufacturer = Build.MANUFACTURER;
        CommonMethods.writeLog(TAG, "deviceManufacturer :" + deviceManufacturer);
        return deviceManufacturer;
    }

    /**
     * Records permission 3 and then opens the vendor autostart screen. On other manufacturers it
     * only advances the wizard.
     */
    private void openAutostartSettings() {
        pendingPermission = 3;
        // The wizard advances before the settings screen is launched. On a 3-step asus device this
        // means HomeActivity is started first and the autostart screen opens on top of it.
        goToNextStep();
        String manufacturer = getManufacturer();
        CommonMethods.writeLog(TAG, "device manufacturer -> " + manufacturer);

        // Each vendor branch targets an explicit component. A launch failure of any kind is only
        // logged, and the wizard has already moved on.
        if (manufacturer.equalsIgnoreCase("xiaomi")) {
            try {
                CommonMethods.logAnalyticsEvent(context, "Accesed Autostart Settings in xiaomi");
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                CommonMethods.writeLog(TAG, "Failed to launch AutoStart Screen " + e);
            } catch (Exception e) {
                CommonMethods.writeLog(TAG, "Failed to launch AutoStart Screen " + e);
            }
        } else if (manufacturer.equalsIgnoreCase("asus")) {
            try {
                CommonMethods.logAnalyticsEvent(context, "Accesed Autostart Settings in Asus");
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.asus.mobilemanager", "com.asus.mobilemanager.autostart.AutoStartActivity"));
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                CommonMethods.writeLog(TAG, "Failed to launch AutoStart Screen " + e);
            } catch (Exception e) {
                CommonMethods.writeLog(TAG, "Failed to launch AutoStart Screen " + e);
            }
        } else if (manufacturer.equalsIgnoreCase("LeMobile")) {
            try {
                CommonMethods.logAnalyticsEvent(context, "Accesed Autostart Settings in LeMobile");
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"));
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                CommonMethods.writeLog(TAG, "Failed to launch AutoStart Screen " + e);
            } catch (Exception e) {
                CommonMethods.writeLog(TAG, "Failed to launch AutoStart Screen " + e);
            }
        }
    }

    /**
     * Ends the wizard by opening HomeActivity with the populateRecentCalls extra set.
     */
    private void navigateToMainActivity() {
        CommonMethods.writeLog(TAG, "navigateToMainActivity");
        Intent mainIntent = new Intent(context, HomeActivity.class);
        // NEW_TASK with CLEAR_TASK clears the current task, so Back from HomeActivity does not
        // return to the setup screens.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mainIntent.putExtra("populateRecentCalls", true);
        startActivity(mainIntent);
    }


    /**
     * Same pattern as openAutostartSettings for permission 4. Only xiaomi and LeMobile have a
     * battery screen, and the wizard always advances before the launch attempt.
     */
    private void openBatterySettings() {
        pendingPermission = 4;
        goToNextStep();
        String manufacturer = getManufacturer();
        CommonMethods.writeLog(TAG, "device manufacturer -> " + manufacturer);

        if (manufacturer.equalsIgnoreCase("xiaomi")) {
            try {
                CommonMethods.logAnalyticsEvent(context, "Accesed Battery Settings in Xiaomi");
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.miui.powerkeeper", "com.miui.powerkeeper.ui.PowerHideModeActivity"));
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                CommonMethods.writeLog(TAG, "Failed to launch AutoStart Screen " + e);
            } catch (Exception e) {
                CommonMethods.writeLog(TAG, "Failed to launch AutoStart Screen " + e);
            }
        } else if (manufacturer.equalsIgnoreCase("LeMobile")) {
            try {
                CommonMethods.logAnalyticsEvent(context, "Accesed Battery Settings in LeMobile");
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.BackgroundAppManageActivity"));
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                CommonMethods.writeLog(TAG, "Failed to launch AutoStart Screen " + e);
            } catch (Exception e) {
                CommonMethods.writeLog(TAG, "Failed to launch AutoStart Screen " + e);
            }
        }
    }

    /**
     * Records permission 1 and checks whether this app is already an enabled notification
     * listener. If it is, the wizard advances at once. If not, the user is sent to the listener
     * settings screen, and the advance happens later through nlReceiver when access is granted.
     */
    public void requestNotificationAccess() {
        pendingPermission = 1;
        Set<String> packageNames = NotificationManagerCompat.getEnabledListenerPackages(context);
        // With no package set, nothing happens: the wizard neither advances nor opens settings.
        if (packageNames == null) {
            return;
        }
        if (packageNames.contains(context.getPackageName())) {
            CommonMethods.writeLog(TAG, "notif listner enabled");
            goToNextStep();
        } else {
            CommonMethods.writeLog(TAG, "notif listner not enabled , so enabling it");
            final Intent accessibilityIntent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            // Request code 0. This fragment does not override onActivityResult, so returning from
            // settings does not by itself move the wizard.
            startActivityForResult(accessibilityIntent, 0);
            // Fires once, about 2000 ms after start, so the hint toast appears over the settings
            // screen. Ticks arrive about every 1000 ms.
            CountDownTimer yourCountDownTimer = new CountDownTimer(2000, 1000) {
                @Override
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                public void onFinish() {
                    try {
                        LayoutInflater inflater = LayoutInflater.from(context);
                        // Runs after the delay, when the fragment may no longer have an activity.
                        // Any exception here, including that case, is caught below.
                        View customToastroot = inflater.inflate(R.layout.accesisibilty_hint, (ViewGroup) getActivity().findViewById(R.id.custom_toast_container));
                        TextView text = (TextView) customToastroot.findViewById(R.id.textDefinition);
                        text.setText(R.string.toast_text);
                        RelativeLayout allContainer = new RelativeLayout(context);
                        // 200 is a pixel height used for both the wrapper and the child's layout
                        // params.
                        allContainer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 200));
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 200);
                        allContainer.addView(customToastroot, layoutParams);
                        Toast toast = new Toast(context);
                        toast.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
                        toast.setDuration(Toast.LENGTH_LONG);
                        toast.setView(allContainer);
                        toast.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    // Only prints the remaining time. It has no effect on the flow.
                    System.out.println("tick " + millisUntilFinished);
                }
            };
            yourCountDownTimer.start();
        }

    }

    /**
     * Keeps the context for later use. onCreateView and every helper depend on it being set here
     * first.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // Accept buttons run the permission action for their screen, and decline buttons open the
        // skip warning with that permission's number. Analytics are logged after the action.
        switch (v.getId()) {
            case R.id.notifsetup_accept:
                requestNotificationAccess();
                CommonMethods.logAnalyticsEvent(context, "NotifPermission accept clicked");
                break;
            case R.id.notifsetup_decline:
                showPopup(1);
                CommonMethods.logAnalyticsEvent(context, "NotifPermission denied clicked");
                break;
            case R.id.callForwarding_accept:
                acceptAccessibility();
                CommonMethods.logAnalyticsEvent(context, "AccessibilityPermission accept clicked");
                break;
            case R.id.callForwarding_decline:
                showPopup(2);
                CommonMethods.logAnalyticsEvent(context, "AccessibilityPermission denied clicked");
                break;
            case R.id.miSetup_accept:
                openBatterySettings();
                CommonMethods.logAnalyticsEvent(context, "BatteryPerm accept clicked");
                break;
            case R.id.miSetup_decline:
                showPopup(4);
                CommonMethods.logAnalyticsEvent(context, "BatteryPerm denied clicked");
                break;
            case R.id.autostartSetup_accept:
                openAutostartSettings();
                CommonMethods.logAnalyticsEvent(context, "AutoStart accept clicked");

                break;
            case R.id.autostartSetup_decline:
                showPopup(3);
                CommonMethods.logAnalyticsEvent(context, "AutoStart denied clicked");
                break;
            // Retries the recorded permission, then dismisses the dialog. On this path the wizard
            // is advanced only by the accept action itself, not by closePopup.
            case R.id.popup_access:
                performAssistantAccept();
                if (popupDialog != null)
                    popupDialog.dismiss();
                break;
            // Skips the recorded permission through closePopup, which dismisses the dialog and
            // advances.
            case R.id.popup_denied:
                CommonMethods.logAnalyticsEvent(context, "Assistant permission denied");
                closePopup();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CommonMethods.writeLog(TAG, "onCreateView");


        // The flipper holds every permission screen, so the buttons of all screens can be found
        // from rootView at once.
        rootView = inflater.inflate(R.layout.fragment_assistant_setup, container, false);

        // Loads three font files from assets on each view creation. bindStepViews and showPopup
        // apply them.
        semiBoldFont = Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-SemiBold.ttf");
        regularFont = Typeface.createFromAsset(context.getAssets(), "fonts/WorkSans-Regular.ttf");
        buttonFont = Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-Regular.ttf");

        //binding ViewFlipper
        permScreens = rootView.findViewById(R.id.setup_perm_screens);

        //binding buttons
        notifAcceptButton = rootView.findViewById(R.id.notifsetup_accept);
        // These findViewById results are used without null checks, so the layout must contain all
        // eight buttons, even on devices that show fewer screens.
        notifAcceptButton.setTypeface(buttonFont);
        notifDeclineButton = rootView.findViewById(R.id.notifsetup_decline);
        notifDeclineButton.setTypeface(buttonFont);
        callForwardingAcceptButton = rootView.findViewById(R.id.callForwarding_accept);
        callForwardingAcceptButton.setTypeface(buttonFont);
        callForwardingDeclineButton = rootView.findViewById(R.id.callForwarding_decline);
        callForwardingDeclineButton.setTypeface(buttonFont);
        miAcceptButton = rootView.findViewById(R.id.miSetup_accept);
        miAcceptButton.setTypeface(buttonFont);
        miDeclineButton = rootView.findViewById(R.id.miSetup_decline);
        miDeclineButton.setTypeface(buttonFont);
        autostartAcceptButton = rootView.findViewById(R.id.autostartSetup_accept);
        autostartAcceptButton.setTypeface(buttonFont);
        autostartDeclineButton = rootView.findViewById(R.id.autostartSetup_decline);
        autostartDeclineButton.setTypeface(buttonFont);


        //setting listeners
        notifAcceptButton.setOnClickListener(this);
        notifDeclineButton.setOnClickListener(this);
        callForwardingAcceptButton.setOnClickListener(this);
        callForwardingDeclineButton.setOnClickListener(this);
        miAcceptButton.setOnClickListener(this);
        miDeclineButton.setOnClickListener(this);
        autostartAcceptButton.setOnClickListener(this);
        autostartDeclineButton.setOnClickListener(this);


        //SharedPreferences
        userPrefs = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        // The editors are fetched once and reused. acceptAccessibility commits through
        // settingsEditor.
        userEditor = userPrefs.edit();
        settingsPrefs = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        settingsEditor = settingsPrefs.edit();


        //Receiver for notification listener
        nlReceiver = new BroadcastReceiver() {
            // Registered only while the view exists, so access granted after onDestroyView is not
            // seen here.
            @Override
            public void onReceive(Context context, Intent intent) {
                // The filter also admits "LOADING" and the accessibility action, but only the
                // notification-access action is handled. The others are ignored.
                if (intent.getAction().equalsIgnoreCase(HomeActivity.notificationAccessAction)) {

                    boolean NotificationListenerSetupComplete = userPrefs.getBoolean("NlSetupComplete", false);
                    CommonMethods.writeLog(TAG, "inside notif broadcast receiver");
                    // The NlSetupComplete flag makes this run once. After it is true, later
                    // broadcasts do nothing, in this session or any later one.
                    if (!NotificationListenerSetupComplete) {
                        CommonMethods.writeLog(TAG, "notification access given");
                        userPrefs.edit().putBoolean("NlSetupComplete", true).commit();
                        SharedPreferences settingsPrefs = AssistantSetupFragment.this.context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
                        // Enables SplashScreen.chatBotKey in the Settings preferences alongside
                        // the UserInfo flag, and both are committed synchronously before the
                        // wizard moves on.
                        settingsPrefs.edit().putBoolean(SplashScreen.chatBotKey, true).commit();
                        // Rebuilds the wizard on the second screen, since the user has returned
                        // from the listener settings screen with access granted.
                        openSignupStage(1);
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("LOADING");
        filter.addAction(HomeActivity.notificationAccessAction);
        filter.addAction(HomeActivity.accessibilityAccessAction);
        // Registered on the attached context and released in onDestroyView. The two calls must
        // stay paired.
        context.registerReceiver(nlReceiver, filter);


        manufacturer = getManufacturer();

        // stepCount must be set before showStep, which compares the requested stage against it.
        if (manufacturer.equalsIgnoreCase("asus")) {
            stepCount = 3;
        } else if (manufacturer.equalsIgnoreCase("xiaomi")) {
            stepCount = 4;
        } else if (manufacturer.equalsIgnoreCase("LeMobile")) {
            stepCount = 4;
        } else stepCount = 2;
        Bundle bundle = getArguments();
        // Requires arguments to be set. A bundle without the "stage" key yields 0, which shows the
        // first screen.
        int activeStep = bundle.getInt("stage");
        // If the stage is at or past stepCount, HomeActivity is started here, yet the view is
        // still built and returned.
        showStep(activeStep);
        // Must follow showStep, because it binds views on whichever screen showStep made current.
        bindStepViews();
        CommonMethods.writeLog(TAG, "noOfSteps :" + stepCount);
        return rootView;
    }

    /**
     * Writes nothing and does not call super. A recreated fragment therefore relies on its "stage"
     * argument and the static counters.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Balances the registerReceiver in onCreateView. A second onCreateView registers a new
        // receiver object, so each registration is released once.
        context.unregisterReceiver(nlReceiver);
    }


}
