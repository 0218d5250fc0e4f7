/*
 * Holds the app's permission name as a string constant, grouped under a nested permission class.
 */
package com.calvozo.rhymemaster;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.calvozo.rhymemaster.permission.C2D_MESSAGE";
    }
}
