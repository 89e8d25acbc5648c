package cz.dorvezo.libsoftphone.event;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.ali.Xml;
import cz.dorvezo.softphone.quickdial.QuickDialUtil;

/**
 * The other party of a call or message, known by its number.
 */
public class StreamParty {
    public final String number;
    public String contactId;
    public String quickDialRecordId;
    public String displayName;

    public StreamParty(String number) {
        this.number = number;
    }

    /**
     * Finds the party among the quick-dial records, then the device's contacts.
     *
     * @param context where to look up contacts; null for the app's
     */
    public void match(Context context) {
        Xml record = QuickDialUtil.find(number);
        if (record != null) {
            quickDialRecordId = number;
            displayName = record.attribute("name");
            return;
        }
        Context lookup = context != null ? context : AndroidUtil.getApplicationContext();
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        String[] columns = {ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME};
        try (Cursor cursor = lookup.getContentResolver().query(uri, columns, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                contactId = cursor.getString(0);
                displayName = cursor.getString(1);
            }
        } catch (SecurityException e) {
            // Contacts may not be read: the number stays unknown.
        }
    }
}
