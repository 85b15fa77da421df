// Small stand-in for Fabric, written from this app's calls (IntroApplication).
// Stands for io.fabric.sdk.android.Kit, a service (such as Crashlytics) that Fabric.with starts.
package io.fabric.sdk.android;

public abstract class Kit {
}
