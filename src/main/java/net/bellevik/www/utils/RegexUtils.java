/*
 * Checks a string against a precompiled mobile-number pattern; the whole string must match, so
 * spaces or a country prefix fail.
 */
package net.bellevik.www.utils;

import java.util.regex.Pattern;

public class RegexUtils {
    private static final Pattern CELL_PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * A mainland mobile number: 11 digits starting 13..19.
     */
    public static boolean isCellPhone(String phone) {
        return CELL_PHONE.matcher(phone).matches();
    }
}
