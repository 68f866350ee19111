/*
 * Declares a single callback with no arguments and no result.
 */
package com.lordenor.utils;

/**
 * @ClassName: CallBackUtil
 */
public interface CallBackUtil {
    void callBack();
}
