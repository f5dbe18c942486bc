package gr.fenlavel.guythegnetwork;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import host.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class InvitationTest extends DeviceTestBase {

    @Test
    public void sendsOnlyFutureInvitationsAndAnswersReceivedOnes() throws Exception {
        // Bob lies 0.01 north of anna, and his map marker is looked up by that latitude to open
        // his profile.
        String[] bob = user("bob", "secret2", Device.LATITUDE + 0.01, Device.LONGITUDE + 0.01);
        String[] anna = user("anna", "secret1", Device.LATITUDE, Device.LONGITUDE);
        logIn("anna", "secret1", false);
        ProfileActivity profile = profileFromMap(String.valueOf(Device.LATITUDE + 0.01));
        click(profile, R.id.profile_invite_image);
        Dialog invite = ShadowDialog.getLatestDialog();
        ((EditText) invite.findViewById(R.id.inv_where_edt)).setText("Park");
        ((EditText) invite.findViewById(R.id.inv_what_edt)).setText("Coffee");
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // A date a year back is refused with a toast and the dialog stays open, so the same dialog
        // gets a future date next.
        pickDate(invite, year - 1);
        invite.findViewById(R.id.possitive_button).performClick();
        toast("Not valid date/time!");
        pickDate(invite, year + 1);
        invite.findViewById(R.id.possitive_button).performClick();
        ConversationActivity chat = device.until(ConversationActivity.class);
        toast("Invitation sent!");
        ListView rows = (ListView) chat.findViewById(R.id.conversation_listview);
        assertTrue(device.describe().contains("[Park] [Coffee]"));
        // Message types: 0 text, 1 invitation, 2 answer carrying replyid. An invitation body is
        // date and time, place and activity joined by '+'.
        JsonObject sent = api("GET", "Messages/first?otheruserid=" + anna[0], null, bob[1]).getAsJsonArray("messages").get(0).getAsJsonObject();
        assertEquals(1, sent.get("type").getAsInt());
        api("POST", "Messages/send", json("touserid", anna[0], "type", 2, "body", "accepted", "replyid", sent.get("msgid").getAsInt()), bob[1]);
        assertTrue(device.until(() -> shows(rows, R.drawable.invitation_accepted_received)));

        api("POST", "Messages/send", json("touserid", anna[0], "type", 1, "body", "1/1/" + (year + 1) + " 20:00+Bar+Drinks"), bob[1]);
        api("POST", "Messages/send", json("touserid", anna[0], "type", 1, "body", "2/1/" + (year + 1) + " 20:00+Cinema+Film"), bob[1]);
        // Both invitations must be listed before either is answered.
        row(rows, "Cinema");
        row(rows, "Bar").findViewById(R.id.accept_button).performClick();
        row(rows, "Cinema").findViewById(R.id.reject_button).performClick();
        assertTrue(device.until(() -> shows(rows, R.drawable.invitation_accepted) && shows(rows, R.drawable.invitation_rejected)));
        JsonArray held = api("GET", "Messages/first?otheruserid=" + anna[0], null, bob[1]).getAsJsonArray("messages");
        // Bob sees messages oldest first with ids from 1: anna's invitation 1, his acceptance 2,
        // Bar 3, Cinema 4; her answers at positions 4 and 5 reply to 3 and 4.
        assertEquals(reply("accepted", 3), reply(held.get(4)));
        assertEquals(reply("rejected", 4), reply(held.get(5)));
    }

    /**
     * Both reply helpers give "type body replyid", so a mismatch shows all three fields.
     */
    private static String reply(String body, int invitation) {
        return "2 " + body + " " + invitation;
    }

    private static String reply(JsonElement m) {
        JsonObject o = m.getAsJsonObject();
        return o.get("type").getAsInt() + " " + o.get("body").getAsString() + " " + o.get("replyid").getAsInt();
    }

    /**
     * True when a visible reply image in any row has the same pixels as the given drawable.
     */
    private static boolean shows(ListView rows, int drawable) {
        Bitmap expected = BitmapFactory.decodeResource(rows.getResources(), drawable);
        for (int i = 0; i < rows.getChildCount(); i++) {
            ImageView reply = (ImageView) rows.getChildAt(i).findViewById(R.id.replyied_image);
            if (reply.getVisibility() == View.VISIBLE && reply.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) reply.getDrawable()).getBitmap().sameAs(expected)) {
                return true;
            }
        }
        return false;
    }

    private void pickDate(Dialog invite, int year) {
        invite.findViewById(R.id.invitation_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so 5 is June.
        picker.updateDate(year, 5, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        device.step();
    }
}
