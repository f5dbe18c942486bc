package gr.fenlavel.guythegnetwork;

import android.app.Dialog;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import gr.fenlavel.guythegnetwork.Utils.Utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends DeviceTestBase {

    private SettingsActivity settings(String username, String password) {
        logIn(username, password, true);
        drawer(device.until(MainActivity.class), 5);
        SettingsActivity settings = device.until(SettingsActivity.class);
        // The extra step lets the settings list build its rows before a test reads them.
        device.step();
        return settings;
    }

    private static void row(SettingsActivity settings, int position) {
        ListView rows = (ListView) settings.findViewById(R.id.settings_listview);
        // The row's view is built from the adapter, so the position does not need to be laid out
        // on screen.
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
    }

    private static void popup(String first, String second) {
        // The latest dialog is read on every call, so a retry after a refused answer works whether
        // the same dialog stays open or a new one opens.
        Dialog popup = ShadowDialog.getLatestDialog();
        ((EditText) popup.findViewById(R.id.reason_editext)).setText(first);
        ((EditText) popup.findViewById(R.id.reason_editext2)).setText(second);
        popup.findViewById(R.id.possitive_button).performClick();
    }

    @Test
    public void keepsTheSwitchesHidesMeFromTheMapAndOpensThePages() throws Exception {
        String[] anna = user("anna", "secret1", 37.98, 23.72);
        SettingsActivity settings = settings("anna", "secret1");
        ListView rows = (ListView) settings.findViewById(R.id.settings_listview);
        // Switch 0 turns notifications off. Switch 1 hides the user from the map, which the server
        // then records as the location "0.0+0.0".
        rows.getChildAt(0).findViewById(R.id.settings_switch).performClick();
        rows.getChildAt(1).findViewById(R.id.settings_switch).performClick();
        assertFalse(device.app.getSharedPreferences("gr.fenlavel.guythegnetwork", 0).getBoolean("Notifications", true));
        assertTrue(device.until(() -> "0.0+0.0".equals(location(anna))));
        row(settings, 2);
        row(settings, 1);
        WebViewActivity page = device.until(WebViewActivity.class);
        assertEquals("http://company.example/prj/terms.html", shadowOf((WebView) page.findViewById(R.id.web)).getLastLoadedUrl());
        page.onBackPressed();
        device.until(SettingsActivity.class);
        row(settings, 2);
        page = device.until(WebViewActivity.class);
        assertEquals("http://company.example/prj/privacy.html", shadowOf((WebView) page.findViewById(R.id.web)).getLastLoadedUrl());
    }

    private String location(String[] user) {
        try {
            // Checked exceptions become an AssertionError so this fits in the BooleanSupplier that
            // device.until takes.
            return api("GET", "UsersLolas/profile?userid=" + user[0], null, user[1]).getAsJsonObject("user").get("lastlocation").getAsString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void signsOutToLogin() throws Exception {
        String[] anna = user("anna", "secret1", 37.98, 23.72);
        row(settings("anna", "secret1"), 4);
        device.until(Login.class);
        // Signing out stores "none" as the userid. Device.deliverPushes treats that value as
        // nobody signed in.
        assertEquals("none", device.app.getSharedPreferences("gr.fenlavel.guythegnetwork", 0).getString("userid", ""));
        // Autologin must be cleared in the local database as well.
        assertEquals(0, new Utilities(device.app).getCurrentUserFromDB(anna[0]).getAutologinEnabled());
    }

    @Test
    public void changesThePasswordOnlyFromTheRightOneToALongOne() throws Exception {
        user("anna", "secret1", 37.98, 23.72);
        SettingsActivity settings = settings("anna", "secret1");
        row(settings, 3);
        // The popup is tried three times: a wrong old password, then a 5-character new one
        // ("short"; the minimum is 6), then a valid pair.
        popup("wrong", "newsecret");
        toast("The old password you entered is not correct. Please try again.");
        popup("secret1", "short");
        toast("Your new password must have at least 6 characters");
        popup("secret1", "newsecret");
        toast("Password Changed!");
        row(settings, 4);
        Login login = device.until(Login.class);
        type(login, R.id.username_editxt, "anna");
        type(login, R.id.password_editxt, "newsecret");
        click(login, R.id.login_btn);
        device.until(MainActivity.class);
    }

    @Test
    public void deletesTheAccountWithTheRightPassword() throws Exception {
        String[] anna = user("anna", "secret1", 37.98, 23.72);
        SettingsActivity settings = settings("anna", "secret1");
        row(settings, 2);
        row(settings, 3);
        popup("wrong", "");
        toast("The password you entered is not correct. Please try again.");
        popup("secret1", "");
        toast("Your account is deleted!");
        device.until(Login.class);
        // After deletion, login gives 10, the same reply SignUpTest gets for users that were never
        // created.
        assertEquals(10, api("POST", "UsersLolas/login", json("username", "anna", "password", "secret1"), null).get("result").getAsInt());
    }
}
