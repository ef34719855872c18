package gp.sendcontactinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.ArrayList;

public class MyActivity extends ActionBarActivity {

    /**
     * This request code is matched in onActivityResult to recognise the picker's result.
     */
    final int PICK_CONTACT = 1;

    ArrayList<String> items = new ArrayList<String>();

    ListView lv1;

    Button  btt1,btt2,btt3;
    ImageButton btt4;

    String txtFinalMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my);

        lv1 = (ListView)findViewById(R.id.listview1);

        // Add CHOICE_MODE_MULTIPLE to list.
        lv1.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        // To enable filtering on string typed inside the edit text box.
        lv1.setTextFilterEnabled(true);

        // Contact list button
        btt1 = (Button)findViewById(R.id.button1);
        btt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContactsList();
            }
        });

        btt2 = (Button)findViewById(R.id.button2);
        btt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OpenSMSClient(CompileMessage());
            }
        });

        btt3 = (Button)findViewById(R.id.button3);
        btt3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OpenEmailClient(getText(R.string.email_subject).toString(), CompileMessage());
            }
        });

        btt4 = (ImageButton)findViewById(R.id.button4);
        btt4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareInfo(CompileMessage());
            }
        });

        // These buttons stay disabled until a contact is picked. CompileMessage reads
        // lv1.getAdapter(), which has no value before the first adapter is set.
        btt2.setEnabled(false);
        btt3.setEnabled(false);
        btt4.setEnabled(false);

        // The picker opens as soon as the activity starts, so the user lands straight in the
        // contact list. A recreated activity shows the rows it saved instead; the list view
        // restores their checks.
        if (savedInstanceState == null) {
            ContactsList();
        } else if (!savedInstanceState.getStringArrayList("items").isEmpty()) {
            items = savedInstanceState.getStringArrayList("items");
            lv1.setAdapter(new ArrayAdapter<String>(this,
                    android.R.layout.simple_list_item_checked, android.R.id.text1, items));
            btt2.setEnabled(true);
            btt3.setEnabled(true);
            btt4.setEnabled(true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("items", items);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.my, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_about) {
            AboutWindow();

        }

        if (id == R.id.action_quit) {
            finish();
        }

        // Handled items still fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        // A pick that returns no data, such as a cancelled pick, leaves the current list and
        // button states unchanged.
        if (data != null) {
            Uri result = data.getData();

            // get the contact id from the Uri
            String id = result.getLastPathSegment();

            // The previous contact's rows are cleared only when a new pick succeeds.
            if (reqCode == PICK_CONTACT && resultCode == Activity.RESULT_OK) {

                //Clears previously stored details.
                items.clear();

                // Get info from contact.
                GetContactName(id);
                // The call order sets the row order: name, phones, emails, addresses. The
                // pre-check of row 0 depends on the name coming first.
                GetContactPhones(id);
                GetContactEmails(id);
                GetContactAddress(id);

                // Enable buttons that require info.
                btt2.setEnabled(true);
                btt3.setEnabled(true);
                btt4.setEnabled(true);

                // Remove duplicate items, if they are found.
                boolean FoundDuplicate = true;

                // Only neighbouring equal rows are removed, and passes repeat until one removes
                // nothing. For example [A, B, B, B] becomes [A, B, B] after the first pass and [A,
                // B] after the second. Equal rows that are not adjacent stay.
                while (FoundDuplicate)
                {
                    FoundDuplicate = false;

                    for (int j = 0; j < items.size() - 1; j++)
                    {
                        // Phone rows still carry their marker here, so a phone row never equals an
                        // email or address row with the same text.
                        if (items.get(j).equals(items.get(j + 1)))
                        {
                            // Remove one of the duplicated items.
                            items.remove(j + 1);
                            FoundDuplicate = true;
                        }
                    }
                }

                // The checked row layout shows the checkmarks used by the multiple choice mode.
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                        android.R.layout.simple_list_item_checked,
                        android.R.id.text1, items);

                lv1.setAdapter(adapter);

                //Loop that cleans phone data. And selects them.
                lv1.setItemChecked(0, true);

                for (int i = 0; i < items.size(); i++){
                    if (items.get(i).contains("***phone***")){
                        // The phone marker is 11 characters long, so substring(11) strips it and
                        // leaves the label line and the number. Only rows that carry the marker
                        // are pre-checked, besides row 0.
                        items.set(i, items.get(i).substring(11));
                        lv1.setItemChecked(i, true);
                    }
                }
            }
        }
    }

    void GetContactName(String idIn)
    {
        // If contact has name
        String txtName = "";

        ContentResolver cr = getContentResolver();
        Cursor pCur = cr.query(ContactsContract.Contacts.CONTENT_URI, null,
                ContactsContract.Contacts._ID + "=?",
                new String[]{idIn}, null);

        if (pCur.getCount() > 0)
        {
            try {
                while (pCur.moveToNext()) {

                    txtName = pCur.getString(pCur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                }
            }
            catch (Exception Ex)
            {
                // A failure part way through keeps the rows read so far. The cursor is still
                // closed below.
                Log.d(Ex.toString(), "");
            }
        }
        
        pCur.close();
        // The row is added even when empty, so the name keeps index 0 for the check step.
        items.add(txtName);
    }

    void GetContactPhones(String idIn)
    {
        String txtPhones = "";

        ContentResolver cr = getContentResolver();
        Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?",
                new String[] { idIn }, null);

        if (phones.getCount() > 0)
        {
            try {
                while (phones.moveToNext()) {

                    // Get type ID
                    int typeId = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);

                    // Get custom label ID
                    int lblId = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL);

                    String lblName;

                    // If contact uses a custom type.
                    if (phones.getInt(typeId) == ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM) {

                        // Get custom label.
                        lblName = phones.getString(lblId);
                    } else {

                        // Get official string ID
                        lblName = ContactsContract.CommonDataKinds.Phone.getTypeLabel(getResources(), phones.getInt(typeId), "").toString();
                    }

                    // If no label is given or found, set label as "Phone".
                    if (lblName == null)
                    {
                        lblName = "Phone";
                    }

                    // The marker tags phone rows so onActivityResult can find them and check them.
                    // It is removed before the message is compiled.
                    txtPhones = "***phone***" + lblName + "\n";
                    txtPhones += phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    items.add(txtPhones);
                }
            }
            catch (Exception Ex)
            {
                Log.d(Ex.toString(), "");
            }
        }

        phones.close();
    }

    void GetContactEmails(String idIn)
    {
        String txtEmails = "";

        ContentResolver cr = getContentResolver();
        Cursor emails = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?",
                new String[] { idIn }, null);

        if (emails.getCount() > 0)
        {
            try {
                while (emails.moveToNext()) {

                    // Get type ID
                    int typeId = emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE);

                    // Get custom label ID
                    int lblId = emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.LABEL);

                    String lblName;

                    // If contact uses a custom type.
                    if (emails.getInt(typeId) == ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM) {

                        // Get custom label.
                        lblName = emails.getString(lblId);
                    } else {

                        // Get official string ID
                        lblName = ContactsContract.CommonDataKinds.Email.getTypeLabel(getResources(), emails.getInt(typeId), "").toString();
                    }

                    // If no label is given or found, set label as "Email".
                    if (lblName == null)
                    {
                        // The fallback label is used when the type is custom but no label was
                        // stored.
                        lblName = "Email";
                    }

                    txtEmails = lblName + "\n";
                    txtEmails += emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                    items.add(txtEmails);
                }
            }
            catch (Exception Ex)
            {
                Log.d(Ex.toString(), "");
            }
        }

        emails.close();
    }

    void GetContactAddress(String idIn)
    {
        String txtAddress = "";

        ContentResolver cr = getContentResolver();
        Cursor addresses = cr.query(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI, null,
                ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + "=?",
                new String[] { idIn }, null);

        if (addresses.getCount() > 0)
        {
            try {
                while (addresses.moveToNext()) {

                    // Get type ID
                    int typeId = addresses.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE);

                    // Get custom label ID
                    int lblId = addresses.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.LABEL);

                    String lblName;

                    // If contact uses a custom type.
                    if (addresses.getInt(typeId) == ContactsContract.CommonDataKinds.StructuredPostal.TYPE_CUSTOM) {

                        // Get custom label.
                        lblName = addresses.getString(lblId);
                    } else {

                        // Get official string ID
                        lblName = ContactsContract.CommonDataKinds.StructuredPostal.getTypeLabel(getResources(), addresses.getInt(typeId), "").toString();
                    }

                    // If no label is given or found, set label as "Address".
                    if (lblName == null)
                    {
                        lblName = "Address";
                    }

                    txtAddress = lblName + "\n";
                    txtAddress += addresses.getString(addresses.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS));

                    items.add(txtAddress);
                }
            }
            catch (Exception Ex)
            {
                Log.d(Ex.toString(), "");
            }
        }

        addresses.close();
    }

    void OpenSMSClient(String txtMessage)
    {
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        // No number is set, so the user picks the recipient in the messaging app.
        sendIntent.setData(Uri.parse("smsto:"));
        sendIntent.putExtra("sms_body", txtMessage);
        startActivity(sendIntent);
    }

    void OpenEmailClient(String txtSubject, String txtMessage){

        Intent emailIntent = new Intent(Intent.ACTION_VIEW);
        // No recipient is set, so the user picks one in the email client.
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, txtSubject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, txtMessage);

        startActivity(emailIntent);
    }

    void ContactsList()
    {
        // Set intents to make possible the use of the phone contact list.
        Intent pickIntent = new Intent();
        pickIntent.setAction(Intent.ACTION_PICK);
        pickIntent.setData(ContactsContract.Contacts.CONTENT_URI);

        startActivityForResult(pickIntent, PICK_CONTACT);
    }

    void AboutWindow()
    {
        // Creates an alert window
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(getText(R.string.about_title).toString());
        alert.setMessage(getText(R.string.about_message).toString());

        alert.setPositiveButton(getText(R.string.about_button).toString(), null);

        alert.show();
    }

    void ShareInfo(String txtShare)
    {
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");

        //put text here
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, txtShare);

        // The chooser lets the user pick the target app on every share.
        startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_via)));
    }

    /**
     * Purpose: Gets all checked items and puts them
     * together in one string.
     *
     * @return  Final message with checked items.
     */
    String CompileMessage()
    {
        // Uses the current list with checkboxes to check for selected items.
        SparseBooleanArray checked = lv1.getCheckedItemPositions();
        String txtFinalMessage = "";

        // Loops over all existing lines in the list.
        for (int i = 0; i < lv1.getAdapter().getCount(); i++) {

            // If the current item is selected, adds it to the final message along with a new line character.
            if (checked.get(i)) {
                // Each selected row becomes one line, with its label and value joined. For example
                // "Home\nx@y" becomes "Home: x@y".
                txtFinalMessage = txtFinalMessage + lv1.getItemAtPosition(i).toString().replace("\n", ": ") + "\n";
            }
        }

        // Returns and cleans final message from it's extra new line character character.
        return txtFinalMessage.trim();
    }
}
