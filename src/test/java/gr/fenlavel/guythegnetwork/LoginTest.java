package gr.fenlavel.guythegnetwork;

import android.app.Dialog;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LoginTest extends DeviceTestBase {

    @Test
    public void logsInWithTheRightPasswordOnly() throws Exception {
        user("anna", "secret1", 37.98, 23.72);
        // An empty password is refused with a toast before the wrong one is tried.
        Login login = logIn("anna", "", false);
        toast("Both fields must be filled.");
        type(login, R.id.password_editxt, "wrong");
        click(login, R.id.login_btn);
        toast("Wrong Username/Password");
        device.run(3.5);
        type(login, R.id.password_editxt, "secret1");
        click(login, R.id.login_btn);
        device.until(MainActivity.class);
    }

    @Test
    public void anUnverifiedUserGetsTheVerifyPopupWhoseResendMailsAgain() throws Exception {
        // Registered through the API and never verified, so logging in brings up the verify popup.
        JsonObject reply = api("POST", "UsersLolas/register",
                json("username", "dora", "password", "secret1", "email", "dora@mail.example", "lastlocation", "37.98+23.72"), null);
        assertEquals(0, reply.get("result").getAsInt());
        logIn("dora", "secret1", false);
        assertTrue(device.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Dialog verify = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) verify.findViewById(R.id.title_text)).getText().toString().startsWith("You haven't verified your"));
        // The positive button resends the verification mail, with a link, and leaves the user on
        // the Login screen.
        verify.findViewById(R.id.possitive_button).performClick();
        assertTrue(mail("dora@mail.example").containsKey("link"));
        device.run(1);
        assertEquals(Login.class, device.shown().getClass());
    }
}
