/*
 * Holds the app's custom messaging permission name as a string constant.
 */
package com.weldabex.messenger;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.weldabex.messenger.permission.C2D_MESSAGE";
    }
}
