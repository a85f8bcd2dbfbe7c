/*
 * Permission name strings kept as constants in a nested class, so other code can refer to them by
 * field rather than by literal.
 */
package com.dalrolio.ap.gp;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.dalrolio.ap.gp.permission.C2D_MESSAGE";
        public static final String INTERACT_ACROSS_USERS_FULL = "android.permission.INTERACT_ACROSS_USERS_FULL";
        public static final String gp = "baidu.push.permission.WRITE_PUSHINFOPROVIDER.com.elex.ap.gp";
    }
}
