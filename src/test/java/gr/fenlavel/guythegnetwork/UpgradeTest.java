package gr.fenlavel.guythegnetwork;

import android.widget.TextView;

import org.junit.Test;

import gr.fenlavel.guythegnetwork.Singletons.IASingleton;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import se.emilsjolander.stickylistheaders.WrapperView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class UpgradeTest extends DeviceTestBase {

    @Test
    public void listsTheProductsUnderTheirHeadersAndAPurchaseAnswersUnpaid() throws Exception {
        user("anna", "secret1", 37.98, 23.72);
        logIn("anna", "secret1", false);
        drawer(device.until(MainActivity.class), 6);
        UpgradeActivity upgrade = device.until(UpgradeActivity.class);
        // One step lets the product list fill before it is read.
        device.step();
        StickyListHeadersListView list = (StickyListHeadersListView) upgrade.findViewById(R.id.upgrade_listview);
        StickyListHeadersAdapter products = list.getAdapter();
        StringBuilder headers = new StringBuilder();
        for (int i = 0; i < products.getCount(); i++) {
            // One header per product position: six products, each under its own header.
            headers.append(((TextView) products.getHeaderView(i, null, list).findViewById(R.id.header_title)).getText()).append('|');
        }
        assertEquals("Premium|Voice Chat|Flash Photos|Who Viewed My Profile|Premium + Video Call|Video Call|", headers.toString());
        ((WrapperView) list.getWrappedList().getChildAt(0)).getItem().performClick();
        // The click on the first product must record nothing as bought: no unlimited flag and no
        // packages_purchased preference.
        toast("Purchases are not available right now");
        assertFalse(IASingleton.getInstance(device.app).isUnlimited_inapp());
        assertFalse(device.app.getSharedPreferences("gr.fenlavel.guythegnetwork", 0).contains("packages_purchased"));
    }
}
