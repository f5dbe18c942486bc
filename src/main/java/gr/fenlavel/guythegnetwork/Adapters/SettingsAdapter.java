/*
 * Fills the main settings list with five fixed rows chosen by position. The first two rows show a
 * SlideSwitch tinted with the color mapped to the current user's mood, and each switch is bound to
 * a boolean in the app's private SharedPreferences. The other three rows show only a title.
 * Turning the map switch off also sends a location update through the network service.
 */
package gr.fenlavel.guythegnetwork.Adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import gr.fenlavel.guythegnetwork.R;
import gr.fenlavel.guythegnetwork.Services.NetworkOperationsService;
import gr.fenlavel.guythegnetwork.Singletons.Singleton;
import gr.fenlavel.guythegnetwork.Utils.Lolas;
import gr.fenlavel.guythegnetwork.Utils.SlideSwitch;
import gr.fenlavel.guythegnetwork.Utils.Utilities;

import java.util.HashMap;

public class SettingsAdapter extends ArrayAdapter<String> {

    private String mActivity;
    private Context mContext;
    private final LayoutInflater mLayoutInflater;
    private Utilities mUtilities;
    /**
     * Holds the keys "Notifications" and "Show_on_map"; both read as true when absent.
     */
    private SharedPreferences prefs;
    private Lolas currUser;
    /**
     * Maps a mood to a color resource id.
     */
    private HashMap<String,Integer> colorHashMap;
    private Dialog dialog;
    private Typeface font;

    public SettingsAdapter (Context context) {

        // No items are given, so the row count comes only from getCount.
        super(context,0);
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mUtilities = new Utilities(mContext);
        prefs = mContext.getSharedPreferences("gr.fenlavel.guythegnetwork", Context.MODE_PRIVATE);
        currUser = Singleton.getInstance(mContext).getCurrLola();
        colorHashMap = Singleton.getInstance(mContext).getCon().getColHashmap();
        font = mUtilities.getFont(mContext,1);
    }

    static class ViewHolder {
        SlideSwitch mSwitch;
        TextView settingName;

    }


    @Override
    public View getView(final int position, View convertview, ViewGroup parent) {
        final ViewHolder vh;

        if ( convertview == null ) {
            vh = new ViewHolder();
            convertview = mLayoutInflater.inflate(R.layout.settings_listview_row, null);
            vh.mSwitch = (SlideSwitch) convertview.findViewById(R.id.settings_switch);
            vh.settingName = (TextView) convertview.findViewById(R.id.row_title);

            convertview.setTag(vh);

        } else {
            vh = (ViewHolder) convertview.getTag();
        }
        // Only rows 0 and 1 show the switch, so a recycled view's switch is hidden first.
        vh.settingName.setTypeface(font);
        vh.mSwitch.setVisibility(View.GONE);
        switch (position){
            case 0:
                vh.settingName.setText("Notifications");
                vh.mSwitch.setVisibility(View.VISIBLE);
                vh.mSwitch.setShapeType(SlideSwitch.SHAPE_CIRCLE);
                // Unboxing to int throws NullPointerException for a mood with no color entry.
                int chosenColor = colorHashMap.get(currUser.getMood());
                vh.mSwitch.setColor(mContext.getResources().getColor(chosenColor)); //set the color
                // Because the default is true, the switch starts on until the user turns it off.
                if (prefs.getBoolean("Notifications",true)){
                    vh.mSwitch.setState(true);
                }else {
                    vh.mSwitch.setState(false);
                }

                // Setting the listener on every bind replaces the one from the row's earlier
                // position, so a recycled switch writes only its current key.
                vh.mSwitch.setSlideListener(new SlideSwitch.SlideListener() {

                    @Override
                    public void open() {
                        // apply writes the preference in the background without blocking the list.
                        prefs.edit().putBoolean("Notifications",true).apply();
                    }

                    @Override
                    public void close() {
                        prefs.edit().putBoolean("Notifications",false).apply();

                    }
                });
                break;

            case 1:
                int colore = colorHashMap.get(currUser.getMood());
                vh.mSwitch.setColor(mContext.getResources().getColor(colore));//set the color
                vh.settingName.setText("Show me on Map");
                vh.mSwitch.setVisibility(View.VISIBLE);
                vh.mSwitch.setShapeType(SlideSwitch.SHAPE_CIRCLE);
                if (prefs.getBoolean("Show_on_map",true)){
                    vh.mSwitch.setState(true);
                }else {
                    vh.mSwitch.setState(false);
                }
                vh.mSwitch.setSlideListener(new SlideSwitch.SlideListener() {

                    @Override
                    public void open() {
                        // Turning the switch on only stores the flag; no location is sent here.
                        prefs.edit().putBoolean("Show_on_map",true).apply();
                    }

                    @Override
                    public void close() {
                        prefs.edit().putBoolean("Show_on_map",false).apply();
                        // send an empty location so the user disappears from the map
                        NetworkOperationsService.startUpdatingLocation(mContext,currUser.getUserid(),"0.0+0.0");

                    }
                });

                break;

            // Rows 2 to 4 only set a title, and their switch stays hidden by the step above the
            // switch.
            case 2:
                vh.settingName.setText("Support");
                break;

            case 3:
                vh.settingName.setText("Change Password");
                break;

            case 4:
                vh.settingName.setText("Sign out");
                break;

            default:
                break;
        }

        return convertview;
    }

    @Override
    public int getCount() {
        // Must match cases 0 to 4; a higher count would hit default and keep a recycled row's old
        // title.
        return 5;
    }

}
