/*
 * Holds the package-scoped C2D_MESSAGE permission name as a constant string.
 */
package com.taltelin.sdownloader;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.taltelin.sdownloader.permission.C2D_MESSAGE";
    }
}
