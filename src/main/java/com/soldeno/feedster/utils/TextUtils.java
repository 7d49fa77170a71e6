/*
 * Declares an empty public class with no fields or methods.
 */
package com.soldeno.feedster.utils;

public class TextUtils {
}
