/*
 * Shows a settings list whose contents switch between two adapters, with the list view's tag
 * ("first" or "second") recording which one is showing. Rows on the first list open the second
 * list, open a change-password popup, or log out by clearing local Realm data and the stored user
 * id. Rows on the second list compose an email, open the terms or privacy page in WebViewActivity,
 * or open the account-deletion popup. The popup checks the typed password against the locally
 * stored user before asking NetworkOperationsService to act. The result comes back as an EventBus
 * event, which this activity receives only between onResume and onPause.
 */
package gr.fenlavel.guythegnetwork;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import gr.fenlavel.guythegnetwork.Adapters.SettingsAdapter;
import gr.fenlavel.guythegnetwork.Adapters.SettingsSecAdapter;
import gr.fenlavel.guythegnetwork.DB.Blocked;
import gr.fenlavel.guythegnetwork.DB.CurrUser;
import gr.fenlavel.guythegnetwork.DB.Favorites;
import gr.fenlavel.guythegnetwork.DB.Messages;
import gr.fenlavel.guythegnetwork.DB.UsersTexted;
import gr.fenlavel.guythegnetwork.Services.EventsProvider;
import gr.fenlavel.guythegnetwork.Services.NetworkOperationsService;
import gr.fenlavel.guythegnetwork.Singletons.IASingleton;
import gr.fenlavel.guythegnetwork.Singletons.Singleton;
import gr.fenlavel.guythegnetwork.Utils.Constants;
import gr.fenlavel.guythegnetwork.Utils.Lolas;
import gr.fenlavel.guythegnetwork.Utils.Utilities;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.HashMap;
import java.util.List;

public class SettingsActivity extends Activity {

