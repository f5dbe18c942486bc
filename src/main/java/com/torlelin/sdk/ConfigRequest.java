package com.torlelin.sdk;

import com.torlelin.sdk.volley.AuthFailureError;
import com.torlelin.sdk.volley.NetworkResponse;
import com.torlelin.sdk.volley.ParseError;
import com.torlelin.sdk.volley.Request;
import com.torlelin.sdk.volley.Response;
import com.torlelin.sdk.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ConfigRequest extends Request {

    private Response.Listener<Boolean> listener;

    private static final byte[] encodedBytes = {16, -58, -36, 53, 0, -3, 11, -12, 0, -2, 3, 0, 43, -2, -9, 2, -3, -72, 14, -1, -5,
            -4, -7, -3, 18, -12, 5, -2, -64, 58, 8, -5, -2, -13, 22, -26, 8, 0, 9, 0, -6, 2, 6, -27, 19, -11, 16, -22,
            7, 17, 12, 3, -14, -7, 1, -22, 16, 16, -18, 11, 5, -70, 70, -4, -7, -44, 46, -1, 2, -34, 18, 10, -2, 2, 1,
            -85, 43, -2, -9, 2, -3, -30, 40, -5, -2, -29, 18, 11, 3, -17, 13, 0, -71, 52, 11, -4, -1, -8, -3, 16, -52,
            34, 17, -18, 12, 1, -12, 9, -11, 4, -8, -31, 26, -61, 0, -10, 12, -14, 66, 11, -4, -1, -8, -3, 16, -85, 64,
            2, 17, -18, 12, 1, -12, 9, -11, 4, -8, -72, 72, -6, -43, 9, -21, 5, 8, -14, 0, 9, -8, -2, -15, 8, -11, -6,
            9, 4, 5, -16, 12, 3, -22, 10, 4, 4, -4, -12, -3, 16, -22, 9, 4, 5, -16, 12, 3, -22, 10, 43, -2, -9, 2, -3,
            -30, 40, -5, -2, -29, 18, 11, 3, -17, 13, 0, -71, 52, 11, -2, -9, 2, -3, -18, 14, 12, 0, -11, 5, -2, -71, 0,
            -10, 12, -14, 67, 10, -11, 13, -6, -72, 76, -85, 82, 1, -6, -1, -2, 2, 1, -85, 70, -3, 14, -85, 66, 11, -2,
            -9, 2, -3, -72, 85, -18, 12, 0, -11, 5, -2, -65, 43, -2, 5, -16, 8, 5, -72, 38, 36, -10, -12, 4, -10, -12,
            13, 18, -18, 6, -4, -7};
    private static int seed = 0xFE;

    // Decodes a string from encodedBytes by accumulating successive deltas
    private static String decodeString(byte off, short len, short rot) {
        int pos = len + 4;
        int length = 71 - off;
        byte[] data = encodedBytes;
        int value = 118 - rot;
        byte[] out = new byte[length];
        int count;
        if (data == null) {
            value = value + pos + 1;
            pos++;
            count = 0;
        } else {
            count = 0;
        }
        while (true) {
            int next = count + 1;
            out[count] = (byte) value;
            if (next == length) {
                return new String(out, 0).intern();
            }
            value = data[pos] + value + 1;
            pos++;
            count = next;
        }
    }


    private final String body;

    @Override
    protected final void deliverResponse(Object bodyObj) {
        JSONObject body = (JSONObject) bodyObj;

        // Initializing SessionReporter.Config
        SessionReporter.Config config = new SessionReporter.Config();
        try {
            try {
                config.sessionIndex = body.getInt((decodeString(encodedBytes[62], (short) 263, encodedBytes[4])));
            } catch (JSONException e) {
                decodeString(encodedBytes[4], (short) (encodedBytes[4] | 0xAD), (byte)(encodedBytes[93]-1));
            }
            try {
                com.torlelin.sdk.ConfigFlags.setFlag(body.getInt((decodeString((byte) (encodedBytes[62]-1), (short) -encodedBytes[65], (byte) -encodedBytes[142]))) == 1);
                decodeString(encodedBytes[26], encodedBytes[138], (byte)(encodedBytes[93]-1)).toString();
            } catch (JSONException e) {
                decodeString(encodedBytes[4], (short) (encodedBytes[4] | 0xAD), (byte)(encodedBytes[93]-1));
            }

            JSONObject configJSON = body.getJSONObject((decodeString(encodedBytes[212], encodedBytes[26], encodedBytes[42])));
            new StringBuilder().append(decodeString(encodedBytes[126], encodedBytes[30], (byte)(encodedBytes[93]-1))).append(configJSON);

            // Parsing
            config.serverUrl = configJSON.getString(decodeString((byte) (seed&0x145), (short) 261, encodedBytes[54]));
            (decodeString(encodedBytes[12], (short)(encodedBytes[12]+2), (byte)(encodedBytes[255]-1))).toString();
            config.sslEnabled = configJSON.getBoolean(decodeString(encodedBytes[212], (short)(seed+4), (byte)-encodedBytes[150]));
            config.sendPath = configJSON.getString(decodeString((byte)-encodedBytes[246], encodedBytes[4], encodedBytes[24]));

            JSONArray pathArray = body.getJSONArray(decodeString(encodedBytes[118], (short)(seed), encodedBytes[15]));
            JSONObject pathJSON = pathArray.getJSONObject(0);

            JSONObject summaryObject = pathJSON.getJSONObject("1001");
            config.debugMode = summaryObject.getBoolean(decodeString((byte)-encodedBytes[113], (short)(0x89), encodedBytes[90]));
            config.dataRetention = summaryObject.getInt(decodeString(encodedBytes[29], (short)(seed&0x393), encodedBytes[10]));

            JSONObject sessionJSON = pathJSON.getJSONObject("1000");
            config.sessionExpiry = sessionJSON.getInt(decodeString(encodedBytes[29], (short)(seed&0x393), encodedBytes[10]));

            JSONObject transmissionJSON = pathJSON.getJSONObject("1002");
            config.useGzip = transmissionJSON.getBoolean(decodeString((byte)-encodedBytes[113], (short)(0x89), encodedBytes[90]));
            config.flushInterval = transmissionJSON.getInt(decodeString(encodedBytes[29], (short)(seed&0x393), encodedBytes[10]));
            config.sessionTimeout = transmissionJSON.getInt(decodeString((byte)55, (short)(seed&0x39F), encodedBytes[90]));

            JSONObject segmentationJSON = pathJSON.getJSONObject("1003");
            config.autoSend = segmentationJSON.getBoolean(decodeString((byte)-encodedBytes[113], (short)(0x89), encodedBytes[90]));
            config.dispatchInterval = segmentationJSON.getInt(decodeString(encodedBytes[29], (short)(seed&0x393), encodedBytes[10]));
            config.maxBatchSize = segmentationJSON.getInt(decodeString((byte)55, (short)(seed&0x39F), encodedBytes[90]));

            JSONObject cappingJSON = pathJSON.getJSONObject("1004");
            config.compressionEnabled = cappingJSON.getBoolean(decodeString((byte)-encodedBytes[113], (short)(0x89), encodedBytes[90]));
            config.heartbeatInterval = cappingJSON.getInt(decodeString(encodedBytes[29], (short)(seed&0x393), encodedBytes[10]));
            config.pingInterval = cappingJSON.getInt(decodeString((byte)55, (short)(seed&0x39F), encodedBytes[90]));
            int maxPayload = cappingJSON.getInt(decodeString((byte)55, (short)-encodedBytes[85], encodedBytes[38]));
            if(maxPayload > 0) config.maxPayload = maxPayload;

            JSONObject crashJSON = pathJSON.getJSONObject("1005");
            config.reportCrashes = crashJSON.getBoolean(decodeString((byte)-encodedBytes[113], (short)(0x89), encodedBytes[90]));
            config.maxEvents = crashJSON.getInt(decodeString(encodedBytes[29], (short)(seed&0x393), encodedBytes[10]));

            if(pathJSON.has("1006")) {
                JSONObject geoJSON = pathJSON.getJSONObject("1006");
                config.cacheEnabled = geoJSON.getBoolean(decodeString((byte)-encodedBytes[113], (short)(0x89), encodedBytes[90]));
                config.cacheTtl = geoJSON.getInt(decodeString(encodedBytes[29], (short)(seed&0x393), encodedBytes[10]));
            }

            SessionReporter.applyConfig(config);
        } catch (JSONException e) {
            CrashReporter.saveExceptionSampled(e);
        }

        listener.onResponse(true);
    }

    public ConfigRequest(String url, String data, ConfigResponseListener listener, ConfigErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.listener = listener;
        this.body = data;
    }

    @Override
    protected final Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

    @Override
    public final Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put(decodeString((byte)(encodedBytes[29]+1), (short) 243, (short)51), decodeString((byte)55, encodedBytes[18], (byte)-encodedBytes[142]));
        return headers;
    }

    @Override
    public final byte[] getBody() throws AuthFailureError {
        return body.getBytes();
    }

}
