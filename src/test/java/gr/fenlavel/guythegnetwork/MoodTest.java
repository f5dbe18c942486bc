package gr.fenlavel.guythegnetwork;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MoodTest extends DeviceTestBase {

    @Test
    public void aTapOnTheDrawersMoodBarCyclesTheMoodAndClosingTheDrawerSendsIt() throws Exception {
        String[] anna = user("anna", "secret1", 37.98, 23.72);
        logIn("anna", "secret1", false);
        MainActivity main = device.until(MainActivity.class);
        slideDrawer(main, true);
        // A tap moves the mood one step, Friendly to Curious; the drawer shows it at once, but the
        // server keeps Friendly until the drawer closes.
        click(main, R.id.navigationdrawer_settings_layout);
        assertEquals("Feeling Curious", text(main, R.id.navigationDrawer_mood));
        device.run(1);
        assertEquals("Friendly", mood(anna));
        slideDrawer(main, false);
        assertTrue(device.until(() -> "Curious".equals(mood(anna))));
    }

    @Test
    public void aMoodChangedBeforeTheMainScreenWentBehindAnotherIsSentOnceTheDrawerCloses() throws Exception {
        String[] anna = user("anna", "secret1", 37.98, 23.72);
        logIn("anna", "secret1", false);
        MainActivity main = device.until(MainActivity.class);
        slideDrawer(main, true);
        click(main, R.id.navigationdrawer_settings_layout);
        // Drawer item 5 opens the settings.
        drawer(main, 5);
        SettingsActivity settings = device.until(SettingsActivity.class);
        // Stopped behind the settings, the main screen has its state saved, as a device does.
        savedState(main);
        settings.onBackPressed();
        device.until(MainActivity.class);
        slideDrawer(main, false);
        assertTrue(device.until(() -> "Curious".equals(mood(anna))));
    }

    /**
     * Wraps checked exceptions in AssertionError so it can be called inside the until lambdas.
     */
    private String mood(String[] user) {
        try {
            return api("GET", "UsersLolas/profile?userid=" + user[0], null, user[1]).getAsJsonObject("user").get("mood").getAsString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
