/*
 * Maps a style key to a built-in fallback color: defaultColor compares the key against a fixed
 * sequence of XMLConstants names and, on the first match, looks up a palette index through
 * paletteColor. Style calls it when its own color map has no entry for a key.
 */
package com.ericsson.indoormaps.style;

import com.ericsson.indoormaps.xml.XMLConstants;

public final class DefaultColors {

    /**
     * @return the color from palette with the specified index
     */
    private static int paletteColor(int idx) {
        // Indices not listed here fall through to the same value as index 0.
        switch (idx) {
        case 0:
            return 0xFF3C3C3C;
        case 1:
            return 0xFFD1E8F3;
        case 3:
            return 0xFFE3F0D4;
        case 5:
            return 0xFFEAEAEA;
        case 6:
            return 0xFFFFFFFF;
        case 8:
            return 0xFFD2D6D8;
        case 9:
            return 0x00000000;
        case 10:
            return 0xFFFF7700;
        case 11:
            return 0xFF00ABD6;
        case 12:
            return 0xFF8700FF;
        case 15:
            return 0xFFFFFFFF;
        case 16:
            return 0xFFFA5705;
        case 17:
            return 0xFFFFFFFF;
        case 18:
            return 0xFF969590;
        }
        return 0xFF3C3C3C;
    }

    /**
     * The key must be non-null, since key.equals is called on it, and an unrecognised key returns
     * 0. For example, KEY_LINECOLOR matches none of the earlier tests, reaches the fourth check
     * and returns paletteColor(12), the same color as KEY_FILLCOLOR_FOCUSED.
     */
    public static int defaultColor(String key) {
        // isSpecial is set by the first matching check and makes every later check skip, so the
        // earliest match in this order wins.
        boolean isSpecial = false;
        int color = 0;

        if (!isSpecial && key.equals(XMLConstants.KEY_FILLCOLOR)) {
            color = paletteColor(1);
            isSpecial = true;
        }

        if (!isSpecial && key.equals(XMLConstants.KEY_FILLCOLOR_SELECTED)) {
            color = paletteColor(11);
            isSpecial = true;
        }

        if (!isSpecial && key.equals(XMLConstants.KEY_FILLCOLOR_FOCUSED)) {
            color = paletteColor(12);
            isSpecial = true;
        }

        if (!isSpecial && key.equals(XMLConstants.KEY_LINECOLOR)) {
            color = paletteColor(12);
            isSpecial = true;
        }

        if (!isSpecial && key.equals(XMLConstants.TAG_BACKGROUNDCOLOR)) {
            color = paletteColor(0);
            isSpecial = true;
        }

        if (!isSpecial && key.equals(XMLConstants.TAG_ROUTECOLOR)) {
            color = paletteColor(10);
            isSpecial = true;
        }

        if (!isSpecial && key.equals(XMLConstants.TAG_MYLOCATION_FILL)) {
            color = paletteColor(16);
            isSpecial = true;
        }

        if (!isSpecial && key.equals(XMLConstants.TAG_MYLOCATION_LINE)) {
            color = paletteColor(17);
            isSpecial = true;
        }

        if (!isSpecial && key.equals(XMLConstants.TAG_ROUTECOLOR)) {
            color = paletteColor(10);
            isSpecial = true;
        }

        if (!isSpecial && key.equals(XMLConstants.TAG_ROUTECOLOR_INACTIVE)) {
            color = paletteColor(18);
            isSpecial = true;
        }

        return color;
    }
}
