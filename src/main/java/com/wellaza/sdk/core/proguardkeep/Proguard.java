package com.wellaza.sdk.core.proguardkeep;

/**
 * Marker for types whose names must survive obfuscation (kept by the ProGuard rules).
 */
public interface Proguard {
}
