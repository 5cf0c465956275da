/*
 * Singleton whose watch method creates a weak reference to the given listener without storing it.
 */
package com.sysavan.lamenvpkqh;

import java.lang.ref.WeakReference;

import o.f_2;

public enum WeakListenerHolder {
    INSTANCE;

    public void watch(f_2 listener) {
        new WeakReference<>(listener);
    }
}
