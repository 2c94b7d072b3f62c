/*
 * Runs the subscription screen, where a ViewFlipper steps from choosing a plan to a card and
 * billing form. A paid signup takes two round trips through Stripe and PaymentHistoryAsyncTask.
 * Pay now validates the form with buildCard, tokenizes the card in chargeCard and sends that token
 * id as a chargeAndRefundType task; when onResult sees success it calls submitPayment, which
 * builds and tokenizes the card again and sends the new token id as a paymentStripeType task. That
 * final result is written through DatabaseHandler as a CallDetails record before HomeActivity
 * starts. Reactivation sends a single activateSubsType task instead, and the trial and free
 * choices save a record locally with no network call.
 */
package co.calvirio.drivesafe.setup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import co.calvirio.drivesafe.R;
import co.calvirio.drivesafe.activity.CallDetails;
import co.calvirio.drivesafe.activity.DatabaseHandler;
import co.calvirio.drivesafe.activity.UserProfile;
import co.calvirio.drivesafe.tasks.PaymentHistoryAsyncTask;
import co.calvirio.drivesafe.tasks.ResultCallback;
import co.calvirio.drivesafe.home.HomeActivity;
import co.calvirio.drivesafe.utils.CommonMethods;
import co.calvirio.drivesafe.utils.StringUtils;

import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.exception.AuthenticationException;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import ids.life.paymentAPI.model.CustomerRecordBean;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as the click listener for the views registered in onCreate, as the text watcher for the six
 * billing fields, and as the ResultCallback that receives each PaymentHistoryAsyncTask result in
 * onResult.
 */
