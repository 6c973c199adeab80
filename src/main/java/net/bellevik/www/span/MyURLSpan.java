/*
 * Underlined link span that paints its text in a hex color. When its onClick is called, it acts on
 * the URL by scheme: web links show a toast, topic links open a search screen and mention links
 * toast the host. Only the URL is kept when the span is parceled.
 */
package net.bellevik.www.span;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Parcel;
import android.text.ParcelableSpan;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;

import net.bellevik.www.activity.DynamicSearchActivity;
import net.bellevik.www.utils.ToastUtils;

/**
 * @ 点击效果处理
 */

public class MyURLSpan extends UnderlineSpan implements ParcelableSpan {
    private String mColor = Constant.SPAN_LINK_COLOR;
    private final String mURL;

    /**
     * Reads only the URL, matching writeToParcel, so a span rebuilt from a parcel uses the default
     * color.
     */
    public MyURLSpan(Parcel src) {
        mURL = src.readString();
    }

    /**
     * @param url   链接地址
     */

    public MyURLSpan(String url) {
        mURL = url;
    }

    public MyURLSpan(String url, String color) {
        mURL = url;
        // A null or empty color keeps the default link color.
        if (!TextUtils.isEmpty(color)) {
            mColor = color;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mURL);
    }

    public String getURL() {
        return mURL;
    }

    /**
     * click
     *
     * @param widget
     */
    public void onClick(View widget) {
        if (!TextUtils.isEmpty(getURL())) {
            Uri uri = Uri.parse(getURL());
            // 没有 scheme 的链接不处理
            if (uri.getScheme() == null) {
                return;
            }
            if (uri.getScheme().startsWith("http") | uri.getScheme().startsWith("https")) {
                ToastUtils.toast(widget.getContext(), getURL());
            } else if (uri.getScheme().startsWith("com.zheblog.weibo.topic")) {
                String topic = getURL();
                // Drops the first 26 characters and then every '#', so a URL shorter than 26
                // characters throws here.
                topic = topic.substring(26, topic.length());
                widget.getContext().startActivity(new Intent(widget.getContext(), DynamicSearchActivity.class).putExtra("word", topic.replace("#", "")));
            } else if (uri.getScheme().startsWith("com.zheblog.weibo.at")) {
                ToastUtils.toast(widget.getContext(), uri.getHost());
            }

        }
    }


    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void updateDrawState(TextPaint ds) {
        // Color.parseColor throws IllegalArgumentException for a color string it cannot parse.
        ds.setColor(Color.parseColor(mColor));
    }

    @Override
    public int getSpanTypeId() {
        return 11;
    }
}
