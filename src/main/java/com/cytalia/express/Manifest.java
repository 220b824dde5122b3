/*
 * Constant naming the app's custom JPush message permission.
 */
package com.cytalia.express;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.cytalia.express.permission.JPUSH_MESSAGE";
    }
}
