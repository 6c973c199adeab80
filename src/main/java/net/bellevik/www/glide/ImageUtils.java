/*
 * Loads remote images into views through Glide, with a placeholder and an error drawable, and
 * picks a crop or fit style according to the method called. Most methods also read the current
 * skin name from SkinPreference. When the skin is "gray" they add a BlackWhiteTransformation,
 * unless the context is a DynamicSearchActivity or UserDynamicListActivity, which always get
 * colour. The target View is cast to ImageView in every method, so callers must pass an ImageView.
 * One variant also sets video-frame options so that a frame can be decoded from a video source.
 */
package net.bellevik.www.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.VideoDecoder;
import com.bumptech.glide.request.RequestOptions;

import java.security.MessageDigest;

import net.bellevik.www.R;
import net.bellevik.www.activity.DynamicSearchActivity;
import net.bellevik.www.activity.UserDynamicListActivity;
import net.bellevik.www.utils.ScreenUtils;

import skin.support.utils.SkinPreference;

public class ImageUtils {
    //正常加载图片  包括背景灰白效果
    public static void loadImage(Context context, String img, View target) {
        // An empty or null URL is replaced by the literal "error", so Glide always receives a
        // non-empty string model.
        if (TextUtils.isEmpty(img)) img = "error";

        // Only an Activity context can match these checks; an application context always falls
        // through to the skin check.
        if (context instanceof DynamicSearchActivity || context instanceof UserDynamicListActivity) {
            GlideApp.with(context).load(img).placeholder(R.drawable.place_image).centerCrop().error(R.drawable.place_image).into((ImageView) target);
        } else {
            String skinName = SkinPreference.getInstance().getSkinName();
            if (skinName.equals("gray")) {
                // Glide's transform() replaces the transformation set by centerCrop(), so
                // CenterCrop is listed again ahead of the gray filter to keep the crop, then the
                // filter.
                GlideApp.with(context).load(img).placeholder(R.drawable.place_image).centerCrop().error(R.drawable.place_image).transform(new CenterCrop(), new BlackWhiteTransformation()).into((ImageView) target);

            } else {
                GlideApp.with(context).load(img).placeholder(R.drawable.place_image).centerCrop().error(R.drawable.place_image).into((ImageView) target);
            }
        }


    }

    /**
     * 正常加载图片，不转灰
     */
    public static void loadImageNoBlack(Context context, String img, View target) {
        if (TextUtils.isEmpty(img)) img = "error";
        // Skips both the activity and skin checks, so the image always keeps its colour.
        GlideApp.with(context).load(img).placeholder(R.drawable.place_image).centerCrop().error(R.drawable.place_image).into((ImageView) target);
    }

    /**
     * 图片不裁切
     */
    public static void loadImageDetail(Context context, String img, View target) {
        if (TextUtils.isEmpty(img)) img = "error";
        // fitCenter scales the whole image to fit inside the view with nothing cut off.
        GlideApp.with(context).load(img).placeholder(R.drawable.place_image).fitCenter().error(R.drawable.place_image).into((ImageView) target);
    }

    /**
     * 图片不裁切并且转灰
     */
    public static void loadImageDetailBlack(Context context, String img, View target) {
        if (TextUtils.isEmpty(img)) img = "error";
        if (context instanceof DynamicSearchActivity || context instanceof UserDynamicListActivity) {
            GlideApp.with(context).load(img).placeholder(R.drawable.place_image).fitCenter().error(R.drawable.place_image).into((ImageView) target);
        } else {
            String skinName = SkinPreference.getInstance().getSkinName();
            if (skinName.equals("gray")) {
                // transform() here replaces the transformation set by fitCenter() with the gray
                // filter alone.
                GlideApp.with(context).load(img).placeholder(R.drawable.place_image).fitCenter().transform(new BlackWhiteTransformation()).error(R.drawable.place_image).into((ImageView) target);

            } else {
                GlideApp.with(context).load(img).placeholder(R.drawable.place_image).fitCenter().error(R.drawable.place_image).into((ImageView) target);
            }
        }

    }


