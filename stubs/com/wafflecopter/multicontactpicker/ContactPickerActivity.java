// A small stand-in for the com.wafflecopter.multicontactpicker library (not served by the package
// registries this build reaches), written from this app's callers only: SendSMSFragment and
// SendVoiceSMSFragment.
package com.wafflecopter.multicontactpicker;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The picker screen. It lists the device's contacts that have a phone number (read from
 * ContactsContract's phone data through the ContentResolver), one row per contact id with all of
 * its numbers, sorted by display name. Rows can be ticked; the contacts passed as pre-selected
 * (matched by contact id) start ticked. The "Done" action returns RESULT_OK with the ticked
 * contacts (see {@link MultiContactPicker#obtainResult(Intent)}); back returns RESULT_CANCELED.
 * The UI is built in code: a single ListView (id android.R.id.list) in multiple-choice mode.
 */
public class ContactPickerActivity extends AppCompatActivity {

    /** Id of the "Done" options-menu item. */
    public static final int MENU_DONE_ID = Menu.FIRST;
    /** Title of the "Done" options-menu item. */
    public static final String MENU_DONE_TITLE = "Done";

    private static final String[] PROJECTION = {
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER
    };

    private final List<ContactResult> contacts = new ArrayList<>();
    private ListView listView;
    private int[] animations;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        int theme = intent.getIntExtra(MultiContactPicker.EXTRA_THEME, 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        animations = intent.getIntArrayExtra(MultiContactPicker.EXTRA_ANIMATIONS);

        String title = intent.getStringExtra(MultiContactPicker.EXTRA_TITLE_TEXT);
        if (title != null) {
            setTitle(title);
        }

        Serializable limitExtra = intent.getSerializableExtra(MultiContactPicker.EXTRA_LIMIT_COLUMN);
        LimitColumn limitColumn = limitExtra instanceof LimitColumn
                ? (LimitColumn) limitExtra : LimitColumn.PHONE;
        contacts.addAll(loadContacts(limitColumn));

        List<String> rows = new ArrayList<>();
        for (ContactResult contact : contacts) {
            rows.add(rowText(contact));
        }

        listView = new ListView(this);
        listView.setId(android.R.id.list);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_multiple_choice, rows));
        setContentView(listView);

        if (savedInstanceState == null) {
            Set<String> preselectedIds = new HashSet<>();
            Serializable selectedExtra =
                    intent.getSerializableExtra(MultiContactPicker.EXTRA_SELECTED_CONTACTS);
            if (selectedExtra instanceof List) {
                for (Object item : (List<?>) selectedExtra) {
                    if (item instanceof ContactResult
                            && ((ContactResult) item).getContactID() != null) {
                        preselectedIds.add(((ContactResult) item).getContactID());
                    }
                }
            }
            for (int i = 0; i < contacts.size(); i++) {
                if (preselectedIds.contains(contacts.get(i).getContactID())) {
                    listView.setItemChecked(i, true);
                }
            }
        }

        setResult(RESULT_CANCELED);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem done = menu.add(Menu.NONE, MENU_DONE_ID, Menu.NONE, MENU_DONE_TITLE);
        done.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_DONE_ID) {
            finishWithSelection();
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        super.finish();
        if (animations != null && animations.length == 4
                && (animations[2] != 0 || animations[3] != 0)) {
            overridePendingTransition(animations[2], animations[3]);
        }
    }

    /** Returns RESULT_OK with the ticked contacts, in list order, and closes the picker. */
    private void finishWithSelection() {
        ArrayList<ContactResult> picked = new ArrayList<>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < contacts.size(); i++) {
            if (checked != null && checked.get(i)) {
                picked.add(contacts.get(i));
            }
        }
        Intent data = new Intent();
        data.putExtra(MultiContactPicker.EXTRA_RESULT_SELECTION, picked);
        setResult(RESULT_OK, data);
        finish();
    }

    private static String rowText(ContactResult contact) {
        StringBuilder numbers = new StringBuilder();
        for (PhoneNumber number : contact.getPhoneNumbers()) {
            if (numbers.length() > 0) {
                numbers.append(", ");
            }
            numbers.append(number.getNumber());
        }
        String name = contact.getDisplayName() == null ? "" : contact.getDisplayName();
        return name + "\n" + numbers;
    }

    /**
     * Reads phone data rows and groups them by contact id (first-seen order), then sorts the
     * contacts by display name (stable, so equal names keep the provider's order). With
     * {@link LimitColumn#PHONE}, contacts without a non-empty number are left out.
     */
    private List<ContactResult> loadContacts(LimitColumn limitColumn) {
        Map<String, String> names = new LinkedHashMap<>();
        Map<String, List<PhoneNumber>> numbers = new LinkedHashMap<>();
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    PROJECTION, null, null,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
            if (cursor != null) {
                int idColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
                int nameColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                int numberColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                while (cursor.moveToNext()) {
                    String id = idColumn >= 0 ? cursor.getString(idColumn) : null;
                    String name = nameColumn >= 0 ? cursor.getString(nameColumn) : null;
                    String number = numberColumn >= 0 ? cursor.getString(numberColumn) : null;
                    if (id == null) {
                        continue;
                    }
                    if (!names.containsKey(id) || names.get(id) == null) {
                        names.put(id, name);
                    }
                    List<PhoneNumber> list = numbers.get(id);
                    if (list == null) {
                        list = new ArrayList<>();
                        numbers.put(id, list);
                    }
                    if (number != null && number.trim().length() > 0) {
                        list.add(new PhoneNumber(number.trim()));
                    }
                }
            }
        } catch (SecurityException e) {
            // READ_CONTACTS not granted: the list stays empty.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        List<ContactResult> result = new ArrayList<>();
        for (Map.Entry<String, String> entry : names.entrySet()) {
            List<PhoneNumber> list = numbers.get(entry.getKey());
            if (limitColumn == LimitColumn.PHONE && list.isEmpty()) {
                continue;
            }
            result.add(new ContactResult(entry.getKey(), entry.getValue(), list));
        }
        Collections.sort(result, new Comparator<ContactResult>() {
            @Override
            public int compare(ContactResult a, ContactResult b) {
                String nameA = a.getDisplayName() == null ? "" : a.getDisplayName();
                String nameB = b.getDisplayName() == null ? "" : b.getDisplayName();
                return nameA.compareToIgnoreCase(nameB);
            }
        });
        return result;
    }
}
