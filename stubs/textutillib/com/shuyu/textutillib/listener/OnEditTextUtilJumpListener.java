/*
 * Stand-in for the textutillib library (not served by any registry here): told when "@" or "#" is
 * typed, so the app can offer users or topics.
 */
package com.shuyu.textutillib.listener;

public interface OnEditTextUtilJumpListener {
    void notifyAt();

    void notifyTopic();
}
