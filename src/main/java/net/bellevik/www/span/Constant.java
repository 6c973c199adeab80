/*
 * Holds the hex color that MyURLSpan uses when no color is given.
 */
package net.bellevik.www.span;

public class Constant {
    public static final String SPAN_LINK_COLOR = "#D31423";
}
