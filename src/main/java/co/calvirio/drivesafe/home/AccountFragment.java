/*
 * Builds the account page from local data: onCreateView inflates the layout and calls showAccount,
 * which reads the country from the UserInfo preferences and the plan fields through
 * DatabaseHandler. The upgrade button starts Payment for a result, and onActivityResult passes
 * that result to handlePaymentResult, which reruns showAccount so the page reflects whatever
 * Payment stored. The context kept in onAttach is needed by every read and is cleared in onDetach.
 */
package co.calvirio.drivesafe.home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import co.calvirio.drivesafe.R;
import co.calvirio.drivesafe.activity.DatabaseHandler;
import co.calvirio.drivesafe.setup.Payment;
import co.calvirio.drivesafe.utils.CommonMethods;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The account page: the user's plan and how long it lasts, and an upgrade button that opens
 * Payment. Its result comes back through handlePaymentResult, after which the page is read again.
 */
public class AccountFragment extends Fragment implements View.OnClickListener {

    /**
     * Tags the Payment request so handlePaymentResult can tell its answer from any other result
     * this fragment receives.
     */
    private static int paymentRequestCode = 301;
    private String logTag = "AccountFragment";

    Context context;
    TextView planView;
    TextView validityView;

    public AccountFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_account, container, false);
        planView = (TextView) rootView.findViewById(R.id.account_plan);
        validityView = (TextView) rootView.findViewById(R.id.account_validity);
        Button upgradeButton = (Button) rootView.findViewById(R.id.account_upgrade);
        upgradeButton.setOnClickListener(this);
        showAccount();
        return rootView;
    }

    /**
     * US accounts show the Stripe plan; elsewhere the premium days left decide the plan.
     */
    private void showAccount() {
        DatabaseHandler database = DatabaseHandler.getInstance(context);
        // With no stored country the default "in" applies, so the branch with premium days left is
        // shown.
        String country = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getString("COUNTRY", "in");
        if (country.equalsIgnoreCase("us")) {
            String plan = database.getStripePlan();
            CommonMethods.writeLog(logTag, "Plan: " + plan);
            // Matching ignores case; any plan other than monthly, Trial or Free, an empty one
            // included, shows as Annual.
            if (plan.equalsIgnoreCase("monthly")) {
                planView.setText("Monthly");
            } else if (plan.equalsIgnoreCase("Trial")) {
                planView.setText("Trial");
            } else if (plan.equalsIgnoreCase("Free")) {
                planView.setText("Free Plan");
            } else {
                planView.setText("Annual");
            }
            long validTill = database.getPremiumValidTill();
            // A value of 0 or less means no date is stored, so the line is cleared; otherwise it
            // shows day, short month name and four-digit year in the device locale.
            if (validTill > 0) {
                validityView.setText("Valid till " + new SimpleDateFormat("d MMM yyyy").format(new Date(validTill)));
            } else {
                validityView.setText("");
            }
        } else {
            int daysLeft = database.getPremiumDaysLeft();
            // For example 12 days left shows Premium and "12 days left"; 0 or a negative count
            // falls back to Free.
            if (daysLeft > 0) {
                planView.setText("Premium");
                validityView.setText(daysLeft + " days left");
            } else {
                planView.setText("Free");
                validityView.setText("Upgrade to Premium services");
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.account_upgrade) {
            SharedPreferences userInfo = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
            Intent paymentIntent = new Intent(context, Payment.class);
            // An expired trial is not offered again.
            paymentIntent.putExtra("isTrialExpired", userInfo.getBoolean("TRIAL_EXPIRED", false));
            startActivityForResult(paymentIntent, paymentRequestCode);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        handlePaymentResult(requestCode, resultCode, data);
    }

    /**
     * Whatever Payment answered, the plan it may have stored is shown.
     */
    public void handlePaymentResult(int requestCode, int resultCode, Intent data) {
        CommonMethods.writeLog(logTag, "handlePaymentResult " + requestCode + " " + resultCode);
        // getView() is null before onCreateView and after the view is destroyed; the check keeps
        // showAccount from writing to text views that are not on screen.
        if (requestCode == paymentRequestCode && getView() != null) {
            showAccount();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After this, showAccount and onClick would fail on the null context, so they must only
        // run while the fragment is attached.
        context = null;
    }
}
