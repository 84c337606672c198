/*
 * Fixes the run mode as a compile-time constant, set to RELEASE.
 */
package cn.a.a.a.util;

public class RunMode {
	public static enum Mode {
		DEBUG, RELEASE;
	}

	public static final Mode mode = Mode.RELEASE;
}
