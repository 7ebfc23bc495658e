/*
 * Declares the app's custom JPush message permission name as a constant.
 */
package com.example.microdisk;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.example.microdisk.permission.JPUSH_MESSAGE";
    }
}
