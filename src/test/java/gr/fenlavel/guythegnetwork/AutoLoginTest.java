package gr.fenlavel.guythegnetwork;

import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Test;

public class AutoLoginTest extends DeviceTestBase {

    @Test
    public void aNewStartLogsInByItselfOnlyAfterAnAutoLogin() throws Exception {
        user("emma", "secret1", 37.98, 23.72);
        // Logs in once without autologin, so the first restart must land on Login again.
        logIn("emma", "secret1", false);
        Login login = restart().until(Login.class);
        type(login, R.id.username_editxt, "emma");
        type(login, R.id.password_editxt, "secret1");
        ((android.widget.CheckBox) login.findViewById(R.id.autologin_check)).setChecked(true);
        click(login, R.id.login_btn);
        // Only after a login with the box checked does a new start skip Login and reach
        // MainActivity.
        restart().until(MainActivity.class);
    }

    @Test
    public void aNetworkChangeWithoutItsNetworkInfoLeavesTheStartGoingOn() {
        device.launch().until(Splash.class);
        // The broadcast carries only the no-connectivity flag and no network info. The Splash
        // screen must still go on to Login.
        device.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
        device.until(Login.class);
    }

    /** After MainActivity, the app left and started again in the same process. */
    private host.Device restart() {
        // Finishing alone leaves the activity open until the next step, so the step must come
        // before the new launch.
        device.until(MainActivity.class).finish();
        device.step();
        return device.launch();
    }
}
