package gr.fenlavel.guythegnetwork;

import android.app.Dialog;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ForgotPasswordTest extends DeviceTestBase {

    @Test
    public void mailsANewPasswordToAKnownAddressOnly() throws Exception {
        user("fiona", "secret1", 37.98, 23.72);
        Login login = device.launch().until(Login.class);
        // An unknown address gives the not-found toast and no mail.
        forgot(login, "nobody@mail.example");
        toast("The given email/username wasn't found. Please try again.");
        forgot(login, "fiona@mail.example");
        toast("Please check your inbox and follow the instructions to reset your password.");
        // The mail carries the new password under "password". Logging in with it shows it took
        // effect.
        String password = mail("fiona@mail.example").get("password");
        type(login, R.id.username_editxt, "fiona");
        type(login, R.id.password_editxt, password);
        click(login, R.id.login_btn);
        device.until(MainActivity.class);
    }

    private void forgot(Login login, String submission) {
        click(login, R.id.forgot);
        Dialog popup = ShadowDialog.getLatestDialog();
        ((EditText) popup.findViewById(R.id.reason_editext)).setText(submission);
        popup.findViewById(R.id.possitive_button).performClick();
    }
}
