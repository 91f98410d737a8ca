/*
 * Serves the phone's contacts to the app under test from an in-memory list of rows. install
 * registers it for the ContactsContract authority, so every contacts URI the app queries lands
 * here. query builds a cursor in whatever projection is asked for and returns every row, and
 * insert appends one. delete and update change nothing.
 */
package ru.ixrobex.alexangan.zvonilka.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The phone's address book for the tests: a ContactsContract provider over a list of phone rows. */
public class ContactsBook extends ContentProvider {

    /** Rows of raw contact id, name, number, label, photo URI. */
    final List<Object[]> mPhones = new CopyOnWriteArrayList<>();

    /** Installs the address book, with the permissions the user granted the app. */
    static ContactsBook install() {
        // Grants the permissions the app checks before it reads or writes contacts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        return Robolectric.setupContentProvider(ContactsBook.class, ContactsContract.AUTHORITY);
    }

    ContactsBook add(long id, String name, String number) {
        return add(id, name, number, null);
    }

    ContactsBook add(long id, String name, String number, String photo) {
        // A row added this way has no label.
        mPhones.add(new Object[] {id, name, number, null, photo});
        return this;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // Columns follow the caller's projection; uri, selection, args and sort order are ignored,
        // so every query returns all rows in the order they were added.
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Object[] phone : mPhones) {
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                switch (projection[i]) {
                    case Phone.RAW_CONTACT_ID: row[i] = phone[0]; break;
                    case Phone.DISPLAY_NAME: row[i] = phone[1]; break;
                    case Phone.NUMBER: row[i] = phone[2]; break;
                    case Phone.TYPE: row[i] = Phone.TYPE_MOBILE; break;
                    case Phone.LABEL: row[i] = phone[3]; break;
                    // Any column not matched above gets the photo value.
                    default: row[i] = phone[4]; break; // PHOTO_URI, PHOTO_THUMBNAIL_URI
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    /** A phone added to a raw contact (ContactsContract.Data). */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // values must carry the raw contact id.
        long id = values.getAsLong(ContactsContract.Data.RAW_CONTACT_ID);
        // The name comes from the first row with an equal id, or null if none; the comparison is
        // Long.equals, so stored ids must be Longs.
        Object name = mPhones.stream().filter(p -> p[0].equals(id)).findFirst().map(p -> p[1]).orElse(null);
        mPhones.add(new Object[] {id, name, values.getAsString(Phone.NUMBER), values.getAsString(Phone.LABEL), null});
        // The new URI ends in the list size after the add: with 3 rows before, it ends in /4.
        return ContentUris.withAppendedId(uri, mPhones.size());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