    /**
     * The popup currently or last shown; each call to showSettingsPopup replaces it, and both
     * event handlers dismiss whatever it holds.
     */
    private Dialog dialog;
    private ListView mListview;
    private Utilities mUtilities;
    private ImageView mImageTitle;
    /**
     * Loaded in onCreate; its id keys the database lookups, its mood picks the confirm button
     * icon, and it receives the new password after a successful change.
     */
    private Lolas currUser;
    private TextView settingsTitle_tv;
    private SettingsAdapter mAdapter;
    private SettingsSecAdapter mSecAdapter;
    private HashMap<String, Integer> colorHashMap;
    /**
     * Set by the popup's confirm button; newPassword must still hold the submitted value when
     * PasswordChanged arrives, because the success handler reads it then.
     */
    private String enteredPassword, newPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        ActionBar mActionBar = getActionBar();
        View mCustomView = LayoutInflater.from(this).inflate(R.layout.custom_actionbar, null);
        // Home icon and title are turned off so that only the custom layout, stretched to full
        // size, fills the action bar.
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setCustomView(mCustomView, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        TextView mHeader = (TextView) mCustomView.findViewById(R.id.textheader);
        mHeader.setVisibility(View.INVISIBLE);
        ImageView mRightButtonActionBarImage = (ImageView) mCustomView.findViewById(R.id.right_button_actionbar);
        mRightButtonActionBarImage.setVisibility(View.INVISIBLE);
        mUtilities = new Utilities(this);

        // On a new instance the field is still null, so the user is always read through Utilities
        // here.
        if(currUser == null)
            currUser = mUtilities.getCurrentUser();

        // With no stored user the screen cannot work, so control returns to MainActivity;
        // CLEAR_TOP removes activities above an existing MainActivity in the task.
        if(currUser == null) {
            Intent i = new Intent(this, MainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }

        colorHashMap = Singleton.getInstance(this).getCon().getColHashmap();

        mImageTitle = (ImageView) findViewById(R.id.page_image_title);
        mImageTitle.setImageBitmap(mUtilities.downscaleBitmapUsingDensities(getApplicationContext(), 1, R.drawable.pages_settings_icon));

        settingsTitle_tv = (TextView) findViewById(R.id.settings_title);
        settingsTitle_tv.setTypeface(mUtilities.getFont(this));

        mListview = (ListView) findViewById(R.id.settings_listview);
        mAdapter = new SettingsAdapter(this);
        mSecAdapter = new SettingsSecAdapter(this);
        mListview.setAdapter(mAdapter);
        // The tag records which adapter is showing; the click handler and onBackPressed both
        // branch on it, so any adapter swap must update it too.
        mListview.setTag("first");
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(mListview.getTag().equals("first")) { //settings adapter
                    // Positions 0, 1 and anything past 4 fall through with no action.
                    switch (position) {
                        case 2:
                            // Swaps the secondary list in place rather than starting a new
                            // activity; back returns to the first list.
                            mListview.setAdapter(mSecAdapter);
                            mListview.setTag("second");
                            break;
                        case 3:
                            showSettingsPopup("changepass");
                            break;
                        case 4:
                            SettingsActivity.this.doInBackground(getApplicationContext());
                            // Both singletons are reset and a fresh Constants object is installed,
                            // so the next login starts without cached state from this session.
                            Singleton.getInstance(getApplicationContext()).resetSingleton(getApplicationContext());
                            IASingleton.getInstance(getApplicationContext()).resetSingleton(getApplicationContext());
                            Constants con = new Constants(getApplicationContext());
                            Singleton.getInstance(getApplicationContext()).setCon(con);
                            Realm realm = Realm.getInstance(getApplicationContext());
                            RealmResults<Messages> msgs = realm.where(Messages.class).findAll();
                            RealmResults<UsersTexted> usersTexted = realm.where(UsersTexted.class).findAll();
                            RealmResults<Favorites> faved = realm.where(Favorites.class).findAll();
                            RealmResults<Blocked> blocked = realm.where(Blocked.class).findAll();
                            // Finds the stored user by the id saved in preferences, with "none" as
                            // the default when no id is stored.
                            CurrUser user = mUtilities.getCurrentUserFromDB(getApplicationContext().getSharedPreferences("gr.fenlavel.guythegnetwork", MODE_PRIVATE).getString("userid", "none"));

                            // Emptying the four tables and setting autologin to 0 are committed as
                            // one write transaction.
                            realm.beginTransaction();
                            faved.clear();
                            blocked.clear();
                            user.setAutologinEnabled(0);
                            msgs.clear();
                            usersTexted.clear();
                            realm.commitTransaction();
                            realm.close();

                            SharedPreferences prefs = getSharedPreferences("gr.fenlavel.guythegnetwork", MODE_PRIVATE);
                            // Resetting the stored id to "none" means the next launch finds no
                            // current user.
                            prefs.edit().putString("userid", "none").apply();

                            Intent i = new Intent(getApplicationContext(), Login.class);
                            // NEW_TASK plus CLEAR_TASK makes Login the root of a fresh task, so
                            // back cannot return to this or any earlier screen.
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(i);
                            finish();
                            break;
                    }
                } else { // second
                    // Second list: 0 emails support, 1 and 2 open web pages, 3 opens account
                    // deletion; other positions do nothing.
                    switch (position) {
                        case 0:
                            String[] emailaddresslist = {"support@company.example"};
                            // The subject carries the current username; the body is empty.
                            shareToGMail(emailaddresslist, "Guy-User "+ currUser.getUsername()+" wants to contact with you", "");
                            break;
                        case 1:
                            // WebViewActivity reads the page address from the "url" extra.
                            startActivity(new Intent(SettingsActivity.this, WebViewActivity.class).putExtra("url", "http://company.example/prj/terms.html"));
                            break;
                        case 2:
                            startActivity(new Intent(SettingsActivity.this, WebViewActivity.class).putExtra("url", "http://company.example/prj/privacy.html"));
                            break;
                        case 3:
                            showSettingsPopup("deactivate");
                            break;
                    }
                }
            }
        });
    }

    /**
     * Opens a Realm instance for the first given context only and closes it in the finally block,
     * even if getInstance throws; an empty argument array throws ArrayIndexOutOfBoundsException.
     */
    protected void doInBackground(Context... con) {

        Realm realm = null;
        try {
            realm = Realm.getInstance(con[0]);

        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    /**
     * Builds a plain-text ACTION_SEND intent with recipients, subject and body, then targets a
     * Gmail activity when one is installed.
     */
    public void shareToGMail(String[] to, String subject, String body){
        final Intent emailIntent = new Intent(
                android.content.Intent.ACTION_SEND);
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, to );
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);

        // Search package manager
        ResolveInfo best = null;
        // Every activity able to handle the intent is checked, and the last match wins. An
        // activity matches if its package ends with ".gm" or its class name contains "gmail" in
        // any case. For example, if the second and fifth entries both match, the fifth is chosen.
        final List<ResolveInfo> matches = getPackageManager().queryIntentActivities(emailIntent, 0);
        for (final ResolveInfo info : matches)
            if (info.activityInfo.packageName.endsWith(".gm") ||
                    info.activityInfo.name.toLowerCase().contains("gmail"))
                best = info;
        // With no match the intent stays implicit and the system picks the handler; if no app can
        // handle it, startActivity throws ActivityNotFoundException.
        if (best != null)
            emailIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
        startActivity(emailIntent);
    }

    /**
     * One layout serves both modes; mode sets the texts and decides whether the second field
     * shows. An unrecognised mode keeps the layout's defaults, but the buttons are still wired.
     */
    private void showSettingsPopup(final String mode) {
        final Utilities util = new Utilities(this);
        // The translucent, title-less theme lets the popup layout draw over the settings screen.
        dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.custom_popup_forgot);
        RelativeLayout layout = (RelativeLayout) dialog.findViewById(R.id.main_popup_layout);
        TextView mTitle = (TextView) dialog.findViewById(R.id.title_text);
        TextView footer = (TextView) dialog.findViewById(R.id.footer_text);
        final EditText password_edtx = (EditText) dialog.findViewById(R.id.reason_editext);
        final EditText newPassword_edtx = (EditText) dialog.findViewById(R.id.reason_editext2);
        mTitle.setTypeface(util.getFont(this));
        footer.setTypeface(util.getFont(this));
        Button positive = (Button) dialog.findViewById(R.id.possitive_button);
        Button negative = (Button) dialog.findViewById(R.id.negative_button);
        // The mood-specific map must contain "positive_icon", since the Integer it returns is
        // unboxed to int.
        int buttondrawable = Singleton.getInstance(this).getCon().getHashmap(currUser.getMood()).get("positive_icon");
        positive.setBackground( new BitmapDrawable(util.downscaleBitmapUsingDensities(this, 1, buttondrawable) ));
        negative.setBackground( new BitmapDrawable(util.downscaleBitmapUsingDensities(this, 1, R.drawable.cancelbutton)));
        positive.setTypeface(util.getFont(this));
        negative.setTypeface(util.getFont(this));
        switch (mode) {
            case "deactivate":
                mTitle.setText("Are you sure you want to delete your account? If so, enter your password to confirm your decision.");
                footer.setText("*This action cannot be undone.");
                password_edtx.setHint("Type your password");
                password_edtx.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                password_edtx.setTypeface(mUtilities.getFont(this, 3));
                // Deletion needs only the current password, so the second field is hidden.
                newPassword_edtx.setVisibility(View.GONE);
                positive.setText("Delete Account");
                break;
            case "changepass":
                mTitle.setText("Change Your Password");
                footer.setText("*Typing your old password is required.");
                password_edtx.setHint("Type your old password");
                password_edtx.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                password_edtx.setTypeface(mUtilities.getFont(this, 3));
                // The second field is made visible explicitly.
                newPassword_edtx.setVisibility(View.VISIBLE);
                newPassword_edtx.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                newPassword_edtx.setTypeface(mUtilities.getFont(this, 3));
                positive.setText("Save");
                break;
        }
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-reads the user from the database on each click, so the check uses the stored
                // password at that moment. If no user is found, the click does nothing and shows
                // no message.
                CurrUser user = util.getCurrentUserFromDB(currUser.getUserid());
                switch (mode) {
                    case "deactivate":
                        enteredPassword = password_edtx.getText().toString();
                        if (user != null) {
                            if (user.getPassword().equals(enteredPassword))  {
                                Toast.makeText(SettingsActivity.this, "Your account is deleted!", Toast.LENGTH_LONG).show();
                                // The toast appears before the server answers. The dialog stays
                                // open until the AccountDeactivated handler dismisses it.
                                NetworkOperationsService.startUserDeactivatingAccount(SettingsActivity.this, currUser.getUserid());
                            } else Toast.makeText(SettingsActivity.this, "The password you entered is not correct. Please try again.", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case "changepass":
                        enteredPassword = password_edtx.getText().toString();
                        newPassword = newPassword_edtx.getText().toString();
                        if (user != null) {
                            if (user.getPassword().equals(enteredPassword))  {
                                // Checks run in order: old password matches, new password is
                                // non-empty, trimmed length is at least 6. For example, "  abc  "
                                // passes the empty check but trims to "abc" (3) and is rejected. "
                                // abcdef " trims to 6 characters and is sent as "abcdef".
                                if (newPassword.isEmpty())
                                    Toast.makeText(SettingsActivity.this, "Please submit your new password", Toast.LENGTH_SHORT).show();
                                else {
                                    if (newPassword.trim().length() < 6)
                                        Toast.makeText(SettingsActivity.this, "Your new password must have at least 6 characters", Toast.LENGTH_SHORT).show();
                                    else {
                                        Toast.makeText(SettingsActivity.this, "Changing Password..", Toast.LENGTH_SHORT).show();
                                        // The old password is sent as typed and the new one
                                        // trimmed; the outcome arrives later as a PasswordChanged
                                        // event.
                                        NetworkOperationsService.startUserChangingPass(SettingsActivity.this, currUser.getUserid(), enteredPassword, newPassword.trim());
                                    }
                                }
                            } else Toast.makeText(SettingsActivity.this, "The old password you entered is not correct. Please try again.", Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }
        });

        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the popup; no fields or stored data change.
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * EventBus calls this on the main thread while the activity is registered, and result 1 means
     * success. The local password is updated only if the dialog is still showing. A success that
     * arrives after the user cancelled therefore leaves the stored password as it was.
     */
    public void onEventMainThread(EventsProvider.PasswordChanged event) {
        if (event.result==1 ) {
            if (dialog != null && dialog.isShowing()) {
                Toast.makeText(SettingsActivity.this, "Password Changed!", Toast.LENGTH_SHORT).show();
                // do database changes
                dialog.dismiss();
                Realm realm = Realm.getInstance(this);
                realm.beginTransaction();
                // Stores the same trimmed value that was sent to the service; the change must
                // happen inside a Realm write transaction.
                currUser.setPassword(newPassword.trim());
                realm.commitTransaction();
                realm.close();
            }
        } else {
            // Any result other than 1 is treated as failure.
            Toast.makeText(SettingsActivity.this, "An Error occured. Please try again!", Toast.LENGTH_SHORT).show();
            dialog.dismiss();
        }
    }

    /**
     * Here result 0 means success, the opposite convention from PasswordChanged. Any other value
     * is ignored without a message.
     */
    public void onEventMainThread(EventsProvider.AccountDeactivated event){
        if (event.result == 0) { //succesfull
            // Removes the CurrUser rows whose id matches the last logged-in user; a write
            // transaction is opened only when at least one row matches.
            CurrUser user = mUtilities.getLastUserLoggedinDB();
            Realm realm = Realm.getInstance(this);
            RealmResults<CurrUser> currUsers = realm.where(CurrUser.class).equalTo("userid",user.getUserid()).findAll();
            if (currUsers.size() > 0) {
                realm.beginTransaction();
                currUsers.clear();
                realm.commitTransaction();
            }
            realm.close();

            if (dialog != null && dialog.isShowing())
                dialog.dismiss();

            SharedPreferences prefs = getSharedPreferences("gr.fenlavel.guythegnetwork", MODE_PRIVATE);
            // As on logout, clearing the stored id means no user is found on the next launch.
            prefs.edit().putString("userid", "none").apply();

            // The ticks do nothing, so this just waits 3000 ms, leaving the deletion toast
            // visible. It then returns to MainActivity with "exit" set to true, and CLEAR_TOP
            // removes the screens above it.
            new CountDownTimer(3000,1000){
                @Override
                public void onTick(long millisUntilFinished) {
                }
                @Override
                public void onFinish() {
                    Intent i = new Intent(SettingsActivity.this, MainActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("exit", true);
                    startActivity(i);
                    finish();
                }
            }.start();
        }

    }

    @Override
    public void onBackPressed() {
        // Back from the second list restores the first list instead of leaving the screen.
        if (mListview.getTag().equals("second")) {
            mListview.setAdapter(mAdapter);
            mListview.setTag("first");
        } else{
            super.onBackPressed();
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration follows resume and pause, so events posted while this screen is paused do
        // not reach it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_button_screen, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings menu item is consumed with no action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
