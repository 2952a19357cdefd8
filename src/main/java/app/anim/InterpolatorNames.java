/*
 * Holds four interpolator names in a public, non-final static array that any caller can reassign
 * or edit.
 */
package app.anim;

/**
 * Names of the interpolators
 */

public final class InterpolatorNames
{
    public static String[] interpolatorNames = new String[]
    {
        "standard",
        "accelerate",
        "decelerate",
        "linear"
    };
}
