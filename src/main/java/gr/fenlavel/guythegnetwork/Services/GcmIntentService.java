/*
 * Handles push messages for the logged-in user and turns them into app state changes and
 * notifications. onMessageReceived first restores the current user, loading it from the database
 * and caching it in Singleton if needed. It then dispatches on the "action" extra. Chat messages
 * bump the unread count, start a fetch of new messages and may post a per-sender notification.
 * Live-call messages may wake the screen and post a tap-to-answer notification. Block and unblock
 * messages edit the Singleton's who-blocked-me collection, which sendNotification checks before
 * alerting.
 */
package gr.fenlavel.guythegnetwork.Services;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

import de.greenrobot.event.EventBus;

import gr.fenlavel.guythegnetwork.ConversationActivity;
import gr.fenlavel.guythegnetwork.DB.CurrUser;
import gr.fenlavel.guythegnetwork.MainActivity;
import gr.fenlavel.guythegnetwork.R;
import gr.fenlavel.guythegnetwork.Singletons.Singleton;
import gr.fenlavel.guythegnetwork.Splash;
import gr.fenlavel.guythegnetwork.Utils.Lolas;
import gr.fenlavel.guythegnetwork.Utils.Utilities;
import gr.fenlavel.guythegnetwork.VideocallActivity;

import java.util.List;

public class GcmIntentService extends GcmListenerService {
    public static final int NOTIFICATION_ID = 1;
    NotificationCompat.Builder builder;
    private final static int VISIBILITY_PUBLIC = 1;
    private static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    Lolas currUser;
    Utilities mUtilities;
    static final String GROUP_KEY_MSGS = "group_key_messages";
    int counter = 0;
    private NotificationManager mNotificationManager;
    private PowerManager powerManager;
    /**
     * Reloaded from preferences on each incoming message, defaulting to true, and cleared once a
     * notification is posted, so each message allows at most one alert.
     */
    private boolean notsEnabled = false;
    private boolean activityVisible = false;
    private String userloggedin;
    private String TAG = GcmIntentService.class.getSimpleName();

