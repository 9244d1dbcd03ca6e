// Stand-in for the I/O library's entry class: only its logger is touched.
package org.cocos2dx.okio;

import java.util.logging.Logger;

public final class o {
    public static final Logger a = Logger.getLogger(o.class.getName());
}