    /**
     * 图片不裁切并且转灰，附加视频帧选项
     */
    public static void loadImageDetailBlackWithApply(final Context context, String img, View target) {
        // frameOf takes a time in microseconds, so Glide decodes the frame nearest 2 µs when the
        // source is a video.
        RequestOptions options = RequestOptions.frameOf(2L);
        // OPTION_CLOSEST asks MediaMetadataRetriever for the frame closest to that time rather
        // than the nearest sync frame.
        options.set(VideoDecoder.FRAME_OPTION, MediaMetadataRetriever.OPTION_CLOSEST);
        // Returns the bitmap unchanged; its only effect is the extra disk cache key below.
        options.transform(new BitmapTransformation() {
            @Override
            protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
                return toTransform;
            }

            @Override
            public void updateDiskCacheKey(MessageDigest messageDigest) {
                try {
                    // The key is the package name followed by "RotateTransform"; any encoding
                    // exception is printed and the digest is left without these bytes.
                    messageDigest.update((context.getPackageName() + "RotateTransform").getBytes("utf-8"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        // The options above do not depend on the URL, so building them before this check changes
        // nothing.
        if (TextUtils.isEmpty(img)) img = "error";
        if (context instanceof DynamicSearchActivity || context instanceof UserDynamicListActivity) {
            GlideApp.with(context).load(img).placeholder(R.drawable.place_image)
                    .fitCenter().apply(options).error(R.drawable.place_image).into((ImageView) target);
        } else {
            String skinName = SkinPreference.getInstance().getSkinName();
            if (skinName.equals("gray")) {
                // Because transform() comes after apply(options), the gray filter replaces the
                // pass-through transformation; the frame options still apply.
                GlideApp.with(context).load(img).placeholder(R.drawable.place_image)
                        .fitCenter().apply(options).transform(new BlackWhiteTransformation()).error(R.drawable.place_image).into((ImageView) target);

            } else {
                GlideApp.with(context).load(img).placeholder(R.drawable.place_image)
                        .fitCenter().apply(options).error(R.drawable.place_image).into((ImageView) target);
            }
        }

    }


    /**
     * 不带占位图加载
     */
    public static void loadImageWithoutPlaceholder(Context context, String img, View target) {
        if (TextUtils.isEmpty(img)) img = "error";
        // No placeholder or error drawable is set, so no image is shown while loading or on
        // failure.
        GlideApp.with(context).load(img).fitCenter().into((ImageView) target);
    }


    //正常加载头像图片
    public static void loadRoundImage(Context context, String img, View target,int resId) {
        if (TextUtils.isEmpty(img)) img = "error";

        if (context instanceof DynamicSearchActivity || context instanceof UserDynamicListActivity) {
            // Avatar requests use head_icon2 as both the placeholder and the error image, and no
            // crop style is chosen.
            GlideApp.with(context).load(img).placeholder(R.drawable.head_icon2).error(R.drawable.head_icon2).into((ImageView) target);

        } else {
            String skinName = SkinPreference.getInstance().getSkinName();
            if (skinName.equals("gray")) {
                GlideApp.with(context).load(img).placeholder(R.drawable.head_icon2).error(R.drawable.head_icon2).transform(new BlackWhiteTransformation()).into((ImageView) target);

            } else {
                GlideApp.with(context).load(img).placeholder(R.drawable.head_icon2).error(R.drawable.head_icon2).into((ImageView) target);
            }
        }


    }

    /**
     * 指定大小
     */
    public static void loadImage(Context context, String img, View target, int dp) {
        // Same colour rules as the three-argument loadImage, with the decoded size also fixed.
        if (TextUtils.isEmpty(img)) img = "error";

        if (context instanceof DynamicSearchActivity || context instanceof UserDynamicListActivity) {
            // override(int) uses one value for both width and height, so the request is decoded to
            // a square of dp converted to pixels.
            GlideApp.with(context).load(img).placeholder(R.drawable.place_image).centerCrop().error(R.drawable.place_image).override(ScreenUtils.dp2px(context,dp)).into((ImageView) target);

        } else {
            String skinName = SkinPreference.getInstance().getSkinName();
            if (skinName.equals("gray")) {
                GlideApp.with(context).load(img).placeholder(R.drawable.place_image).centerCrop().error(R.drawable.place_image).transform(new CenterCrop(), new BlackWhiteTransformation()).override(ScreenUtils.dp2px(context,dp)).into((ImageView) target);
            } else {
                GlideApp.with(context).load(img).placeholder(R.drawable.place_image).centerCrop().error(R.drawable.place_image).override(ScreenUtils.dp2px(context,dp)).into((ImageView) target);
            }
        }


    }
}
