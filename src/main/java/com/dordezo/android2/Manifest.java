package com.dordezo.android2;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        /**
         * The value uses the com.dordezo.android3 prefix, identical to the android3 Manifest
         * constant.
         */
        public static final String C2D_MESSAGE="com.dordezo.android3.permission.C2D_MESSAGE";
    }
}
