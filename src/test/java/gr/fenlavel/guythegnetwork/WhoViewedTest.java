package gr.fenlavel.guythegnetwork;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import gr.fenlavel.guythegnetwork.Singletons.Singleton;
import host.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class WhoViewedTest extends DeviceTestBase {

    @Test
    public void listsWhoVisitedWithTheDatesBehindItsInApp() throws Exception {
        String[] anna = user("anna", "secret1", Device.LATITUDE, Device.LONGITUDE);
        String[] bob = user("bob", "secret2", 37.99, 23.73);
        String[] carl = user("carl", "secret3", 38.0, 23.7);
        String[] dan = user("dan", "secret4", 37.97, 23.74);
        // Each visit is posted with the viewer's own credential (user[1]) to anna's id.
        api("POST", "Whoviewed/add", json("touserid", anna[0]), bob[1]);
        api("POST", "Whoviewed/add", json("touserid", anna[0]), carl[1]);
        // The who.month in-app opens the list. Without it drawer item 1 leads to the upgrade
        // screen.
        device.server.addInapp(anna[0], "gr.fenlavel.guythegnetwork.who.month", "who-1", "2026-01-01 10:00:00", "", false);
        logIn("anna", "secret1", false);
        MainActivity main = device.until(MainActivity.class);
        // The main screen asks for the viewers as it opens; the screen lists those that arrived.
        assertTrue(device.until(() -> Singleton.getInstance(device.app).getWhoviewed().size() == 2));
        drawer(main, 1);
        device.step();
        ListView viewers = (ListView) main.findViewById(R.id.fragment_listview);
        // The visits were made just now, so each row shows today in dd/MM/yy.
        String today = LocalDate.now().format(DateTimeFormatter.ofPattern("dd/MM/yy"));
        for (String name : new String[]{"bob", "carl"}) {
            TextView date = (TextView) row(viewers, name).findViewById(R.id.viewdate_tv);
            assertEquals(today, date.getText().toString());
            assertEquals(View.VISIBLE, ((View) date.getParent()).getVisibility());
        }
        // The child count equals the number of viewers only while every row fits on screen.
        assertEquals(2, viewers.getChildCount());
        // A visit made while the list is open shows after a pull, without leaving the screen.
        api("POST", "Whoviewed/add", json("touserid", anna[0]), dan[1]);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.swipe_container);
        pull(swipe);
        row(viewers, "dan");
        assertEquals(3, viewers.getChildCount());
        // The refresh indicator must stop once the new list has arrived.
        assertFalse(swipe.isRefreshing());
        assertTrue(row(viewers, "carl").performClick());
        ProfileActivity profile = device.until(ProfileActivity.class);
        assertTrue(device.until(() -> text(profile, R.id.main_username_text).equals("carl")));
        // The saved state may hold the username but never the password.
        String state = savedState(main);
        assertTrue(state.contains("anna"));
        assertFalse(state.contains("secret1"));
    }

    @Test
    public void aViewerWhoBlockedMeSinceIsLeftOut() throws Exception {
        String[] anna = user("anna", "secret1", Device.LATITUDE, Device.LONGITUDE);
        String[] bob = user("bob", "secret2", 37.99, 23.73);
        String[] carl = user("carl", "secret3", 38.0, 23.7);
        api("POST", "Whoviewed/add", json("touserid", anna[0]), bob[1]);
        api("POST", "Whoviewed/add", json("touserid", anna[0]), carl[1]);
        device.server.addInapp(anna[0], "gr.fenlavel.guythegnetwork.who.month", "who-1", "2026-01-01 10:00:00", "", false);
        logIn("anna", "secret1", false);
        MainActivity main = device.until(MainActivity.class);
        assertTrue(device.until(() -> Singleton.getInstance(device.app).getWhoviewed().size() == 2));

        api("POST", "Blockedusers/add", json("touserid", anna[0], "report", false), bob[1]);
        // The test waits until the block has reached the app, so the list is built with bob
        // already excluded.
        assertTrue(device.until(() -> Singleton.getInstance(device.app).getWhoBlockedMe().contains(bob[0])));
        drawer(main, 1);
        device.step();
        ListView viewers = (ListView) main.findViewById(R.id.fragment_listview);
        row(viewers, "carl");
        // Only carl is left, because bob has blocked anna since his visit.
        assertEquals(1, viewers.getChildCount());
    }

    @Test
    public void withoutItsInAppTheUpgradesShow() throws Exception {
        String[] anna = user("anna", "secret1", Device.LATITUDE, Device.LONGITUDE);
        String[] bob = user("bob", "secret2", 37.99, 23.73);
        api("POST", "Whoviewed/add", json("touserid", anna[0]), bob[1]);
        logIn("anna", "secret1", false);
        MainActivity main = device.until(MainActivity.class);
        drawer(main, 1);
        device.until(UpgradeActivity.class);
    }
}
