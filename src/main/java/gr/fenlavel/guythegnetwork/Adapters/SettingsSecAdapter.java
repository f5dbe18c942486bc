/*
 * Fills a second settings list with four fixed title rows, chosen by position. This adapter never
 * touches the switch in the shared row layout, so the switch looks however the layout defines it.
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
import gr.fenlavel.guythegnetwork.Singletons.Singleton;
import gr.fenlavel.guythegnetwork.Utils.Lolas;
import gr.fenlavel.guythegnetwork.Utils.SlideSwitch;
import gr.fenlavel.guythegnetwork.Utils.Utilities;

import java.util.HashMap;

public class SettingsSecAdapter extends ArrayAdapter<String> {

    private String mActivity;
    private Context mContext;
    private final LayoutInflater mLayoutInflater;
    private Utilities mUtilities;
    private SharedPreferences prefs;
    private Lolas currUser;
    private HashMap<String,Integer> colorHashMap;
    private Dialog dialog;
    private Typeface font;

    public SettingsSecAdapter (Context context) {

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
        Utilities mUtilities = new Utilities(mContext);
        final ViewHolder vh;

        if ( convertview == null ) {
            vh = new ViewHolder();
            convertview = mLayoutInflater.inflate(R.layout.settings_listview_row, null);
            vh.mSwitch = (SlideSwitch) convertview.findViewById(R.id.settings_switch);
            vh.settingName = (TextView) convertview.findViewById(R.id.row_title);
            // The typeface is set only at inflation; recycled rows keep it, because every row uses
            // the same font.
            vh.settingName.setTypeface(font);
            convertview.setTag(vh);

        } else {
            vh = (ViewHolder) convertview.getTag();
        }
        // Each position sets its own title, and the default case leaves a recycled row's text
        // unchanged.
        switch (position){
            case 0:
                vh.settingName.setText("Contact Guy");
                break;

            case 1:
                vh.settingName.setText("Terms & Conditions");
                break;

            case 2:
                vh.settingName.setText("Privacy Policy");
                break;

            case 3:
                vh.settingName.setText("Delete My Account");
                break;

            default:
                break;
        }

        return convertview;
    }

    @Override
    public int getCount() {
        // Must match cases 0 to 3, or extra rows would keep a recycled title.
        return 4;
    }

}
