/*
 * Generated constants with this package's cloud-to-device and ADM message permission names.
 */
package com.lormetro.playground.hoteldashdeluxe;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.lormetro.playground.hoteldashdeluxe.permission.C2D_MESSAGE";
        public static final String RECEIVE_ADM_MESSAGE="com.lormetro.playground.hoteldashdeluxe.permission.RECEIVE_ADM_MESSAGE";
    }
}
