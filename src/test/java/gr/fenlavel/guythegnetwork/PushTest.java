package gr.fenlavel.guythegnetwork;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.HashMap;
import java.util.Map;

import host.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends DeviceTestBase {

    @Test
    public void notifiesOpensTheChatAndFollowsBlocks() throws Exception {
        String[] bob = user("bob", "secret2", Device.LATITUDE + 0.01, Device.LONGITUDE);
        String[] anna = user("anna", "secret1", Device.LATITUDE, Device.LONGITUDE);
        logIn("anna", "secret1", false);
        device.until(MainActivity.class);
        ShadowNotificationManager notifications = shadowOf((NotificationManager) device.app.getSystemService(Context.NOTIFICATION_SERVICE));
        // A message push addressed to another user, carl, raises no notification for anna.
        device.push(push("action", "message", "from_user", "bob", "to_user", "carl", "senderId", bob[0], "senderThumbPath", ""));
        device.run(1);
        assertEquals(0, notifications.size());
        api("POST", "Messages/send", json("touserid", anna[0], "type", 0, "body", "Ping"), bob[1]);
        assertTrue(device.until(() -> notifications.size() == 1));
        Notification notification = notifications.getAllNotifications().get(0);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        // With the app running a tap opens the chat directly; with it closed it goes through
        // Splash, as the second test checks.
        assertEquals(ConversationActivity.class.getName(), tap.getComponent().getClassName());
        notification.contentIntent.send();
        ConversationActivity chat = device.until(ConversationActivity.class);
        assertTrue(device.until(() -> device.describe().contains("[Ping]")));
        // Opening the chat clears the notification.
        assertEquals(0, notifications.size());

        // Once bob blocks anna, tapping his picture in the chat no longer opens his profile; an
        // unblock push restores it.
        api("POST", "Blockedusers/add", json("touserid", anna[0], "report", false), bob[1]);
        device.run(0.5);
        chat.findViewById(R.id.bubble_messages_pic).performClick();
        device.run(1);
        assertTrue(device.describe().startsWith("ConversationActivity"));
        device.push(push("action", "unblock", "foruserid", bob[0]));
        chat.findViewById(R.id.bubble_messages_pic).performClick();
        device.until(ProfileActivity.class);
    }

    @Test
    public void aTapWithTheAppClosedSignsInAndOpensTheChat() throws Exception {
        String[] bob = user("bob", "secret2", Device.LATITUDE + 0.01, Device.LONGITUDE);
        String[] anna = user("anna", "secret1", Device.LATITUDE, Device.LONGITUDE);
        logIn("anna", "secret1", true);
        // Back from the main screen leaves the app before the message arrives.
        device.until(MainActivity.class).onBackPressed();
        device.step();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) device.app.getSystemService(Context.NOTIFICATION_SERVICE));
        api("POST", "Messages/send", json("touserid", anna[0], "type", 0, "body", "Ping"), bob[1]);
        assertTrue(device.until(() -> notifications.size() == 1));
        PendingIntent tap = notifications.getAllNotifications().get(0).contentIntent;
        assertEquals(Splash.class.getName(), shadowOf(tap).getSavedIntent().getComponent().getClassName());
        tap.send();
        device.until(ConversationActivity.class);
        assertTrue(device.until(() -> device.describe().contains("[Ping]")));
    }

    /**
     * Arguments alternate key, value; an odd count throws, and a repeated key keeps its last
     * value.
     */
    private static Map<String, String> push(String... keysAndValues) {
        Map<String, String> push = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            push.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return push;
    }
}
