package gr.fenlavel.guythegnetwork;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import gr.fenlavel.guythegnetwork.Views.ShownEditText;
import host.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The app on the device host, against the stand-in server; users made through the server's API. */
@RunWith(RobolectricTestRunner.class)
public abstract class DeviceTestBase {
    protected Device device;

    @Before
    public void boot() {
        // A new device for each test, so no app or server state carries from one test to the next.
        device = new Device(System.out).boot();
    }

    @After
    public void shutdown() {
        device.shutdown();
    }

    /** A call to the server's API, as another client makes it; the reply as JSON. */
    protected JsonObject api(String method, String path, JsonObject body, String uuid) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(device.app.getString(R.string.api_url) + path).openConnection();
        c.setRequestMethod(method);
        // With no uuid no Authorization header is sent, as for register.
        if (uuid != null) {
            c.setRequestProperty("Authorization", uuid);
        }
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        // Replies of 400 and above are read from the error stream, where getInputStream would
        // throw, so failures still come back as JSON.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
             Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            // The reply must be a JSON object. An array or plain text throws.
            return JsonParser.parseString(s.hasNext() ? s.next() : "{}").getAsJsonObject();
        }
    }

    /**
     * Takes keys and values in turn; keys must be Strings, and an odd count throws. Numbers and
     * booleans keep their JSON type, null becomes JSON null, and anything else is sent as its
     * toString.
     */
    protected static JsonObject json(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object v = keysAndValues[i + 1];
            if (v instanceof Number) {
                o.addProperty((String) keysAndValues[i], (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty((String) keysAndValues[i], (Boolean) v);
            } else {
                o.addProperty((String) keysAndValues[i], v == null ? null : v.toString());
            }
        }
        return o;
    }

    /** A user registered, verified and placed through the server's API: {userid, uuid}. */
    protected String[] user(String username, String password, double lat, double lng) throws Exception {
        // For example 37.98 and 23.72 give "37.98+23.72".
        String location = lat + "+" + lng;
        JsonObject reply = api("POST", "UsersLolas/register",
                json("username", username, "password", password, "email", username + "@mail.example", "lastlocation", location), null);
        // 0 means registered. On failure the message shows the whole reply.
        assertEquals(reply.toString(), 0, reply.get("result").getAsInt());
        String userid = reply.getAsJsonObject("user").get("userid").getAsString();
        String uuid = reply.get("uuid").getAsString();
        api("POST", "UsersLolas/verifyEmail", json("userid", userid), uuid);
        // Opening the link in each mail verifies the address. Mails without a link are skipped.
        for (Map<String, String> mail : device.server.takeMails(username + "@mail.example")) {
            if (mail.containsKey("link")) {
                HttpURLConnection c = (HttpURLConnection) new URL(mail.get("link")).openConnection();
                assertEquals(200, c.getResponseCode());
            }
        }
        api("POST", "UsersLolas/location", json("userid", userid, "lastlocation", location), uuid);
        return new String[]{userid, uuid};
    }

    /** Launches the app and logs in on the Login screen as a user does. */
    protected Login logIn(String username, String password, boolean autologin) {
        Login login = device.launch().until(Login.class);
        type(login, R.id.username_editxt, username);
        type(login, R.id.password_editxt, password);
        ((android.widget.CheckBox) login.findViewById(R.id.autologin_check)).setChecked(autologin);
        click(login, R.id.login_btn);
        return login;
    }

    /**
     * Slides the main screen's drawer open or shut. Each frame moves it in computeScroll, which the
     * host, drawing nothing, leaves to the test.
     */
    protected void slideDrawer(MainActivity main, boolean open) {
        DrawerLayout layout = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        if (open) {
            layout.openDrawer(Gravity.START);
        } else {
            layout.closeDrawer(Gravity.START);
        }
        assertTrue(device.until(() -> {
            layout.computeScroll();
            return layout.isDrawerOpen(Gravity.START) == open;
        }));
    }

    /** Opens the main screen's drawer and taps its row at the position. */
    protected void drawer(MainActivity main, int position) {
        slideDrawer(main, true);
        ListView rows = (ListView) main.findViewById(R.id.navigationDrawer_listview);
        // The position serves as the id too.
        rows.performItemClick(rows.getChildAt(position), position, position);
    }

    protected static void type(Activity activity, int id, String text) {
        View view = activity.findViewById(id);
        // A ShownEditText holds the real field under the id edittext.
        EditText edit = view instanceof ShownEditText ? (EditText) view.findViewById(R.id.edittext) : (EditText) view;
        edit.setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // performClick returns false when no listener is set, which fails here.
        assertTrue("not clickable: " + view, view.performClick());
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Steps until the server has mailed the address; the latest mail. */
    protected Map<String, String> mail(String address) {
        List<Map<String, String>> mails = new ArrayList<>();
        // addAll is true once any mail arrives. Mails gathered over earlier steps are kept.
        assertTrue("no mail to " + address, device.until(() -> mails.addAll(device.server.takeMails(address))));
        return mails.get(mails.size() - 1);
    }

    /** The shown view whose content description contains this text (a map's "marker 37.99,"), or null. */
    protected View described(String description) {
        ArrayList<View> found = new ArrayList<>();
        // The match is a case-insensitive substring. The trailing comma in "marker 37.99," keeps
        // it from matching a pin at 37.995.
        device.shown().getWindow().getDecorView().findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.isEmpty() ? null : found.get(0);
    }

    /** How many pins the shown map (or maps) hold with this description. */
    protected int pins(String description) {
        ArrayList<View> found = new ArrayList<>();
        device.shown().getWindow().getDecorView().findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.size();
    }

    /** Steps until the list (or grid) shows a row with this text, and returns the row. */
    protected View row(ViewGroup list, String text) {
        View[] row = new View[1];
        // Only children laid out now are searched, so a row scrolled out of view is not found.
        assertTrue("no row \"" + text + "\" in " + device.describe(), device.until(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                ArrayList<View> found = new ArrayList<>();
                list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
                if (!found.isEmpty()) {
                    row[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        }));
        return row[0];
    }

    /** Opens the profile of the user whose map pin stands at this latitude, through its info window. */
    protected ProfileActivity profileFromMap(String latitude) {
        assertTrue("no pin at " + latitude, device.until(() -> described("marker " + latitude + ",") != null));
        // Tapping the pin opens its info window, and tapping the window opens the profile.
        assertTrue(described("marker " + latitude + ",").performClick());
        assertTrue(described("info window").performClick());
        ProfileActivity profile = device.until(ProfileActivity.class);
        // The report button gets its listener once the profile has loaded, so tests wait for it
        // before acting.
        assertTrue(device.until(() -> profile.findViewById(R.id.report_bt).hasOnClickListeners()));
        return profile;
    }

    /** Steps until the latest toast is this text. */
    protected void toast(String text) {
        assertTrue("no toast \"" + text + "\", latest: " + ShadowToast.getTextOfLatestToast(),
                device.until(() -> text.equals(ShadowToast.getTextOfLatestToast())));
    }

    /**
     * A finger pulling the layout down: its spinner starts, and the end of the spinner's
     * animation, which the host does not draw, calls the layout's listener.
     */
    protected void pull(SwipeRefreshLayout view) throws Exception {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        // Thirty moves from 10 to 600 with rising times, far enough to start the refresh.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 20; y <= 600; y += 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, 600, 0));
        assertTrue(view.isRefreshing());
        // Reads the private field by reflection and calls the listener directly, since the host
        // never ends the animation that would call it. A rename of the field in the support
        // library breaks this.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(view)).onRefresh();
    }

    /**
     * The state a device keeps of a stopped activity, which it may write out of the app: saved as
     * the system saves it, and read as the text of its parcel.
     */
    protected String savedState(Activity activity) {
        android.os.Bundle state = new android.os.Bundle();
        new android.app.Instrumentation().callActivityOnSaveInstanceState(activity, state);
        android.os.Parcel parcel = android.os.Parcel.obtain();
        state.writeToParcel(parcel, 0);
        // Every byte maps to one character, so no byte is lost in the text.
        String text = new String(parcel.marshall(), StandardCharsets.ISO_8859_1);
        parcel.recycle();
        return text;
    }
}
