package com.torlelin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public final class ConfigStore {

    private Object prefsStore;
    private Object cacheObject;
    private int mode;

    private static final byte[] encodedBytes = {74, -118, -15, 110, 39, -6, -3, -30, 17, 9, -3, 1, 0, -38, 32, -15, -1, 11, 35,
            -11, -13, -21, 17, 9, -3, 1, 0, 39, -6, -3, -80, 80, -15, 9, -3, 1, 0};
    private static int salt = 0x51;

    // Decodes a string from encodedBytes by accumulating successive deltas
    private static String decodeString(byte off, short len, int rot) {
        int pos = 26 - off;
        int value = rot * 10 + 74;
        int length = 15 - len;
        byte[] data = encodedBytes;
        byte[] out = new byte[length];
        int last = length - 1;
        int count;
        if (data == null) {
            count = 0;
            value = pos + value + 2;
        } else {
            count = 0;
        }
        while (true) {
            out[count] = (byte) value;
            if (count == last) {
                return new String(out, 0);
            }
            pos++;
            byte delta = data[pos];
            count++;
            value = delta + value + 2;
        }
    }

    public ConfigStore(final Context context, int mode) {
        try {
            this.mode = mode;

            final SharedPreferences prefs = context.getSharedPreferences(decodeString((byte) 23, encodedBytes[12], encodedBytes[12]).intern(), 0);
            decodeString(encodedBytes[12], (byte) (encodedBytes[12] + 4), encodedBytes[12]).intern();
            final String privateCacheFileName = decodeString(encodedBytes[12], (byte) (encodedBytes[12] + 4), encodedBytes[12]).intern();

            try {
                Class<?> cacheClass = ClassResolver.resolve("com.torlelin.sdk.\u02cd");
                Constructor<?> constructor = cacheClass.getDeclaredConstructor(Context.class, String.class);
                cacheObject = constructor.newInstance(context, privateCacheFileName);
            } catch (Throwable e) {
                throw e.getCause();
            }

            try {
                Class<?> storeClass = ClassResolver.resolve("com.torlelin.sdk.coN");
                Constructor<?> storeConstructor = storeClass.getDeclaredConstructor(SharedPreferences.class, ClassResolver.resolve("com.torlelin.sdk.\u02cd"), boolean.class);
                prefsStore = storeConstructor.newInstance(prefs, cacheObject, true);
            } catch (Throwable e) {
                throw e.getCause();
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public final String getString() throws coN.ConfigException {
        try {
            String key = decodeString(encodedBytes[9], (byte) (encodedBytes[9] - 4), encodedBytes[11]).intern() + mode;
            try {
                Method storeMethod = ClassResolver.resolve("com.torlelin.sdk.coN").getDeclaredMethod("\u02cb", String.class, String.class);
                return (String) storeMethod.invoke(prefsStore, key, "");
            } catch (Throwable e) {
                throw e.getCause();
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public final void putString(String value) {
        try {
            String key = decodeString(encodedBytes[9], (byte) (encodedBytes[9] - 4), encodedBytes[11]).intern() + mode;
            try {
                Method storeMethod = ClassResolver.resolve("com.torlelin.sdk.coN").getDeclaredMethod("\u02ca", String.class, String.class);
                storeMethod.invoke(prefsStore, key, value);
            } catch (Throwable e) {
                throw e.getCause();
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public final void removeValue() {
        try {
            String key = decodeString(encodedBytes[9], (byte) (encodedBytes[9] - 4), encodedBytes[11]).intern() + mode;
            try {
                Method storeMethod = ClassResolver.resolve("com.torlelin.sdk.coN").getMethod("\u02ca", String.class, String.class);
                storeMethod.invoke(prefsStore, key, "");
            } catch (Throwable e) {
                throw e.getCause();
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
