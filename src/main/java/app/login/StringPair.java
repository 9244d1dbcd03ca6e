/*
 * Holds two strings, first and second, with no behavior.
 */
package app.login;

public final class StringPair {
    public String first;
    public String second;
}
