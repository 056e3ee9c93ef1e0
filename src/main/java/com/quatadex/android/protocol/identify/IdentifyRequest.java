/*
 * An empty class: it declares no fields, constructors or methods.
 */
package com.quatadex.android.protocol.identify;

public class IdentifyRequest {
}
