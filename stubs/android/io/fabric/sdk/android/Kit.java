/*
 * Stand-in for Fabric's Kit (the Fabric SDK is not served by any registry): a Fabric module
 * that Fabric.with registers and that can be looked up again by its class.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
