/*
 * Groups skin name strings; DEFAULT holds the same value as a red skin.
 */
package net.bellevik.www.utils;

public interface Constants {

    interface SKIN_NAME {
        String WHITE = "white";
        String GRAY = "gray";
        String BLUE = "blue";
        String DEFAULT = "red";
    }

}
