/*
 * Turns one custom HTML tag, whose name is given to the constructor, into color and size spans
 * when used as the tag handler of Html.fromHtml. On each matching tag it copies the element's
 * attributes into the attributes map by reflection. The opening tag records where the tag's text
 * starts. The closing tag then spans from there to the current end, using the color and size read
 * from the map. The offsets and the map are instance state, so one handler serves one sequence of
 * tags, handled in order.
 */
package app.html;

import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.xml.sax.XMLReader;

public class ColorSizeTagHandler implements Html.TagHandler {

    /**
     * Only one start is held at a time, so a nested tag of the same name replaces the outer tag's
     * start.
     */
    public int startOffset = 0;

    public int endOffset = 0;

    public String tagName;

    /**
     * This class only adds to the map, so a key set by an earlier tag stays until a later tag sets
     * it again.
     */
    public final HashMap<String, String> attributes = new HashMap<>();

    public ColorSizeTagHandler(String tagName) {
        this.tagName = tagName;
    }

    @Override
    public void handleTag(final boolean opening, final String tag,
                          final Editable output, final XMLReader xmlReader) {
        // Matching ignores case, so "Font" and "font" both match a tagName of "font". Any other
        // tag passes through without a span.
        if (tag.equalsIgnoreCase(tagName)) {
            readAttributes(xmlReader);
            if (opening) {
                // opening tag
                recordStart(tag, output, xmlReader);
            } else {
                // closing tag
                applySpans(tag, output, xmlReader);
            }
        }
    }

    public void recordStart(final String tag,
                            final Editable output, final XMLReader xmlReader) {
        // Html appends text as it parses, so the current output length is where this tag's text
        // will begin.
        startOffset = output.length();
    }

    public void applySpans(final String tag,
                           final Editable output, final XMLReader xmlReader) {

        endOffset = output.length();
        String color = attributes.get("color");
        String sizeValue = attributes.get("size");
        // Strips a "px" suffix, so "18px" and "18" both give "18". The size is then used as raw
        // pixels, rounded; a size that is no number, such as "1.5em", sets no size.
        String size = sizeValue == null ? null : sizeValue.split("px")[0];
        if (!TextUtils.isEmpty(color)) {
            // Color.parseColor takes forms such as "#RRGGBB" or a color name, and any other string
            // throws IllegalArgumentException out of handleTag. SPAN_EXCLUSIVE_EXCLUSIVE keeps
            // text inserted later at either edge outside the span.
            output.setSpan(new ForegroundColorSpan(Color.parseColor(color)), startOffset, endOffset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (!TextUtils.isEmpty(size)) {
            try {
                // Example: "18.6px" becomes "18.6", rounds to 19 and sets a 19-pixel text size
                // over the tag's text.
                output.setSpan(new AbsoluteSizeSpan(Math.round(Float.parseFloat(size))), startOffset, endOffset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Reads the attributes of the element being parsed from the parser's private fields. Any
     * failure, such as a parser without these fields, is swallowed and leaves the map as it was,
     * including entries put before the failure.
     */
    private void readAttributes(final XMLReader xmlReader) {
        try {
            Field elementField = xmlReader.getClass().getDeclaredField("theNewElement");
            elementField.setAccessible(true);
            Object element = elementField.get(xmlReader);
            Field attsField = element.getClass().getDeclaredField("theAtts");
            attsField.setAccessible(true);
            Object atts = attsField.get(element);
            Field dataField = atts.getClass().getDeclaredField("data");
            dataField.setAccessible(true);
            String[] data = (String[]) dataField.get(atts);
            Field lengthField = atts.getClass().getDeclaredField("length");
            lengthField.setAccessible(true);
            // length counts attributes, not array slots, so the loop below reads five slots per
            // attribute.
            int len = (Integer) lengthField.get(atts);

            for (int i = 0; i < len; i++) {
                // each attribute takes five slots: name at offset 1, value at offset 4
                attributes.put(data[i * 5 + 1], data[i * 5 + 4]);
            }
        } catch (Exception e) {
        }
    }
}
