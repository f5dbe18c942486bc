package gr.fenlavel.guythegnetwork;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test edits My Profile and checks what the server holds after the back press saves.
 */
public class MyProfileTest extends DeviceTestBase {

    /** A user whose profile was filled at sign-up, with the picture a_prof.jpg. */
    private String[] anna() throws Exception {
        String[] anna = user("anna", "secret1", 37.98, 23.72);
        // Stored formats: birthdate year-month-day without zero padding, height in metres with "
        // m"; the later asserts expect the same.
        api("PUT", "UsersLolas/" + anna[0], json("birthdate", "1990-3-15", "height", "1.75 m", "bodytype", "Slim"), anna[1]);
        upload(anna, "prof", "a_prof.jpg");
        return anna;
    }

    /** Logs in and opens My Profile from the drawer, its pictures loaded. */
    private MyProfile myProfile() {
        logIn("anna", "secret1", false);
        drawer(device.until(MainActivity.class), 0);
        MyProfile profile = device.until(MyProfile.class);
        assertTrue(device.until(() -> ((ViewPager) profile.findViewById(R.id.profile_picture)).getAdapter() != null));
        return profile;
    }

    private JsonObject profileOnTheServer(String[] user) throws Exception {
        return api("GET", "UsersLolas/profile?userid=" + user[0], null, user[1]);
    }

