package gr.fenlavel.guythegnetwork;

import android.app.Dialog;
import android.net.Uri;
import android.webkit.PermissionRequest;
import android.webkit.WebView;
import android.widget.Button;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import host.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VideoCallTest extends DeviceTestBase {

    @Test
    public void withItsInAppTheCallScreenLoadsTheServersPageForTheRoom() throws Exception {
        String[] anna = user("anna", "secret1", Device.LATITUDE, Device.LONGITUDE);
        String[] bob = user("bob", "secret2", 37.99, 23.73);
        // Bob signs in at the server only. He has no screen of his own in this run.
        api("POST", "UsersLolas/login", json("username", "bob", "password", "secret2", "autologin", 0, "androidVersion", "23"), null);
        // The video-call in-app lets the call start. Without it the upgrade popup shows, as in the
        // test below.
        device.server.addInapp(anna[0], "gr.fenlavel.guythegnetwork.videocall", "video-1", "2026-01-01 10:00:00", "", false);
        logIn("anna", "secret1", false);
        device.until(MainActivity.class);
        ProfileActivity profile = profileFromMap("37.99");

        click(profile, R.id.camera_icon);
        VideocallActivity call = device.until(VideocallActivity.class);
        assertEquals("Waiting for bob to respond...", text(call, R.id.video_waiting_tv));
        WebView page = (WebView) call.findViewById(R.id.user_webview);
        assertTrue(device.until(() -> shadowOf(page).getLastLoadedUrl() != null));
        // Device delivers only the signed-in user's pushes (anna's), so bob's stay in the outbox.
        // takePushes removes them.
        List<Map<String, String>> pushes = device.server.takePushes(bob[0]);
        assertEquals(1, pushes.size());
        assertEquals("liveCall", pushes.get(0).get("action"));
        // Caller and callee meet because the page is livestream_url followed by the roomId sent in
        // the push.
        String url = call.getString(R.string.livestream_url) + pushes.get(0).get("roomId");
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
        // The "\\A" delimiter makes next() return the whole body.
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            String html = s.next();
            assertTrue(html, html.contains(pushes.get(0).get("roomId")) && html.contains("bob"));
        }
        // The call page gets the camera and microphone; a page from elsewhere does not.
        assertTrue(asksForCamera(page, Uri.parse(url)));
        assertFalse(asksForCamera(page, Uri.parse("http://pages.example/")));

        // The screen goes off and on again during the call: the page shows the room again.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(call);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(call);
        WebView shown = (WebView) call.findViewById(R.id.user_webview);
        assertFalse(shadowOf(shown).wasDestroyCalled());
        assertEquals(url, shadowOf(shown).getLastLoadedUrl());
    }

    /** A page of this origin asks the call screen for the camera and microphone: granted or not. */
    private static boolean asksForCamera(WebView page, Uri origin) {
        boolean[] granted = new boolean[1];
        shadowOf(page).getWebChromeClient().onPermissionRequest(new PermissionRequest() {
            @Override
            public Uri getOrigin() {
                return origin;
            }

            @Override
            public String[] getResources() {
                return new String[]{RESOURCE_VIDEO_CAPTURE, RESOURCE_AUDIO_CAPTURE};
            }

            @Override
            public void grant(String[] resources) {
                // The request counts as granted only if both the camera and the microphone are
                // granted.
                granted[0] = resources.length == 2;
            }

            @Override
            public void deny() {
                granted[0] = false;
            }
        });
        // A client that neither grants nor denies during the call counts as not granted.
        return granted[0];
    }

    @Test
    public void unpaidTheUpgradePopupShows() throws Exception {
        user("anna", "secret1", Device.LATITUDE, Device.LONGITUDE);
        user("bob", "secret2", 37.99, 23.73);
        api("POST", "UsersLolas/login", json("username", "bob", "password", "secret2", "autologin", 0, "androidVersion", "23"), null);
        logIn("anna", "secret1", false);
        device.until(MainActivity.class);
        ProfileActivity profile = profileFromMap("37.99");

        click(profile, R.id.camera_icon);
        Dialog upgrade = ShadowDialog.getLatestDialog();
        assertTrue(upgrade.isShowing());
        assertEquals("Get the Upgrade Package to make Video Calls!", ((android.widget.TextView) upgrade.findViewById(R.id.title_text)).getText().toString());
        // performClick gives true only if a listener is set on the button.
        assertTrue(((Button) upgrade.findViewById(R.id.possitive_button)).performClick());
        device.until(UpgradeActivity.class);
    }
}
