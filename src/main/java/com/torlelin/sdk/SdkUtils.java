/*
 * Small helpers shared across the package: clock readings rounded to whole seconds or
 * milliseconds, date formatting, a major Android version check, and a hex digest of a string. The
 * digest and the date pattern use strings decoded from a byte table by resolve, and the digest's
 * class and method names are looked up by reflection.
 */
package com.torlelin.sdk;

import android.os.Build;

import java.security.NoSuchAlgorithmException;
import java.sql.Date;
import java.text.SimpleDateFormat;

public final class SdkUtils {
    SdkUtils() {}

    /**
     * Adding half a second before integer division rounds to the nearest second, so 2.6e9 ns gives
     * 3; nanoTime has an arbitrary origin, so only differences between readings mean anything.
     */
    static int getRoundedSeconds() {
        return (int) ((System.nanoTime() + 500000000L) / 1000000000L);
    }

    static int getRoundedMillis() {
        return (int) ((System.nanoTime() + 500000L) / 1000000L);
    }

    /**
     * SimpleDateFormat here uses the default locale and time zone, so output varies with device
     * settings.
     */
    static String formatDate(long time) {
        Date date = new Date(time);
        String format = resolve(encodedBytes[20], encodedBytes[32], (byte) (encodedBytes[32] - 1));
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date).toString();
    }

    public static boolean isLollipopOrNewer() {
        int versionNumber = 5;
        String androidVersion = Build.VERSION.RELEASE;
        // Take the whole leading major version, not only its first digit
        int digits = 0;
        // Counts leading digits so a release such as "10" yields 10 rather than 1; "4.4.2" yields
        // 4.
        while (digits < androidVersion.length() && Character.isDigit(androidVersion.charAt(digits))) {
            digits++;
        }
        // If the release does not begin with a digit, parseInt throws NumberFormatException, and
        // an empty release makes substring throw.
        int version = Integer.parseInt(
                androidVersion.substring(0, Math.max(digits, 1))
        );
        return version >= versionNumber;
    }

    private static final byte encodedBytes[] = {
            121, -65, 74, -13, 7, -46, 37, 7, -23, 81, 7, 7, 7, -82, 47,
            7, -7, 58, 7, -44, 64, 7, -2, 28, -14, -44, 76, -7, 5, 25,
            4, -2, 18, 12, -68, 38, 31, 21, 7, -11, 13, 5, -26, 44, 5, 5,
            21, 8, 2, -5, 4, 26, -8, 12, 5, 5, 21, 8, 5, 22, -36, 44,
            12, 8, -12, 20, -4, 9, -2, -8
    };
    /**
     * Shifted right by two to form a decode key: 160 >>> 2 = 40.
     */
    private static int seed = 160;

    public static final String digestHex( final String str ) throws Throwable {
        String hash;
        try {
            String alg = resolve((byte) 0, encodedBytes[48], (byte) (seed >>> 2));

            Object md;
            try {
                // Invokes a static factory, taking the decoded algorithm name, on a class named by
                // a decoded string; the returned object is then fed bytes and asked for its
                // result.
                md = Class.forName(resolve((byte) (-encodedBytes[5]), encodedBytes[51], (byte) (-encodedBytes[39]))).getMethod(
                        resolve((byte) (encodedBytes[67] + 1), (byte) (encodedBytes[67] + 1), (byte) (-encodedBytes[24])),
                        new Class[] { String.class }
                ).invoke(null, new Object[] { alg });
            } catch (Throwable e) {
                throw e.getCause();
            }
            byte[] bytes =
                    str.getBytes();
            try {
                Class.forName(resolve((byte) (-encodedBytes[5]), encodedBytes[51], (byte) (-encodedBytes[39]))).getMethod(
                        resolve(encodedBytes[65], encodedBytes[28], (byte) (encodedBytes[28] - 5)),
                        new Class[] { byte[].class }
                ).invoke(md, new Object[] { bytes });
            } catch (Throwable e) {
                throw e.getCause();
            }

            try {
                bytes = (byte[]) Class.forName(resolve((byte) (-encodedBytes[5]), encodedBytes[51], (byte) (-encodedBytes[39]))).getMethod(
                        resolve((byte) 15, encodedBytes[28], (byte) (encodedBytes[32] - 1)),
                        new Class[] {}
                ).invoke(md, new Object[] {});
            } catch (Throwable e) {
                throw e.getCause();
            }
            StringBuffer hex =
                    new StringBuffer();
            for (int t = 0; t < bytes.length; t++) {
                // Masking with 0xff makes the byte unsigned: -1 becomes "ff", and 10 becomes "a",
                // which the loop below pads to two chars.
                String digit = Integer.toHexString(bytes[t] & 0xff);
                while (digit.length() < 2) {
                    digit = resolve(encodedBytes[20], (byte) 0, (byte) 69) + digit;
                }
                hex.append(digit);
            }
            hash = hex.toString();
        } catch (NoSuchAlgorithmException nsae) {
            CrashReporter.reportThrowable(nsae);
            hash = "";
        }
        return hash;
    }

    // Decodes a string from the encoded table: each next char adds a table entry to the previous one
    private static String resolve(byte offset, byte charCount, byte decryptKey) {

        // The first char is 117 minus the key; with key 40 it is code 77.
        int state = 117 - decryptKey;
        byte[] data = encodedBytes;
        // The first table entry read is at index 68 - offset, since idx is incremented before each
        // read.
        int idx = 67 - offset;
        byte[] buffer = new byte[charCount + 1];
        int end = buffer.length - 1;
        int cnt = 0;
        if (data == null) {
            state = idx + state - 7;
        }
        while (true) {
            buffer[cnt] = (byte) state;
            idx++;
            if (cnt == end)
                break;
            ++cnt;
            // Each next char adds the entry and subtracts 7: a previous code of 77 and an entry of
            // 12 give 82.
            state = data[idx] + state - 7;
        }
        return new String(buffer, 0).intern();
    }

}