    @Override
    public void onMessageReceived(String from, Bundle extras) {

        mUtilities = new Utilities(this);
        currUser = mUtilities.getCurrentUser();
        if (currUser==null){
            // Falls back to the user id saved in preferences; "none" is the default when no id was
            // stored.
            CurrUser myuserinDB = mUtilities.getCurrentUserFromDB(getSharedPreferences("gr.fenlavel.guythegnetwork", MODE_PRIVATE).getString("userid", "none"));
            if (myuserinDB!=null) {
                currUser = mUtilities.userFromDBtoLola(myuserinDB);
                // Caches the restored user so later lookups through Utilities and Singleton find
                // it without another database read.
                Singleton.getInstance(this).setCurrLola(currUser);
            }
        }

        Log.d("VideoCallTest GCM","User just got a message!");
        notsEnabled = getSharedPreferences("gr.fenlavel.guythegnetwork", MODE_PRIVATE).getBoolean("Notifications", true);
        userloggedin = getSharedPreferences("gr.fenlavel.guythegnetwork", MODE_PRIVATE).getString("userid", "none");

        // Messages are ignored unless the stored logged-in id matches the restored user, so pushes
        // that arrive after a different user logs in, or with no user at all, change nothing.
        if (currUser!=null && userloggedin.equals(currUser.getUserid())) {

            // The bundle must carry an "action" key, because switching on a null String throws
            // NullPointerException; unknown actions fall through without effect.
            switch (extras.getString("action")) {
                case "message":
                    // A message echoed back from the current user's own id does not raise the
                    // unread count or a notification; from_user holds the sender's name.
                    if (!extras.getString("senderId").equals(currUser.getUserid())) {

                        Log.d("GCM","Simple message---> " + extras.toString());
                        // Increments the shared unread counter held by Singleton, for example from
                        // 2 to 3, before any notification is built.
                        Singleton.getInstance(this).setNewMessages(Singleton.getInstance(this).getNewMessages()+1);
                        mUtilities = new Utilities(this);
                        // Asks the network service to fetch messages newer than the last stored
                        // message id for this user.
                        NetworkOperationsService.startFindNewMessages(this, currUser.getUserid(), mUtilities.getLastMsgID(currUser.getUserid()), "1000");

                        if (notsEnabled) sendNotification(extras);
                        notsEnabled=false;
                    }
                    break;
                case "liveCall":
                    Log.d("VideoCallTest","Video Call message ---> notification for video call received : " + extras.toString());

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Log.d("VideoCallTest","sdk is appropriate for a video call");
                        // The call notification is posted only when VideocallActivity is not the
                        // top activity. The event below is posted in both cases so a running call
                        // screen can react to it.
                        if (!isActivityRunning(VideocallActivity.class)){
                            Log.d("VideoCallTest", " activity isn't running");
                            notifyForLiveCall(extras);
                            activityVisible = false;
                        }
                        EventBus.getDefault().post(new EventsProvider.NotifyForLiveCallNotificationEvent(extras, false));
                    }
                    break;
                case "block":
                    Log.d("GCM","Block Message ---> someone blocked me! " + extras.toString());
                    // Records the blocking user's id. sendNotification consults this collection
                    // and stays silent for senders found in it.
                    Singleton.getInstance(this).getWhoBlockedMe().add(extras.getString("foruserid"));
                    break;
                case "unblock":
                    Singleton.getInstance(this).getWhoBlockedMe().remove(extras.getString("foruserid"));
                    Log.d("GCM","Unblock Message ---> size of blocked : " + Singleton.getInstance(this).getWhoBlockedMe().size());
                    break;
            }
        }
    }

    /**
     * Needs forUserId, callerName, callerId, callerPic, roomId and message in the bundle; a
     * missing key makes toString throw NullPointerException. callerId must parse as an integer.
     */
    private void notifyForLiveCall(Bundle data){
        Log.d("VideoCallTest","time to notify the user for the call");
        this.powerManager = (PowerManager) this.getSystemService(POWER_SERVICE);

        // When the screen is off, a bright wake lock with ACQUIRE_CAUSES_WAKEUP turns it on. The
        // lock is released at once because only the wake-up is wanted.
        if (!this.powerManager.isInteractive()) {
            PowerManager.WakeLock wl = this.powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "Video-Call");
            wl.acquire();
            wl.release();
        }

        Intent resultIntent = new Intent(this, VideocallActivity.class);
        resultIntent.putExtra("called", data.get("forUserId").toString());
        resultIntent.putExtra("callerUsername", data.get("callerName").toString());
        resultIntent.putExtra("caller", data.get("callerId").toString());
        resultIntent.putExtra("callerpicture", data.get("callerPic").toString());
        resultIntent.putExtra("roomId", data.get("roomId").toString());

        resultIntent.putExtra("call_from_notifications", true);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Using callerId as the request code gives each caller a separate PendingIntent.
        // FLAG_UPDATE_CURRENT refreshes its extras, such as roomId, on a repeat call from the same
        // caller.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, Integer.valueOf(data.get("callerId").toString()), resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setVisibility(Notification.VISIBILITY_PRIVATE)
                .setSmallIcon(R.drawable.push_not_guy)
                .setContentTitle(data.get("message").toString())
                .setContentText("Tap to answer.")
                .setContentIntent(resultPendingIntent)
                .setPriority(Notification.PRIORITY_MAX)
                .setSound(defaultSoundUri);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

        // Posts only when notifications are enabled, then clears the flag. Keying the notification
        // by callerId replaces an earlier call notification from the same caller.
        if(notsEnabled){
            notsEnabled = false;
            notificationManager.notify(Integer.parseInt(data.get("callerId").toString()), mBuilder.build());
        }
    }

    /**
     * Builds one notification per sender, keyed by senderId, and only when the sender is not in
     * the who-blocked-me collection and the to_user name matches the current user's username.
     */
    private void sendNotification(Bundle msg) {
        // Counts notifications raised over this service instance's life, and nothing in this class
        // resets it. The first call shows "1 new message"; the third shows "3 new messages".
        counter++;
        String sender = msg.getString("from_user");
        String thumbpath = msg.getString("senderThumbPath");
        String senderID = msg.getString("senderId");
        String receiver = msg.getString("to_user");

        Log.e("GCM sender", senderID);

        if (currUser == null){
            mUtilities = new Utilities(this);
            currUser = mUtilities.getCurrentUser();
        }

        if(!Singleton.getInstance(this).getWhoBlockedMe().contains(senderID)) {
            // Comparison is case-insensitive and ignores surrounding spaces, so a receiver of "
            // Bob " matches the username "bob".
            if (currUser.getUsername().toLowerCase().trim().equals(receiver.toLowerCase().trim())) {

                final String EXTRA_MESSAGE = "gr.fenlavel.guythegnetwork.EXTRA_MESSAGE";
                final String TEMP = "gr.fenlavel.guythegnetwork.TEMP";
                final String EXTRA_MESSAGE2 = "gr.fenlavel.guythegnetwork.EXTRA_MESSAGE2";

                Intent notificationIntent;
                // Opens the conversation directly when MainActivity already heads a task;
                // otherwise the tap goes through Splash.
                if (appHasStarted()) {
                    notificationIntent = new Intent(getApplicationContext(), ConversationActivity.class);
                } else {
                    notificationIntent = new Intent(getApplicationContext(), Splash.class);
                }
                notificationIntent.setAction("Gcm");
                notificationIntent.putExtra(EXTRA_MESSAGE, senderID);
                notificationIntent.putExtra(TEMP, thumbpath);
                notificationIntent.putExtra(EXTRA_MESSAGE2, sender);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                int icon = R.drawable.push_not_guy;
                long when = System.currentTimeMillis();
                String title = "New message received!";
                String newMessagesText;
                if (counter == 1)
                    newMessagesText = "1 new message";
                else
                    newMessagesText = counter + " new messages";
                Log.e("Gcm sender counter", "current counter---> " + counter);

                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext())
                        .setContentTitle(newMessagesText)
                        .setSmallIcon(icon)
                        .setStyle(new NotificationCompat.InboxStyle()
                                .addLine("from " + sender)
                                .setBigContentTitle("New Guy Message")
                                .setSummaryText(receiver))
                .setWhen(when)
                        .setAutoCancel(true);

                // senderID must be numeric, or Integer.valueOf throws NumberFormatException. As
                // the request code, it gives each sender its own PendingIntent, with extras
                // refreshed by FLAG_UPDATE_CURRENT.
                PendingIntent pintent = PendingIntent.getActivity(getApplicationContext(), Integer.valueOf(senderID), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                Notification notification = notificationBuilder.build();
                notification.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
                // Sets the title, the sender text and the tap intent on the already-built
                // notification object.
                notification.setLatestEventInfo(this, title, "New message from " + sender + "", pintent);

                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
                // The same sender id as notification id makes repeated messages from one sender
                // update a single entry instead of stacking.
                notificationManager.notify(Integer.valueOf(senderID), notification);

            }
        }

    }

    /**
     * A result of 0 opens MainActivity. NEW_TASK is required because the activity is started from
     * a service context.
     */
    public void onEvent(EventsProvider.LoginSuccessEvent event) {
        if (event.result == 0){
            startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
    }

    /**
     * Checks only the most recent task. It returns true when that task has 2 to 4 activities with
     * MainActivity at its base, or exactly 1 activity with MainActivity on top; every other shape
     * returns false.
     */
    private boolean appHasStarted(){
        ActivityManager mngr = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskList = mngr.getRunningTasks(10);
        if(taskList.get(0).numActivities == 2 ||
                taskList.get(0).numActivities == 3 ||
                taskList.get(0).numActivities == 4) {
            if(taskList.get(0).baseActivity.getClassName().equals(MainActivity.class.getName())) {
                Log.i(TAG, "This is not the last activity in the stack");
                return true;
            } else
                return false;
        }
        if(taskList.get(0).numActivities == 1 &&
                taskList.get(0).topActivity.getClassName().equals(MainActivity.class.getName())) {
            return true;
        }
        else
            return  false;
    }

    /**
     * Compares only the top activity of the most recent task with the class's canonical name,
     * ignoring case, so an activity running beneath another one counts as not running.
     */
    protected boolean isActivityRunning(Class activityClass) {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List< ActivityManager.RunningTaskInfo > task = manager.getRunningTasks(1);
        ComponentName componentInfo = task.get(0).topActivity;
        return componentInfo.getClassName().equalsIgnoreCase(activityClass.getCanonicalName());
    }


}
