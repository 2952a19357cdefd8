/*
 * Declares an empty, package-private class with no members.
 */
package io.repro.android.network.request;

class EmptyRequestMarker {}
