/*
 * Groups the integer codes for backgrounds and fonts that Profile stores, and turns a font code
 * into an Android Typeface.
 */
package com.mivavan.applocker.engine.model;

import android.graphics.Typeface;

public class Shared {
    /**
     * Codes start at 1, unlike FONT, which starts at 0; Profile uses BLACK by default.
     */
    public interface BACKGROUND {
        public static final int BLACK = 1;
        public static final int WHITE = 2;
        public static final int USE_WP = 3;
        public static final int USE_THEME_BG = 4;
    }

    public interface FONT {
        public static final int MONOSPACE = 0;
        public static final int NORMAL = 1;
        public static final int SANS = 2;
        public static final int SERIF = 3;
    }

    /**
     * Any code outside the four FONT values, e.g. 7, falls back to MONOSPACE, the same font
     * Profile uses by default.
     */
    public static Typeface getFont(int i) {
        Typeface f;
        switch (i) {
            case FONT.MONOSPACE:
                f = Typeface.MONOSPACE;
                break;
            case FONT.NORMAL:
                f = Typeface.DEFAULT;
                break;
            case FONT.SANS:
                f = Typeface.SANS_SERIF;
                break;
            case FONT.SERIF:
                f = Typeface.SERIF;
                break;
            default:
                f = Typeface.MONOSPACE;
                break;
        }
        return f;
    }
}
