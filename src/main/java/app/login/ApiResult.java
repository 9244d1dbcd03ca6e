/*
 * ResultBase subtype that LoginRequest fills with code, message and GameInfo data.
 */
package app.login;

import app.model.ResultBase;

public final class ApiResult extends ResultBase {
}
