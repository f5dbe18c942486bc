/*
 * Shows the web page named by the "url" intent extra, with the custom action bar's header and
 * right button hidden. When the activity is recreated from saved state, it rebuilds the current
 * user from the local database and GPS, stores that user and a new Constants in Singleton, and
 * starts MainActivity before finishing. Links in the page open in the same WebView through
 * MyBrowser, and Back closes the activity.
 */
package gr.fenlavel.guythegnetwork;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import gr.fenlavel.guythegnetwork.DB.CurrUser;
import gr.fenlavel.guythegnetwork.Singletons.Singleton;
import gr.fenlavel.guythegnetwork.Utils.Constants;
import gr.fenlavel.guythegnetwork.Utils.GPSTracker;
import gr.fenlavel.guythegnetwork.Utils.Lolas;
import gr.fenlavel.guythegnetwork.Utils.Utilities;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

public class WebViewActivity extends Activity {

    private WebView webView;
    /**
     * Comes from Singleton on a normal start, or is rebuilt from the database after a restore.
     */
    private Lolas currUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        ActionBar mActionBar = getActionBar();
        LayoutInflater mInflater = LayoutInflater.from(this);

        View mCustomView = mInflater.inflate(R.layout.custom_actionbar, null);

        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(false);

        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        mActionBar.setCustomView(mCustomView, params);

        TextView header = (TextView) mCustomView.findViewById(R.id.textheader);
        header.setVisibility(View.INVISIBLE);

        ImageView right_btn = (ImageView) mCustomView.findViewById(R.id.right_button_actionbar);
        right_btn.setVisibility(View.INVISIBLE);

        // Restored state: rebuild the session and go back to MainActivity
        if (savedInstanceState != null) {
            Utilities mUtilities = new Utilities(this);
            Location myLoc = new Location("");
            try {
                // SSL setup failures are only logged; the restore continues either way.
                mUtilities.setUpSSLConn();
            } catch (KeyStoreException | IOException | CertificateException | NoSuchAlgorithmException | KeyManagementException e) {
                e.printStackTrace();
                Log.e(getClass().getSimpleName(), "Exception:"+e.getMessage());
            }
            Log.e("MAP", "in onResume");
            // On a freshly created instance this field is still null, so this branch runs on every
            // restore.
            if (currUser == null) {
                GPSTracker gpsTracker = new GPSTracker(this);
                Location loc = new Location("");
                double lat = gpsTracker.getLatitude();
                double lng = gpsTracker.getLongitude();
                loc.setLatitude(lat);
                loc.setLongitude(lng);
                CurrUser myuserinDB;
                SharedPreferences sharedPreferences = getSharedPreferences("gr.fenlavel.guythegnetwork", MODE_PRIVATE);
                // "none" is the default when no user id is stored. If no matching user is found,
                // currUser stays null and is stored in Singleton as null.
                myuserinDB = mUtilities.getCurrentUserFromDB(sharedPreferences.getString("userid", "none"));
                if (myuserinDB != null) {
                    currUser = mUtilities.userFromDBtoLola(myuserinDB);
                    currUser.setLocation(loc);
                    currUser.setLocationName(mUtilities.getLocationName(loc.getLatitude(), loc.getLongitude(), this));
                }
            }
            // Singleton is filled before MainActivity starts, so it can read the user and the
            // Constants from there.
            Singleton.getInstance(this).setCurrLola(currUser);
            Constants con = new Constants(this);
            Singleton.getInstance(this).setCon(con);
            Intent i = new Intent(this, MainActivity.class);
            // With CLEAR_TOP, if MainActivity is already in the task, the activities above it are
            // removed instead of a second copy being stacked.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            // finish does not end onCreate, so the URL loading below still runs before the
            // activity closes.
            finish();
        } else { //savedInstanceState == null
            currUser = Singleton.getInstance(this).getCurrLola();
        }

        String url = getIntent().getStringExtra("url");
        webView = (WebView)findViewById(R.id.web);
        webView.setWebViewClient(new MyBrowser());
        webView.loadUrl(url);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item is reported as handled without doing anything; all other items go to
        // the superclass.
        return item.getItemId() == R.id.action_settings || super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back closes the activity instead of stepping back through the WebView's history.
        finish();
    }

    private class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            // Returning true after loading the URL in the same view keeps each link inside this
            // WebView.
            return true;
        }
    }
}
