/*
 * Builds a device-specific identifier string once and caches it for later calls. The static block
 * decodes 21 candidate entries from the byte table through resolve. On the first call to
 * getIdentifier, a secure setting is read through a content resolver obtained by reflection, its
 * hash picks one candidate, and a decoded format pattern wraps it. Any failure along the way goes
 * to CrashReporter and falls back to the first candidate, so a string is still produced.
 */
package com.torlelin.sdk;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import java.util.Locale;

final class DeviceIdentity {

    /**
     * Source bytes for every decoded string in this class; resolve reads a run starting at index
     * 361 minus its offset argument, so each requested run must fit inside this table.
     */
    private static final byte encodedStrings[] = {
            94, 49, -22, 62, 0, -8, -10, -1, -51, -7, -5, -6, 0, -5, -11, -5, -2, 0, -57,
            45, -56, 40, -3, -4, -10, 43, -7, -3, -49, 43, -3, -56, 46, -56, 45, -9, -5, -2, -1,
            -56, 9, -12, 2, -3, -22, 26, -34, 1, 33, -46, -8, 42, -46, -2, -1, -14, -11, 71, -6,
            4, -18, 8, -78, -10, 5, -6, -24, 83, -78, -15, -1, -51, -10, 40, -49, -6, -2, 43,
            -7, -3, -20, 44, -49, -4, -11, 10, -14, -11, 29, -24, -19, -1, -2, -15, 12, -18,
            -52, 0, -6, 36, -48, -5, -4, -7, 42, -51, 43, -57, 49, -54, -8, 40, -2, -4, -17, -5,
            -1, -8, 52, 6, -5, -60, -20, 67, 3, -83, 64, -76, 0, 10, -16, -18, 0, 6,
            1, -21, 64, -58, -17, -3, 57, -55, -18, 5, -19, -2, 1, 0, 48, -57, -17, -4, 3, -8,
            -3, -51, 41, -7, 2, -5, -12, 0, -1, -57, 2, -9, 1, -58, 48, -13, -6, -47, -3, -18,
            5, -19, -2, 1, 0, 49, -58, -17, -4, -11, 10, -14, -11, 65, -26, -49, -4, -11, 10,
            -24, -1, -51, -3, -7, 46, -2, -6, -6, -8, -1, 9, -12, 2, -3, -22, 26, -34, 1, 33,
            -46, -8, 42, -46, -2, -1, -14, -11, 71, -6, 4, -18, 8, -58, -2, 1, 13, 9, -53,
            48, -14, 3, -8, -52, 43, -3, -12, -6, -2, -51, 38, -7, 3, -57, -4, 44, -53, 42, -50, -4,
            38, -1, -2, -56, 47, 47, -4, -7, -57, 45, -6, -49, -8, 38, -9, 46, -9, -2, -10, -50,
            47, -56, 48, 0, -10, -9, -5, -2, -51, 44, -6, -3, -11, -3, -53, 9, -12, 2, -3, -22,
            26, -34, 1, 33, -46, -8, 42, -46, -2, -1, -14, -11, 71, -6, 4, -18, 8, -74, -18, -5,
            -2, -8, 65, 42, -4, -5, -10, -8, -5, -45, 35, 2, 48, -6, -53, 39, 0, -11, -4, -1, -54,
            -3, 36, 0, -9, -3, 1, -11, -5, -6, -18, 5, -19, -2, 1, 0, 0, -15, 0, -56, 44, -8, -3, -6,
            -52, -3, 37, -2, -6, -5, -10, -45, -9, 47, -4, -10, -7
    };
    /**
     * Mixed into offsets during static setup; for example seed | 64 is 39 | 64 = 103, and seed |
     * 208 is 247.
     */
    private static int seed = 39;
    /**
     * Filled once in the static block; its length, 21, is the modulus buildIdentifier uses to pick
     * an entry.
     */
    private static final String[] formats;


    static {
        formats = new String[]{
                resolve(256, encodedStrings[119], (byte) (encodedStrings[119] | 57)),
                resolve((short) (seed | 64), encodedStrings[119], (byte) (-encodedStrings[55])),
                resolve(encodedStrings[19], encodedStrings[119], (byte) (-encodedStrings[60])),
                resolve((short) 130, encodedStrings[119], encodedStrings[3]),
                resolve((short) 348, encodedStrings[119], encodedStrings[187]),
                resolve((short) 121, encodedStrings[119], (byte) (encodedStrings[3] - 1)),
                resolve((short) 112, encodedStrings[119], (byte) (encodedStrings[3] - 1)),
                resolve((short) 166, encodedStrings[119], (byte) 59),
                resolve((short) 265, encodedStrings[119], (byte) (-encodedStrings[121])),
                resolve(encodedStrings[40], encodedStrings[119], (byte) (encodedStrings[123] - 1)),
                resolve((short) 339, encodedStrings[119], (byte) (-encodedStrings[69])),
                resolve((short) 206, encodedStrings[119], (byte) (-encodedStrings[121])),
                resolve(encodedStrings[4], encodedStrings[119], encodedStrings[126]),
                resolve(encodedStrings[0], encodedStrings[119], (byte) (-encodedStrings[114])),
                resolve((short) 197, encodedStrings[119], (byte) (-encodedStrings[137])),
                resolve((short) (encodedStrings[67] - 1), encodedStrings[119], (byte) 59),
                resolve((short) (encodedStrings[45] + 1), encodedStrings[119], (byte) (-encodedStrings[69])),
                resolve((short) 291, encodedStrings[119], (byte) (-encodedStrings[121])),
                resolve((short) 357, encodedStrings[119], (byte) (encodedStrings[3] - 1)),
                resolve(encodedStrings[99], encodedStrings[119], (byte) (-encodedStrings[55])),
                resolve((short) 330, encodedStrings[119], encodedStrings[126])

        };
    }

