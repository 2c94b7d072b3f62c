/*
 * Fills one row of a summary list on Android, choosing a layout and filling it according to the
 * row's type string. getViewType reports the list-item row kind, and createView inflates a layout
 * only when no view is passed in. It then looks up child views by id and sets their text, typeface
 * and icons. The data payload is read as a fallback String label for most rows, or as a
 * UserDetails for chat rows. In that case the name, email and phone fields carry the sender, the
 * message text and the sending app's package id.
 */
package co.calvirio.drivesafe.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import co.calvirio.drivesafe.R;
import co.calvirio.drivesafe.activity.UserDetails;
import co.calvirio.drivesafe.utils.CommonMethods;

/**
 * type, text and data are final, so repeated createView calls on the same item always take the
 * same branch.
 */
public class SummaryListItem implements SummaryRow {

  /**
   * Must be non-null, since createView calls equals on it. Chat and call rows match it
   * case-sensitively; the remaining row kinds match ignoring case.
   */
  private final String type;

  private String period = "day";
  Context context;

  private final Object data;
  private final String text;
  /**
   * Used as the default by the constructors that take no timeText. Only the important and
   * unimportant call rows display it.
   */
  private String timeText = "0 minutes ago";
  /**
   * Affects only which layout is inflated. It is checked after the chat type but before the call
   * types, so home-screen rows of any non-chat type get the home-screen layout.
   */
  boolean homeScreen;
  private String subtitle;


  /**
   * Leaves subtitle null and timeText at its default.
   */
  public SummaryListItem(String type, String text, Object data, Context ctx, boolean homeScreen, String period) {
    this.type = type;
    this.text = text;
    this.data = data;
    this.context = ctx;
    this.homeScreen = homeScreen;
    this.period = period;
  }

  public SummaryListItem(String type,String text,Object data,Context ctx,boolean homeScreen,String period,String subtitle){
    this.type = type;
    this.text = text;
    this.data = data;
    this.context = ctx;
    this.homeScreen = homeScreen;
    this.period = period;
    this.subtitle=subtitle;
  }

  /**
   * The only constructor that replaces the default timeText.
   */
  public SummaryListItem(String type, String text, Object data, String timeText,Context ctx,boolean homeScreen,String period) {
    this.type = type;
    this.text = text;
    this.data = data;
    this.context = ctx;
    this.homeScreen = homeScreen;
    this.period = period;
    this.timeText = timeText;
  }

  @Override
  public int getViewType() {
    // All items of this class share the LIST_ITEM ordinal as their view type.
    return SummaryListAdapter.RowType.LIST_ITEM.ordinal();
  }

  /**
   * Set only when a chat row's package id matches one of the four known ids. Otherwise it keeps
   * its earlier value (null on the first call), and the icon button is then left unchanged.
   */
  Drawable appIcon;
  Typeface typeface;

