/*
 * Stand-in for the Umeng share SDK (an outside service, not rebuilt here): the platforms the app names.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, WEIXIN, WEIXIN_CIRCLE, DINGTALK, SMS
}
