package com.app.taozhihang;

public final class Manifest {
    public static final class permission {
        /**
         * Permission name string declared for JPush messages in this application package.
         */
        public static final String JPUSH_MESSAGE = "com.app.taozhihang.permission.JPUSH_MESSAGE";
    }
}
