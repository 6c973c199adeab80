/*
 * Subclasses DingCallBack without adding members, so all behaviour is inherited.
 */
package net.bellevik.www.ddshare;

import com.umeng.socialize.media.DingCallBack;

public class DDShareActivity extends DingCallBack {
}
