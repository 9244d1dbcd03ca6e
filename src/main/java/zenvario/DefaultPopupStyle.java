/*
 * An empty subclass of ResultBase that adds no fields or behaviour of its own.
 */
package zenvario;

import app.model.ResultBase;

public final class DefaultPopupStyle extends ResultBase {
}
