/*
 * Shows one dialog chosen by an int extra on the launching intent. The options are: pick a number
 * or address to store on the shared contact, pick one to call or mail, or a purchase prompt. Every
 * dialog goes through displayDialog, whose dismiss listener finishes the activity, and onStop also
 * dismisses and finishes, so the activity lasts only as long as its dialog. The contact comes from
 * the DataHolder singleton; when it is null, no dialog appears.
 */
package com.pelratia.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ixdetec.pelratia.R;
import com.pelratia.common.AppConstants;
import com.pelratia.data.Contact;
import com.pelratia.data.DataHolder;
import com.pelratia.util.MyLogger;
import com.pelratia.util.Util;

import java.util.List;

public class HelperActivity extends Activity {
    private static final String FAVWIDGET_TRIAL = AppConstants.TAG;

    /**
     * The dialog currently shown, kept so onStop and a list row click can dismiss it.
     */
    private AlertDialog alert;

    /**
     * Tells AlertListAdapter whether a tapped row is dialed or mailed, and which icon to show.
     */
    private enum Selection {
        CALL,
        EMAIL;
    }

    /**
     * Ids of zero or less are skipped, so callers pass 0 to leave out the title or the message.
     * Every caller here passes 0 for the message.
     */
    private AlertDialog.Builder getDialogBuilder(int titleId, int msgId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (titleId > 0) {
            builder.setTitle(titleId);
        }
        if (msgId > 0) {
            builder.setMessage(msgId);
        }
        return builder;
    }

