/*
 * Holds one style entry, a key and value pair plus extra string tags and integer colors filled in
 * through addTag and addColor. The color getters read the colors map and fall back to
 * DefaultColors.defaultColor for the same key when nothing was added, while getLineWidth parses
 * the line width tag. equals and hashCode cover all four fields, so two styles match only when
 * their key, value, tags and colors all match.
 */
package com.ericsson.indoormaps.style;

import java.io.Serializable;
import java.util.HashMap;

import com.ericsson.indoormaps.xml.XMLConstants;

/**
 * @brief class representing style
 * 
 */
public class Style implements Serializable {

    private final String key;
    private final String value;
    /**
     * Both maps start empty in the constructor and are never reassigned; they change only through
     * the add methods or through the maps returned by getTags and getColors.
     */
    private final HashMap<String, String> tags;
    private final HashMap<String, Integer> colors;

    public Style(String key, String value) {
        this.key = key;
        this.value = value;
        this.tags = new HashMap<String, String>();
        this.colors = new HashMap<String, Integer>();
    }

    public String getKey() {
        return this.key;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.getClass().getSimpleName());
        sb.append("() ");

        sb.append(" key: ");
        sb.append(this.key);
        sb.append(" value: ");
        sb.append(this.value);

        // HashMap iteration order is unspecified, so the order of the listed colors and tags can
        // differ between styles with the same content.
        for (String key : this.colors.keySet()) {
            sb.append(", " + key + ": ");
            sb.append(this.colors.get(key));
        }

        for (String key : this.tags.keySet()) {
            sb.append(", " + key + ": ");
            sb.append(this.tags.get(key));
        }

        return sb.toString();
    }

    /**
     * Adding an existing key replaces the earlier value. Adding also changes hashCode, so a style
     * should not be changed while it is held in a hashed collection.
     */
    public void addTag(String key, String value) {
        this.tags.put(key, value);
    }

    public void addColor(String key, int value) {
        this.colors.put(key, value);
    }

    /**
     * Returns the live map, so changes made by the caller change this style.
     */
    public HashMap<String, String> getTags() {
        return this.tags;
    }

    /**
     * A color added under KEY_LINECOLOR wins; with none, the palette default is returned, and
     * unboxing the Integer gives the int result.
     */
    public int getLineColor() {
        Integer ret = null;

        ret = this.colors.get(XMLConstants.KEY_LINECOLOR);
        if (ret == null) {
            ret = DefaultColors.defaultColor(XMLConstants.KEY_LINECOLOR);
        }

        return ret;
    }

    public int getFillColorSelected() {
        Integer ret = null;

        ret = this.colors.get(XMLConstants.KEY_FILLCOLOR_SELECTED);
        if (ret == null) {
            ret = DefaultColors.defaultColor(XMLConstants.KEY_FILLCOLOR_SELECTED);
        }

        return ret;
    }

    public int getFillColor() {
        Integer ret = null;

        ret = this.colors.get(XMLConstants.KEY_FILLCOLOR);
        if (ret == null) {
            ret = DefaultColors.defaultColor(XMLConstants.KEY_FILLCOLOR);
        }

        return ret;
    }

    public int getFillColorFocused() {
        Integer ret = null;

        ret = this.colors.get(XMLConstants.KEY_FILLCOLOR_FOCUSED);
        if (ret == null) {
            ret = DefaultColors.defaultColor(XMLConstants.KEY_FILLCOLOR_FOCUSED);
        }

        return ret;
    }

    public String getValue() {
        return this.value;
    }

    public HashMap<String, Integer> getColors() {
        return this.colors;
    }

    /**
     * A missing or empty line_width tag gives 3; other text is parsed with Float.valueOf, so "2.5"
     * gives 2.5f and a non-numeric value throws NumberFormatException.
     */
    public float getLineWidth() {
        String width = this.tags.get(XMLConstants.TAG_LINEWIDTH);

        if (width != null && width.length() > 0) {
            return Float.valueOf(width);
        }
        return 3f;
    }

    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((this.colors == null) ? 0 : this.colors.hashCode());
        result = prime * result + ((this.key == null) ? 0 : this.key.hashCode());
        result = prime * result + ((this.tags == null) ? 0 : this.tags.hashCode());
        result = prime * result + ((this.value == null) ? 0 : this.value.hashCode());
        return result;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        Style other = (Style)obj;
        if (this.colors == null) {
            if (other.colors != null) {
                return false;
            }
        } else if (!this.colors.equals(other.colors)) {
            return false;
        }
        if (this.key == null) {
            if (other.key != null) {
                return false;
            }
        } else if (!this.key.equals(other.key)) {
            return false;
        }
        if (this.tags == null) {
            if (other.tags != null) {
                return false;
            }
        } else if (!this.tags.equals(other.tags)) {
            return false;
        }
        if (this.value == null) {
            if (other.value != null) {
                return false;
            }
        } else if (!this.value.equals(other.value)) {
            return false;
        }
        return true;
    }
}
