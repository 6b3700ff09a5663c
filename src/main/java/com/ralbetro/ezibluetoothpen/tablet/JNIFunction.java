/*
 * Loads the native library "jnifunction" once when the class initializes, and exposes three native
 * methods that return strings.
 */
package com.ralbetro.ezibluetoothpen.tablet;

public class JNIFunction {
	
    static {
        System.loadLibrary("jnifunction");
    }

    static native String GetAddress();
    static native String GetID();
    static native String GetPW();
}
