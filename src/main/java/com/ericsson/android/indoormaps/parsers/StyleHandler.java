/*
 * Fills a StyleSheet from a style XML document through SAX callbacks. Any element whose name ends
 * in "style" opens a block: its k and v are pushed onto keyStack and a fresh map onto tagMapStack.
 * Nested tag elements and text content fill that map, and at the block's end its entries are split
 * into colors and plain tags and stored under that k/v pair. Blocks ending in "general" give only
 * sheet-wide colors. Tag keys inside order become the key priority list, and a name tag outside
 * any block sets the category.
 */
package com.ericsson.android.indoormaps.parsers;

import android.net.Uri;

import com.ericsson.android.indoormaps.database.MapDatabase;
import com.ericsson.android.indoormaps.mapdata.StyleSheet;
import com.ericsson.indoormaps.style.DefaultColors;
import com.ericsson.indoormaps.style.Style;
import com.ericsson.indoormaps.xml.XMLConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * XML SAX handler for parsing map style sheets.
 * 
 */
public final class StyleHandler extends DefaultHandler {

	private final StyleSheet builder;

	private boolean inBlock = false;
	private boolean inOrder;

	/**
	 * Grows through the whole document; it is never cleared.
	 */
	private final ArrayList<String> orderNames;
	private final Stack<HashMap<String, String>> tagMapStack;
	/**
	 * Each style pushes its key and then its value, so endElement pops them in the reverse order.
	 */
	private final Stack<String> keyStack;
	
	/**
	 * Hold the last tag read inside a block until that tag's end element adds them to the open
	 * map.
	 */
	private String currentKey;
	private String currentValue;
	
	/**
	 * Used by characters as the map key for text content.
	 */
	private String currentElement;

	public StyleHandler(final StyleSheet builder) {
		this.builder = builder;
		orderNames = new ArrayList<String>();

		keyStack = new Stack<String>();
		tagMapStack = new Stack<HashMap<String, String>>();
	}

	@Override
	public void startElement(final String namespaceURI, final String localName,
            final String qualifiedName, final Attributes attributes) throws SAXException {

		if (localName.equals("order")) {
			inOrder = true;
		} else if (localName.equals("tag")) {
			String key = Uri.decode(attributes.getValue("k"));
			String value = attributes.getValue("v");
			if (inBlock) {
				// Values starting with "#" are kept as written; other values are percent-decoded.
				// The key is always decoded.
				if (!value.startsWith("#")) {
					value = Uri.decode(value);
				}
				currentKey = key;
				currentValue = value;
			} else if (inOrder) {
				orderNames.add(key);

			} else {
				if (key.equals("name")) {
					// The category uses the raw v attribute, which is not decoded.
					builder.setCategory(attributes.getValue("v"));
				}
			}

		} else if (localName.endsWith("style")) {
			inBlock = true;

			String key = Uri.decode(attributes.getValue("k"));
			keyStack.push(key);
			String value = attributes.getValue("v");
			if (!value.startsWith("#")) {
				value = Uri.decode(value);
			}
			keyStack.push(value);

			tagMapStack.push(new HashMap<String, String>());
		} else if (localName.endsWith("general")) {
			inBlock = true;

			tagMapStack.push(new HashMap<String, String>());
		} else if (localName.equals(XMLConstants.TAG_STYLESCHEMA)) {
			MapDatabase.logMessage("------Styles parsing started------");
		}

		currentElement = localName;
	}

	@Override
	public void endElement(final String namespaceURI, final String localName,
			final String qualifiedName) throws SAXException {
		// Covers any element whose name ends in "style", which is how blocks are detected at start
		// as well.
		if (localName.endsWith("style")) {
			HashMap<String, String> tagMap = tagMapStack.pop();

			String value = keyStack.pop();
			String key = keyStack.pop();

			Style style = new Style(key, value);
			for (Map.Entry<String, String> entry : tagMap.entrySet()) {
				final String k = entry.getKey();
				final String v = entry.getValue();

				// isColorKey decides whether an entry becomes a parsed int color or is kept as a
				// string tag.
				if (StyleSheet.isColorKey(k)) {
					style.addColor(k, parseColor(v, k));
				} else {
					style.addTag(k, v);
				}
			}
			// The last tag is already in tagMap; its value is cleared so the next style does not
			// inherit it.
			currentValue = null;
			builder.putStyle(key, value, style);

			inBlock = false;
		} else if (localName.endsWith("tag")) {
			if (inOrder) {
				// Called at the end of every tag inside order, each time with the list gathered so
				// far.
				builder.setKeyPriority(orderNames);
			} else if (inBlock) {
				HashMap<String, String> tagMap = tagMapStack.peek();
				// A key that repeats within one block keeps only its last value.
				tagMap.put(currentKey, currentValue);
			}
		} else if (localName.endsWith("general")) {
			HashMap<String, String> tagMap = tagMapStack.pop();

			for (Map.Entry<String, String> entry : tagMap.entrySet()) {
				final String k = entry.getKey();
				final String v = entry.getValue();

				if (StyleSheet.isColorKey(k)) {
					builder.putColor(k, parseColor(v, k));
				} else {
					// Entries in a general block that are not color keys are only logged.
					MapDatabase.logError("Unknown general color: " + k + ":" + v);
				}
			}

			inBlock = false;
		} else if (localName.equals("order")) {
			inOrder = false;
		}
	}

	/** Requires 'key' in order to find out default color */
	private static int parseColor(final String colorString, final String key) {
		final int color;

		if (colorString != null) {
			color = decodeHex(colorString);
		} else {
			color = DefaultColors.defaultColor(key);
		}

		return color;
	}

	private static int decodeHex(final String colorHexString) {
		int color = 0;

		try {
			// Long.decode accepts "#", "0x" and decimal forms, and intValue keeps the low 32 bits.
			// "#FF000000" gives -16777216, and a malformed string gives 0.
			color = Long.decode(colorHexString).intValue();
		} catch (NumberFormatException e) {
			MapDatabase.logException("StyleHandler.decodeHex()", e);
		}

		return color;
	}

	/*
	 * Used for parsing tags,
	 */
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// The trimmed upper-case copy only tests for non-blank text; the trimmed text is what gets
		// stored, under the current element's name. SAX may split text across calls, and each call
		// replaces the previous value.
		String s = new String(ch, start, length).trim().toUpperCase();

		// Non-blank text goes into the innermost map under the current element name; popping and
		// pushing back the same map has the effect of a peek.
		if (s.length() > 0) {
			HashMap<String, String> tagMap = tagMapStack.pop();
			tagMap.put(currentElement, new String(ch, start, length).trim());

			tagMapStack.push(tagMap);
		}
		
		super.characters(ch, start, length);
	}
}