    /**
     * Keeps the first built identifier for the life of the class; it is set even after a failure,
     * because the catch falls through to the formatting step with index still 0.
     */
    private static String cachedIdentifier = null;

    /**
     * Returns a fixed string decoded from the table.
     */
    static String getTag() {
        return resolve(85, encodedStrings[4], encodedStrings[3]);
    }

    static String getIdentifier(Context context) {
        return buildIdentifier(context);
    }

    private static String buildIdentifier(Context context) {

        // Only the first call does the work; later calls return the cached string without touching
        // the context.
        if (cachedIdentifier == null) {
            int index = 0;
            try {
                Context applicationContext = context.getApplicationContext();
                ContentResolver contentResolver;
                try {
                    // Obtains the content resolver by calling a no-argument method, named by a
                    // decoded string, on the application context through reflection.
                    contentResolver = (ContentResolver) Class.forName(resolve(188, (byte) (-encodedStrings[90]), (byte) (-encodedStrings[60])))
                            .getMethod(resolve(282, (byte) (-encodedStrings[55]), encodedStrings[94]))
                            .invoke(applicationContext);
                } catch (Throwable e) {
                    // Rethrows the wrapped cause so the outer catch sees the real error; a null
                    // cause makes this throw a NullPointerException, which the outer catch also
                    // handles.
                    throw e.getCause();
                }

                String settingName = resolve((short) (-encodedStrings[60]), encodedStrings[119], (byte) (-encodedStrings[60]));
                String settingValue = Settings.Secure.getString(contentResolver, settingName);
                // A missing value falls back to the first entry
                int hash = settingValue != null ? settingValue.hashCode() : 0;
                // With 21 entries the remainder lies between -20 and 20, so abs brings it into
                // range; for example a hash of -45 gives -45 % 21 = -3 and index 3.
                index = Math.abs(hash % formats.length);
                if (index >= formats.length || index < 0) {
                    LogException e = new LogException(resolve(321, (byte) (encodedStrings[45] + 1), encodedStrings[4]) + index);
                    CrashReporter.saveExceptionSampled(e);
                    index = 0;
                }
            } catch (Throwable e) {
                resolve(73, (byte) (encodedStrings[45] - 1), encodedStrings[4]);
                e.getMessage();
                CrashReporter.saveExceptionSampled(e);
            }

            // Locale.US keeps the result the same whatever the device locale; the decoded pattern
            // receives the chosen entry as its only argument.
            cachedIdentifier = String.format(Locale.US, resolve((short) (seed | 208), encodedStrings[243], (byte) (-encodedStrings[14])),
                    formats[index]);

            resolve(157, (byte) (-encodedStrings[66]), encodedStrings[4]);
        }
        return cachedIdentifier;
    }

    // Decodes a string from the encoded table: each next char is derived from the previous one and a table entry
    private static String resolve(int offset, byte base, byte key) {

        // The first output char is 115 minus key; for example key 10 gives char code 105.
        int decoderState = 115 - key;

        byte[] encodedChars = encodedStrings;
        // The output holds base + 4 bytes, so base must be at least -3, or the array allocation or
        // the first write throws.
        int length = base + 4;


        byte[] decodedChars = new byte[length];
        int doneCount = 0;

        // Reading starts at index 361 - offset; with offset 256 that is index 105, and length - 1
        // entries are consumed from there.
        int limit = 361 - offset;
        int adjusting;
        if (encodedChars == null) {
            adjusting = limit + 1;
            decoderState = -limit + length - 5;
        } else {
            adjusting = limit;
        }
        while (true) {
            decodedChars[doneCount] = (byte) decoderState;
            ++doneCount;
            if (doneCount == length)
                break;
            byte charToAdd = encodedChars[adjusting];
            ++adjusting;
            // Each next char is the previous one minus the entry minus 5: a previous code of 105
            // and an entry of -7 give 105 + 7 - 5 = 107.
            decoderState = -charToAdd + decoderState - 5;
        }
        // This String constructor widens each byte with a zero high byte, and intern returns the
        // shared instance for equal strings.
        return new String(decodedChars, 0).intern();
    }
}
