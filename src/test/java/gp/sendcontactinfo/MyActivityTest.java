/*
 * Tests MyActivity under Robolectric against an in-memory contacts provider holding two contacts.
 * setUp registers and fills the provider, then launches the activity, which starts a contact pick
 * at once. Tests answer that pick, click buttons and list rows, and read back the intents the
 * activity started. The helpers share the controller, activity, shadow and list fields, and
 * useActivity must refresh them after any recreate. Send tests depend on order: pick first, change
 * checks, then click.
 */
package gp.sendcontactinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyActivityTest {

    /**
     * Only the controller survives recreation; the other three fields are re-read from it by
     * useActivity.
     */
    private ActivityController<MyActivity> controller;
    private MyActivity activity;
    private ShadowActivity shadow;
    private ListView list;

    @Before
    public void setUp() {
        // Must come before the add calls, because the content resolver routes those inserts to
        // ContactsProviderStub by this authority.
        Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsContract.AUTHORITY);
        add(ContactsContract.Contacts.CONTENT_URI, ContactsContract.Contacts._ID, "7", ContactsContract.Contacts.DISPLAY_NAME, "Ann Lee");
        // The same mobile number is added twice, yet the expected list shows it once, while the
        // repeated home email below shows twice.
        add(Phone.CONTENT_URI, Phone.TYPE, Phone.TYPE_MOBILE, Phone.LABEL, null, Phone.NUMBER, "555-1");
        add(Phone.CONTENT_URI, Phone.TYPE, Phone.TYPE_MOBILE, Phone.LABEL, null, Phone.NUMBER, "555-1");
        // A custom phone type with a label is listed under that label, "Boat".
        add(Phone.CONTENT_URI, Phone.TYPE, Phone.TYPE_CUSTOM, Phone.LABEL, "Boat", Phone.NUMBER, "555-2");
        add(Email.CONTENT_URI, Email.TYPE, Email.TYPE_HOME, Email.LABEL, null, Email.DATA, "ann@x.org");
        // A custom email type with a null label is listed under the heading "Email".
        add(Email.CONTENT_URI, Email.TYPE, Email.TYPE_CUSTOM, Email.LABEL, null, Email.DATA, "ann@y.org");
        add(Email.CONTENT_URI, Email.TYPE, Email.TYPE_HOME, Email.LABEL, null, Email.DATA, "ann@x.org");
        add(StructuredPostal.CONTENT_URI, StructuredPostal.TYPE, StructuredPostal.TYPE_WORK,
                StructuredPostal.LABEL, null, StructuredPostal.FORMATTED_ADDRESS, "1 Main St");
        // Contact 8 has no data rows, so picking it lists only its name.
        add(ContactsContract.Contacts.CONTENT_URI, ContactsContract.Contacts._ID, "8", ContactsContract.Contacts.DISPLAY_NAME, "Bo");

        // setup() runs create, start and resume, so the picker intent is already queued when a
        // test begins.
        controller = Robolectric.buildActivity(MyActivity.class).setup();
        useActivity();
    }

    /**
     * recreate() makes a new activity instance, so references kept from the old one would read
     * views that are no longer shown.
     */
    private void useActivity() {
        activity = controller.get();
        shadow = shadowOf(activity);
        list = (ListView) activity.findViewById(R.id.listview1);
    }

    /** Inserts a row into the stand-in; data rows belong to contact 7. */
    private void add(Uri uri, Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        // Every data kind is linked to contact 7 through the same column, because the provider
        // filters on whatever column the selection names.
        if (!uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
            values.put(Phone.CONTACT_ID, "7");
        }
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            Object value = columnsAndValues[i + 1];
            // Integer type constants are stored as strings. A null value is still put, so LABEL
            // exists as a column for the query.
            values.put((String) columnsAndValues[i], value == null ? null : value.toString());
        }
        RuntimeEnvironment.getApplication().getContentResolver().insert(uri, values);
    }

    private void assertPickerOpened() {
        // getNextStartedActivity removes the intent from the queue, so each call sees the next
        // started intent or null.
        Intent pick = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());
    }

    /**
     * Consumes the pending picker intent and answers it with the contacts URI plus the id
     * appended, for example .../contacts/7.
     */
    private void pick(String id) {
        Intent pick = shadow.getNextStartedActivity();
        shadow.receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, id)));
    }

    private void assertSendButtonsEnabled(boolean enabled) {
        assertEquals(enabled, activity.findViewById(R.id.button2).isEnabled());
        assertEquals(enabled, activity.findViewById(R.id.button3).isEnabled());
        assertEquals(enabled, activity.findViewById(R.id.button4).isEnabled());
    }

    /** The menu in the activity's action bar. */
    private Menu menu() {
        // The options menu sits on the appcompat action bar toolbar, not on a separate menu
        // object.
        return ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
    }

    private List<String> rows() {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            // Adding " [x]" for checked rows lets one list comparison cover both the text and the
            // check state.
            rows.add(list.getItemAtPosition(i) + (list.isItemChecked(i) ? " [x]" : ""));
        }
        return rows;
    }

    @Test
    public void startOpensThePickerWithSendingDisabledAndTheMenuInTheBar() {
        assertPickerOpened();
        assertSendButtonsEnabled(false);
        assertEquals("About", menu().findItem(R.id.action_about).getTitle());
        assertEquals("Quit", menu().findItem(R.id.action_quit).getTitle());
    }

    @Test
    public void contactsButtonOpensThePickerAgain() {
        // Drops the picker started at launch, so the assertion sees only the one started by the
        // button.
        shadow.getNextStartedActivity();
        activity.findViewById(R.id.button1).performClick();
        assertPickerOpened();
    }

    @Test
    public void pickListsNamePhonesEmailsAndAddressesWithNameAndPhonesChecked() {
        pick("7");
        // Name and phones start checked, while emails and the address start unchecked.
        assertEquals(Arrays.asList("Ann Lee [x]", "Mobile\n555-1 [x]", "Boat\n555-2 [x]",
                "Home\nann@x.org", "Email\nann@y.org", "Home\nann@x.org", "Work\n1 Main St"), rows());
        assertSendButtonsEnabled(true);
    }

    @Test
    public void recreationKeepsTheListAndChecksWithoutReopeningThePicker() {
        pick("7");
        // Clicking position 1 toggles the Mobile row off.
        list.performItemClick(null, 1, 0);
        controller.recreate();
        useActivity();
        // Null shows that the recreated activity did not start the picker again.
        assertNull(shadow.getNextStartedActivity());
        assertEquals(Arrays.asList("Ann Lee [x]", "Mobile\n555-1", "Boat\n555-2 [x]",
                "Home\nann@x.org", "Email\nann@y.org", "Home\nann@x.org", "Work\n1 Main St"), rows());
        assertSendButtonsEnabled(true);
    }

    @Test
    public void cancelledPickKeepsTheListAndAContactWithoutDetailsListsItsName() {
        pick("7");
        activity.findViewById(R.id.button1).performClick();
        // A cancel with no data leaves the previous seven rows in place.
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals("Ann Lee", list.getItemAtPosition(0));
        assertEquals(7, list.getCount());
        assertSendButtonsEnabled(true);

        activity.findViewById(R.id.button1).performClick();
        pick("8");
        // Picking a new contact replaces the list rather than appending to it.
        assertEquals(Arrays.asList("Bo [x]"), rows());
    }

    @Test
    public void smsCarriesTheCheckedRows() {
        pick("7");
        // Position 6 is the address row, so checking it adds "Work: 1 Main St" to the body.
        list.performItemClick(null, 6, 0);
        activity.findViewById(R.id.button2).performClick();
        Intent sms = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals(Uri.parse("smsto:"), sms.getData());
        // The name goes on its own line, and each other checked row becomes "label: value", joined
        // by newlines.
        assertEquals("Ann Lee\nMobile: 555-1\nBoat: 555-2\nWork: 1 Main St", sms.getStringExtra("sms_body"));
    }

    @Test
    public void emailCarriesTheSubjectAndTheCheckedRows() {
        pick("7");
        activity.findViewById(R.id.button3).performClick();
        Intent email = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, email.getAction());
        assertEquals(Uri.parse("mailto:"), email.getData());
        assertEquals(activity.getString(R.string.email_subject), email.getStringExtra(Intent.EXTRA_SUBJECT));
        // Without extra checks, the email body matches the default name and phone rows.
        assertEquals("Ann Lee\nMobile: 555-1\nBoat: 555-2", email.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareOffersAChooserForTheCheckedRows() {
        pick("7");
        activity.findViewById(R.id.button4).performClick();
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(R.string.share_via), chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser wraps the real ACTION_SEND intent as an extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Ann Lee\nMobile: 555-1\nBoat: 555-2", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aboutShowsTheAboutDialog() {
        // performIdentifierAction sends the item through the activity's options menu handling, as
        // a tap would.
        menu().performIdentifierAction(R.id.action_about, 0);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.about_title), shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(R.string.about_message), shadowOf(dialog).getMessage().toString());
        assertEquals(activity.getString(R.string.about_button), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void quitFinishesTheActivity() {
        menu().performIdentifierAction(R.id.action_quit, 0);
        // isFinishing turns true once finish() has been called, even before destruction.
        assertTrue(activity.isFinishing());
    }
}
