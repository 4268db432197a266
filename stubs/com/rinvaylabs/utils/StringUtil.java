// Stand-in for rinvaylabs utils (com.rinvaylabs.utils): the one string check the app calls.
package com.rinvaylabs.utils;

public class StringUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