public class Payment extends AppCompatActivity implements
        TextWatcher,
        View.OnClickListener,
        ResultCallback {
    private String logTag = "Payment";
    /**
     * Set from DatabaseHandler.getInstance in onCreate and null before that, so onResult,
     * startTrial and startFreePlan depend on onCreate having run first.
     */
    DatabaseHandler subscriptionManager = null;

    /**
     * Screen 0 is the plan choice. onBackPressed steps back toward it, and a tap on the paid-plan
     * layout jumps straight to screen 1.
     */
    private ViewFlipper paymentScreens;
    TextView selectYourPlan, payAnnualText, payMonthText, yourSelectedPlan,
            selectedPlan, proceedButton, payAnnualCharge, payMonthCharge,
            startYourPlan, paidTextHead, paidText, trialTextHead, trialText,
            skipButton;
    EditText cardHolderName,
            cardNumber,
            validityMonth,
            validityYear,
            cvv,
            addressLine1,
            addressLine2,
            city,
            state,
            zip,
            country;

    TextView validTillText, cvvNoText, cardDetailTextView, billingDetailTextView, payNowButton;

    RelativeLayout annualPlanLayout, monthlyPlanLayout, paidPlanLayoutSelection, trialPlanLayout;
    LinearLayout cardDisplayLayout, cardDetailsView, billingDetailsLayout, cardDetailsContainer,
            billingDetailContainer;
    ImageView cardDetailsArrow, billingDetailsArrow;

    // Stuffs for selections
    int selectedPlanIndex = 0;
    /**
     * Starts true, so the annual plan counts as chosen before any plan tap, because
     * selectedPlanIndex defaults to 0. In that index, 0 means annual and 1 means monthly; both
     * plan taps set this flag to true again.
     */
    boolean planSelected = true;

    /**
     * Holds the brand found by detectCardType each time the month field is about to change. It is
     * null when the number matches no brand.
     */
    String cardType = "";

    /**
     * This flag and the two below are read from the launching intent in onCreate and default to
     * false. When reactivateSubs is set, Proceed calls activateSubscription instead of opening the
     * card form.
     */
    boolean reactivateSubs = false;
    boolean completePaymentRequired = false;
    /**
     * When set, a successful payment updates the stored Stripe record instead of saving a new one
     * and clears TRIAL_EXPIRED in the UserInfo preferences. onCreate also hides Skip when it is
     * set.
     */
    boolean isTrialExpired = false;

    /**
     * Filled from the intent extra of the same name in onCreate, with annual as the default.
     */
    String plan = "annual";
    /**
     * Proceed does nothing but show a toast until this box is checked.
     */
    CheckBox agreeCheckBox;
    TextView paymentTnc;

    // Views for TnC
    TextView textOne, textTwo, textThree, textFour, textFive, textSix, textSeven, textEight, textNine, textTen;

    /**
     * Returns the card brand for the given number, or null if it is not recognised.
     */
    private String detectCardType(String number) {
        // Tests the brands in a fixed order and keeps the first match. Each pattern needs the
        // whole input to be digits, so text that already holds grouping spaces, such as 4000 1111,
        // matches nothing and yields null. Each brand needs at least seven digits, for example a 4
        // plus six more for Visa; the 35 branch of JCB needs eight.
        String cardType = null;
        if (matchesPattern("^4[0-9]{6,}$", number)) {
            cardType = "Visa";
            CommonMethods.writeLog(logTag, "visa");
        } else if (matchesPattern("^5[1-5][0-9]{5,}|222[1-9][0-9]{3,}|22[3-9][0-9]{4,}|2[3-6][0-9]{5,}|27[01][0-9]{4,}|2720[0-9]{3,}$", number)) {
            // matchesPattern uses Matcher.matches, which must cover the whole string. The anchors
            // on the first and last alternatives therefore change nothing, and any single
            // alternative that spans the full number matches, for example 2720 followed by three
            // digits.
            CommonMethods.writeLog(logTag, "master");
            cardType = "MasterCard";
        } else if (matchesPattern("^3[47][0-9]{5,}$", number)) {
            CommonMethods.writeLog(logTag, "amex");
            cardType = "American Express";
        } else if (matchesPattern("^3(?:0[0-5]|[68][0-9])[0-9]{4,}$", number)) {
            CommonMethods.writeLog(logTag, "diner");
            cardType = "Diners Club";
        } else if (matchesPattern("^6(?:011|5[0-9]{2})[0-9]{3,}$", number)) {
            CommonMethods.writeLog(logTag, "discover");
            cardType = "Discover";
        } else if (matchesPattern("^(?:2131|1800|35[0-9]{3})[0-9]{3,}$", number)) {
            CommonMethods.writeLog(logTag, "jcb");
            cardType = "JCB";
        }
        return cardType;
    }

    /**
     * Creates a Stripe token for the card and verifies the customer with it.
     *
     * @param card card to tokenize
     */
    private void chargeCard(Card card) {
        // Tokenizing runs asynchronously. The progress dialog opened by pay_now stays up until
        // onError here, or a later onResult, dismisses it.
        Stripe stripe = null;
        try {
            stripe = new Stripe("YOUR_STRIPE_PUBLISHABLE_KEY");
        } catch (AuthenticationException e1) {
            e1.printStackTrace();
        }

        stripe.createToken(
                card,
                new TokenCallback() {
                    public void onSuccess(Token token) {
                        CommonMethods.writeLog(logTag, "Token: " + token);
                        // This first token serves only the verification task. submitPayment later
                        // asks Stripe for a fresh token from the same form data for the
                        // subscription itself.
                        verifyCustomer(token.getId());
                    }

                    public void onError(Exception error) {
                        // Show localized error message
                        CommonMethods.writeLog(logTag, error.getMessage());
                        // No onResult follows a tokenizing error, so the progress dialog has to be
                        // closed here before the alert appears.
                        CommonMethods.dismissDialog();
                        showError(error.getMessage());
                    }
                }
        );
    }

    /**
     * Starts the paid subscription for the selected plan with the given token.
     *
     * @param token Stripe token id
     */
    private void subscribeWithToken(String token) {
        // UserProfile carries the request fields for PaymentHistoryAsyncTask: the token id goes in
        // bio, the string 1000 in nickname and the plan name in gender.
        UserProfile userProfile = new UserProfile();
        userProfile.setBio(token);
        userProfile.setNickname("1000");
        // Index 0 sends annual; any other value, which is 1 after the monthly tap, sends monthly.
        if (selectedPlanIndex == 0) {
            userProfile.setGender("annual");
        } else {
            userProfile.setGender("monthly");
        }
        PaymentHistoryAsyncTask paymentHistoryAsyncTask =
                new PaymentHistoryAsyncTask(PaymentHistoryAsyncTask.paymentStripeType);
        // The callback is assigned before execute so the result reaches onResult under the
        // paymentStripeType task name.
        paymentHistoryAsyncTask.callback = this;
        paymentHistoryAsyncTask.execute(new Pair<Context, UserProfile>(this, userProfile));
    }

    /**
     * Reactivates the subscription for the given plan.
     *
     * @param plan plan name
     */
    private void activateSubscription(String plan) {
        // The dialog opened here is closed either by the failure check at the top of onResult or
        // in its activateSubsType branch. Only the plan name is sent; no token or card data goes
        // with it.
        CommonMethods.showProgressDialog(this, "Activating subscription...");
        UserProfile userProfile = new UserProfile();
        userProfile.setGender(plan);
        PaymentHistoryAsyncTask paymentHistoryAsyncTask =
                new PaymentHistoryAsyncTask(PaymentHistoryAsyncTask.activateSubsType);
        paymentHistoryAsyncTask.callback = this;
        paymentHistoryAsyncTask.execute(new Pair<Context, UserProfile>(this, userProfile));
    }

    /**
     * Sends the first token as a chargeAndRefundType task, with the same 1000 nickname but no
     * plan. A successful result makes onResult call submitPayment, so this step must succeed
     * before any subscription request is sent.
     */
    private void verifyCustomer(String token) {
        UserProfile userProfile = new UserProfile();
        userProfile.setBio(token);
        userProfile.setNickname("1000");
        PaymentHistoryAsyncTask paymentHistoryAsyncTask =
                new PaymentHistoryAsyncTask(PaymentHistoryAsyncTask.chargeAndRefundType);
        paymentHistoryAsyncTask.callback = this;
        paymentHistoryAsyncTask.execute(new Pair<Context, UserProfile>(this, userProfile));
    }

    /**
     * Shows an error for a specific problem.
     */
    private void showError(String error) {
        // Uses logTag as the title, so every error alert from this screen shows the same heading.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(logTag);
        builder.setMessage(error);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                dialog.dismiss();
            }
        });

        builder.show();

    }

    /**
     * Registers the text watchers for the card and billing fields.
     */
    private void addCardTextWatchers() {
        // The card number watcher only logs. Its digits are grouped by the month field's watcher,
        // not here.
        cardNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                CommonMethods.writeLog(logTag, "afterTextChanged card_number");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                CommonMethods.writeLog(logTag, "beforeTextChanged card_number");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                CommonMethods.writeLog(logTag, "onTextChanged card_number");
            }
        });

        validityMonth.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Acts only when exactly two characters are present. For example, 07 parses to 7
                // and moves focus to the year, 13 shows a toast and keeps focus, and a lone 7 does
                // nothing yet.
                if (validityMonth.length() == 2) {
                    int month = Integer.parseInt(validityMonth.getText().toString());
                    if (month >= 1 && month <= 12) {
                        validityYear.requestFocus();
                    } else {
                        Toast.makeText(Payment.this, "Invalid month entered", Toast.LENGTH_LONG).show();
                    }
                }
                CommonMethods.writeLog(logTag, "afterTextChanged validity_month");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                CommonMethods.writeLog(logTag, "beforeTextChanged validity_month");
                // Runs before each edit to the month field, which normally follows typing the
                // number, and rewrites the number field with spaces between digit groups.
                StringBuilder sb = new StringBuilder();
                String cardNumberText = cardNumber.getText().toString().trim();
                // The detected brand is also stored in the cardType field, where it stays until
                // the next month edit.
                cardType = detectCardType(cardNumberText);
                CommonMethods.writeLog(logTag, "cardtype " + cardType);
                if (cardType != null) {
                    // When a brand is found, the grouped text below replaces this value. A matched
                    // number is never empty, so sb is not empty either.
                    cardNumber.setText(cardNumberText + " ");
                }
                // Group the card number digits according to the brand
                if (!StringUtils.isEmpty(cardType)) {
                    // American Express is split 4-6-5, with spaces after indexes 3 and 9. For
                    // example, 340000111122223 becomes 3400 001111 22223.
                    if (cardType.equals("American Express")) {
                        for (int i = 0; i < cardNumberText.length(); i++) {
                            sb.append(cardNumberText.charAt(i));
                            if (i == 3 || i == 9) {
                                sb.append(" ");
                            }
                        }
                    } else {
                        // Other brands get groups of four, for example 4000111122223333 becomes
                        // 4000 1111 2222 3333. No space follows the last digit, because index 15
                        // is not a split point.
                        for (int i = 0; i < cardNumberText.length(); i++) {
                            sb.append(cardNumberText.charAt(i));
                            if (i == 3 || i == 7 || i == 11) {
                                sb.append(" ");
                            }
                        }
                    }
                }
                // An unrecognised number leaves sb empty, so the field is left as typed. Once
                // spaces are present, the next call finds no brand, so an already grouped number
                // is not split again.
                if (sb.length() > 0) {
                    cardNumber.setText(sb);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                CommonMethods.writeLog(logTag, "onTextChanged validity_month");

            }
        });

        validityYear.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Acts only at four characters. Years from 2016 upward move focus to the CVV and
                // earlier ones show a toast, so 2015 is refused and 2030 is accepted.
                if (validityYear.length() == 4) {
                    int year = Integer.parseInt(validityYear.getText().toString());
                    if (year >= 2016) {
                        cvv.requestFocus();
                    } else {
                        Toast.makeText(Payment.this, "Invalid year entered", Toast.LENGTH_LONG).show();
                    }
                }
                CommonMethods.writeLog(logTag, "afterTextChanged validity_year");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                CommonMethods.writeLog(logTag, "beforeTextChanged validity_year");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                CommonMethods.writeLog(logTag, "onTextChanged validity_year");

            }
        });

        // Refresh the card preview when the CVV changes
        cvv.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                CommonMethods.writeLog(logTag, "afterTextChanged cvv");
                // updateCardPreview switches to the preview card once isFormComplete holds, which
                // needs at least three CVV characters.
                updateCardPreview();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                CommonMethods.writeLog(logTag, "beforeTextChanged cvv");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                CommonMethods.writeLog(logTag, "onTextChanged cvv");
            }
        });

        // The billing fields share the activity's own watcher methods, so editing an address also
        // reruns the completeness check and refreshes the preview.
        addressLine1.addTextChangedListener(this);
        addressLine2.addTextChangedListener(this);
        city.addTextChangedListener(this);
        state.addTextChangedListener(this);
        zip.addTextChangedListener(this);
        country.addTextChangedListener(this);
    }

    /**
     * Second stage of a paid signup, called from onResult after verification succeeds. It rebuilds
     * the Card from the current form, tokenizes it again and passes the new token id to
     * subscribeWithToken.
     */
    private void submitPayment() {
        Card card = buildCard();

        if (card == null) {
            Toast.makeText(this, "Please enter valid details", Toast.LENGTH_LONG).show();
        } else {
            Stripe stripe = null;
            try {
                stripe = new Stripe("YOUR_STRIPE_PUBLISHABLE_KEY");
            } catch (AuthenticationException e1) {
                e1.printStackTrace();
            }

            stripe.createToken(
                    card,
                    new TokenCallback() {
                        public void onSuccess(Token token) {
                            CommonMethods.writeLog(logTag, "Token: " + token);
                            subscribeWithToken(token.getId());
                        }

                        public void onError(Exception error) {
                            CommonMethods.dismissDialog();
                            // Shows a fixed message here, not the exception text that chargeCard
                            // displays for its own tokenizing errors.
                            showError("Payment failed.");
                        }
                    }
            );
        }
    }

    @Override
    public void onResult(Object object, String task) {
        // Hiding the progress dialog. PaymentHistoryAsyncTask reports a failed call as 0.
        if (object == null || object instanceof Integer) {
            CommonMethods.dismissDialog();
            Toast.makeText(this, "Please try again", Toast.LENGTH_SHORT).show();
            return;
        }

        // Each branch casts object to CustomerRecordBean. A task name that matches none of the
        // three branches leaves the result unhandled.
        if (task.equalsIgnoreCase(PaymentHistoryAsyncTask.chargeAndRefundType)) {
            CustomerRecordBean customerRecordBean = (CustomerRecordBean) object;
            // On success the progress dialog stays up, because submitPayment continues the same
            // flow with a second tokenizing step.
            if (customerRecordBean.getSuccess()) {
                submitPayment();
            } else {
                CommonMethods.dismissDialog();
                Toast.makeText(this, customerRecordBean.getError(), Toast.LENGTH_SHORT).show();
            }
        } else if (task.equalsIgnoreCase(PaymentHistoryAsyncTask.activateSubsType)) {
            CustomerRecordBean customerRecordBean = (CustomerRecordBean) object;
            CommonMethods.dismissDialog();
            if (!customerRecordBean.getSuccess()) {
                Toast.makeText(this, customerRecordBean.getError(), Toast.LENGTH_SHORT).show();
                return;
            }
            CommonMethods.writeLog(logTag, "Activation successful");
            // getValidTill is multiplied by 1000 before storing; for example, 1,700,000,000
            // becomes 1,700,000,000,000, the same millisecond value the log below passes to Date.
            subscriptionManager.updateStripePlan(subscriptionManager.getUserUid(),
                    customerRecordBean.getValidTill().longValue() * 1000L,
                    customerRecordBean.getSubId(),
                    customerRecordBean.getPlan());
            goToMainActivity();
        } else if (task.equalsIgnoreCase(PaymentHistoryAsyncTask.paymentStripeType)) {
            CustomerRecordBean customerRecordBean = (CustomerRecordBean) object;
            String last4 = customerRecordBean.getLast4();
            CommonMethods.writeLog(logTag, "Last4: " + last4);
            // Make DB insertion of ID
            if (customerRecordBean.getSuccess()) {
                CommonMethods.dismissDialog();
                CommonMethods.writeLog(logTag, "Charge successful");
                // The card and subscription fields go into CallDetails setters as they stand:
                // address in label, brand in carrier, card id in photo URI, Stripe customer id in
                // name, expiry month and year in duration and rank, last four digits in call type,
                // plan in ringtone, subscription id in location, expiry time in timestamp and the
                // user uid in number.
                CallDetails callDetails = new CallDetails();
                callDetails.setLabel(customerRecordBean.getAddress());
                callDetails.setCarrier(customerRecordBean.getBrand());
                callDetails.setPhotoUri(customerRecordBean.getCardId());
                callDetails.setName(customerRecordBean.getCustomerIdStripe());
                callDetails.setDurationSeconds(customerRecordBean.getExpM().intValue());
                callDetails.setRank(customerRecordBean.getExpY().intValue());
                callDetails.setCallType(customerRecordBean.getLast4());
                // The plan name comes from selectedPlanIndex when the result arrives, not from the
                // server's record.
                callDetails.setRingtone((selectedPlanIndex == 0) ? "annual" : "monthly");
                callDetails.setLocation(customerRecordBean.getSubId());
                callDetails.setTimestamp(customerRecordBean.getValidTill().longValue() * 1000L);
                callDetails.setNumber(subscriptionManager.getUserUid());
                CommonMethods.writeLog(logTag, "ValidTill: " + customerRecordBean.getValidTill());
                CommonMethods.writeLog(logTag, "ValidTill Date: " + new Date(customerRecordBean.getValidTill().longValue() * 1000L));

                // For an expired trial, updateStripeDetails is used instead of saveStripeDetails,
                // and TRIAL_EXPIRED is reset to false. commit writes the preference synchronously,
                // before the home screen is started.
                if (isTrialExpired) {
                  subscriptionManager.updateStripeDetails(callDetails);
                  SharedPreferences sp = getSharedPreferences("UserInfo", 0);
                  SharedPreferences.Editor editor = sp.edit();
                  editor.putBoolean("TRIAL_EXPIRED", false);
                  editor.commit();
                } else {
                    subscriptionManager.saveStripeDetails(callDetails);
                }

                // Sends a broadcast with the RESTARTSERVICE action only after the record has been
                // written.
                sendBroadcast(new Intent("RESTARTSERVICE"));
                Toast.makeText(this, "Congratulations!\nYour payment have been successful.",
                        Toast.LENGTH_SHORT).show();
                goToMainActivity();
            } else {
                CommonMethods.dismissDialog();
                Toast.makeText(this, customerRecordBean.getError(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shows the brand icon matching the card number.
     */
    public void showCardIcon(String card, ImageButton widget) {
        // Uses the same patterns in the same order as detectCardType, but falls back to the
        // MasterCard icon when nothing matches instead of returning nothing. Callers must strip
        // spaces first, because the patterns accept digits only.
        if (matchesPattern("^4[0-9]{6,}$", card)) {
            widget.setImageResource(R.mipmap.visa);
        } else if (matchesPattern("^5[1-5][0-9]{5,}|222[1-9][0-9]{3,}|22[3-9][0-9]{4,}|2[3-6][0-9]{5,}|27[01][0-9]{4,}|2720[0-9]{3,}$", card)) {
            widget.setImageResource(R.mipmap.master_card);
        } else if (matchesPattern("^3[47][0-9]{5,}$", card)) {
            widget.setImageResource(R.mipmap.amex);
        } else if (matchesPattern("^3(?:0[0-5]|[68][0-9])[0-9]{4,}$", card)) {
            widget.setImageResource(R.mipmap.diners);
        } else if (matchesPattern("^6(?:011|5[0-9]{2})[0-9]{3,}$", card)) {
            widget.setImageResource(R.mipmap.discover);
        } else if (matchesPattern("^(?:2131|1800|35[0-9]{3})[0-9]{3,}$", card)) {
            widget.setImageResource(R.mipmap.jcb512);
        } else {
            widget.setImageResource(R.mipmap.master_card);
        }

    }

    /**
     * Case-insensitive full match of the string against the pattern.
     */
    public boolean matchesPattern(String pattern, String string) {
        // Compiles the pattern on every call. Case-insensitivity makes no difference to the
        // digit-only patterns used here, and matches succeeds only when the whole string fits,
        // unlike find.
        Pattern r = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
        Matcher m = r.matcher(string);
        return m.matches();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Called for the six billing fields. While the card fields are incomplete, it makes the
        // card form visible again.
        if (!isFormComplete()) {
            cardDetailsView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Refreshes the preview after each billing edit. Nothing changes until the card fields are
        // complete.
        updateCardPreview();
    }

    /**
     * Replaces the card form with a preview once all card fields are filled.
     */
    public void updateCardPreview() {
        // When the form is incomplete the method does nothing, so a preview that is already
        // visible keeps its older values.
        if (isFormComplete()) {
            cardDetailsView.setVisibility(View.GONE);
            // These locals shadow the cardNumber and cardType fields, which is why the form field
            // is reached through this.cardNumber below.
            TextView nameOnCard = (TextView) findViewById(R.id.display_name);
            TextView cardNumber = (TextView) findViewById(R.id.display_number);
            TextView cardValidity = (TextView) findViewById(R.id.display_validity);
            ImageButton cardType = (ImageButton) findViewById(R.id.typeImage);

            // Strips the grouping spaces before brand detection, so 4000 1111 2222 3333 is tested
            // as 4000111122223333.
            String cardNumText = this.cardNumber.getText().toString().trim().replace(" ", "");
            showCardIcon(cardNumText, cardType);

            nameOnCard.setText(cardHolderName.getText());
            // The preview shows the number as typed, grouping spaces included.
            cardNumber.setText(this.cardNumber.getText());
            cardValidity.setText(validityMonth.getText() + "/" + validityYear.getText());

            cardDisplayLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks the card fields only, so the billing fields may stay empty. A CVV of 123 passes and
     * 12 does not; month and year count as present at any length.
     */
    boolean isFormComplete() {
        return cardHolderName.getText().length() != 0 && cardNumber.getText().
                length() != 0 && validityMonth.getText().
                length() != 0 && validityYear.getText().
                length() != 0 && cvv.getText().length() >= 3;
    }

    /**
     * Builds a card from the form, or returns null if it does not validate.
     */
    public Card buildCard() {
        // Expects the month and year fields to hold integers, because parseInt throws
        // NumberFormatException on empty text. pay_now checks isFormComplete before calling this.
        String validateNo = cardNumber.getText().toString().trim().replace(" ", "");
        int month = Integer.parseInt(validityMonth.getText().toString().trim());
        int year = Integer.parseInt(validityYear.getText().toString().trim());
        String cvvNo = cvv.getText().toString().trim();

        CommonMethods.writeLog(logTag, month + "");
        CommonMethods.writeLog(logTag, year + "");

        // The number reaches Stripe with all spaces removed; the CVV is passed trimmed.
        Card card = new Card(
                validateNo,
                month,
                year,
                cvvNo);

        card.setAddressCity(city.getText().toString().trim());
        card.setAddressCountry(country.getText().toString().trim());
        card.setAddressLine1(addressLine1.getText().toString().trim());
        card.setAddressLine2(addressLine2.getText().toString().trim());
        card.setAddressState(state.getText().toString().trim());
        card.setAddressZip(zip.getText().toString().trim());
        card.setName(cardHolderName.getText().toString().trim());

        // validateCard is the Stripe Card model's own check. A failure turns the result into null,
        // which both callers report as invalid details.
        boolean validation = card.validateCard();

        if (!validation) {
            CommonMethods.writeLog("Payment", "Card is invalid");
            card = null;
        }
        return card;
    }

    /**
     * Saves a record holding the plan Trial and the user uid, with no card fields set and no
     * network call.
     */
    public void startTrial() {
        CallDetails callDetails = new CallDetails();
        callDetails.setRingtone("Trial");
        callDetails.setNumber(subscriptionManager.getUserUid());
        subscriptionManager.saveStripeDetails(callDetails);
    }

    public void startFreePlan() {
        // Works like startTrial, but stores the plan Free.
        CallDetails callDetails = new CallDetails();
        callDetails.setRingtone("Free");
        callDetails.setNumber(subscriptionManager.getUserUid());
        subscriptionManager.saveStripeDetails(callDetails);
    }

    public void goToMainActivity() {
        // Closes any open progress dialog first, because finish follows below.
        CommonMethods.dismissDialog();
        Intent backIntent = new Intent(Payment.this, HomeActivity.class);
        // Clear out the history stack
        backIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // HomeActivity receives populateRecentCalls set to true.
        backIntent.putExtra("populateRecentCalls", true);
        startActivity(backIntent);
        // finish removes this screen as well, alongside the cleared task.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Go back to previous screen of payment
        if (paymentScreens.getDisplayedChild() != 0) {
            // Back from the card form returns to the plan screen instead of leaving. Only screen 0
            // passes Back on to the default handling.
            paymentScreens.showPrevious();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The arrow and its label toggle the card form. Opening the form hides the preview and
            // the arrow; closing it shows the arrow again.
            case R.id.card_details_arrow:
            case R.id.card_detail_textview: {
                if (cardDisplayLayout.getVisibility() == View.VISIBLE) {
                    cardDisplayLayout.setVisibility(View.GONE);
                }
                if (cardDetailsView.getVisibility() == View.GONE) {
                    cardDetailsView.setVisibility(View.VISIBLE);
                    cardDetailsArrow.setVisibility(View.GONE);
                } else {
                    cardDetailsView.setVisibility(View.GONE);
                    cardDetailsArrow.setVisibility(View.VISIBLE);
                }
            }
            break;

            // A tap on the preview hides it and reopens the form for editing.
            case R.id.card_display_layout: {
                cardDisplayLayout.setVisibility(View.GONE);
                cardDetailsView.setVisibility(View.VISIBLE);
            }
            break;

            // Billing details toggle the same way as the card details, with no preview involved.
            case R.id.billing_details_arrow:
            case R.id.billing_detail_textview: {
                if (billingDetailsLayout.getVisibility() == View.GONE) {
                    billingDetailsLayout.setVisibility(View.VISIBLE);
                    billingDetailsArrow.setVisibility(View.GONE);
                } else {
                    billingDetailsLayout.setVisibility(View.GONE);
                    billingDetailsArrow.setVisibility(View.VISIBLE);
                }
            }
            break;
            case R.id.proceed: {
                // Checks the terms box first, then planSelected. With reactivateSubs the chosen
                // plan is activated at once; otherwise the flipper moves on to the card form.
                if (agreeCheckBox.isChecked()) {
                    if (planSelected) {
                        if (reactivateSubs) {
                            // Maps index 0 to annual and 1 to monthly, the same mapping
                            // subscribeWithToken uses.
                            if (selectedPlanIndex == 0) {
                                activateSubscription("annual");
                            } else {
                                activateSubscription("monthly");
                            }
                        } else {
                            if (completePaymentRequired) {
                                paymentScreens.showNext();
                            } else {
                                paymentScreens.showNext();
                            }
                        }
                    } else {
                        Toast.makeText(this, "Please select a plan.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "Please agree to the Terms and Conditions.",
                            Toast.LENGTH_SHORT).show();
                }
            }
            break;

            case R.id.pay_now: {
                // Opens the progress dialog before validating. Each failure branch below dismisses
                // it; on success it stays up through tokenizing and the tasks that follow.
                CommonMethods.showProgressDialog(Payment.this, "Validating card details...");
                CommonMethods.writeLog("Payment", "Paynow clicked");
                if (isFormComplete()) {
                    Card card = buildCard();
                    if (card != null) {
                        chargeCard(card);
                    } else {
                        CommonMethods.dismissDialog();
                        Toast.makeText(this, "Please enter valid details", Toast.LENGTH_LONG).show();
                    }
                } else {
                    CommonMethods.dismissDialog();
                    Toast.makeText(this, "Please enter valid details", Toast.LENGTH_LONG).show();
                }
            }
            break;

            case R.id.payment_annual_plan_layout: {
                // Highlights the chosen plan with the selected_plan drawable, dims the other, and
                // switches the terms text to this plan's version.
                annualPlanLayout.setBackground(android.support.v4.content.res.ResourcesCompat.getDrawable(getResources(),
                        R.drawable.selected_plan, null));
                // Parsed as ARGB: white with an alpha of 0x25 out of 0xFF, so the other plan turns
                // translucent.
                monthlyPlanLayout.setBackgroundColor(Color.parseColor("#25FFFFFF"));
                selectedPlanIndex = 0;
                planSelected = true;
                selectedPlan.setText("Annual");
                paymentTnc.setText(R.string.payment_tnc_text);

            }
            break;

            case R.id.payment_monthly_plan_layout: {
                monthlyPlanLayout.setBackground(android.support.v4.content.res.ResourcesCompat.getDrawable(getResources(),
                        R.drawable.selected_plan, null));
                annualPlanLayout.setBackgroundColor(Color.parseColor("#25FFFFFF"));
                selectedPlanIndex = 1;
                planSelected = true;
                selectedPlan.setText("Monthly");
                paymentTnc.setText(R.string.payment_tnc_text_monthly);

            }
            break;

            case R.id.paid_plan_layout_selection:
                // Jumps the flipper to screen 1 directly, whichever screen is currently shown.
                paymentScreens.setDisplayedChild(1);
                CommonMethods.writeLog(logTag, "paid plan section onclick");
                break;

            case R.id.trial_plan_layout:
                CommonMethods.writeLog(logTag, "trial plan section onclick");
                // Confirming saves a Free record and goes home; Cancel only logs and keeps this
                // screen.
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                builder.setTitle("Info");
                builder.setMessage("You will be entitled to Free plan, you can start subscription any time from Account page. Click ok to confirm.");
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        startFreePlan();
                        goToMainActivity();
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        CommonMethods.writeLog(logTag, "User wants to proceed with payment");
                    }
                });
                builder.create().show();
                break;

            case R.id.skip:
                // Skip confirms a trial the same way, saving a Trial record through startTrial.
                android.support.v7.app.AlertDialog.Builder builderSkip = new android.support.v7.app.AlertDialog.Builder(this);
                builderSkip.setTitle("Info");
                builderSkip.setMessage("You will get 15 days of trial, you can start subscription any time during these 15 days from Account page. Click ok to confirm.");
                builderSkip.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        startTrial();
                        goToMainActivity();
                    }
                });
                builderSkip.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        CommonMethods.writeLog(logTag, "User wants to proceed with payment");
                    }
                });
                builderSkip.create().show();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        // Three Lato faces are loaded from the app assets and applied below; the bold face is used
        // only for the selected plan name.
        Typeface latoRegular = Typeface.createFromAsset(getAssets(), "fonts/Lato-Regular.ttf");
        Typeface latoBold = Typeface.createFromAsset(getAssets(), "fonts/Lato-Bold.ttf");
        Typeface latoLight = Typeface.createFromAsset(getAssets(), "fonts/Lato-Light.ttf");
        paymentScreens = (ViewFlipper) findViewById(R.id.payment_screens);

        selectYourPlan = (TextView) findViewById(R.id.select_your_plan);
        payAnnualText = (TextView) findViewById(R.id.pay_annual_text);
        payMonthText = (TextView) findViewById(R.id.pay_month);
        yourSelectedPlan = (TextView) findViewById(R.id.your_selected_plan);
        selectedPlan = (TextView) findViewById(R.id.selected_plan);
        proceedButton = (TextView) findViewById(R.id.proceed);
        payAnnualCharge = (TextView) findViewById(R.id.pay_annual_charge);
        payMonthCharge = (TextView) findViewById(R.id.pay_month_charge);
        startYourPlan = (TextView) findViewById(R.id.start_your_plan);
        paidTextHead = (TextView) findViewById(R.id.paid_text_head);
        paidText = (TextView) findViewById(R.id.paid_text);
        trialTextHead = (TextView) findViewById(R.id.trial_text_head);
        trialText = (TextView) findViewById(R.id.trial_text);
        skipButton = (TextView) findViewById(R.id.skip);

        selectYourPlan.setTypeface(latoRegular);
        payAnnualText.setTypeface(latoRegular);
        payMonthText.setTypeface(latoRegular);
        yourSelectedPlan.setTypeface(latoRegular);
        selectedPlan.setTypeface(latoBold);
        proceedButton.setTypeface(latoRegular);
        payAnnualCharge.setTypeface(latoRegular);
        payMonthCharge.setTypeface(latoRegular);
        startYourPlan.setTypeface(latoRegular);
        paidTextHead.setTypeface(latoRegular);
        trialTextHead.setTypeface(latoRegular);
        paidText.setTypeface(latoLight);
        trialText.setTypeface(latoLight);

        cardDetailsContainer = (LinearLayout) findViewById(R.id.card_details_container);
        cardDisplayLayout = (LinearLayout) findViewById(R.id.card_display_layout);
        billingDetailContainer = (LinearLayout) findViewById(R.id.billing_detail_conntainer);
        cardDetailsView = (LinearLayout) findViewById(R.id.card_details_view);
        billingDetailsLayout = (LinearLayout) findViewById(R.id.billing_details_layout);
        annualPlanLayout = (RelativeLayout) findViewById(R.id.payment_annual_plan_layout);
        monthlyPlanLayout = (RelativeLayout) findViewById(R.id.payment_monthly_plan_layout);
        paidPlanLayoutSelection = (RelativeLayout) findViewById(R.id.paid_plan_layout_selection);
        trialPlanLayout = (RelativeLayout) findViewById(R.id.trial_plan_layout);
        cardDetailsArrow = (ImageView) findViewById(R.id.card_details_arrow);
        billingDetailsArrow = (ImageView) findViewById(R.id.billing_details_arrow);

        validTillText = (TextView) findViewById(R.id.valid_till_text);
        cvvNoText = (TextView) findViewById(R.id.cvv_no_text);
        cardDetailTextView = (TextView) findViewById(R.id.card_detail_textview);
        billingDetailTextView = (TextView) findViewById(R.id.billing_detail_textview);
        payNowButton = (TextView) findViewById(R.id.pay_now);
        paymentTnc = (TextView) findViewById(R.id.payment_tnc);
        // ScrollingMovementMethod lets the terms text scroll inside its own view.
        paymentTnc.setMovementMethod(new ScrollingMovementMethod());

        cardHolderName = (EditText) findViewById(R.id.card_holder_name);
        cardNumber = (EditText) findViewById(R.id.card_number);
        validityMonth = (EditText) findViewById(R.id.validity_month);
        validityYear = (EditText) findViewById(R.id.validity_year);
        cvv = (EditText) findViewById(R.id.cvv);
        addressLine1 = (EditText) findViewById(R.id.addr1);
        addressLine2 = (EditText) findViewById(R.id.addr2);
        city = (EditText) findViewById(R.id.city);
        state = (EditText) findViewById(R.id.state);
        zip = (EditText) findViewById(R.id.zip);
        country = (EditText) findViewById(R.id.country);

        validTillText.setTypeface(latoRegular);
        cvvNoText.setTypeface(latoRegular);
        cardDetailTextView.setTypeface(latoRegular);
        billingDetailTextView.setTypeface(latoRegular);
        payNowButton.setTypeface(latoRegular);
        cardHolderName.setTypeface(latoRegular);
        cardNumber.setTypeface(latoRegular);
        validityMonth.setTypeface(latoRegular);
        validityYear.setTypeface(latoRegular);
        cvv.setTypeface(latoRegular);
        addressLine1.setTypeface(latoRegular);
        addressLine2.setTypeface(latoRegular);
        city.setTypeface(latoRegular);
        state.setTypeface(latoRegular);
        zip.setTypeface(latoRegular);
        country.setTypeface(latoRegular);
        paymentTnc.setTypeface(latoRegular);

        // TnC text views
        textOne = (TextView) findViewById(R.id.text1);
        textTwo = (TextView) findViewById(R.id.text2);
        textThree = (TextView) findViewById(R.id.text3);
        textFour = (TextView) findViewById(R.id.text4);
        textFive = (TextView) findViewById(R.id.text5);
        textSix = (TextView) findViewById(R.id.text6);
        textSeven = (TextView) findViewById(R.id.text7);
        textEight = (TextView) findViewById(R.id.text8);
        textNine = (TextView) findViewById(R.id.text9);
        textTen = (TextView) findViewById(R.id.text10);
        agreeCheckBox = (CheckBox) findViewById(R.id.i_agree);

        textOne.setTypeface(latoRegular);
        textTwo.setTypeface(latoRegular);
        textThree.setTypeface(latoRegular);
        textFour.setTypeface(latoRegular);
        textFive.setTypeface(latoRegular);
        textSix.setTypeface(latoRegular);
        textSeven.setTypeface(latoRegular);
        textEight.setTypeface(latoRegular);
        textNine.setTypeface(latoRegular);
        textTen.setTypeface(latoRegular);
        agreeCheckBox.setTypeface(latoRegular);

        // Each registered view routes to onClick, which dispatches on the view id.
        cardDetailsContainer.setOnClickListener(this);
        cardDisplayLayout.setOnClickListener(this);
        billingDetailContainer.setOnClickListener(this);
        billingDetailsArrow.setOnClickListener(this);
        cardDetailsArrow.setOnClickListener(this);
        cardDetailTextView.setOnClickListener(this);
        billingDetailTextView.setOnClickListener(this);
        proceedButton.setOnClickListener(this);
        payNowButton.setOnClickListener(this);
        annualPlanLayout.setOnClickListener(this);
        monthlyPlanLayout.setOnClickListener(this);
        paidPlanLayoutSelection.setOnClickListener(this);
        trialPlanLayout.setOnClickListener(this);
        skipButton.setOnClickListener(this);

        // The database handler and text watchers are set up only after every view field has been
        // assigned, because the watchers read those fields.
        subscriptionManager = DatabaseHandler.getInstance(this);
        addCardTextWatchers();
        Bundle intentParams = getIntent().getExtras();
        // Without extras the defaults stand: a new signup with Skip visible and the annual plan
        // preselected.
        if (intentParams != null) {
            reactivateSubs = intentParams.getBoolean("reactivateSubs", false);
            plan = intentParams.getString("plan", "annual");
            completePaymentRequired = intentParams.getBoolean("completePaymentRequired", false);
            isTrialExpired = intentParams.getBoolean("isTrialExpired", false);

            // Reactivation relabels Proceed and hides Skip, and an expired trial hides Skip too,
            // so in both cases Skip cannot start a trial.
            if (reactivateSubs) {
                proceedButton.setText("Start Subscription");
                skipButton.setVisibility(View.GONE);
            }

            if (isTrialExpired) {
                skipButton.setVisibility(View.GONE);
            }
        }
    }
}
