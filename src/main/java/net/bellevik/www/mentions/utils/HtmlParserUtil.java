/*
 * Reads the attributes of the element an XMLReader is currently on by reflecting into its private
 * fields, and returns them as a name-to-value map.
 */
package net.bellevik.www.mentions.utils;

import android.text.Editable;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.XMLReader;

/**
 * HTML解析类
 */

public class HtmlParserUtil {

    public static Map<String, String> parseStart(String parseString, Editable output, final XMLReader xmlReader) {
        Map<String, String> maps = new HashMap<>();
        try {
            // getDeclaredField sees only fields declared on that exact runtime class; if one is
            // absent, the two caught exceptions are printed and an empty map is returned.
            Field elementField = xmlReader.getClass().getDeclaredField("theNewElement");
            elementField.setAccessible(true);

            Object element = elementField.get(xmlReader);

            Field attsField = element.getClass().getDeclaredField("theAtts");
            attsField.setAccessible(true);

            Object theAtts = attsField.get(element);

            Field dataField = theAtts.getClass().getDeclaredField("data");
            dataField.setAccessible(true);
            String[] data = (String[]) dataField.get(theAtts);

            Field lengthField = theAtts.getClass().getDeclaredField("length");
            lengthField.setAccessible(true);
            int len = (int) lengthField.get(theAtts);

            for (int i = 0; i < len; i++) {
                // Attributes sit five slots apart in one flat array, so the second attribute (i=1)
                // maps data[6] to data[9]; a repeated key keeps the last value.
                maps.put(data[i * 5 + 1], data[i * 5 + 4]);
            }

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return maps;
    }
}
