/*
 * Holds the custom C2D_MESSAGE permission name as a compile-time string constant.
 */
package net.norrelix.fantasybeatgoogle;

public final class Manifest {

	public static final class permission {
		public static final String C2D_MESSAGE = 
				"net.norrelix.fantasybeatgoogle.permission.C2D_MESSAGE";
	}
}