    private void displayDialog(AlertDialog.Builder builder) {
        if (builder != null) {
            alert = builder.create();
            alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Any dismissal, whether by a button, a row click or back, ends the activity, since it
            // never sets a content view of its own.
            alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
            alert.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any content is added. No content view is ever set, so the dialog is the
        // only UI shown.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent intent = getIntent();
        if (intent != null) {
            MyLogger.i(FAVWIDGET_TRIAL, " intent extras: ", intent.getExtras());

            // Without the extra, or with a value no case matches, no dialog is shown and the
            // activity stays until onStop finishes it.
            if (intent.hasExtra(AppConstants.HELPER_ACTIVITY)) {
                int extra = intent.getIntExtra(AppConstants.HELPER_ACTIVITY, 0);
                switch (extra) {
                    case AppConstants.IntConstants.DIRECT_DIAL_CONTACT:
                        directDialSelection();
                        break;
                    case AppConstants.IntConstants.DIRECT_EMAIL_CONTACT:
                        directEmailSelection();
                        break;
                    case AppConstants.IntConstants.CALL_SELECTION:
                        selectCall();
                        break;
                    case AppConstants.IntConstants.EMAIL_SELECTION:
                        selectEmail();
                        break;
                    case AppConstants.IntConstants.BUY_POPUP:
                        buyPopup();
                        break;
                    default:
                }
            }
        }
    }

    @Override
    protected void onStop() {
        // The dialog is closed while the activity is still attached. finish then keeps this helper
        // from being resumed later.
        if (alert != null && alert.isShowing()) {
            alert.dismiss();
        }
        super.onStop();
        finish();
    }

    private void directEmailSelection(){
        final Contact emailContact =  DataHolder.INSTANCE.getSingleton().getContact();
        if(emailContact != null){
            List<String>  emailList = Util.getEmailAddresses(getApplicationContext(), emailContact.getContact_ID());
            if(emailList != null){
                // toArray with a zero-length array yields a String array sized to the list, so the
                // click index maps straight into it.
                final String [] items = emailList.toArray(new String[0]);
                AlertDialog.Builder directNumBuilder = getDialogBuilder(R.string.direct_email_msg, 0);
                directNumBuilder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        String selectedEmail = items[item];
                        MyLogger.i(FAVWIDGET_TRIAL," selectedEmail: ", selectedEmail);
                        // The chosen address is set on the contact DataHolder returned before
                        // BR_ADD_CONTACT is broadcast, and the activity then finishes.
                        emailContact.setEmailID(selectedEmail);
                        Intent addIntent = new Intent();
                        addIntent.setAction(AppConstants.BR_ADD_CONTACT);
                        getApplicationContext().sendBroadcast(addIntent);
                        finish();
                    }
                });

                displayDialog(directNumBuilder);
            }
        }
    }

    private void directDialSelection(){
        final Contact contact =  DataHolder.INSTANCE.getSingleton().getContact();
        if(contact != null){
            List<String>  phoneList = Util.getPhoneNumbers(getApplicationContext(), contact.getContact_ID());
            final String [] items = phoneList.toArray(new String[0]);
            AlertDialog.Builder directNumBuilder = getDialogBuilder(R.string.direct_num_msg, 0);
            directNumBuilder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    // Dashes are stripped before storing, so 555-0100 becomes 5550100. Other
                    // characters, such as spaces or brackets, are kept.
                    String selectedNumber = items[item].replace("-", "");
                    MyLogger.i(FAVWIDGET_TRIAL," selectedNumber: ", selectedNumber);
                    contact.setNumber(selectedNumber);
                    Intent addIntent = new Intent();
                    // The number choice is announced with BR_DIR_EMAIL_SELECTION, while the email
                    // choice above uses BR_ADD_CONTACT.
                    addIntent.setAction(AppConstants.BR_DIR_EMAIL_SELECTION);
                    getApplicationContext().sendBroadcast(addIntent);
                    finish();
                }
            });
            displayDialog(directNumBuilder);
        }
    }

    private void selectCall(){
        Contact contact =  DataHolder.INSTANCE.getSingleton().getContact();
        if(contact != null){
            List<String>  phoneNumList = Util.getPhoneNumbers(getApplicationContext(), contact.getContact_ID());
            if(phoneNumList != null){
                AlertDialog.Builder conSelBuilder = getDialogBuilder(R.string.sel_num_2call, 0);
                conSelBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });

                AlertListAdapter listAdapter = new AlertListAdapter(phoneNumList,Selection.CALL);
                // No click listener is passed here. Each row sets its own in
                // AlertListAdapter.getView, because the adapter reports every item as disabled.
                conSelBuilder.setAdapter(listAdapter, null);
                displayDialog(conSelBuilder);
            }
        }
    }

    private void selectEmail(){
        Contact contact =  DataHolder.INSTANCE.getSingleton().getContact();
        if(contact != null){
            List<String> emailList = Util.getEmailAddresses(getApplicationContext(), contact.getContact_ID());
            if(emailList != null){
                AlertDialog.Builder conSelBuilder = getDialogBuilder(R.string.sel_email_2send, 0);
                conSelBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });
                AlertListAdapter listAdapter = new AlertListAdapter(emailList,Selection.EMAIL);
                conSelBuilder.setAdapter(listAdapter, null);
                displayDialog(conSelBuilder);
            }
        }
    }

    private void buyPopup(){
        AlertDialog.Builder buyBuilder = getDialogBuilder(R.string.buy_app_msg, 0);

        // Cancel sits on the positive button and Buy now on the negative one. Both finish the
        // activity; Buy now first calls Util.buyAction.
        buyBuilder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });

        buyBuilder.setNegativeButton(R.string.buy_now, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Util.buyAction(getApplicationContext());
                finish();
            }
        });

        displayDialog(buyBuilder);
    }


    /**
     * Minimal ListAdapter over a fixed list of strings. It ignores data set observers, gives every
     * item ID 0 and one view type, and reports all items disabled, so taps reach only the row
     * listeners set in getView.
     */
    private class AlertListAdapter implements ListAdapter{

        private final List<String> list;
        private final  Selection selection;

        private AlertListAdapter(List<String> numList,Selection sel){
            list = numList;
            selection = sel;
        }


        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if(convertView == null){
                LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view =  inflater.inflate(R.layout.selection,null);
            }
            final TextView text = (TextView)view.findViewById(R.id.text_Item);
            text.setText(list.get(position));
            if(Selection.EMAIL == selection){
                final ImageView image = (ImageView)view.findViewById(R.id.image_Item);
                image.setImageResource(R.drawable.img_email);
            }

            // A new listener replaces the old one on each bind. It reads the text back from the
            // row, so the number or address acted on is the one displayed.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String selectedType = String.valueOf(text.getText());
                    switch (selection){
                        case CALL:
                            Util.callNumber(getApplicationContext(), selectedType);
                            break;
                        case EMAIL:
                            Util.sendEmail(getApplicationContext(), selectedType);
                            break;
                        default:
                    }
                    // The dialog is dismissed before finish, which also fires displayDialog's
                    // dismiss listener and its own finish call.
                    if(alert != null){
                        alert.dismiss();
                    }
                    finish();
                }
            });

            return view;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean isEmpty() {
            return list.isEmpty();
        }

        /**
         * Observers are not kept, so the dialog is never told of list changes; the list must not
         * change while the dialog shows.
         */
        @Override
        public void registerDataSetObserver(DataSetObserver observer){

        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {

        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        /**
         * Every row is disabled, which keeps ListView from handling item clicks itself; the row's
         * own click listener still works.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }
    }
}
