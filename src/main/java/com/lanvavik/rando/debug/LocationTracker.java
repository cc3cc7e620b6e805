/*
 * Declares an empty final class in the debug package, with no fields or methods.
 */
package com.lanvavik.rando.debug;

public final class LocationTracker {
}
