/*
 * The start of the app: runs it under Robolectric on the Device host, from Splash, and prints each
 * screen it reaches. Run with `mvn -B -q test-compile exec:exec@start` (README).
 */
package host;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(AppHost.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        if (Boolean.getBoolean("host.log")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        Device device = new Device(System.out).boot().launch();
        try {
            device.run(Double.parseDouble(System.getProperty("host.seconds", "8")));
        } finally {
            device.shutdown();
        }
    }
}
