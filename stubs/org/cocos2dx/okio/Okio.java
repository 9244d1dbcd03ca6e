// Stand-in for the I/O library's entry class: only its logger is touched.
package org.cocos2dx.okio;

import java.util.logging.Logger;

public final class Okio {
    public static final Logger logger = Logger.getLogger(Okio.class.getName());
}
