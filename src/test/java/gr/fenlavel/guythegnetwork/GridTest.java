package gr.fenlavel.guythegnetwork;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;

import host.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class GridTest extends DeviceTestBase {

    @Test
    public void gridTilesOpenProfilesRefreshAsksAgainAndTheListGoesBackToTheMap() throws Exception {
        user("anna", "secret1", Device.LATITUDE, Device.LONGITUDE);
        user("bob", "secret2", 37.99, 23.73);
        user("carl", "secret3", 38.0, 23.7);
        logIn("anna", "secret1", false);
        MainActivity main = device.until(MainActivity.class);
        // The right action switches the map to the grid.
        click(main, R.id.right_choice_actionbar);
        device.step();
        ViewGroup grid = (ViewGroup) main.findViewById(R.id.grid_view);
        row(grid, "carl");
        assertTrue(row(grid, "bob").performClick());
        ProfileActivity bob = device.until(ProfileActivity.class);
        assertTrue(device.until(() -> text(bob, R.id.main_username_text).equals("bob")));
        // The main screen behind keeps its user in its saved state, but not her password.
        String state = savedState(main);
        assertTrue(state.contains("anna"));
        assertFalse(state.contains("secret1"));
        bob.onBackPressed();
        device.until(MainActivity.class);

        // Dan is added after the grid loaded, so he appears only after the pull asks again.
        user("dan", "secret4", 37.97, 23.74);
        pull((SwipeRefreshLayout) main.findViewById(R.id.swipe_layout_grid));
        row(grid, "dan");
        // Three tiles, bob, carl and dan, with no tile for anna herself.
        assertEquals(3, grid.getChildCount());

        // The header names the view the right action leads to next.
        assertEquals("LIST VIEW", text(main, R.id.textheader));
        click(main, R.id.right_choice_actionbar);
        ListedActivity listed = device.until(ListedActivity.class);
        row((ListView) listed.findViewById(R.id.list), "dan");
        click(listed, R.id.right_choice_actionbar);
        device.until(MainActivity.class);
        assertEquals("GRID VIEW", text(main, R.id.textheader));
        // Back on the map, dan has a pin too.
        assertTrue(device.until(() -> described("marker 37.97,") != null));
    }
}
