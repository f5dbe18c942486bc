package com.torlelin.sdk;

import android.content.Context;
import android.content.Intent;

final class ServiceIntent extends Intent {

	private static final byte[] intentBytes = {1, -24, 74, -81, -15, 4, -7, 5, 15, -12, 43, -32, -9, 0, 6, -2, -6, 42, -30, -3,
			0, 44, -36, -5, 16, -12, -3, 22, -10, 2, 4, 1, 24, -29, 19, -5, 3, 29, -36, -5, 16, -12, -3, 22, -10, 13,
			-22, 49, -32, -9, 0, 6, -2, -6, 39, -21, -16, 22, 0, 39, -46, 1, -2, 36, -30, -3, 0, 44, -36, -5, 16, -12,
			-3, 22, -10, -4, -4, 0, 52, -46, 1, -2, 48, -32, -6, -7, 20, 18, -30, -3, 0, 44, -36, -5, 16, -12, -3, 22,
			-10, 2, 4, 1, 24, -29, 19, -5, 3, 33, -40, 14, 0, -9, 8, 2, 0, 39, -46, 1, -2, 36, -30, 4, 1, 36, -36, -5,
			16, -12, -3, 22, -10, -2, 9, 28, -24, -16, 18, -6, 3, 18, -1, -7, 3, -4, 8, 21, -27, -5, 4, 16, -1, 29, 6,
			-4, 39, -46, 1, -2, 36, -30, -3, 0, 44, -36, -5, 16, -12, -3, 22, -10, 3, 18, -1, -7, 3, -4, 8, 27, -33, 12,
			0, 29, 6, -4, 39, -46, 1, -2, 36, -30, 4, 1, 36, -36, -5, 16, -12, -3, 22, -10, -11, 2, 9, -2, 3, 34, -30,
			-14, 18, -4, 4, -12, 42, -36, -5, 16, -12, -3, 22, -10, -11, 3, 64, -70, 6, 16, -10, -12, 6, 12, 7, -15, 70,
			-68, 16, -6, -4, -4, 0, 52, -46, 1, -2, 36, -30, -3, 0, 44, -36, -5, 16, -12, -3, 22, -10};
	private static int mask = 0x8E;

	// Decodes a string from intentBytes by subtracting successive deltas
	private static String decodeString(short off, int len, short rot) {
		int pos = 235 - off;
		byte[] data = intentBytes;
		int value = 116 - rot;
		int length = len + 8;
		byte[] out = new byte[length];
		int last = length - 1;
		int count;
		if (data == null) {
			value = -pos + value + 1;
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
			value = -data[pos] + value + 1;
			count = next;
		}
	}

	/**
	 * Constructs service intent.
	 */
	ServiceIntent(Context context) {
		super(context, AnalyticsService.class);
	}

	/**
	 * Automatically packs parameters to the intent.
	 */
	private void addIntParam(String key, int value) {
		putExtra(decodeString(intentBytes[24], intentBytes[132], (byte)(intentBytes[87]-1)) + key, value);
	}

	/**
	 * Automatically packs parameters to the intent.
	 */
	private void addStringParam(String key, String value) {
		if (value != null) {
			putExtra(decodeString(intentBytes[24], intentBytes[132], (byte)(intentBytes[87]-1)) + key, value);
		}
	}

	/**
	 * Dumps all configuration to the intent.
	 */
	final void putAllConfig() {

		addStringParam(decodeString((short)105, intentBytes[13], intentBytes[112]), SessionReporter.sessionCount);
		addStringParam(decodeString((short)66, intentBytes[14], intentBytes[13]), SessionReporter.apiKey);
		addStringParam(decodeString((short)98, intentBytes[112], intentBytes[13]), SessionReporter.appId);

		addIntParam(decodeString((short)122, (byte)-intentBytes[28], intentBytes[109]), SessionReporter.maxBatchSize);
		addIntParam(decodeString((short)(intentBytes[78]+1), (byte)-intentBytes[28], intentBytes[87]), SessionReporter.sessionTimeoutSec);
		addIntParam(decodeString((short)178, (byte)-intentBytes[28], intentBytes[109]), SessionReporter.dispatchIntervalSec);
		addIntParam(decodeString((short)83, (byte)-intentBytes[28], intentBytes[87]), SessionReporter.flushIntervalSec);

		addIntParam(decodeString(intentBytes[13], intentBytes[179], (byte)-intentBytes[200]), SessionReporter.dataRetentionSec);
		addIntParam(decodeString((short)161, (byte)(intentBytes[87]-1), (byte)-intentBytes[200]), SessionReporter.maxEvents);

		addIntParam(decodeString((short)232, intentBytes[87], intentBytes[87]), SessionReporter.heartbeatIntervalSec);
		addIntParam(decodeString((short)(mask | 0x31), intentBytes[14], intentBytes[230]), SessionReporter.maxPayloadKb);

		addIntParam(decodeString(intentBytes[63], intentBytes[45], (byte)(intentBytes[45]+4)), SessionReporter.sessionExpirySec);
		addIntParam(decodeString((short)(mask | 0x41), intentBytes[132], intentBytes[5]), SessionReporter.connectTimeoutSec);

		addStringParam(decodeString((short)(mask-5), intentBytes[112], intentBytes[5]), decodeString((short)(mask-5), intentBytes[112], intentBytes[5]));
	}
}
