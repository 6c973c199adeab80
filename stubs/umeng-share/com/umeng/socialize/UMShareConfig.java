/*
 * Stand-in for the Umeng share SDK (an outside service, not rebuilt here): sign-in settings. The
 * stand-in answers sign-in the same way whatever is set, so nothing is kept.
 */
package com.umeng.socialize;

public class UMShareConfig {
    public UMShareConfig isNeedAuthOnGetUserInfo(boolean needAuthOnGetUserInfo) {
        return this;
    }
}
