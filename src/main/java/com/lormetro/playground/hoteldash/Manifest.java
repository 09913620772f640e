package com.lormetro.playground.hoteldash;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    /**
     * Package-scoped permission string; it must match this edition's package name.
     */
    public static final class permission {
        public static final String RECEIVE_ADM_MESSAGE="com.lormetro.playground.hoteldash.permission.RECEIVE_ADM_MESSAGE";
    }
}
