/*
 * Lists the nearby users held in the Singleton under a custom action bar whose right-hand button
 * closes the screen. Nothing is loaded here: the list is whatever GridFragment last stored after a
 * successful, non-empty search.
 */
package gr.fenlavel.guythegnetwork;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import gr.fenlavel.guythegnetwork.Adapters.ListAdapter;
import gr.fenlavel.guythegnetwork.Singletons.Singleton;
import gr.fenlavel.guythegnetwork.Utils.Lolas;
import gr.fenlavel.guythegnetwork.Utils.Utilities;

import java.util.ArrayList;

public class ListedActivity extends Activity {

    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //------------------ Setting up actionbar -------------------

        ActionBar mActionBar = getActionBar();
        // Inflated with no parent, then attached through setCustomView at full width and height.
        View mCustomView = LayoutInflater.from(this).inflate(R.layout.custom_actionbar, null);

        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setCustomView(mCustomView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        Utilities util = new Utilities(this);

        // Looked up before setContentView, which works because the custom view already sits in the
        // window's action bar.
        ImageView rightbutton_actionbar = (ImageView) findViewById(R.id.right_button_actionbar);
        rightbutton_actionbar.setImageBitmap(util.downscaleBitmapUsingDensities(this, 1, R.drawable.map_actionbar));
        View rightChoice = findViewById(R.id.right_choice_actionbar);
        TextView mTitle = (TextView) findViewById(R.id.textheader);
        mTitle.setText("MAP VIEW");


        //---------------------------------------------------------------------------------------------

        setContentView(R.layout.activity_listed);
        list = (ListView) findViewById(R.id.list);
        // The adapter gets the "List" tag, where FavoritesFragment passes "Favorites".
        ArrayList<Lolas> lolas = Singleton.getInstance(this).getNearUsers();
        ListAdapter adapter = new ListAdapter(this, lolas,"List");
        list.setAdapter(adapter);

        rightChoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish closes this screen and returns to whichever screen started it.
                ListedActivity.this.finish();
            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_listed, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed without any action.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
