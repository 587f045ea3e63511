/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.jalrolix;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.jalrolix.permission.C2D_MESSAGE";
    }
}
