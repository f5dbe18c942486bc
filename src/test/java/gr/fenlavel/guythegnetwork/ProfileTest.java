package gr.fenlavel.guythegnetwork;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.google.gson.JsonArray;

import org.junit.Test;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;

import host.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ProfileTest extends DeviceTestBase {

    @Test
    public void showsTheVisitedUsersPicturesAndDetailsAndRecordsTheVisit() throws Exception {
        user("anna", "secret1", Device.LATITUDE, Device.LONGITUDE);
        String[] bob = user("bob", "secret2", 37.99, 23.73);
        // Height is stored as given, so the profile shows "180"; picturepath plus the one upload
        // below make two pictures in the pager.
        api("PUT", "UsersLolas/" + bob[0], json("birthdate", "1990-1-1", "bodytype", "Athletic", "height", "180",
                "mood", "Sexy", "picturepath", "bob1_prof.jpg"), bob[1]);
        upload(bob, "bob2_prof.jpg");
        logIn("anna", "secret1", false);
        device.until(MainActivity.class);

        ProfileActivity profile = profileFromMap("37.99");
        assertTrue(device.until(() -> text(profile, R.id.main_username_text).equals("bob")));
        // Born on 1 January, so the birthday has always passed and the age is just the difference
        // of years.
        assertEquals(String.valueOf(LocalDate.now().getYear() - 1990), text(profile, R.id.age_text));
        assertEquals("180", text(profile, R.id.height_text));
        assertEquals("Athletic", text(profile, R.id.shape_text));
        assertEquals("Feeling Sexy", text(profile, R.id.mood_text));
        assertEquals("at somewhere in the world", text(profile, R.id.location_text));
        assertEquals("0.7 Km", text(profile, R.id.km_text));
        ViewPager pictures = (ViewPager) profile.findViewById(R.id.profile_picture);
        assertEquals(2, pictures.getAdapter().getCount());

        // Opening the profile records the visit: anna becomes bob's only viewer.
        assertTrue(device.until(() -> viewers(bob).equals("[anna]")));

        View fullScreen = profile.findViewById(R.id.profile_full_layout);
        assertEquals(View.GONE, fullScreen.getVisibility());
        // Tapping a picture opens the full-screen layout, hidden until then.
        assertTrue(pictures.getChildAt(0).performClick());
        assertEquals(View.VISIBLE, fullScreen.getVisibility());
    }

    @Test
    public void backBeforeTheProfileHasLoadedGoesBackToTheMap() throws Exception {
        user("anna", "secret1", Device.LATITUDE, Device.LONGITUDE);
        user("bob", "secret2", 37.99, 23.73);
        logIn("anna", "secret1", false);
        device.until(MainActivity.class);
        assertTrue(device.until(() -> described("marker 37.99,") != null));
        // Back is pressed as soon as the profile opens, before its data arrives; the screen still
        // finishes and the map returns.
        assertTrue(described("marker 37.99,").performClick());
        assertTrue(described("info window").performClick());
        ProfileActivity profile = device.until(ProfileActivity.class);
        profile.onBackPressed();
        device.until(MainActivity.class);
        assertTrue(profile.isFinishing());
    }

    /** The usernames of those who viewed the user, as the server lists them. */
    private String viewers(String[] user) {
        try {
            JsonArray viewers = api("GET", "Whoviewed/list", null, user[1]).getAsJsonArray("users");
            StringBuilder names = new StringBuilder();
            // A missing users array gives "[]"; names are joined by commas inside brackets.
            for (int i = 0; viewers != null && i < viewers.size(); i++) {
                names.append(i == 0 ? "" : ",").append(viewers.get(i).getAsJsonObject().get("username").getAsString());
            }
            return "[" + names + "]";
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Another client's upload of a picture for the user. */
    private void upload(String[] user, String name) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(device.app.getString(R.string.api_url) + "Pictures/upload/" + user[0]).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", user[1]);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=part");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("--part\r\nContent-Disposition: form-data; name=\"extraPictures\"; filename=\"" + name
                    + "\"\r\nContent-Type: image/jpeg\r\n\r\npicture\r\n--part--\r\n").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
    }
}
