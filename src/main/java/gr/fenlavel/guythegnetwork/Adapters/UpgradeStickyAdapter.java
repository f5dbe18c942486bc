/*
 * Backs a sticky-header list of in-app upgrade products from a caller-supplied list of Product
 * objects, where each position yields both an item row and a header row. getView renders the
 * product's description and price from the shared IASingleton lookup maps keyed by product name. A
 * tap on a row either shows a device-support toast or posts a NewPurchase event on the default
 * EventBus. getHeaderView fills title, description, background and image from the product, then
 * matches the title text to show a remaining-count badge and an expiry line taken from IASingleton
 * purchase and gift state. getHeaderId groups rows by the first character of each title.
 */
package gr.fenlavel.guythegnetwork.Adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import gr.fenlavel.guythegnetwork.R;
import gr.fenlavel.guythegnetwork.Services.EventsProvider;
import gr.fenlavel.guythegnetwork.Singletons.IASingleton;
import gr.fenlavel.guythegnetwork.Singletons.Singleton;
import gr.fenlavel.guythegnetwork.Utils.Product;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import me.grantland.widget.AutofitHelper;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Rows and headers are both driven by the same product list, so the list supplied at construction
 * decides ordering and grouping; the adapter holds the passed list itself, not a copy.
 */
public class UpgradeStickyAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    /**
     * Created from the constructor's context and reused for every row and header inflation.
     */
    private LayoutInflater inflater;
    private ArrayList<Product> mProducts;
    private Activity mActivity;
    private Context mContext;

    /**
     * The context drives inflation, resources and singleton lookups; products is read by position
     * in every callback, so it must not be null and must cover every position the list asks for.
     */
    public UpgradeStickyAdapter(Context context, Activity activity, ArrayList<Product> products) {
        inflater = LayoutInflater.from(context);
        mProducts = products;
        mActivity = activity;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mProducts.size();
    }

    @Override
    public Object getItem(int position) {
        return mProducts.get(position);
    }

    /**
     * Position doubles as the id, so an id names a slot and not a product; reordering the list
     * changes which product an id refers to.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses a recycled row when one is passed, then rebinds every value, because a recycled view
     * still shows the previous product's text, color and click handler.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        final Product prod = mProducts.get(position);
        // First use of a view: inflate without attaching it (parent only supplies layout params)
        // and cache the child lookups in the tag so later binds skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.expandable_item, parent, false);
            holder.childDescription = (TextView) convertView.findViewById(R.id.expandable_item_desrciption);
            holder.childNumber = (TextView) convertView.findViewById(R.id.expandable_item_number);
            holder.childPrice = (TextView) convertView.findViewById(R.id.expandable_item_price);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Attaches autofit sizing to the number view so its text shrinks to fit; this runs on
        // every bind, including for recycled views.
        AutofitHelper.create(holder.childNumber);
        SpannableString sDesc = new SpannableString("");
        SpannableString sNumber = new SpannableString("");
        // Descriptions are keyed by product name; until the map has an entry for this name, the
        // row shows placeholder text.
        String description = IASingleton.getInstance(mContext).getmAppDescriptions().get(prod.getName());
        if (description == null) {
            description = "loading package...";
        }
        // A description of the form "number%text" is split so the part before the first percent
        // sign is drawn 1.5 times larger and bold, and the part after it at normal size. For
        // example, "10%voice messages" shows a large bold "10" directly followed by "voice
        // messages". Without a percent sign the whole text is shown plainly and the number span
        // stays empty.
        if (description.contains("%")) {
            String number = description.split("%")[0];
            sNumber = new SpannableString(number);
            sNumber.setSpan(new RelativeSizeSpan(1.5f), 0, sNumber.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sNumber.setSpan(new StyleSpan(Typeface.BOLD), 0, sNumber.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            description = description.split("%")[1];
            sDesc = new SpannableString(description);
            sDesc.setSpan(new RelativeSizeSpan(1f), 0, sDesc.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            sDesc = new SpannableString(description);
        }
        // Both parts go into the single number view; concat keeps each part's spans intact.
        holder.childNumber.setText(TextUtils.concat(sNumber, sDesc));
        // The product's color string must be one Color.parseColor accepts, such as "#RRGGBB", or
        // this throws IllegalArgumentException.
        holder.childPrice.setTextColor(Color.parseColor(prod.getColor()));
        // The price is looked up by product name in the same singleton that supplies the
        // description.
        holder.childPrice.setText(IASingleton.getInstance(mContext).getmAppPrices().get(prod.getName().toString()));
        // The listener is replaced on each bind so it always captures the product at this
        // position, not the one a recycled view last showed.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A product whose name contains "video" in any letter case is blocked with a toast
                // when the device reports video calls unavailable; every other tap posts a
                // purchase request carrying the product name for whatever subscribes to
                // NewPurchase.
                if (prod.getName().toLowerCase().contains("video") && !Singleton.getInstance(mContext).isVideoCallAvailable()) {
                    Toast.makeText(mContext, "Video isn't available for your device \n (Android 5.0+ is supported)", Toast.LENGTH_LONG).show();
                } else {
                    EventBus.getDefault().post(new EventsProvider.NewPurchase(prod.getName().toString()));
                }
            }
        });

        return convertView;
    }

    /**
     * Builds the header for the product at this position, reusing a recycled header view the same
     * way getView does.
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        final HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.expandable_header_item, parent, false);
            holder.mParentDescription = (TextView) convertView.findViewById(R.id.header_description);
            holder.mParentTitle = (TextView) convertView.findViewById(R.id.header_title);
            holder.mParentImage = (ImageView) convertView.findViewById(R.id.expandable_header_image);
            holder.mParentLayout = (LinearLayout) convertView.findViewById(R.id.expandable_header_layout);
            holder.mInAppLeft = (TextView) convertView.findViewById(R.id.in_app_left_textview);
            holder.mExpires = (TextView) convertView.findViewById(R.id.in_app_expires_textview);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        // Both badges start hidden on every bind, because a recycled header would otherwise keep
        // the badge of the product it showed before; each branch below turns on only what applies.
        holder.mInAppLeft.setVisibility(View.GONE);
        holder.mExpires.setVisibility(View.GONE);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        DateTimeFormatter formatter2 = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
        holder.mParentTitle.setText(mProducts.get(position).getTitle());
        holder.mParentDescription.setText(mProducts.get(position).getDescription());
        holder.mParentLayout.setBackground(mContext.getResources().getDrawable(mProducts.get(position).getResource()));
        holder.mParentImage.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), mProducts.get(position).getImage()));
        // First pass: for titles containing "Voice Chat" or "Flash Photos", a positive stored
        // count of remaining items is shown, while zero leaves the badge hidden.
        if (holder.mParentTitle.getText().toString().contains("Voice Chat")) {
            Log.e("inapp sticky", "total voice messages : " + IASingleton.getInstance(mContext).getSound_messages_inapp());
            if (IASingleton.getInstance(mContext).getSound_messages_inapp() > 0) {
                holder.mInAppLeft.setVisibility(View.VISIBLE);
                holder.mInAppLeft.setText(String.valueOf(IASingleton.getInstance(mContext).getSound_messages_inapp()));
            }
        } else if (holder.mParentTitle.getText().toString().contains("Flash Photos")) {
            Log.e("inapp sticky", "total flash pic messages : " + IASingleton.getInstance(mContext).getFlash_pics_inapp());
            if (IASingleton.getInstance(mContext).getFlash_pics_inapp() > 0) {
                holder.mInAppLeft.setVisibility(View.VISIBLE);
                holder.mInAppLeft.setText(String.valueOf(IASingleton.getInstance(mContext).getFlash_pics_inapp()));

            }
        }
        // Second pass picks the expiry line by title. "Who Viewed", "Voice Chat" and "Flash
        // Photos" match anywhere in the title, while "Premium", "Premium + Video Call" and "Video
        // Call" must match exactly, so "Premium + Video Call" never takes the "Premium" branch.
        // Because this pass runs after the count pass, an unlimited Voice Chat or Flash Photos
        // package replaces the numeric badge with "99+".
        if (holder.mParentTitle.getText().toString().contains("Who Viewed")) {
            if (IASingleton.getInstance(mContext).isWho_viewed_inapp()) {
                holder.mExpires.setVisibility(View.VISIBLE);
                String expDate = "";
                // When the Who Viewed flag is set, a gift expiration string parsed as "yyyy-MM-dd
                // HH:mm:ss" is preferred, then a stored purchase date plus one month, and finally
                // one month from now. Every result is shown as "dd-MM-yy HH:mm", which drops the
                // seconds and the century.
                if (IASingleton.getInstance(mContext).getGiftsExpiration("gr.fenlavel.guythegnetwork.who.month") != null) {
                    DateTimeFormatter formatter1 = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
                    DateTime expdate = formatter1.parseDateTime(IASingleton.getInstance(mContext).getGiftsExpiration("gr.fenlavel.guythegnetwork.who.month"));
                    DateTimeFormatter fmt = DateTimeFormat.forPattern("dd-MM-yy HH:mm");
                    expDate = expdate.toString(fmt);
                } else if (IASingleton.getInstance(mContext).getPackages_status().containsKey("gr.fenlavel.guythegnetwork.who.month_purchased")) {
                    Date dateofPurchaseFromGoogle = IASingleton.getInstance(mContext).getPackages_status().get("gr.fenlavel.guythegnetwork.who.month_purchased");
                    DateTime expdate = new DateTime(dateofPurchaseFromGoogle).plusMonths(1);
                    DateTimeFormatter fmt = DateTimeFormat.forPattern("dd-MM-yy HH:mm");
                    expDate = expdate.toString(fmt);
                } else {
                    DateTime expdate = new DateTime().plusMonths(1);
                    DateTimeFormatter fmt = DateTimeFormat.forPattern("dd-MM-yy HH:mm");
                    expDate = expdate.toString(fmt);
                }
                holder.mExpires.setText("Expires : " + expDate);
            }
        } else if (holder.mParentTitle.getText().toString().contains("Voice Chat")) {
            if (IASingleton.getInstance(mContext).isUnlimited_soundmsgs_inapp()) {
                holder.mInAppLeft.setVisibility(View.VISIBLE);
                holder.mInAppLeft.setText("99+");
                holder.mExpires.setVisibility(View.VISIBLE);
                String expDate = "";
                if (IASingleton.getInstance(mContext).getPackages_status().containsKey("gr.fenlavel.guythegnetwork.voice.unlimited_purchased")) {
                    Date dateofPurchaseFromGoogle = IASingleton.getInstance(mContext).getPackages_status().get("gr.fenlavel.guythegnetwork.voice.unlimited_purchased");
                    DateTime expdate = new DateTime(dateofPurchaseFromGoogle).plusYears(1);
                    DateTimeFormatter fmt = DateTimeFormat.forPattern("dd-MM-yy HH:mm");
                    expDate = expdate.toString(fmt);
                } else if (IASingleton.getInstance(mContext).getGiftsExpiration("gr.fenlavel.guythegnetwork.voice.unlimited") != null) {
                    DateTimeFormatter formatter1 = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
                    DateTime expdate = formatter1.parseDateTime(IASingleton.getInstance(mContext).getGiftsExpiration("gr.fenlavel.guythegnetwork.voice.unlimited"));
                    DateTimeFormatter fmt = DateTimeFormat.forPattern("dd-MM-yy HH:mm");
                    expDate = expdate.toString(fmt);
                } else {
                    DateTime expdate = new DateTime().plusYears(1);
                    DateTimeFormatter fmt = DateTimeFormat.forPattern("dd-MM-yy HH:mm");
                    expDate = expdate.toString(fmt);
                }
                holder.mExpires.setText("Expires : " + expDate);
            }
        } else if (holder.mParentTitle.getText().toString().contains("Flash Photos")) {
            if (IASingleton.getInstance(mContext).isUnlimited_flashpics_inapp()) {
                holder.mInAppLeft.setVisibility(View.VISIBLE);
                holder.mInAppLeft.setText("99+");
                holder.mExpires.setVisibility(View.VISIBLE);
                String expDate = "";
                if (IASingleton.getInstance(mContext).getPackages_status().containsKey("gr.fenlavel.guythegnetwork.sneaks.unlimited_purchased")) {
                    Date dateofPurchaseFromGoogle = IASingleton.getInstance(mContext).getPackages_status().get("gr.fenlavel.guythegnetwork.sneaks.unlimited_purchased");
                    DateTime expdate = new DateTime(dateofPurchaseFromGoogle).plusYears(1);
                    DateTimeFormatter fmt = DateTimeFormat.forPattern("dd-MM-yy HH:mm");
                    expDate = expdate.toString(fmt);
                } else if (IASingleton.getInstance(mContext).getGiftsExpiration("gr.fenlavel.guythegnetwork.sneaks.unlimited") != null) {
                    DateTimeFormatter formatter1 = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
                    DateTime expdate = formatter1.parseDateTime(IASingleton.getInstance(mContext).getGiftsExpiration("gr.fenlavel.guythegnetwork.sneaks.unlimited"));
                    DateTimeFormatter fmt = DateTimeFormat.forPattern("dd-MM-yy HH:mm");
                    expDate = expdate.toString(fmt);
                } else {
                    DateTime expdate = new DateTime().plusYears(1);
                    DateTimeFormatter fmt = DateTimeFormat.forPattern("dd-MM-yy HH:mm");
                    expDate = expdate.toString(fmt);
                }
                holder.mExpires.setText("Expires : " + expDate);

            }
        } else if (holder.mParentTitle.getText().toString().equals("Premium")) {
            if (IASingleton.getInstance(mContext).isUnlimited_inapp()) {
                holder.mExpires.setVisibility(View.VISIBLE);
                String expDate = "";
                if (IASingleton.getInstance(mContext).getPackages_status().containsKey("gr.fenlavel.guythegnetwork.unlimited_purchased")) {
                    Date dateofPurchaseFromGoogle = IASingleton.getInstance(mContext).getPackages_status().get("gr.fenlavel.guythegnetwork.unlimited_purchased");
                    DateTime expdate = new DateTime(dateofPurchaseFromGoogle).plusYears(1);
                    DateTimeFormatter fmt = DateTimeFormat.forPattern("dd-MM-yy HH:mm");
                    expDate = expdate.toString(fmt);
                } else if (IASingleton.getInstance(mContext).getGiftsExpiration("gr.fenlavel.guythegnetwork.unlimited") != null) {
                    DateTimeFormatter formatter1 = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
                    DateTime expdate = formatter1.parseDateTime(IASingleton.getInstance(mContext).getGiftsExpiration("gr.fenlavel.guythegnetwork.unlimited"));
                    DateTimeFormatter fmt = DateTimeFormat.forPattern("dd-MM-yy HH:mm");
                    expDate = expdate.toString(fmt);
                } else {
                    DateTime expdate = new DateTime().plusYears(1);
                    DateTimeFormatter fmt = DateTimeFormat.forPattern("dd-MM-yy HH:mm");
                    expDate = expdate.toString(fmt);
                }
                holder.mExpires.setText("Expires : " + expDate);
            }
        } else if (holder.mParentTitle.getText().toString().equals("Premium + Video Call")) {
            Log.d("SofExpires","in the right field");
            if (IASingleton.getInstance(mContext).isPremium_plus_video_inapp()) {
                Log.d("SofExpires","Yes there is premium plus");
                holder.mExpires.setVisibility(View.VISIBLE);
                String expDate = "";
                if (IASingleton.getInstance(mContext).getPackages_status().containsKey("gr.fenlavel.guythegnetwork.premiumplusvideo_purchased")) {
                    Date dateofPurchaseFromGoogle = IASingleton.getInstance(mContext).getPackages_status().get("gr.fenlavel.guythegnetwork.premiumplusvideo_purchased");
                    DateTime expdate = new DateTime(dateofPurchaseFromGoogle).plusYears(1);
                    DateTimeFormatter fmt = DateTimeFormat.forPattern("dd-MM-yy HH:mm");
                    expDate = expdate.toString(fmt);
                } else if (IASingleton.getInstance(mContext).getGiftsExpiration("gr.fenlavel.guythegnetwork.premiumplusvideo") != null) {
                    DateTimeFormatter formatter1 = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
                    DateTime expdate = formatter1.parseDateTime(IASingleton.getInstance(mContext).getGiftsExpiration("gr.fenlavel.guythegnetwork.premiumplusvideo"));
                    DateTimeFormatter fmt = DateTimeFormat.forPattern("dd-MM-yy HH:mm");
                    expDate = expdate.toString(fmt);
                } else {
                    DateTime expdate = new DateTime().plusYears(1);
                    DateTimeFormatter fmt = DateTimeFormat.forPattern("dd-MM-yy HH:mm");
                    expDate = expdate.toString(fmt);
                }
                holder.mExpires.setText("Expires : " + expDate);

            }else{Log.d("SofExpires","no there is nt premium");}
        } else if (holder.mParentTitle.getText().toString().equals("Video Call")) {
            if (IASingleton.getInstance(mContext).isVideo_inapp()) {
                holder.mExpires.setVisibility(View.VISIBLE);
                String expDate = "";
                if (IASingleton.getInstance(mContext).getPackages_status().containsKey("gr.fenlavel.guythegnetwork.videocall_purchased")) {
                    Date dateofPurchaseFromGoogle = IASingleton.getInstance(mContext).getPackages_status().get("gr.fenlavel.guythegnetwork.videocall_purchased");
                    DateTime expdate = new DateTime(dateofPurchaseFromGoogle).plusMonths(1);
                    DateTimeFormatter fmt = DateTimeFormat.forPattern("dd-MM-yy HH:mm");
                    expDate = expdate.toString(fmt);
                } else if (IASingleton.getInstance(mContext).getGiftsExpiration("gr.fenlavel.guythegnetwork.videocall") != null) {
                    DateTimeFormatter formatter1 = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
                    DateTime expdate = formatter1.parseDateTime(IASingleton.getInstance(mContext).getGiftsExpiration("gr.fenlavel.guythegnetwork.videocall"));
                    DateTimeFormatter fmt = DateTimeFormat.forPattern("dd-MM-yy HH:mm");
                    expDate = expdate.toString(fmt);
                } else {
                    DateTime expdate = new DateTime().plusMonths(1);
                    DateTimeFormatter fmt = DateTimeFormat.forPattern("dd-MM-yy HH:mm");
                    expDate = expdate.toString(fmt);
                }
                holder.mExpires.setText("Expires : " + expDate);
            }
        }
        return convertView;
    }


    /**
     * The header id is the title's first character as a number, so consecutive products whose
     * titles start with the same character share one sticky header. For example, "Premium" and
     * "Premium + Video Call" both give 'P', which is 80. An empty title throws
     * StringIndexOutOfBoundsException.
     */
    @Override
    public long getHeaderId(int position) {
        return mProducts.get(position).getTitle().charAt(0);
    }

    /**
     * Caches the header's child views so that rebinding a recycled header avoids repeated lookups.
     */
    class HeaderViewHolder {
        TextView mParentTitle;
        TextView mParentDescription;
        ImageView mParentImage;
        LinearLayout mParentLayout;
        TextView mInAppLeft;
        TextView mExpires;
    }

    /**
     * Caches the row's child views; the number view carries both the large number and the
     * description text.
     */
    class ViewHolder {
        TextView childDescription;
        TextView childNumber;
        TextView childPrice;
    }
}
