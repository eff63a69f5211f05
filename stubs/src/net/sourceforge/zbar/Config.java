// Stand-in for the ZBar Android bindings: the density settings the QR reader passes.
package net.sourceforge.zbar;

public class Config {
	public static final int X_DENSITY = 0x100;
	public static final int Y_DENSITY = 0x101;
}
