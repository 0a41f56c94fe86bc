package com.free.ads;

/**
 * Style can be displayed
 */
public enum NativeStyle {
    /**
     * Only names are defined here. Each caller decides how a style is drawn.
     */
    DEFAULT,
    STYLE_1,
    STYLE_2,
    STYLE_3,
    STYLE_4
}
