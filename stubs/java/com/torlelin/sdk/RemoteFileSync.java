// Stand-in for the analytics SDK's remote file sync: only the base URL it syncs against.
package com.torlelin.sdk;

final class RemoteFileSync {

    String baseUrl;
}
