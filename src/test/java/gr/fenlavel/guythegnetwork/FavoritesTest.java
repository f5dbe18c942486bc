package gr.fenlavel.guythegnetwork;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;

import java.util.ArrayList;

import host.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FavoritesTest extends DeviceTestBase {

    @Test
    public void theStarAddsAndRemovesTheFavouriteOnTheServerAndTheFavoritesScreenListsIt() throws Exception {
        String[] anna = user("anna", "secret1", Device.LATITUDE, Device.LONGITUDE);
        String[] bob = user("bob", "secret2", 37.99, 23.73);
        user("carl", "secret3", 38.0, 23.7);
        logIn("anna", "secret1", false);
        MainActivity main = device.until(MainActivity.class);

        ProfileActivity profile = profileFromMap("37.99");
        // Each tap toggles. The third leaves bob added.
        click(profile, R.id.fav_icon);
        toast("Added to Favorites!");
        assertTrue(faved(anna, bob));
        click(profile, R.id.fav_icon);
        toast("Removed from Favorites!");
        assertTrue(!faved(anna, bob));
        click(profile, R.id.fav_icon);
        toast("Added to Favorites!");
        profile.onBackPressed();
        device.until(MainActivity.class);

        // Row 2 of the drawer opens the favourites.
        drawer(main, 2);
        device.step();
        ListView favorites = (ListView) main.findViewById(R.id.fragment_listview);
        assertTrue(row(favorites, "bob").performClick());
        // One row only, since carl was never added.
        assertEquals(1, favorites.getChildCount());
        ProfileActivity again = device.until(ProfileActivity.class);
        assertTrue(device.until(() -> text(again, R.id.main_username_text).equals("bob")));
        // The saved state must keep the user's name but never her password.
        String state = savedState(main);
        assertTrue(state.contains("anna"));
        assertFalse(state.contains("secret1"));
    }

    @Test
    public void aFavouriteTheServerConfirmsAfterGoingBackToTheListAddsNoOtherUserToIt() throws Exception {
        String[] anna = user("anna", "secret1", Device.LATITUDE, Device.LONGITUDE);
        String[] bob = user("bob", "secret2", 37.99, 23.73);
        String[] carl = user("carl", "secret3", 38.0, 23.7);
        // Favourites set through the API before the login, so the list shows both when it first
        // loads.
        api("POST", "Favorites/add", json("touserid", bob[0]), anna[1]);
        api("POST", "Favorites/add", json("touserid", carl[0]), anna[1]);
        logIn("anna", "secret1", false);
        MainActivity main = device.until(MainActivity.class);
        drawer(main, 2);
        device.step();
        ListView favorites = (ListView) main.findViewById(R.id.fragment_listview);
        row(favorites, "bob");
        assertTrue(row(favorites, "carl").performClick());
        ProfileActivity profile = device.until(ProfileActivity.class);
        assertTrue(device.until(() -> profile.findViewById(R.id.fav_icon).hasOnClickListeners()));
        // Removes carl, adds him again, and goes back before the server can confirm the add.
        click(profile, R.id.fav_icon);
        toast("Removed from Favorites!");
        click(profile, R.id.fav_icon);
        profile.onBackPressed();
        device.until(MainActivity.class);
        // Gives the late reply time to arrive while the list is shown.
        device.run(3);
        assertTrue(faved(anna, carl));
        // Bob shows once. The late reply must not add a row for him or anyone else.
        assertEquals(1, rows(favorites, "bob"));
    }

    /** How many rows of the list show this text. */
    private static int rows(ListView list, String text) {
        int rows = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            // Counts rows, not the matching views in them.
            rows += found.isEmpty() ? 0 : 1;
        }
        return rows;
    }

    /** Whether the server has the other user among the user's favourites. */
    private boolean faved(String[] user, String[] other) throws Exception {
        return api("GET", "UsersLolas/profile?userid=" + other[0], null, user[1]).get("faved").getAsBoolean();
    }
}
