/*
 * Shows the bundled terms page from TC.html in a WebView with JavaScript enabled. Its back button
 * pops the fragment back stack, which undoes the transaction SignupLoginFragment added when its
 * terms link was tapped and returns to the phone-number screen. The host activity must implement
 * this class's own listener interface, or attaching throws.
 */
package co.calvirio.drivesafe.new_setup;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;

import co.calvirio.drivesafe.R;

public class TermsFragment extends Fragment implements View.OnClickListener {
    private OnFragmentInteractionListener listener;
    public TermsFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tnc, container, false);
        ImageButton back = (ImageButton)view.findViewById(R.id.back);
        back.setOnClickListener(this);

        WebView webView = (WebView) view.findViewById(R.id.tc_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("file:///android_asset/TC.html");
        return view;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // Pops the most recent back stack entry, which is the "tnc" transaction when this
                // screen was opened from the signup screen.
                getFragmentManager().popBackStack();
                break;
        }
    }


    public interface OnFragmentInteractionListener {
    }

}
