package com.ericsson.indoormaps.model;

import com.ericsson.indoormaps.style.Style;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The super class for all objects in the map e.g. ways, buildings, but also POI and shops.
 * This class support accessing style and tags for all MapItem-objects.
 */
public abstract class MapItem implements Serializable {

    private Style style;
    private Map<String, String> tags;

    /**
     * Constructor for creating new MapItems with default values.
     */
    public MapItem() {
        // Starts empty rather than null because toString reads the map directly; after
        // setTags(null), toString throws NullPointerException.
        tags = new HashMap<String, String>();

    }

    /**
     * Set the style for this item.
     * @param style The style to use.
     */
    public void setStyle(Style style) {
        this.style = style;
    }

    /**
     * @return The style of this item.
     */
    public Style getStyle() {
        return style;
    }

    /**
     * Setter for all tags.
     * 
     * @param tags call by reference
     */
    public void setTags(Map<String, String> tags) {
        this.tags = tags;
    }

    /**
     * Get a map with all tags for this object.
     * 
     * @return Map with all tags for this way.
     */
    public Map<String, String> getTags() {
        // Returns the live map, so a caller's changes apply to this item.
        return tags;
    }

    /**
     * Returns the center point of this item for map rendering. The center point
     * is not calculated, items returns point from parsing or creation.
     * 
     * @return Center point or the element, accuracy depends on how this
     *         MapItem-object was created.
     */
    public abstract Point getCenter();

    /**
     * Human readable object information, contains name only if it exists as a tag.
     */
	@Override
    
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // A Class prints as "class " followed by the full class name.
        sb.append(getClass());
        String name = this.getTags().get("name");
        if (name != null) {
            sb.append(" name: " + name);
        }
        return sb.toString();
    }
}