  @Override
  public View createView(LayoutInflater inflater, View view) {
    // The font is loaded from assets on every call, before any inflation, so both new and
    // passed-in views get it.
    typeface= Typeface.createFromAsset(context.getAssets(),"fonts/WorkSans-Regular.ttf");
    CommonMethods.writeLog("ListItem", "getView : Listitem");
    // A non-null view is reused as is, so it must already contain the ids that the matching branch
    // below looks up.
    if(view==null) {
      // Chat is tested first, so chat rows get the chat layout even on the home screen. Any type
      // not matched here falls to the non-important message layout.
      if(type.equals(SummaryListAdapter.CHAT_MESSAGE_TYPE)){
        view=inflater.inflate(R.layout.messageslistlayoutsummary,null);
      }else if(homeScreen){
        view = inflater.inflate(R.layout.summary_list_contents_home_screen, null);
      }else if(type.equals(SummaryListAdapter.IMPORTANT_CALLS_TYPE)){
        view=inflater.inflate(R.layout.imp_call_summary,null);
      }else if(type.equals(SummaryListAdapter.UNIMPORTANT_CALLS_TYPE)){
          view=inflater.inflate(R.layout.nonimpcallsummary,null);
      }else if(type.equals(SummaryListAdapter.NON_ACTIONABLE_CALLS_TYPE)){
        view=inflater.inflate(R.layout.non_actionable_call_summary,null);
      }else{
        view=inflater.inflate(R.layout.messagelistlayoutsummry_nonimp,null);
      }
    }
    if(type.equals(SummaryListAdapter.CHAT_MESSAGE_TYPE)) {
      CommonMethods.writeLog("ListItem", "chat_message");
      CommonMethods.writeLog("ListItem","view "+view);
      TextView message= (TextView) view.findViewById(R.id.chat_message);
      TextView name= (TextView) view.findViewById(R.id.chat_sender_name);
      ImageButton im= (ImageButton) view.findViewById(R.id.chat_app_icon);
      message.setTypeface(typeface);
      name.setTypeface(typeface);
      // For chat rows data must be a UserDetails, or this cast throws ClassCastException. getEmail
      // supplies the message text and getName the sender.
      UserDetails user= (UserDetails) data;
      CommonMethods.writeLog("ListItem","name "+user.getName());
      CommonMethods.writeLog("ListItem", "message " + user.getEmail());
      // The icon is chosen from the package name of the app that sent the message
      String appId=user.getPhone();
      // appId must be non-null here, because equals is called on it.
      if(appId.equals("com.android.mms")){
        appIcon = ContextCompat.getDrawable(context, R.mipmap.messages);
      }else if(appId.equals("com.whatsapp")){
        appIcon = ContextCompat.getDrawable(context, R.mipmap.impwhatsapp);
      }
      else if(appId.equals("com.facebook.orca")){
        appIcon = ContextCompat.getDrawable(context, R.mipmap.impmessanger);
      }else if(appId.equals("org.telegram.messenger")){
        appIcon = ContextCompat.getDrawable(context, R.mipmap.imptelegram);
      }
      if(appIcon!=null)
        im.setImageDrawable(appIcon);
      message.setText(user.getEmail());
      name.setText(user.getName());
    } else if (type.equals(SummaryListAdapter.IMPORTANT_CALLS_TYPE)) {

      // Call rows show text when it is set and otherwise fall back to data cast to String. The
      // same rule feeds both the contact label and the initial.
      Button textView = (Button) view.findViewById(R.id.call);
      ImageButton callBack = (ImageButton) view.findViewById(R.id.call_back);
      TextView contact = (TextView) view.findViewById(R.id.textView);
      TextView time = (TextView) view.findViewById(R.id.textViewTime);
      time.setText(timeText);
      if (text != null)
        contact.setText(text);
      else
        contact.setText(((String) data));
      if (text != null) {
        // The button shows the first character as an initial, so "Maria" gives "M". An empty label
        // makes substring throw StringIndexOutOfBoundsException.
        textView.setText(text.substring(0, 1));
      } else {
        textView.setText(((String)data).substring(0, 1));
      }

    }else if(type.equals(SummaryListAdapter.UNIMPORTANT_CALLS_TYPE)) {

      Button b = (Button) view.findViewById(R.id.call);
      ImageButton callBack = (ImageButton) view.findViewById(R.id.call_back);
      TextView contact = (TextView) view.findViewById(R.id.textView);
      TextView time = (TextView) view.findViewById(R.id.textViewTime);
      time.setText(timeText);
      if (text != null)
        contact.setText(text);
      else
        contact.setText(((String) data));
      if (text != null) {
        b.setText(text.substring(0, 1));
      } else {
        b.setText(((String) data).substring(0, 1));
      }

    }else if(type.equals(SummaryListAdapter.NON_ACTIONABLE_CALLS_TYPE)) {

      Button b = (Button) view.findViewById(R.id.call);
      ImageButton callBack = (ImageButton) view.findViewById(R.id.call_back);
      TextView contact = (TextView) view.findViewById(R.id.textView);
      TextView time = (TextView) view.findViewById(R.id.textViewTime);
      // Non-actionable calls blank the time field instead of showing timeText.
      time.setText("");
      if (text != null)
        contact.setText(text);
      else
        contact.setText(((String) data));
      if (text != null) {
        b.setText(text.substring(0, 1));
      } else {
        b.setText(((String) data).substring(0, 1));
      }

    }
    else if (type.equalsIgnoreCase(SummaryListAdapter.FACEBOOK_TYPE)) {
      TextView message = (TextView) view.findViewById(R.id.chat_message);
      TextView senderName = (TextView) view.findViewById(R.id.chat_sender_name);
      ImageButton button= (ImageButton) view.findViewById(R.id.chat_app_icon);
      message.setVisibility(View.GONE);
      if (text != null)
        senderName.setText(text);
      else
        senderName.setText(((String) data));
      senderName.setTypeface(typeface);
      button.setBackground(ResourcesCompat.getDrawable(context.getResources(), R.mipmap.fb_messenger, null));
    }  else if (type.equalsIgnoreCase(SummaryListAdapter.WHATSAPP_TYPE)) {
      TextView message = (TextView) view.findViewById(R.id.chat_message);
      TextView senderName = (TextView) view.findViewById(R.id.chat_sender_name);
      ImageButton button= (ImageButton) view.findViewById(R.id.chat_app_icon);
      message.setVisibility(View.GONE);
      if (text != null)
        senderName.setText(text);
      else
        senderName.setText(((String) data));
      senderName.setTypeface(typeface);
      button.setBackground(ResourcesCompat.getDrawable(context.getResources(), R.mipmap.whatsappicon, null));
    } else if (type.equalsIgnoreCase(SummaryListAdapter.TELEGRAM_TYPE)) {
      TextView message = (TextView) view.findViewById(R.id.chat_message);
      TextView senderName = (TextView) view.findViewById(R.id.chat_sender_name);
      ImageButton button= (ImageButton) view.findViewById(R.id.chat_app_icon);
      message.setVisibility(View.GONE);
      if (text != null)
        senderName.setText(text);
      else
        senderName.setText(((String) data));
      senderName.setTypeface(typeface);
      button.setBackground(ResourcesCompat.getDrawable(context.getResources(), R.mipmap.telegram_logo, null));
    }else if (type.equalsIgnoreCase(SummaryListAdapter.TEXT_MESSAGE_TYPE)) {
      TextView message = (TextView) view.findViewById(R.id.chat_message);
      TextView senderName = (TextView) view.findViewById(R.id.chat_sender_name);
      ImageButton button= (ImageButton) view.findViewById(R.id.chat_app_icon);
      message.setVisibility(View.GONE);
      if (text != null)
        senderName.setText(text);
      else
        senderName.setText(((String) data));
      senderName.setTypeface(typeface);
      button.setBackground(ResourcesCompat.getDrawable(context.getResources(), R.mipmap.messages_nightmode, null));
      // Calling equalsIgnoreCase on the constant means a null text yields false, so the icon stays
      // visible. INVISIBLE hides the icon but keeps its space in the layout, unlike GONE.
      if("No Notifications".equalsIgnoreCase(text)) {
        button.setVisibility(View.INVISIBLE);
      } else {
        button.setVisibility(View.VISIBLE);
      }
    }else if (type.equalsIgnoreCase(SummaryListAdapter.VOICEMAIL_TYPE)) {
      TextView message = (TextView) view.findViewById(R.id.chat_message);
      TextView senderName = (TextView) view.findViewById(R.id.chat_sender_name);
      ImageButton button= (ImageButton) view.findViewById(R.id.chat_app_icon);
      message.setVisibility(View.GONE);
      if (text != null)
        senderName.setText(text);
      else
        senderName.setText(((String) data));
      senderName.setTypeface(typeface);
      button.setBackground(ResourcesCompat.getDrawable(context.getResources(), R.mipmap.voicemail, null));
      CommonMethods.writeLog("ListItem","notify text: "+text);
      // The same placeholder rule as text-message rows applies, so the icon is hidden only for the
      // "No Notifications" label.
      if("No Notifications".equalsIgnoreCase(text)) {
        button.setVisibility(View.INVISIBLE);
      } else {
        button.setVisibility(View.VISIBLE);
      }
    } else {
      TextView message = (TextView) view.findViewById(R.id.chat_message);
      TextView senderName = (TextView) view.findViewById(R.id.chat_sender_name);
      ImageButton button= (ImageButton) view.findViewById(R.id.chat_app_icon);
      message.setVisibility(View.GONE);
      if (text != null)
        senderName.setText(text);
      else
        senderName.setText(((String) data));
      senderName.setTypeface(typeface);
      button.setBackground(ResourcesCompat.getDrawable(context.getResources(), R.mipmap.email_new, null));
    }
    return view;

  }

  @Override
  public String getKey() {
    // Returns the same type string as getTypeKey.
    return type;
  }


  public String getTypeKey() {
    return type;
  }

  /**
   * The raw payload is returned uncast; callers must know, from the type, whether it is a String
   * or a UserDetails.
   */
  public Object getData() {
    return data;
  }
}
