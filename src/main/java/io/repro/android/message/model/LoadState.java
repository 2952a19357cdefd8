/*
 * Panel loading progress; panels start NOT_LOADED until a result is set.
 */
package io.repro.android.message.model;

public enum LoadState {
    NOT_LOADED, LOADED_OK, LOADED_FAILED
}
