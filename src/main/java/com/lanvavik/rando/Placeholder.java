/*
 * An empty class with no members, state or behaviour.
 */
package com.lanvavik.rando;

public final class Placeholder {
}
