package com.ericsson.android.indoormaps.mapdata;

import com.ericsson.indoormaps.style.DefaultColors;
import com.ericsson.indoormaps.style.Style;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps tag key to tag value to Style, and keeps named colors that take precedence over
 * DefaultColors.
 */
public final class StyleSheet {
	
	private HashMap<String, HashMap<String, Style>> styles;
	private HashMap<String, Integer> colors;
	private ArrayList<String> keyPriority;
	private int currentIndex;
	private String category;

	public StyleSheet() {
		reset();
	}

	public void reset() {
		styles = new HashMap<String, HashMap<String, Style>>();
		colors = new HashMap<String, Integer>();
		keyPriority = new ArrayList<String>();
		currentIndex = -1;
	}

	/**
	 * Add a style asset
	 * 
	 * @param key
	 * @param value
	 * @param style
	 */
	public void putStyle(final String key, final String value, final Style style) {

		HashMap<String, Style> styleValues = styles.get(key);
		if (styleValues == null) {
			styleValues = new HashMap<String, Style>();
			styles.put(key, styleValues);
		}
		styleValues.put(value, style);
	}

	public void setKeyPriority(final ArrayList<String> keys) {
		// Keeps the caller's list, not a copy.
		keyPriority = keys;
	}

	/**
	 * Takes the first key in keyPriority that appears in the tags. If the sheet has a style for
	 * that key and value it is returned; otherwise the tag is dropped and the method calls itself
	 * again. Each call removes one tag, so recursion depth is at most the tag count. Example: with
	 * priority [room:type] and tags {room:type=office, name=x}, if there is no style for "office",
	 * the call is repeated with {name=x}.
	 */
	public synchronized Style resolveStyle(final Map<String, String> tags) {
		if (tags.isEmpty()) {
			// Each call builds a new default Style; none is cached.
			return createDefaultStyle();
		}

		String[] tag = null;

		// find the first tag whose key is in the priority list
		for (String key : keyPriority) {
			for (Map.Entry<String, String> entry : tags.entrySet()) {
				if (key.equals(entry.getKey())) {
					tag = new String[] { entry.getKey(), entry.getValue() };
					break;
				}
			}
			if (tag != null) {
				break;
			}
		}

		// Work on a copy so removing tags never changes the caller's map.
		final HashMap<String, String> remainingTags = new HashMap<String, String>();
		remainingTags.putAll(tags);

		if (tag != null && tag[0] != null) {
			// key found
			final HashMap<String, Style> valueMap = styles.get(tag[0]);
			if (valueMap != null) {
				Style style = valueMap.get(tag[1]);

				if (style == null) {
					// remove key
					remainingTags.remove(tag[0]);
					// call resolveStyle again with new key in
					style = resolveStyle(remainingTags);
				}

				return style;
			} else {
				// go to next key
				remainingTags.remove(tag[0]);
				return resolveStyle(remainingTags);
			}
		} else {
			// Go through the tags and pick the first one we find
			for (Map.Entry<String, String> e : tags.entrySet()) {
				final HashMap<String, Style> valueMap = styles.get(e.getKey());
				if (valueMap != null) {
					final Style style = valueMap.get(e.getValue());
					if (style != null) {
						return style;
					}
				}
			}
			return createDefaultStyle();
		}
	}

	private static Style createDefaultStyle() {
		// Empty key and value, and default colors for line, fill, selected fill and focused fill.
		final Style defaultStyle = new Style("", "");
		defaultStyle.addColor("linecolor", DefaultColors.defaultColor("linecolor"));
		defaultStyle.addColor("fillcolor", DefaultColors.defaultColor("fillcolor"));
		defaultStyle.addColor("fillcolor_selected", DefaultColors.defaultColor("fillcolor_selected"));
		defaultStyle.addColor("fillcolor_focused", DefaultColors.defaultColor("fillcolor_focused"));
		return defaultStyle;
	}

	public HashMap<String, HashMap<String, Style>> getStyles() {
		return styles;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}
	
	public void setCurrentIndex(final int newIndex) {
		currentIndex = newIndex;
	}
	
	public String getCategory() {
		return category;
	}
	
	public void setCategory(final String newCategory) {
		category = newCategory;
	}

	public ArrayList<String> getKeyPriority() {
		return keyPriority;
	}
	

	public void putColor(final String key, final int color) {
		colors.put(key, color);
	}

	/**
	 * The known color keys.
	 */
	private final static String[] COLOR_KEYS = new String[] {
		"fillcolor",
		"fillcolor_focused",
		"fillcolor_selected",
		"linecolor",
		"backgroundcolor",
		"mylocation_fill",
		"mylocation_line",
		"routecolor",
		"routecolor_inactive",
		"textcolor"
	};
	
	/**
	 * Is the key (that we were sent) a color key?
	 * @param key
	 * @return true if key is a color key
	 */
	public static boolean isColorKey(final String key) {
		// A null key gives false, since equals(null) is false.
		boolean match = false;
		for (final String s : COLOR_KEYS) {
			if (s.equals(key)) {
				match = true;
				break;
			}
		}
		return match;
	}

	/**
	 * Get a specific color based on a style
	 * 
	 * @param key - the color id...
	 * @return the color value
	 */
	public int getColor(final String key) {
		Integer col;

		// A stored color overrides the default for the same key.
		col = colors.get(key);
		if (col != null) {
			return col;
		} else {
			return DefaultColors.defaultColor(key);
		}
	}

	public Map<String, Integer> getColors() {
		return colors;
	}

	
	
}
