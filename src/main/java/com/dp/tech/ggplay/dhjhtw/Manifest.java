/*
 * Exposes the package's C2D_MESSAGE permission name as a string constant.
 */
package com.dp.tech.ggplay.dhjhtw;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.dp.tech.ggplay.dhjhtw.permission.C2D_MESSAGE";
    }
}
