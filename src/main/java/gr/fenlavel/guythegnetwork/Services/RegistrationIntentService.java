package gr.fenlavel.guythegnetwork.Services;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Gets this device's GCM registration id, keeps it with the app's version code in the
 * "Gcm_Pref_Key" preferences (as Login and Splash read it) and sends it to the server.
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegistrationIntentService";

    public RegistrationIntentService() {
        super(TAG);
    }

    /**
     * Runs on the service's worker thread, so the blocking register call stays off the main
     * thread; queued intents are handled one at a time.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            String regid = GoogleCloudMessaging.getInstance(this).register("YOUR_GCM_SENDER_ID");
            int appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            getSharedPreferences("Gcm_Pref_Key", MODE_PRIVATE).edit()
                    .putString("registration_id", regid).putInt("appVersion", appVersion).apply();
            NetworkOperationsService.startUserCompletingRegistration(getApplicationContext(), regid);
        } catch (IOException | PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Registration failed: " + e.getMessage());
        }
    }
}
