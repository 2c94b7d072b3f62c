// Stand-in for the Google contacts (GData) client: ContactsService under its obfuscated name a_2.
package com.google.b.a.b;

import android.accounts.Account;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.b.b.b.e;
import com.google.b.b.b.f;
import com.google.b.b.c.o;
import com.google.b.d.u;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * {@code a(String)} sets the user's OAuth token and {@code a(URL, Class)} fetches the contacts
 * feed. The contacts service is gone, so the feed is read from the token's account as the device
 * holds it: the e-mail addresses of its raw contacts in the contacts provider, up to max-results.
 */
public class a_2 {

    private final String applicationName;
    private String userToken;

    public a_2(String applicationName) {
        this.applicationName = applicationName;
    }

    public void a(String token) {
        userToken = token;
    }

    public <F> F a(URL feedUrl, Class<F> feedClass) throws IOException, u {
        Object[] signedIn = GoogleAuthUtil.accountOf(userToken);
        if (signedIn == null || feedClass != f.class) {
            throw new u("401 for " + applicationName + ": " + feedUrl);
        }
        Context context = (Context) signedIn[0];
        Account account = (Account) signedIn[1];
        String limit = Uri.parse(feedUrl.toString()).getQueryParameter("max-results");
        Map<Long, String> names = new LinkedHashMap<Long, String>();
        Map<Long, List<com.google.b.b.c.f>> emails = new LinkedHashMap<Long, List<com.google.b.b.c.f>>();
        Cursor rows = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                new String[] {ContactsContract.Data.RAW_CONTACT_ID, ContactsContract.Data.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Email.ADDRESS},
                ContactsContract.Data.MIMETYPE + "=? AND " + ContactsContract.RawContacts.ACCOUNT_NAME + "=? AND "
                        + ContactsContract.RawContacts.ACCOUNT_TYPE + "=?",
                new String[] {ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, account.name, account.type},
                ContactsContract.Data.RAW_CONTACT_ID);
        while (rows != null && rows.moveToNext()) {
            long contact = rows.getLong(0);
            if (!emails.containsKey(contact)) {
                if (limit != null && emails.size() >= Integer.parseInt(limit)) {
                    break;
                }
                names.put(contact, rows.getString(1));
                emails.put(contact, new ArrayList<com.google.b.b.c.f>());
            }
            emails.get(contact).add(new com.google.b.b.c.f(rows.getString(2)));
        }
        if (rows != null) {
            rows.close();
        }
        f feed = new f();
        for (Map.Entry<Long, String> contact : names.entrySet()) {
            o name = contact.getValue() == null ? null : new o(new o.FullName(contact.getValue(), null));
            feed.f().add(new e(name, emails.get(contact.getKey())));
        }
        return feedClass.cast(feed);
    }
}
