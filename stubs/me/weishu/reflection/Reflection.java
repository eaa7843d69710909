/*
 * Stand-in for FreeReflection's me.weishu.reflection.Reflection, which no registry here serves.
 * The real library lifts Android's hidden-API restrictions for the process; this stand-in has
 * nothing to lift (the app's own code calls no hidden API through it), so unseal reports success.
 */
package me.weishu.reflection;

import android.content.Context;

public final class Reflection {
    private Reflection() {
    }

    /** Returns 0, the real library's success code. */
    public static int unseal(Context context) {
        return 0;
    }
}
