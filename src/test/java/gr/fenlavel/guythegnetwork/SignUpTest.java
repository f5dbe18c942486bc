package gr.fenlavel.guythegnetwork;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.imageio.ImageIO;

import gr.fenlavel.guythegnetwork.Singletons.Singleton;
import gr.fenlavel.guythegnetwork.Utils.Lolas;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SignUpTest extends DeviceTestBase {

    @Test
    public void signsUpVerifiesAndFillsTheProfile() throws Exception {
        // "bella-at-mail" has no '@', so the app refuses it before the form is sent.
        Login login = signUp("bella-at-mail");
        toast("Email has not the appropriate form (example@example.com). Try again");
        type(login, R.id.et_email, "bella@mail.example");
        click(login, R.id.signup_btn);
        device.until(Registration.class);
        // The verify popup holds the form until the mail's link is opened; Exit leaves the app.
        Dialog verify = ShadowDialog.getLatestDialog();
        // The mailed link is opened over HTTP, as a mail reader would open it.
        assertEquals(200, ((HttpURLConnection) new URL(mail("bella@mail.example").get("link")).openConnection()).getResponseCode());
        verify.findViewById(R.id.negative_button).performClick();
        device.step();

        // Signing up again after verification leads straight to the unfinished profile.
        signUp("bella@mail.example");
        Registration registration = device.until(Registration.class);
        toast("Your profile is incomplete! Please continue with the rest of the process");
        // The pictures are written before each answer so the screen gets real PNG files.
        click(registration, R.id.addpic);
        // Item 1 is answered with a picked file, so here it stands for the gallery.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        answer(registration, new Intent().setData(Uri.fromFile(picture(new File(registration.getCacheDir(), "gallery.png")))));
        // The crop request gets no answer here. Its EXTRA_OUTPUT is read first, a picture is
        // written to that path, and only then is RESULT_OK sent.
        Intent crop = answer(registration, null);
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        picture(new File(output.getPath()));
        shadowOf(registration).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        click(registration, R.id.next);

        click(registration, R.id.date_textview);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so 4 is May, which gives "1990-5-17" in the assertion
        // below.
        date.updateDate(1990, 4, 17);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(registration, R.id.height);
        AlertDialog height = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) height.findViewById(R.id.height_ed1)).setText("1");
        ((EditText) height.findViewById(R.id.height_ed2)).setText("82");
        // "1" and "82" go into the two fields and come back from the server as "1.82 m".
        height.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        device.step();
        ((Spinner) registration.findViewById(R.id.bodytype)).setSelection(2);
        // Spinner position 2 comes out as "Slim". The step is needed because the selection
        // listener fires only after layout (see Device.boot).
        device.step();
        click(registration, R.id.next);
        click(registration, R.id.button_mood3);
        click(registration, R.id.finish);
        device.until(MainActivity.class);

        Lolas me = Singleton.getInstance(device.app).getCurrLola();
        JsonObject user = api("GET", "UsersLolas/profile?userid=" + me.getUserid(), null, me.getUuid()).getAsJsonObject("user");
        // mood3 gives "Sexy". verified is 1 because the link was opened earlier.
        assertEquals("1990-5-17 Slim 1.82 m Sexy 1", user.get("birthdate").getAsString() + " " + user.get("bodytype").getAsString()
                + " " + user.get("height").getAsString() + " " + user.get("mood").getAsString() + " " + user.get("verified").getAsString());
        JsonObject pictures = api("GET", "Pictures/list?userid=" + me.getUserid(), null, me.getUuid());
        // The server must hold exactly one picture, the one set as the profile picture.
        assertEquals("[\"" + user.get("picturepath").getAsString() + "\"]", pictures.get("pictures").toString());
    }

    @Test
    public void refusesATakenUsernameWithTheServersReason() throws Exception {
        user("bella", "secret2", 37.98, 23.72);
        signUp("other@mail.example");
        toast("Username already exists");
        assertEquals(Login.class, device.shown().getClass());
    }

    @Test
    public void refusesABadUsernameOrAShortPasswordWithoutAsking() throws Exception {
        Login login = device.launch().until(Login.class);
        click(login, R.id.tv_signup);
        type(login, R.id.et_email, "carla@mail.example");
        for (String[] refused : new String[][]{{"4carla", "secret1", "Username must contain only letters and numbers"},
                {"ca", "secret1", "Username must have 3-16 characters"}, {"carla", "12345", "Password must have at least 6 characters"}}) {
            type(login, R.id.et_username, refused[0]);
            type(login, R.id.et_password, refused[1]);
            click(login, R.id.signup_btn);
            toast(refused[2]);
            // Half a second lets any request go out before the server is checked for the user.
            device.run(0.5);
            JsonObject reply = api("POST", "UsersLolas/login", json("username", refused[0], "password", refused[1]), null);
            // Each refused name and password must be unknown to the server, so no account was
            // made.
            assertEquals(10, reply.get("result").getAsInt());
        }
        assertEquals(Login.class, device.shown().getClass());
    }

    /** From a new start of the app, the sign-up form filled and sent. */
    private Login signUp(String email) {
        Login login = device.launch().until(Login.class);
        click(login, R.id.tv_signup);
        type(login, R.id.et_username, "bella");
        type(login, R.id.et_email, email);
        type(login, R.id.et_password, "secret1");
        click(login, R.id.signup_btn);
        return login;
    }

    /** Answers the activity that the screen started for a result (the gallery, the crop screen) in its place. */
    private Intent answer(Activity activity, Intent data) {
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The same intent also sits in the app-wide queue. Removing it there stops Device.step
        // from trying to start it as an activity.
        shadowOf(device.app).getNextStartedActivity();
        if (data != null) {
            shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, data);
        }
        return asked;
    }

    private static File picture(File file) throws Exception {
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        image.setRGB(5, 5, 0xff0000);
        ImageIO.write(image, "png", file);
        return file;
    }
}
