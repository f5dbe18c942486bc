package gr.fenlavel.guythegnetwork;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.gson.JsonParser;

import de.greenrobot.event.EventBus;

import gr.fenlavel.guythegnetwork.Adapters.UpgradeStickyAdapter;
import gr.fenlavel.guythegnetwork.Services.EventsProvider;
import gr.fenlavel.guythegnetwork.Singletons.IASingleton;
import gr.fenlavel.guythegnetwork.Utils.Product;
import gr.fenlavel.guythegnetwork.Utils.StrawJson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The in-app products screen. Each row is a product under its group's sticky header; a row tap
 * posts NewPurchase, which is bought here through the billing library. A completed purchase is
 * kept in the preference "packages_purchased" (read back by Splash) and in IASingleton.
 */
public class UpgradeActivity extends Activity implements BillingProcessor.IBillingHandler {

    private BillingProcessor bp;
    private ArrayList<Product> mProducts;
    private UpgradeStickyAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade);

        ActionBar mActionBar = getActionBar();
        View mCustomView = LayoutInflater.from(this).inflate(R.layout.custom_actionbar, null);
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setCustomView(mCustomView, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        TextView mHeader = (TextView) mCustomView.findViewById(R.id.textheader);
        mHeader.setVisibility(View.INVISIBLE);
        ImageView mRightButtonActionBarImage = (ImageView) mCustomView.findViewById(R.id.right_button_actionbar);
        mRightButtonActionBarImage.setVisibility(View.INVISIBLE);

        // Headers are grouped by the first letter of the title, so two groups starting with the
        // same letter must not sit next to each other.
        mProducts = new ArrayList<Product>();
        mProducts.add(product("premium", "gr.fenlavel.guythegnetwork.unlimited", R.drawable.upgrade_premium_background, R.drawable.upgrade_premium_image));
        mProducts.add(product("voice", "gr.fenlavel.guythegnetwork.voice.unlimited", R.drawable.upgrade_voice_background, R.drawable.upgrade_voice_image));
        mProducts.add(product("sneak", "gr.fenlavel.guythegnetwork.sneaks.unlimited", R.drawable.upgrade_flash_background, R.drawable.upgrade_flash_image));
        mProducts.add(product("who", "gr.fenlavel.guythegnetwork.who.month", R.drawable.upgrade_who_background, R.drawable.upgrade_who_image));
        mProducts.add(product("premium_plus", "gr.fenlavel.guythegnetwork.premiumplusvideo", R.drawable.upgrade_premium_plus_background, R.drawable.upgrade_premium_plus_image));
        mProducts.add(product("video", "gr.fenlavel.guythegnetwork.videocall", R.drawable.upgrade_video_background, R.drawable.upgrade_video_image));

        StickyListHeadersListView mListview = (StickyListHeadersListView) findViewById(R.id.upgrade_listview);
        mAdapter = new UpgradeStickyAdapter(this, this, mProducts);
        mListview.setAdapter(mAdapter);

        // This activity gets the billing callbacks; store details are requested only once
        // onBillingInitialized reports the connection ready.
        bp = new BillingProcessor(this, "YOUR_LICENSE_KEY", this);
        // Registered after bp exists, because a NewPurchase event uses bp straight away.
        EventBus.getDefault().register(this);
    }

    /**
     * A product named by its store id, with the title, description and colour of its group.
     */
    private Product product(String group, String productId, int res, int img) {
        // Built from the group name only to supply the title, description and colour of that
        // group.
        Product groupProduct = new Product(group, res, img);
        return new Product(productId, groupProduct.getGroupTittle(), groupProduct.getGroupDesrciption(), res, img, groupProduct.getColor());
    }

    public void onEventMainThread(EventsProvider.NewPurchase event) {
        // A false result means the purchase flow did not start, so the user is told instead of
        // seeing nothing happen.
        if (!bp.purchase(this, event.getProductName())) {
            Log.e("UpgradeActivity", "purchase of " + event.getProductName() + " not started");
            Toast.makeText(this, "Purchases are not available right now", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing library takes the result of its own purchase request; any other result goes
        // to the default handling.
        if (!bp.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        // Stored as Splash.checkInAppsinShared reads it, so it is consumed 72 hours later.
        SharedPreferences pref = getSharedPreferences("gr.fenlavel.guythegnetwork", 0);
        String packagesShared = pref.getString("packages_purchased", "");
        // With no stored value it starts from an empty inapps array, because parsing an empty
        // string would not give a JSON object.
        StrawJson straw = new StrawJson(new JsonParser().parse(packagesShared.length() > 0 ? packagesShared : "{\"inapps\":[]}").getAsJsonObject());
        // The purchase is appended to the existing list, so earlier purchases are kept.
        straw.addNewInapptoJson(productId, new SimpleDateFormat("dd/MM/yyyy hh:mm:ss").format(details.purchaseTime), details.orderId);
        pref.edit().putString("packages_purchased", straw.getToString()).apply();

        IASingleton ia = IASingleton.getInstance(getApplicationContext());
        ia.addPurchases(productId, details.orderId);
        // The key is the product id plus "_purchased", for example
        // "gr.fenlavel.guythegnetwork.videocall_purchased", and it maps to the purchase time.
        ia.getPackages_status().put(productId + "_purchased", details.purchaseTime);
        MainActivity.unlock(ia, productId);
        // Redraws the rows so they show the new purchase state.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        Log.e("UpgradeActivity", "billing error " + errorCode);
    }

    @Override
    public void onBillingInitialized() {
        // The store's descriptions and prices are what the rows show.
        ArrayList<String> productIds = new ArrayList<String>();
        for (Product prod : mProducts) {
            productIds.add(prod.getName());
        }
        // This can be null. In that case the rows keep what they already show and are not
        // refreshed.
        List<SkuDetails> details = bp.getPurchaseListingDetails(productIds);
        if (details != null) {
            for (SkuDetails sku : details) {
                IASingleton.getInstance(getApplicationContext()).setmAppDescriptions(sku.productId, sku.description, sku.currency, sku.priceValue);
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before release, so no NewPurchase event reaches a released processor.
        EventBus.getDefault().unregister(this);
        bp.release();
        super.onDestroy();
    }
}
