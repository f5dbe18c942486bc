/*
 * Shows one image on a pager page and opens it full screen when tapped. The image address comes
 * from the fragment arguments: mode 0 puts a fixed base address before the stored name and hides
 * the progress bar, and any other mode uses the address as given. A tap passes the shown address
 * to the host activity's setFullScreen, and the flag given at construction chooses which activity
 * type it is.
 */
package gr.fenlavel.guythegnetwork;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.facebook.drawee.view.SimpleDraweeView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ImagePagerFragment extends Fragment {
    SimpleDraweeView image;
    private Bitmap mPhoto;
    private int mode;
    private ProgressBar mProgress;
    private String url;
    private ImageLoader mImageLoader;
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheOnDisk(true)
            .resetViewBeforeLoading(true)
            .build();
    private String flag="";
    private Activity mActivity;



    /**
     * Leaves mActivity null and flag empty, so a tap falls to the default case and does nothing;
     * the system uses this constructor when it recreates the fragment.
     */
    public ImagePagerFragment() {

    }


    /**
     * Lint's ValidFragment check is suppressed here, and the activity and flag are lost if the
     * fragment is recreated.
     */
    @SuppressLint("ValidFragment")
    public ImagePagerFragment(Activity activity,String flag) {
        mActivity=activity;
        this.flag=flag;

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.imageadapter_row, container, false);
        Bundle bundle = this.getArguments();

        // Without arguments, url stays null and mode stays 0; with arguments but no "url" key, url
        // becomes "none".
        if (bundle != null) {
            url = bundle.getString("url", "none");
            mode=bundle.getInt("mode");
        }

        mProgress = (ProgressBar) rootView.findViewById(R.id.progressbar_imagepager);
        mImageLoader = ImageLoader.getInstance();
        image = (SimpleDraweeView) rootView.findViewById(R.id.imageAdapter_imageview);
        String shownUrl="";
        if(mode==0){
             shownUrl = "http://cdn.example/" + url;
            image.setImageURI(Uri.parse(shownUrl));
            mProgress.setVisibility(View.INVISIBLE);

        }else {
            shownUrl = url;
            image.setImageURI(Uri.parse(shownUrl));

        }
        // Copied to a final local so the click listener can capture the address actually shown.
        final String finalShownUrl=shownUrl;
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (flag){
                    case "profile":
                        ((ProfileActivity)mActivity).setFullScreen(finalShownUrl);
                        break;
                    case "myprofile":
                        ((MyProfile)mActivity).setFullScreen(finalShownUrl);
                        break;
                    default:
                        break;
                }

            }
        });
        return rootView;
    }
}
