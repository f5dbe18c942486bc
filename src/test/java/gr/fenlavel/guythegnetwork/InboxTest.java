package gr.fenlavel.guythegnetwork;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import host.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Covers the inbox: listing conversations, unread colouring, opening a chat and deleting a
 * conversation.
 */
public class InboxTest extends DeviceTestBase {

    @Test
    public void listsOpensAndDeletesConversations() throws Exception {
        String[] bob = user("bob", "secret2", Device.LATITUDE + 0.01, Device.LONGITUDE);
        String[] carl = user("carl", "secret3", Device.LATITUDE, Device.LONGITUDE + 0.01);
        String[] anna = user("anna", "secret1", Device.LATITUDE, Device.LONGITUDE);
        api("POST", "Messages/send", json("touserid", anna[0], "type", 0, "body", "Hi from bob"), bob[1]);
        api("POST", "Messages/send", json("touserid", anna[0], "type", 0, "body", "Hey, carl here"), carl[1]);
        api("POST", "Messages/send", json("touserid", anna[0], "type", 0, "body", "Are you there?"), carl[1]);
        device.server.takePushes(anna[0]);
        logIn("anna", "secret1", false);
        MainActivity main = device.until(MainActivity.class);
        ListView drawer = (ListView) main.findViewById(R.id.navigationDrawer_listview);
        drawer.performItemClick(drawer.getChildAt(4), 4, 4);
        device.step();
        MessagesFragment inbox = (MessagesFragment) main.getFragmentManager().findFragmentById(R.id.container);
        ListView rows = (ListView) inbox.getListView();
        // Three messages came from two senders, so the inbox holds two rows: one per conversation,
        // not per message.
        inbox.onRefresh();
        assertTrue(device.until(() -> rows.getChildCount() == 2));
        int pink = main.getResources().getColor(R.color.mood_pink);
        // A conversation with unread messages shows its username in mood_pink; opening it turns
        // only that row white, as asserted after coming back.
        assertEquals(pink, username(row(rows, "Are you there?")).getCurrentTextColor());
        row(rows, "Are you there?").performClick();
        ConversationActivity chat = device.until(ConversationActivity.class);
        // The chat shows the whole conversation, including carl's earlier message, not only the
        // one tapped in the list.
        assertTrue(device.until(() -> device.describe().contains("[Hey, carl here]")));
        chat.onBackPressed();
        device.until(MainActivity.class);
        device.step();
        assertEquals(main.getResources().getColor(R.color.white), username(row(rows, "Are you there?")).getCurrentTextColor());
        assertEquals(pink, username(row(rows, "Hi from bob")).getCurrentTextColor());

        // A long click asks before deleting; the server then keeps only carl's conversation, and a
        // refresh does not bring bob's back.
        row(rows, "Hi from bob").performLongClick();
        Dialog delete = ShadowDialog.getLatestDialog();
        delete.findViewById(R.id.possitive_button).performClick();
        toast("Conversation deleted!");
        assertEquals(1, rows.getChildCount());
        JsonArray left = api("GET", "Messages/flat", null, anna[1]).getAsJsonArray("conversations");
        assertEquals(1, left.size());
        assertEquals("carl", left.get(0).getAsJsonObject().getAsJsonObject("partner").get("username").getAsString());
        inbox.onRefresh();
        device.run(1);
        assertEquals(1, rows.getChildCount());
    }

    private static TextView username(View row) {
        return (TextView) row.findViewById(R.id.messages_username);
    }
}
