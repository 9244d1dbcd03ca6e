/*
 * One mutable color value, carried from a span's opening tag to its closing tag.
 */
package app.html;

/**
 * Marker span that holds a span tag's parsed color until its closing tag; 0 means no usable color.
 */
public final class ColorTagSpan {
    public int color;
}
