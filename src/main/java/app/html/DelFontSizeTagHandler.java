/*
 * Renders del tags as strikethrough and font-size tags as absolute text sizes when used as the tag
 * handler of Html.fromHtml. Each opening tag pushes the current output length onto tagStarts. A
 * font-size tag also pushes its value attribute, read by reflection, onto attributeValues. Each
 * closing tag pops these and spans from the popped start to the current end. Because both tags
 * share tagStarts, tags must close in the reverse order of opening for spans to land on the right
 * text. Sizes are converted through the display metrics of MainApplication.getAppInstance().
 */
package app.html;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StrikethroughSpan;
import android.util.TypedValue;

import com.ralviLia.MainApplication;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Stack;

import org.xml.sax.XMLReader;

public class DelFontSizeTagHandler implements Html.TagHandler {


    /**
     * Created at the first opening tag. It holds one start offset per tag still open, with the
     * innermost on top.
     */
    public Stack<Integer>      tagStarts;

    /**
     * Holds one value per open font-size tag. An entry is null when the tag has no readable value
     * attribute.
     */
    public Stack<String> attributeValues;

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (opening) {
            dispatchOpen(tag,output,xmlReader);
        } else {
            dispatchClose(tag,output);
        }
    }

    private void dispatchOpen(String tag, Editable output, XMLReader xmlReader) {
        if (tag.equalsIgnoreCase("del")) {
            markStart(output);
        } else if (tag.equalsIgnoreCase("font-size")) {
            openFontSize(output,xmlReader);
        }
    }

    private void dispatchClose(String tag,Editable output) {
        if (tag.equalsIgnoreCase("del")) {
            applyStrikethrough(output);
        } else if (tag.equalsIgnoreCase("font-size")) {
            applyFontSize(output);
        }
    }

    private void markStart(Editable output) {
        if (tagStarts == null) {
            tagStarts = new Stack<>();
        }
        tagStarts.push(output.length());
    }

    private void applyStrikethrough(Editable output) {
        // Needs a start pushed by a matching opening tag. With none, the pop from an empty or null
        // stack throws.
        output.setSpan(new StrikethroughSpan(),tagStarts.pop(),output.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void openFontSize(Editable output,XMLReader xmlReader) {
        if (tagStarts == null) {
            tagStarts = new Stack<>();
        }
        tagStarts.push(output.length());

        if (attributeValues == null) {
            attributeValues = new Stack<>();
        }
        // Pushes even a null result, so this stack holds one entry for every open font-size tag.
        String attribute = readAttribute(xmlReader, "value");
        attributeValues.push(attribute);
    }

    /**
     * The value and its start are popped before parsing. A missing or non-numeric value is dropped
     * with no span, and the exception is only printed.
     */
    private void applyFontSize(Editable output) {
        // A closing font-size with no open one does nothing, and tagStarts is not popped.
        if (!isNullOrEmpty(attributeValues)) {
            try {
                String sizePx = attributeValues.pop();
                int start = tagStarts.pop();
                // Example: a value of "14" with a scaled density of 2.0 gives a 28-pixel span from
                // start to the current end.
                int size = Integer.parseInt(sizePx);
                output.setSpan(new AbsoluteSizeSpan(dpToPx(MainApplication.getAppInstance(),size)),start,output.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



    // Reads an attribute of the element currently being parsed through the parser's private fields
    private String readAttribute(XMLReader xmlReader,String attribute) {
        try {
            Field elementField = xmlReader.getClass().getDeclaredField("theNewElement");
            elementField.setAccessible(true);
            Object element = elementField.get(xmlReader);
            Field attsField = element.getClass().getDeclaredField("theAtts");
            attsField.setAccessible(true);
            Object atts = attsField.get(element);
            Field dataField = atts.getClass().getDeclaredField("data");
            dataField.setAccessible(true);
            String[] data = (String[])dataField.get(atts);
            Field lengthField = atts.getClass().getDeclaredField("length");
            lengthField.setAccessible(true);
            int len = (Integer)lengthField.get(atts);
            // Scans only the first len attributes and returns the first whose name equals the
            // argument exactly, case included. If no name matches, the method returns null.
            for (int i = 0; i < len; i++) {
                if(attribute.equals(data[i * 5 + 1])) {
                    return data[i * 5 + 4];
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Converts with COMPLEX_UNIT_SP, so the result follows the user's font scale as well as screen
     * density. Adding 0.5 before truncating rounds positive values to the nearest pixel; for
     * example, 13.6 becomes 14.
     */
    public static int dpToPx(Context context,float dp) {
        float value = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, dp, context.getResources().getDisplayMetrics());
        return (int) (value+0.5f);
    }

    /**
     * Takes a raw Collection so either stack can be passed, and a null counts as empty.
     */
    public static boolean isNullOrEmpty(Collection collection) {
        return collection == null || collection.isEmpty();
    }
}
