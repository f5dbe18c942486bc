// Stand-in for Google Tag Manager's com.google.android.gms.tagmanager.TagManager, which no registry
// here serves. With no saved or network container to prefer, a load reads the given raw default
// container; the holder reports failure, with no container, when that resource cannot be read.
package com.google.android.gms.tagmanager;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class TagManager {
    private static final String TAG = "TagManager";
    private static final int LOAD_FAILED = 1;
    private static TagManager instance;

    private final Context context;
    private final DataLayer dataLayer = new DataLayer();
    private boolean verbose;

    private TagManager(Context context) {
        this.context = context;
    }

    public static synchronized TagManager getInstance(Context context) {
        if (instance == null) {
            instance = new TagManager(context.getApplicationContext());
        }
        return instance;
    }

    public void setVerboseLoggingEnabled(boolean enabled) {
        verbose = enabled;
    }

    public DataLayer getDataLayer() {
        return dataLayer;
    }

    public PendingResult<ContainerHolder> loadContainerPreferNonDefault(String containerId,
            int defaultContainerResourceId) {
        ContainerHolder holder;
        try {
            String definition = read(defaultContainerResourceId);
            holder = new ContainerHolder(new Container(containerId, definition),
                    new Status(Status.SUCCESS));
            if (verbose) {
                Log.v(TAG, "Loaded the default container " + containerId);
            }
        } catch (IOException | Resources.NotFoundException e) {
            Log.e(TAG, "Cannot read the default container " + containerId, e);
            holder = new ContainerHolder(null, new Status(LOAD_FAILED));
        }
        return new PendingResult<ContainerHolder>(holder);
    }

    private String read(int resourceId) throws IOException {
        InputStream in = context.getResources().openRawResource(resourceId);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
