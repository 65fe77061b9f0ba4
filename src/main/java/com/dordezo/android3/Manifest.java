package com.dordezo.android3;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    /**
     * The permission name is the package name followed by ".permission.C2D_MESSAGE".
     */
    public static final class permission {
        public static final String C2D_MESSAGE="com.dordezo.android3.permission.C2D_MESSAGE";
    }
}
