package com.torlelin.sdk;

import com.torlelin.sdk.volley.Response;
import com.torlelin.sdk.volley.VolleyError;

import org.json.JSONObject;

public final class ConfigErrorListener implements Response.ErrorListener {

    final JSONObject json;

    private static final byte[] errorBytes = {91, -120, -5, 53, -45, 0, 7, -4, 1, 70, -83, 12, -12, 0, -4, -3, 83, -70, -14, -1,
            2, -4, 81, -74, -6, 77, -83, 12, -15, 2, 0, 0, -6, 13, 67};
    private static int errorSeed = 0x24;

    // Decodes a string from errorBytes by subtracting successive deltas
    private static String decodeString(byte start, byte offset) {
        int length = start * 2 + 32;
        int value = 67 - start * 2;
        byte[] data = errorBytes;
        int pos = offset + 4;
        byte[] out = new byte[length];
        int last = length - 1;
        int count;
        if (data == null) {
            value = -last + pos - 1;
            count = 0;
        } else {
            count = 0;
        }
        while (true) {
            out[count] = (byte) value;
            int next = count + 1;
            if (count == last) {
                return new String(out, 0).intern();
            }
            pos++;
            value = -data[pos] + value - 1;
            count = next;
        }
    }


    public ConfigErrorListener(JSONObject json) {
        this.json = json;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        decodeString(errorBytes[5], errorBytes[19]);
    }

}
