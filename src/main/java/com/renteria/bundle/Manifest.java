/*
 * Holds the name of the app's C2D_MESSAGE permission as a constant.
 */
package com.renteria.bundle;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "com.renteria.bundle.permission.C2D_MESSAGE";
    }
}
