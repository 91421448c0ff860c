// Stand-in for Fabric's Kit (crash-reporting service, not served).
package io.fabric.sdk.android;

public abstract class Kit {
}
