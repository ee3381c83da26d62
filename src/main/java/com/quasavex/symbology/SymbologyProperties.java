package com.quasavex.symbology;

/**
 * Marks the per-symbology settings classes in {@link Symbologies}. Each one keeps its settings in
 * the library preferences and offers restoreSavedSettings(Context) to push the saved values to the
 * decoder, setDefaults(Context) to store and push the defaults, and saveProperties() to push the
 * values of its public fields without storing them.
 */
public interface SymbologyProperties {
}
