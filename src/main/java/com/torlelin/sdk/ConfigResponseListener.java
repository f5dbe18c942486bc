package com.torlelin.sdk;

import com.torlelin.sdk.volley.Response;

import java.lang.reflect.Field;

import org.json.JSONObject;

public final class ConfigResponseListener implements Response.Listener {

    final JSONObject json;
    final ConfigChangeListener listener;

    private static final byte[] callbackBytes = {93, 80, 69, 43, 46, 1, -6, 5, 0, -69, 84, -11, 13, 1, 5, 4, -82, 84, -11, 0, 4, 6,
            15, -15, 1, -66, 85, 4, -16, 2, 4, 16, 2, -12, 3, 17, -7, 2, 15, -86};
    private static int callbackSeed = 0x88;

    // Decodes a string from callbackBytes by accumulating successive deltas
    private static String decodeString(byte start, byte offset) {
        int length = 37 - start * 3;
        int value = start * 2 + 67;
        byte[] data = callbackBytes;
        int pos = offset + 4;
        byte[] out = new byte[length];
        int last = length - 1;
        int count;
        if (data == null) {
            value = value + pos - 2;
            count = 0;
        } else {
            count = 0;
        }
        while (true) {
            pos++;
            out[count] = (byte) value;
            int next = count + 1;
            if (count == last) {
                return new String(out, 0).intern();
            }
            value = data[pos] + value - 2;
            count = next;
        }
    }


    public ConfigResponseListener(JSONObject json, ConfigChangeListener listener) {
        this.json = json;
        this.listener = listener;
    }

    @Override
    public final void onResponse(Object data) {
        try {
            decodeString(callbackBytes[8], (byte) -callbackBytes[5]);

            String path = "com.torlelin.sdk.\u02bd";
            Class<?> clazz = ClassResolver.resolve(path);
            Field field = clazz.getDeclaredField("\u1fbe");
            RemoteFileSync fileSync = (RemoteFileSync)field.get(null);
            fileSync.baseUrl = SessionReporter.serverUrl;

            if (listener != null)
                listener.onConfigChanged();
        } catch (Throwable e) {
            throw rethrow(e);
        }

    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
