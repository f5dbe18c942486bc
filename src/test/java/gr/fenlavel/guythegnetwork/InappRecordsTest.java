package gr.fenlavel.guythegnetwork;

import com.google.gson.JsonObject;

import org.junit.Test;

import host.Device;

import static org.junit.Assert.assertEquals;

public class InappRecordsTest extends DeviceTestBase {

    private static final String WHO = "gr.fenlavel.guythegnetwork.who.month";

    @Test
    public void anExpiredGiftOrACancelledPurchaseUnlocksNothing() throws Exception {
        String[] anna = user("anna", "secret1", Device.LATITUDE, Device.LONGITUDE);
        // A gift with an end date. The test name makes it expired.
        device.server.addInapp(anna[0], WHO, "gift-1", "2026-01-01 10:00:00", "2026-01-31 10:00:00", true);
        // A purchase with no end date, cancelled on the server next.
        device.server.addInapp(anna[0], WHO, "buy-1", "2026-01-01 10:00:00", "", false);
        api("POST", "Inapps/updateStatus", json("transactionid", "buy-1", "status", "cancelled"), anna[1]);
        logIn("anna", "secret1", false);
        drawer(device.until(MainActivity.class), 1);
        // The upgrade screen opening shows neither record unlocked the feature.
        device.until(UpgradeActivity.class);
    }

    @Test
    public void aCachedPurchaseTheStoreNoLongerHoldsIsCancelledAtTheNextStart() throws Exception {
        String[] anna = user("anna", "secret1", Device.LATITUDE, Device.LONGITUDE);
        device.server.addInapp(anna[0], WHO, "buy-1", "2026-01-01 10:00:00", "", false);
        logIn("anna", "secret1", false);
        device.until(MainActivity.class).finish();
        // Writes a cached purchase after the app is closed, so the next start reads it from the
        // preferences.
        device.app.getSharedPreferences("gr.fenlavel.guythegnetwork", 0).edit().putString("packages_purchased",
                "{\"inapps\":[{\"packagename\":\"" + WHO + "\",\"date\":\"01/01/2026 10:00:00\",\"transactionid\":\"buy-1\"}]}").commit();
        device.step();
        // The start stops at Login, since autologin was off.
        device.launch().until(Login.class);
        JsonObject inapps = api("GET", "Inapps/list?userid=" + anna[0], null, anna[1]);
        assertEquals("cancelled", inapps.getAsJsonArray("inapps").get(0).getAsJsonObject().get("status").getAsString());
    }
}
