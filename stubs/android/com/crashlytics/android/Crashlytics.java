/*
 * Stand-in for Crashlytics (not served by any registry): a Fabric kit with nothing of its own.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
