/*
 * Returns the first, most preferred locale of a locale list.
 */
package com.cocos.lib;

import android.os.LocaleList;

import java.util.Locale;

public abstract class LocaleHelper {
    public static Locale getLocale(LocaleList localeList) {
        return localeList.get(0);
    }
}
