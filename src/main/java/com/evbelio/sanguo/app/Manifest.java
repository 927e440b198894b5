/*
 * Holds the C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.evbelio.sanguo.app;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.evbelio.sanguo.permission.C2D_MESSAGE";
    }
}
