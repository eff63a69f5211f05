// Stand-in for Fabric: the base of its kits.
package io.fabric.sdk.android;

public abstract class Kit {
}
