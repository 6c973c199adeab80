/*
 * Covers the settings flow reached from PersonalActivity, the local history list and three static
 * pages. The settings test opens SetActivity for a result, changes the web text size, clears the
 * cache, opens the text pages, then logs out and hands result 107 back so PersonalActivity resets
 * its name and head icon. The history test stores three articles, logs out through SetActivity,
 * and checks the list shows them newest first. title and centre read back the page title and the
 * colour at the middle of an image view.
 */
package net.bellevik.www.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jude.easyrecyclerview.EasyRecyclerView;

import net.bellevik.www.R;
import net.bellevik.www.TestSupport;
import net.bellevik.www.bean.ArticleListBean;
import net.bellevik.www.utils.FormatTranlate;
import net.bellevik.www.utils.ShareUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SetActivityTest {

    @Before
    public void setUp() {
        TestSupport.server();
    }

    /**
     * Reads the text of the shared tv_title view, which each page here uses for its title.
     */
    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_title)).getText().toString();
    }

    /** The colour in the middle of the picture the view shows; 0 while it shows none. */
    public static int centre(ImageView view) {
        // instanceof is false for null as well, so a view with no drawable also gives 0.
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // Integer division picks the middle pixel; a 9x9 bitmap is read at (4, 4).
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /**
     * Native graphics gives real bitmap pixels, so centre can compare the head icon's actual
     * colour.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void settingsSaveTextSizeClearCacheOpenPagesAndLogOut() throws Exception {
        TestSupport.logIn("13800000041");
        PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        TextView name = personal.findViewById(R.id.tv_name);
        TestSupport.waitUntil(() -> "用户0041".equals(name.getText().toString()));
        personal.findViewById(R.id.ll_set).performClick();
        ShadowActivity.IntentForResult request = shadowOf(personal).getNextStartedActivityForResult();
        // PersonalActivity opens settings with request code 106 and later gets result 107 back
        // from it.
        assertEquals(106, request.requestCode);
        SetActivity set = Robolectric.buildActivity(SetActivity.class, request.intent).setup().get();
        ShadowActivity shadow = shadowOf(set);

        set.findViewById(R.id.ll_big).performClick();
        assertEquals(130, ShareUtils.getWebTextSize());
        set.findViewById(R.id.ll_small).performClick();
        // The large option stores 130 and the small one 60; the last choice wins.
        assertEquals(60, ShareUtils.getWebTextSize());

        File cached = new File(set.getCacheDir(), "img/a.bin");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        set.findViewById(R.id.ll_cacheClear).performClick();
        assertEquals("已清除", ShadowToast.getTextOfLatestToast());
        // Clearing empties the cache directory entirely, including the img subfolder made above.
        assertEquals(0, set.getCacheDir().listFiles().length);

        set.findViewById(R.id.ll_copyright).performClick();
        Intent page = shadow.getNextStartedActivity();
        assertEquals(SetWebViewActivity.class.getName(), page.getComponent().getClassName());
        SetWebViewActivity web = Robolectric.buildActivity(SetWebViewActivity.class, page).setup().get();
        assertEquals("版权声明", title(web));
        // The web page's text zoom follows the small size chosen above.
        assertEquals(60, ((WebView) web.findViewById(R.id.webView)).getSettings().getTextZoom());
        set.findViewById(R.id.ll_private).performClick();
        assertEquals("隐私政策", shadow.getNextStartedActivity().getStringExtra("title"));

        ShareUtils.setLogined(true);
        ShareUtils.setDeviceToken("device-1");
        ShareUtils.setHisList("[{\"id\":10001,\"title\":\"城区新建三座口袋公园\"}]");
        set.findViewById(R.id.bt_loginOut).performClick();
        assertTrue(set.isFinishing());
        assertEquals(107, shadow.getResultCode());
        assertEquals("", ShareUtils.getToken());
        // Logging out resets the text size to 100 and clears token and member name, but keeps the
        // logined flag, the device token and the history.
        assertEquals(100, ShareUtils.getWebTextSize());
        assertEquals("", ShareUtils.getMemberName());
        assertTrue(ShareUtils.getLogined());
        assertEquals("device-1", ShareUtils.getDeviceToken());
        assertEquals("[{\"id\":10001,\"title\":\"城区新建三座口袋公园\"}]", ShareUtils.getHisList());

        shadowOf(personal).receiveResult(request.intent, 107, null);
        // On result 107 the name goes back to the login prompt and the head icon to the default
        // grey disc.
        assertEquals("立即登录", name.getText().toString());
        // the default head icon (a grey disc) in place of the user's avatar
        TestSupport.waitUntil(() -> centre(personal.findViewById(R.id.iv_head)) == 0xFFCCCCCC);
        SetActivity again = Robolectric.buildActivity(SetActivity.class).setup().get();
        // Once logged out, a new settings screen hides the logout button.
        assertEquals(View.GONE, again.findViewById(R.id.bt_loginOut).getVisibility());
    }

    @Test
    public void localHistoryListsNewestFirstAndSurvivesLogout() throws Exception {
        TestSupport.logIn("13800000037");
        List<ArticleListBean.DataBean> opened = new ArrayList<>();
        // Three articles with ids 10001 to 10003 are stored oldest first, so the list must reverse
        // them.
        for (int id = 10001; id <= 10003; id++) {
            ArticleListBean.DataBean bean = new ArticleListBean.DataBean();
            bean.id = id;
            bean.title = "文章" + id;
            bean.url = TestSupport.server().baseUrl() + "/pages/article.html?id=" + id;
            opened.add(bean);
        }
        ShareUtils.setHisList(FormatTranlate.HisList2String(opened));
        PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        // Logging out from a separate SetActivity happens before the history opens, showing the
        // local list survives it.
        Robolectric.buildActivity(SetActivity.class).setup().get().findViewById(R.id.bt_loginOut).performClick();
        personal.findViewById(R.id.ll_history).performClick();
        Intent intent = shadowOf(personal).getNextStartedActivity();
        LocalHistoryActivity history = Robolectric.buildActivity(LocalHistoryActivity.class, intent).setup().get();
        assertEquals("历史记录", title(history));
        RecyclerView list = ((EasyRecyclerView) history.findViewById(R.id.recyclerView)).getRecyclerView();
        // Four rows appear for three stored articles; only the first three are checked by title.
        TestSupport.waitUntil(() -> HistoryActivityTest.rows(list).size() == 4);
        List<String> rows = HistoryActivityTest.rows(list);
        assertTrue(rows.toString(), rows.get(0).contains("文章10003") && rows.get(1).contains("文章10002") && rows.get(2).contains("文章10001"));
        list.getChildAt(0).performClick();
        Intent article = shadowOf(history).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("10003", article.getStringExtra("id"));
        // The stored URL already has a query, so from=1 is joined with an ampersand.
        assertEquals(opened.get(2).url + "&from=1", article.getStringExtra("url"));
    }

    @Test
    public void staticPagesShowTheirTitleAndClose() {
        Class<?>[] pages = {UserProtocolActivity.class, CopyRightActivity.class, GovernmentActivity.class};
        String[] titles = {"用户协议", "版权声明", "政务"};
        // The page classes and titles are paired by index, so both arrays must stay the same
        // length and order.
        for (int i = 0; i < pages.length; i++) {
            @SuppressWarnings("unchecked")
            Activity page = Robolectric.buildActivity((Class<Activity>) pages[i]).setup().get();
            assertEquals(titles[i], title(page));
            page.findViewById(R.id.ll_back).performClick();
            assertTrue(page.isFinishing());
        }
    }
}
