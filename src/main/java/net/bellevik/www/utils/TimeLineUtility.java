package net.bellevik.www.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.text.util.Linkify;

import java.util.regex.Pattern;

import net.bellevik.www.span.MyURLSpan;

/**
 * Turns web links, #topic# and @name in a post into MyURLSpan links.
 */
public class TimeLineUtility {
    /**
     * MyURLSpan drops exactly these 26 characters to get the topic back.
     */
    private static final String TOPIC_SCHEME = "com.zheblog.weibo.topic://";
    private static final String MENTION_SCHEME = "com.zheblog.weibo.at://";
    /**
     * A topic needs at least one character between the hashes, so ## is not linked.
     */
    private static final Pattern TOPIC = Pattern.compile("#[^#]+#");
    private static final Pattern MENTION = Pattern.compile("@[\\u4e00-\\u9fa5\\w\\-]+");

    public enum TimeLineStatus {
        FEED
    }

    public static SpannableString convertNormalStringToSpannableString(String text, TimeLineStatus status) {
        // A null text gives an empty string with no links.
        SpannableString value = SpannableString.valueOf(text == null ? "" : text);
        // The mask form clears existing URLSpans, so it runs first.
        Linkify.addLinks(value, Linkify.WEB_URLS);
        Linkify.addLinks(value, TOPIC, TOPIC_SCHEME);
        // The transform drops the leading @, so the link carries the name alone.
        Linkify.addLinks(value, MENTION, MENTION_SCHEME, null, (match, url) -> url.substring(1));
        // Every URLSpan, web links included, becomes a MyURLSpan with the same URL and range.
        for (URLSpan span : value.getSpans(0, value.length(), URLSpan.class)) {
            int start = value.getSpanStart(span);
            int end = value.getSpanEnd(span);
            value.removeSpan(span);
            value.setSpan(new MyURLSpan(span.getURL()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return value;
    }
}
