package com.ralbetro.ezibluetoothpen.tablet;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
    public final static boolean DEBUG = true;
}
