package gr.fenlavel.guythegnetwork;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;

import host.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class MapTest extends DeviceTestBase {

    @Test
    public void pinsOpenProfilesSearchListsUsersAndACameraMoveLoadsItsBounds() throws Exception {
        // Bob and carl are near anna; dave and dora lie more than two degrees north.
        user("anna", "secret1", Device.LATITUDE, Device.LONGITUDE);
        user("bob", "secret2", 37.99, 23.73);
        user("carl", "secret3", 38.0, 23.7);
        user("dave", "secret4", 40.64, 22.94);
        user("dora", "secret5", 40.65, 22.95);
        logIn("anna", "secret1", false);
        MainActivity main = device.until(MainActivity.class);

        ProfileActivity bob = profileFromMap("37.99");
        assertTrue(device.until(() -> text(bob, R.id.main_username_text).equals("bob")));
        bob.onBackPressed();
        device.until(MainActivity.class);
        // The comma ends the latitude, so "marker 38.0," cannot match another latitude that only
        // starts with 38.0.
        assertTrue(described("marker 38.0,") != null);
        assertNull(described("marker 40.64,"));

        type(main, R.id.search_edittext, "nobody");
        click(main, R.id.find_my_loc);
        View nothing = main.findViewById(R.id.platanas_message);
        assertTrue(device.until(() -> nothing.getVisibility() == View.VISIBLE));
        assertTrue(text(main, R.id.platanas_message).length() > 0);

        type(main, R.id.search_edittext, "dav");
        click(main, R.id.find_my_loc);
        ListView found = (ListView) main.findViewById(R.id.list);
        assertTrue(row(found, "dave").performClick());
        // "dav" matches dave but not dora, so the result list has one row.
        assertEquals(1, found.getChildCount());
        ProfileActivity dave = device.until(ProfileActivity.class);
        assertTrue(device.until(() -> text(dave, R.id.main_username_text).equals("dave")));
        // Jumping to dave's location loads the markers of that area, dora's included.
        click(dave, R.id.l_location);
        device.until(MainActivity.class);
        assertTrue(device.until(() -> described("marker 40.64,") != null && described("marker 40.65,") != null));
        // Each camera move draws the users of its bounds again, over the last drawing.
        device.run(3);
        assertEquals(1, pins("marker 40.64,"));
    }
}
