/*
 * Holds the string name of one app-specific permission, MIPUSH_RECEIVE.
 */
package com.evvotec.zeroandroid;

public final class Manifest {

    public static final class permission {
        public static final String MIPUSH_RECEIVE = "com.evvotec.zeroandroid.permission.MIPUSH_RECEIVE";
    }
}
