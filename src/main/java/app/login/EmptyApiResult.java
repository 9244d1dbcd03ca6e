/*
 * ResultBase subtype that adds no fields or behavior of its own.
 */
package app.login;

import app.model.ResultBase;

public final class EmptyApiResult extends ResultBase {
}
