/*
 * Common shape for results: an integer code, a message and an untyped data value.
 */
package app.model;

public abstract class ResultBase {

    public int code;
    public String message;
    public Object data;

}
