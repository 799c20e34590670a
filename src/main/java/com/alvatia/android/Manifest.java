/*
 * Holds the app's C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.alvatia.android;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.alvatia.android.permission.C2D_MESSAGE";
    }
}
