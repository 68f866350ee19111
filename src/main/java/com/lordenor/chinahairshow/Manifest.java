/*
 * Holds the app's custom MiPush receive permission name as a string constant.
 */
package com.lordenor.chinahairshow;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE = "com.lordenor.chinahairshow.permission.MIPUSH_RECEIVE";
    }
}
