/*
 * Single-method hook that turns given text into a styled Spanned result.
 */
package net.bellevik.www.mentions.text.listener;

import android.text.Spanned;

/**
 *
 * 自定义解析后的HTML处理，主演是根据自己的意图重写实现convert方法
 */

public interface ParserConverter {

    Spanned convert(CharSequence charSequence);

}
