package gr.fenlavel.guythegnetwork;

import android.app.Dialog;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import host.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BlockTest extends DeviceTestBase {

    @Test
    public void reportAndBlockThenUnblockThenBlockOnlyReachTheServerAndTurnTheButton() throws Exception {
        String[] anna = user("anna", "secret1", Device.LATITUDE, Device.LONGITUDE);
        String[] bob = user("bob", "secret2", 37.99, 23.73);
        logIn("anna", "secret1", false);
        device.until(MainActivity.class);
        ProfileActivity profile = profileFromMap("37.99");

        click(profile, R.id.report_bt);
        popupButton(R.id.possitive_button, "Report user");
        // The second choice reaches the server as reason "2".
        popupButton(R.id.radiobutton2, null);
        Dialog report = ShadowDialog.getLatestDialog();
        ((EditText) report.findViewById(R.id.reason_editext)).setText("too  rude ok");
        popupButton(R.id.possitive_button, "Report");
        toast("Please try to be more specific");
        assertTrue(report.isShowing());
        ((EditText) report.findViewById(R.id.reason_editext)).setText("He sent me rude messages");
        popupButton(R.id.possitive_button, "Report");
        toast("User is reported and blocked!");
        assertEquals("Unblock user", text(profile, R.id.report_bt));
        assertTrue(blocked(anna, bob));
        // Only the one accepted report is expected here. The check at the end expects none from
        // the unblock and the block without a report.
        List<JsonObject> reports = device.server.takeReports();
        assertEquals(1, reports.size());
        assertEquals("2", reports.get(0).get("reason").getAsString());
        assertEquals("He sent me rude messages", reports.get(0).get("description").getAsString());

        // On a blocked user the same button unblocks, after a Yes.
        click(profile, R.id.report_bt);
        popupButton(R.id.possitive_button, "Yes");
        toast("User unblocked!");
        assertEquals("Block user", text(profile, R.id.report_bt));
        assertFalse(blocked(anna, bob));

        click(profile, R.id.report_bt);
        // The negative button blocks without a report.
        popupButton(R.id.negative_button, "Only block");
        toast("User is blocked!");
        assertEquals("Unblock user", text(profile, R.id.report_bt));
        assertTrue(blocked(anna, bob));
        assertTrue(device.server.takeReports().isEmpty());
    }

    /** A tap on a button of the popup shown last, after checking its label. */
    private void popupButton(int id, String label) {
        Button button = (Button) ShadowDialog.getLatestDialog().findViewById(id);
        if (label != null) {
            assertEquals(label, button.getText().toString());
        }
        assertTrue(button.performClick());
        // Lets the click's work and its toast run before the next check.
        device.step();
    }

    /** Whether the server has the other user among those the user blocked. */
    private boolean blocked(String[] user, String[] other) throws Exception {
        // The profile as the user sees it, with that user's uuid. "blocked" is read from that
        // view.
        return api("GET", "UsersLolas/profile?userid=" + other[0], null, user[1]).get("blocked").getAsBoolean();
    }
}
