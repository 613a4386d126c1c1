package com.vallenex.xp;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.vallenex.xp.permission.JPUSH_MESSAGE";
    }
}
