/*
 * An empty class; IdentifyFinishedListener receives one but does not read it.
 */
package com.quatadex.android.protocol.identify;

public class IdentifyResponse {
}