    @Test
    public void savesTheChangedMoodShapeHeightBirthdayAndAboutTextOnBack() throws Exception {
        String[] anna = anna();
        MyProfile profile = myProfile();
        // One tap each: mood Friendly to Curious, shape Slim to Gorgeous.
        click(profile, R.id.profile_mood_button);
        click(profile, R.id.profile_shape_button);
        // The height dialog takes metres and centimetres apart: 1 and 82 are saved as "1.82 m".
        click(profile, R.id.profile_height_button);
        AlertDialog height = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) height.findViewById(R.id.height_ed1)).setText("1");
        ((EditText) height.findViewById(R.id.height_ed2)).setText("82");
        height.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(profile, R.id.profile_birthday_button);
        DatePickerDialog birthday = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker opens on the stored birthday, the 15th.
        assertEquals(15, birthday.getDatePicker().getDayOfMonth());
        // Months start at 0: 6 is July, shown "20 July 1991" and saved "1991-7-20".
        birthday.updateDate(1991, 6, 20);
        birthday.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        device.step();
        assertEquals("20 July 1991", text(profile, R.id.birthdate));
        type(profile, R.id.aboutme_editext, "Hello there");
        profile.onBackPressed();
        toast("Changes Saved!");
        device.until(MainActivity.class);
        JsonObject me = profileOnTheServer(anna).getAsJsonObject("user");
        assertEquals("Curious", me.get("mood").getAsString());
        assertEquals("Gorgeous", me.get("bodytype").getAsString());
        assertEquals("1.82 m", me.get("height").getAsString());
        assertEquals("1991-7-20", me.get("birthdate").getAsString());
        assertEquals("Hello there", me.get("aboutuser").getAsString());
    }

    @Test
    public void keepsTheMoodShapeHeightAndBirthdayTurnedBackToTheOriginalOnBack() throws Exception {
        anna();
        MyProfile profile = myProfile();
        // Four taps bring both mood and shape back round to their stored values.
        for (int tap = 0; tap < 4; tap++) {
            click(profile, R.id.profile_mood_button);
            click(profile, R.id.profile_shape_button);
        }
        // Each value is changed and then set back, so the back press finds nothing to save.
        height(profile, "82");
        height(profile, "75");
        birthday(profile, 1991, 6, 20);
        // Month 2 is March, the stored 15 March 1990.
        birthday(profile, 1990, 2, 15);
        profile.onBackPressed();
        toast("Nothing has changed!");
        drawer(device.until(MainActivity.class), 0);
        profile = device.until(MyProfile.class);
        assertEquals("Feeling Friendly", text(profile, R.id.mood_text));
        assertEquals("Slim", text(profile, R.id.my_shape));
        assertEquals("1.75 m", text(profile, R.id.my_height));
        assertEquals("15 March 1990", text(profile, R.id.birthdate));
    }

    /**
     * Metres are always 1; only the centimetres vary.
     */
    private static void height(MyProfile profile, String centimetres) {
        click(profile, R.id.profile_height_button);
        AlertDialog height = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) height.findViewById(R.id.height_ed1)).setText("1");
        ((EditText) height.findViewById(R.id.height_ed2)).setText(centimetres);
        height.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private void birthday(MyProfile profile, int year, int month, int day) {
        click(profile, R.id.profile_birthday_button);
        DatePickerDialog birthday = (DatePickerDialog) ShadowDialog.getLatestDialog();
        birthday.updateDate(year, month, day);
        birthday.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        device.step();
    }

    @Test
    public void setsAnotherAsProfilePictureDeletesOneAndReplacesOneUnpaidOnBack() throws Exception {
        String[] anna = anna();
        upload(anna, "extraPictures", "b_prof.jpg");
        upload(anna, "extraPictures", "c_prof.jpg");
        MyProfile profile = myProfile();
        ViewPager pager = (ViewPager) profile.findViewById(R.id.profile_picture);
        // Item 2 is the third picture, c_prof.jpg, which becomes the profile picture.
        pager.setCurrentItem(2);
        click(profile, R.id.profile_more_button);
        click(profile, R.id.setprofilepic_button);
        toast("Profile Picture will be changed in a while!");
        click(profile, R.id.deleteimage_button);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        toast("Image will be deleted after saving changes");
        pager.setCurrentItem(1);
        click(profile, R.id.profile_more_button);
        click(profile, R.id.profile_more_button);
        click(profile, R.id.addimage_button);
        Dialog upgrade = ShadowDialog.getLatestDialog();
        // Without an upgrade, adding offers Upgrades; the third button goes on to replace a single
        // picture instead.
        assertEquals("Take me to Upgrades", ((Button) upgrade.findViewById(R.id.possitive_button)).getText().toString());
        upgrade.findViewById(R.id.third_button).performClick();
        Dialog upload = ShadowDialog.getLatestDialog();
        upload.findViewById(R.id.addpic).performClick();
        pickPicture(profile);
        upload.findViewById(R.id.possitive_button).performClick();
        toast("This picture will be replaced when you return to the map! :)");
        profile.onBackPressed();
        toast("Changes Saved!");
        device.until(MainActivity.class);
        JsonObject me = profileOnTheServer(anna);
        assertEquals("c_prof.jpg", me.getAsJsonObject("user").get("picturepath").getAsString());
        assertEquals(2, me.getAsJsonArray("pictures").size());
        assertEquals("c_prof.jpg", me.getAsJsonArray("pictures").get(0).getAsString());
        // Of three pictures one was deleted and one replaced; the replacing upload's name starts
        // with the username.
        assertTrue(me.getAsJsonArray("pictures").get(1).getAsString().startsWith("anna"));
    }

    @Test
    public void addsPicturesWithTheUpgradesInAppRecord() throws Exception {
        String[] anna = anna();
        // The in-app record for the unlimited product lets anna add two pictures at once.
        device.server.addInapp(anna[0], "gr.fenlavel.guythegnetwork.unlimited", "T1", "2026-01-01 10:00:00", "", false);
        MyProfile profile = myProfile();
        click(profile, R.id.profile_more_button);
        click(profile, R.id.addimage_button);
        Dialog upload = ShadowDialog.getLatestDialog();
        upload.findViewById(R.id.addpic).performClick();
        pickPicture(profile);
        upload.findViewById(R.id.setup_add_more).performClick();
        pickPicture(profile);
        upload.findViewById(R.id.possitive_button).performClick();
        toast("Images will be uploaded in a while.");
        profile.onBackPressed();
        toast("Changes Saved!");
        device.until(MainActivity.class);
        JsonObject me = profileOnTheServer(anna);
        assertEquals("a_prof.jpg", me.getAsJsonObject("user").get("picturepath").getAsString());
        // The profile picture stays a_prof.jpg; the two new ones join it.
        assertEquals(3, me.getAsJsonArray("pictures").size());
    }

    /**
     * Picks "Select from gallery" and answers MyProfile's gallery and crop requests as those
     * screens do, the crop writing a small real image where its output Uri points.
     */
    private void pickPicture(MyProfile profile) throws Exception {
        // Item 1 of the chooser is "Select from gallery".
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        ShadowActivity screen = shadowOf(profile);
        File picked = new File(profile.getCacheDir(), "picked.png");
        png(picked);
        // MyProfile asks for the gallery first and the crop second; each must be answered in that
        // order.
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = screen.getNextStartedActivityForResult().intent;
        Activity cropScreen = device.until(CropImageActivity.class);
        // The crop screen loads the picture behind a progress dialog before it can crop.
        assertTrue(device.until(() -> !ShadowDialog.getLatestDialog().isShowing()));
        // The crop screen is finished without cropping, so the test writes the image at the output
        // Uri MyProfile passed in.
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        png(new File(output.getPath()));
        cropScreen.finish();
        screen.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        device.until(MyProfile.class);
    }

    private static void png(File file) throws Exception {
        // A 40 by 30 RGB PNG, small but decodable like a real crop.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
    }

    /** A picture stored for the user as the server's upload takes it. */
    private void upload(String[] user, String part, String name) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(device.app.getString(R.string.api_url) + "Pictures/upload/" + user[0]).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", user[1]);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=xx");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("--xx\r\nContent-Disposition: form-data; name=\"" + part + "\"; filename=\"" + name
                    + "\"\r\nContent-Type: image/png\r\n\r\npng\r\n--xx--\r\n").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
    }
}
