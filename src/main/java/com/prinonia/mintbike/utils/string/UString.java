package com.prinonia.mintbike.utils.string;

/**
 * StringUtil under the name that XPrefrence and the login screens import.
 */
public class UString extends StringUtil {
}
