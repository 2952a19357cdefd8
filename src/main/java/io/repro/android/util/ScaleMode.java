/*
 * Selects which target side scaleBounds matches while keeping the aspect ratio.
 */
package io.repro.android.util;

public enum ScaleMode {
	FIT_TO_WIDTH_SCALE,
	FIT_TO_HEIGHT_SCALE
}
