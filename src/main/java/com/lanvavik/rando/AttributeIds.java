package com.lanvavik.rando;

public final class AttributeIds {
    /**
     * The order of these attributes sets their index in the array.
     */
    public static final int[] ids = { R.attr.fontFamily, R.attr.isCondensed, R.attr.isBold,
        R.attr.isItalic };
}
