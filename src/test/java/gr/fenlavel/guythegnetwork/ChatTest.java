package gr.fenlavel.guythegnetwork;

import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import host.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ChatTest extends DeviceTestBase {

    @Test
    public void sendsRepliesAndLoadsOlderMessages() throws Exception {
        // Bob stands 0.01 north-east of the device. His pin is found by the text of LATITUDE +
        // 0.01 as a double, which must match how the map writes it.
        String[] bob = user("bob", "secret2", Device.LATITUDE + 0.01, Device.LONGITUDE + 0.01);
        String[] anna = user("anna", "secret1", Device.LATITUDE, Device.LONGITUDE);
        for (int i = 1; i <= 3; i++) {
            api("POST", "Messages/send", json("touserid", anna[0], "type", 0, "body", "old " + i), bob[1]);
        }
        // Pushes sent before the app signed in on this device never reach it.
        device.server.takePushes(anna[0]);
        logIn("anna", "secret1", false);
        ProfileActivity profile = profileFromMap(String.valueOf(Device.LATITUDE + 0.01));
        click(profile, R.id.ic_chat);
        ConversationActivity chat = device.until(ConversationActivity.class);
        type(chat, R.id.conversation_edittext, "Hi bob");
        click(chat, R.id.conversation_send);
        ListView rows = (ListView) chat.findViewById(R.id.conversation_listview);
        // Idles only 50 ms, so the new row still shows its pending state before the reply arrives.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        TextView state = (TextView) rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.conversation_sent);
        // The label starts with a space.
        assertEquals(" sending..", state.getText().toString());
        assertTrue(device.until(() -> rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.conversation_sent).getVisibility() == View.GONE));
        // Index 3 is the fourth message, after "old 1" to "old 3". Bob's view must list them
        // oldest first.
        JsonObject held = api("GET", "Messages/first?otheruserid=" + anna[0], null, bob[1]).getAsJsonArray("messages").get(3).getAsJsonObject();
        assertEquals("Hi bob", held.get("body").getAsString());
        api("POST", "Messages/send", json("touserid", anna[0], "type", 0, "body", "Hello anna"), bob[1]);
        api("POST", "Messages/send", json("touserid", anna[0], "type", 0, "body", "How are you?"), bob[1]);
        chat.onRefresh();
        assertTrue(device.until(() -> device.describe().contains("[How are you?]")));
        // Three rows: the top one is in view, and the messages before it are loaded above it.
        assertTrue(device.until(() -> device.describe().contains("[old 3]")));
        // The earliest rows are drawn only once the list scrolls to its top. "Just now" is the
        // time label between them.
        rows.setSelection(0);
        device.step();
        assertTrue(device.describe().contains("[old 1] [Just now] [old 2]"));
    }

    @Test
    public void aFailedTextShowsRetryAndATapSendsItAgain() throws Exception {
        String[] bob = user("bob", "secret2", Device.LATITUDE + 0.01, Device.LONGITUDE + 0.01);
        user("anna", "secret1", Device.LATITUDE, Device.LONGITUDE);
        logIn("anna", "secret1", false);
        click(profileFromMap(String.valueOf(Device.LATITUDE + 0.01)), R.id.ic_chat);
        ConversationActivity chat = device.until(ConversationActivity.class);
        ListView rows = (ListView) chat.findViewById(R.id.conversation_listview);
        // With the server down the send fails, so the row offers retry.
        device.server.stop();
        type(chat, R.id.conversation_edittext, "Hi bob");
        click(chat, R.id.conversation_send);
        assertTrue(device.until(() -> device.describe().contains("[Hi bob] [retry]")));
        // Restarts on the port the app's api_url points to, or the retry cannot reach it.
        device.server.start(Uri.parse(chat.getString(R.string.api_url)).getPort());
        // The failed message is the only row, at position 0. Tapping it sends it again.
        rows.performItemClick(rows.getChildAt(0), 0, rows.getItemIdAtPosition(0));
        assertTrue(device.until(() -> rows.getChildAt(0).findViewById(R.id.conversation_sent).getVisibility() == View.GONE));
        // Exactly one message. The failed attempt stored nothing, and the retry stored it once.
        JsonArray held = api("GET", "Messages/first", null, bob[1]).getAsJsonArray("messages");
        assertEquals(1, held.size());
        assertEquals("Hi bob", held.get(0).getAsJsonObject().get("body").getAsString());
    }

    @Test
    public void aFlashPictureThatFailedToLoadLetsTheNextOneLoad() throws Exception {
        String[] bob = user("bob", "secret2", Device.LATITUDE + 0.01, Device.LONGITUDE + 0.01);
        String[] anna = user("anna", "secret1", Device.LATITUDE, Device.LONGITUDE);
        // Type 7 is a flash picture, shown for 3. It is sent first, so twelve texts after it keep
        // it out of view until the list scrolls up.
        api("POST", "Messages/send", json("touserid", anna[0], "type", 7, "body", "gone.png", "duration", 3), bob[1]);
        for (int i = 1; i <= 12; i++) {
            api("POST", "Messages/send", json("touserid", anna[0], "type", 0, "body", "line " + i), bob[1]);
        }
        device.server.takePushes(anna[0]);
        logIn("anna", "secret1", false);
        click(profileFromMap(String.valueOf(Device.LATITUDE + 0.01)), R.id.ic_chat);
        ConversationActivity chat = device.until(ConversationActivity.class);
        ListView rows = (ListView) chat.findViewById(R.id.conversation_listview);
        chat.onRefresh();
        assertTrue(device.until(() -> device.describe().contains("[line 12]")));
        // The first flash picture's host cannot be reached, so its load fails when it scrolls into view.
        rows.setSelection(0);
        // Gives the failing load time to end before scrolling away.
        device.run(1);
        // Back to the bottom, where the next picture's row will be drawn.
        rows.setSelection(rows.getCount() - 1);
        device.step();
        // The next one is a picture the device holds already.
        assertTrue(ImageLoader.getInstance().getDiskCache().save("http://media-cdn.example/seen.png", picture(), null));
        api("POST", "Messages/send", json("touserid", anna[0], "type", 7, "body", "seen.png", "duration", 3), bob[1]);
        chat.onRefresh();
        assertTrue(device.until(() -> {
            View last = rows.getChildAt(rows.getChildCount() - 1);
            // Both the flash layout and its open image showing means the second picture loaded
            // despite the earlier failure.
            return last.findViewById(R.id.conversation_snap_layout).getVisibility() == View.VISIBLE
                    && last.findViewById(R.id.sneak_peak_open_image).getVisibility() == View.VISIBLE;
        }));
    }

    @Test
    public void aSharedLocationShowsOneMapWhateverTheRowsRedrawn() throws Exception {
        String[] bob = user("bob", "secret2", Device.LATITUDE + 0.01, Device.LONGITUDE + 0.01);
        String[] anna = user("anna", "secret1", Device.LATITUDE, Device.LONGITUDE);
        // Type 3 is a shared location "lat,lng". Its pin is described as "marker 38.05,".
        api("POST", "Messages/send", json("touserid", anna[0], "type", 3, "body", "38.05,23.8"), bob[1]);
        device.server.takePushes(anna[0]);
        logIn("anna", "secret1", false);
        click(profileFromMap(String.valueOf(Device.LATITUDE + 0.01)), R.id.ic_chat);
        ConversationActivity chat = device.until(ConversationActivity.class);
        chat.onRefresh();
        assertTrue(device.until(() -> pins("marker 38.05,") > 0));
        // Each new text redraws the rows, and a redraw must not add the map again.
        for (String text : new String[]{"See you there", "At eight", "Bring a coat"}) {
            api("POST", "Messages/send", json("touserid", anna[0], "type", 0, "body", text), bob[1]);
            chat.onRefresh();
            assertTrue(device.until(() -> device.describe().contains("[" + text + "]")));
        }
        device.run(1);
        // Exactly one pin after all the redraws.
        assertEquals(1, pins("marker 38.05,"));
    }

    private static ByteArrayInputStream picture() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 40x40 picture. Any valid PNG would serve.
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", png);
        return new ByteArrayInputStream(png.toByteArray());
    }
}
