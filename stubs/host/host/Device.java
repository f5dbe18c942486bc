/*
 * The device and the activity manager for a run of the app under Robolectric, which gives the
 * Android framework. It turns network and GPS on with a location fix, starts the stand-in backend
 * server at the port of the app's api_url setting, launches Splash, and then, step by step, runs
 * the main looper and the clock, runs each service the app starts, starts each activity the app
 * asks for (finishing the ones that finish) and hands pushes from the server's outbox to the app's
 * GCM listener. Each screen reached is printed: its activity and the texts it shows.
 */
package host;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import de.greenrobot.event.EventBus;
import gr.fenlavel.guythegnetwork.R;
import gr.fenlavel.guythegnetwork.Singletons.IASingleton;
import gr.fenlavel.guythegnetwork.Singletons.Singleton;

import static org.robolectric.Shadows.shadowOf;

public class Device {
    public static final double LATITUDE = 37.9838, LONGITUDE = 23.7275;

    public final Application app = RuntimeEnvironment.getApplication();
    public final BackendServer server = new BackendServer();
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final PrintStream out;
    private Activity shown;
    private String lastScreen = "", lastToast;
    private int serviceStarts;
    private Intent connectivity;

    public Device(PrintStream out) {
        this.out = out;
    }

    /** Network and GPS on, a location fix, and the backend server listening. */
    public Device boot() {
        // A spinner tells its listener of a changed selection after layout, as a device does.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        Uri api = Uri.parse(app.getString(R.string.api_url));
        for (int tries = 0; ; tries++) {
            try {
                server.start(api.getPort());
                break;
            } catch (IOException e) {
                if (tries == 100) {
                    throw new IllegalStateException("the server's port is taken", e);
                }
                try {
                    Thread.sleep(300);
                } catch (InterruptedException ie) {
                    throw new IllegalStateException(ie);
                }
            }
        }
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        connectivity = new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi);
        app.sendStickyBroadcast(connectivity);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        fix(LATITUDE, LONGITUDE);
        return this;
    }

    /** A location fix from GPS and the network. */
    public void fix(double latitude, double longitude) {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location location = new Location(provider);
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            location.setAccuracy(10);
            location.setTime(System.currentTimeMillis());
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).simulateLocation(location);
        }
    }

    /** Launches the app as the launcher does. */
    public Device launch() {
        Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (main == null) {
            main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName(app, "gr.fenlavel.guythegnetwork.Splash");
        }
        start(main);
        return this;
    }

    /** Starts an activity as the activity manager does for an intent the app sent. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T start(Intent intent) {
        ComponentName component = intent.getComponent();
        // Only explicit intents for this app start an activity here. Android would resolve an
        // implicit intent or another app's component rather than drop it.
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            out.println("[device] nothing here handles " + intent);
            return null;
        }
        Class<T> cls;
        int launchMode;
        try {
            cls = (Class<T>) Class.forName(component.getClassName());
            launchMode = app.getPackageManager().getActivityInfo(component, 0).launchMode;
        } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
            out.println("[device] no activity for " + intent);
            return null;
        }
        int flags = intent.getFlags();
        // Of the launch modes, only singleTop is honoured. singleTask and singleInstance still
        // create a new instance here, unlike Android.
        boolean singleTop = (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || launchMode == ActivityInfo.LAUNCH_SINGLE_TOP;
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
            for (ActivityController<? extends Activity> c : activities) {
                c.get().finish();
            }
        } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = activities.size() - 1; i >= 0; i--) {
                if (activities.get(i).get().getClass() == cls) {
                    for (int j = activities.size() - 1; j > i; j--) {
                        activities.get(j).get().finish();
                    }
                    if (!singleTop) {
                        activities.get(i).get().finish();
                    }
                    break;
                }
            }
        }
        destroyFinished();
        ActivityController<? extends Activity> top = activities.isEmpty() ? null : activities.get(activities.size() - 1);
        if (top != null && singleTop && top.get().getClass() == cls) {
            if (top.get() == shown) {
                top.pause();
            } else {
                top.restart();
            }
            top.newIntent(intent).resume();
            shown = top.get();
            return (T) shown;
        }
        if (shown != null) {
            controllerOf(shown).pause().stop();
        }
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        activities.add(controller);
        shown = controller.get();
        controller.setup();
        if (connectivity != null) {
            // A device hands a receiver the sticky network state after onCreate, not during it.
            app.sendStickyBroadcast(connectivity);
        }
        return (T) shown;
    }

    private ActivityController<? extends Activity> controllerOf(Activity activity) {
        for (ActivityController<? extends Activity> c : activities) {
            if (c.get() == activity) {
                return c;
            }
        }
        throw new IllegalStateException("not started here: " + activity);
    }

    /** Destroys the activities that finished. */
    private void destroyFinished() {
        for (ActivityController<? extends Activity> c : new ArrayList<>(activities)) {
            if (c.get().isFinishing()) {
                activities.remove(c);
                if (c.get() == shown) {
                    c.pause().stop();
                    shown = null;
                }
                c.destroy();
            }
        }
    }

    /** Destroys the activities that finished; the top one left is shown again. */
    private void reap() {
        destroyFinished();
        if (shown == null && !activities.isEmpty()) {
            ActivityController<? extends Activity> top = activities.get(activities.size() - 1);
            shown = top.get();
            top.restart().resume();
        }
    }

    /** One step: the main looper and 100 ms of clock, started services and activities, pushes. */
    public void step() {
        ShadowLooper.idleMainLooper();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            runService(intent);
        }
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            start(intent);
        }
        reap();
        reportTasks();
        deliverPushes();
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        print();
    }

    @SuppressWarnings("unchecked")
    private void runService(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            return;
        }
        try {
            ServiceController<? extends Service> controller = services.get(component.getClassName());
            if (controller == null) {
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(component.getClassName());
                controller = Robolectric.buildService(cls, intent).create();
                services.put(component.getClassName(), controller);
            } else {
                controller.withIntent(intent);
            }
            controller.startCommand(0, ++serviceStarts);
        } catch (ClassNotFoundException e) {
            out.println("[device] no service for " + intent);
        }
    }

    /** The running tasks as the activity manager lists them: the app's task, or the launcher's. */
    private void reportTasks() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        if (activities.isEmpty()) {
            task.baseActivity = task.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
            task.numActivities = 1;
        } else {
            task.baseActivity = activities.get(0).get().getComponentName();
            task.topActivity = (shown != null ? shown : activities.get(activities.size() - 1).get()).getComponentName();
            task.numActivities = activities.size();
        }
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(java.util.Collections.singletonList(task));
    }

    /** Hands the pushes the server sent to the signed-in user to the app, as GCM does. */
    private void deliverPushes() {
        String userid = app.getSharedPreferences("gr.fenlavel.guythegnetwork", 0).getString("userid", "none");
        if (!"none".equals(userid)) {
            for (Map<String, String> push : server.takePushes(userid)) {
                push(push);
            }
        }
    }

    /** A push reaching the device. */
    public void push(Map<String, String> data) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName());
        Bundle extras = new Bundle();
        for (Map.Entry<String, String> e : data.entrySet()) {
            extras.putString(e.getKey(), e.getValue());
        }
        intent.putExtras(extras);
        app.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    /** Steps until the condition holds; false after about 20 s of real time. */
    public boolean until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            step();
        }
        return true;
    }

    /** Steps until an activity of this class is shown, and returns it. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T until(Class<T> cls) {
        if (!until(() -> shown != null && shown.getClass() == cls && !shown.isFinishing())) {
            throw new AssertionError("expected " + cls.getSimpleName() + " but the screen is " + describe());
        }
        return (T) shown;
    }

    /** Steps for the given seconds of the app's clock. */
    public void run(double seconds) {
        for (int i = 0; i < seconds * 10; i++) {
            step();
        }
    }

    public Activity shown() {
        return shown;
    }

    private void print() {
        String screen = describe();
        if (!screen.equals(lastScreen)) {
            lastScreen = screen;
            out.println("[screen] " + screen);
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) {
            lastToast = toast;
            out.println("[toast] " + toast);
        }
    }

    /** The shown activity and the texts it shows. */
    public String describe() {
        if (shown == null) {
            return "(none)";
        }
        StringBuilder texts = new StringBuilder();
        collect(shown.getWindow().getDecorView(), texts);
        return shown.getClass().getSimpleName() + ":" + texts;
    }

    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            int type = ((TextView) view).getInputType() & android.text.InputType.TYPE_MASK_VARIATION;
            if (type == android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD && text != null) {
                text = text.toString().replaceAll(".", "*");
            }
            if (text != null && text.toString().trim().length() > 0) {
                texts.append(" [").append(text.toString().trim().replace('\n', ' ')).append(']');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** The end of the process: activities destroyed, the server stopped, process state dropped. */
    public void shutdown() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = activities.get(i);
            c.get().finish();
            if (c.get() == shown) {
                c.pause().stop();
            }
            c.destroy();
        }
        activities.clear();
        for (ServiceController<? extends Service> c : services.values()) {
            c.destroy();
        }
        server.stop();
        EventBus.getDefault().removeAllStickyEvents();
        Singleton.getInstance(app).resetSingleton(app);
        IASingleton.getInstance(app).resetSingleton(app);
    }
}
