/*
 * Checks RegexUtils.isCellPhone against mobile numbers. Eleven-digit numbers starting 13 or 19
 * pass. A second digit of 2, ten or twelve digits, a +86 prefix, a letter or an empty string fail.
 */
package net.bellevik.www.utils;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RegexUtilsTest {

    @Test
    public void onlyElevenDigitMobileNumbersPass() {
        assertTrue(RegexUtils.isCellPhone("13812345678"));
        assertTrue(RegexUtils.isCellPhone("19912345678"));
        assertFalse(RegexUtils.isCellPhone("12812345678"));
        assertFalse(RegexUtils.isCellPhone("1381234567"));
        assertFalse(RegexUtils.isCellPhone("138123456789"));
        assertFalse(RegexUtils.isCellPhone("+8613812345678"));
        assertFalse(RegexUtils.isCellPhone("1381234567a"));
        assertFalse(RegexUtils.isCellPhone(""));
    }
}
