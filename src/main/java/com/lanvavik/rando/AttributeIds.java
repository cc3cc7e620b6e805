package com.lanvavik.rando;

public final class AttributeIds {
    /**
     * The order of these attributes sets their index in the array.
     */
    public static final int[] ids = { R.attr.fontFamily, R.attr.isCondensed, R.attr.isBold,
        R.attr.isItalic };

    /**
     * Title, subtitle, image and next-button attributes of a walkthrough page, in that order.
     */
    public static final int[] WALKTHROUGH_ITEM = { R.attr.titleText, R.attr.subtitleText,
        R.attr.exampleImage, R.attr.nextButtonImage };
}
