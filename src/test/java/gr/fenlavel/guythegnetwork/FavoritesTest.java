package gr.fenlavel.guythegnetwork;

import android.widget.ListView;

import org.junit.Test;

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

        drawer(main, 2);
        device.step();
        ListView favorites = (ListView) main.findViewById(R.id.fragment_listview);
        assertTrue(row(favorites, "bob").performClick());
        assertEquals(1, favorites.getChildCount());
        ProfileActivity again = device.until(ProfileActivity.class);
        assertTrue(device.until(() -> text(again, R.id.main_username_text).equals("bob")));
        String state = savedState(main);
        assertTrue(state.contains("anna"));
        assertFalse(state.contains("secret1"));
    }

    /** Whether the server has the other user among the user's favourites. */
    private boolean faved(String[] user, String[] other) throws Exception {
        return api("GET", "UsersLolas/profile?userid=" + other[0], null, user[1]).get("faved").getAsBoolean();
    }
}
