/*
 * Checks the article web screen. It covers loading with the saved text zoom and a bundled font
 * served in place of a remote one, and the title and comment bar. Logged out, writing a comment
 * leads to login; logged in, the test likes, collects, comments and shares. The JavaScript bridge
 * objects must be attached only on the app's own pages. open builds the screen the way the lists
 * do, with title, url and id extras. background reports which drawable resource a view's
 * background came from, to tell selected icons from plain ones.
 */
package net.bellevik.www.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import net.bellevik.www.R;
import net.bellevik.www.TestSupport;
import net.bellevik.www.utils.ShareUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    /**
     * Article page on the test server; its id 10009 matches the id extra that open passes.
     */
    private String url;

    @Before
    public void setUp() {
        TestSupport.server();
        url = TestSupport.server().baseUrl() + "/pages/article.html?id=10009&from=1";
    }

    /** The article page as the lists open it. */
    private WebViewActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("title", "高考首日交通管制提示：这些路段请绕行").putExtra("url", url).putExtra("id", "10009");
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    private static int background(WebViewActivity page, int id) {
        // getCreatedFromResId gives the resource id the background drawable was inflated from,
        // which the tests compare with the plain and selected icons.
        return shadowOf(page.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void articlePageLoggedOut() throws Exception {
        // Set before open so the zoom comes from the saved setting.
        ShareUtils.setWebTextSize(120);
        WebViewActivity page = open();
        WebView web = page.findViewById(R.id.webView);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals(120, web.getSettings().getTextZoom());
        // A request for simsun.ttf on another host is answered locally with a TTF response large
        // enough to be a real font, over 100000 bytes available.
        WebResourceResponse font = shadowOf(web).getWebViewClient().shouldInterceptRequest(web, "http://wen.example/font/simsun.ttf");
        assertEquals("application/x-fonts-ttf", font.getMimeType());
        assertTrue(font.getData().available() > 100000);
        // The 18-character title is cut to its first 16 characters plus "...".
        assertEquals("高考首日交通管制提示：这些路段请...", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_comment).getVisibility());
        TextView count = page.findViewById(R.id.tv_count);
        // The comment count loads in the background; this article starts with none.
        TestSupport.waitUntil(() -> count.getText().toString().equals("0"));
        // Logged out, opening the comment box starts LoginActivity instead.
        page.findViewById(R.id.ll_to_comment).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // Tapping the count opens the comment list for article "10009".
        count.performClick();
        Intent list = shadowOf(page).getNextStartedActivity();
        assertEquals(NewsCommentListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("10009", list.getStringExtra("articleId"));

        // share: the thumbnail is the page's first image; the panel goes through the Umeng stand-in
        page.showSource("<head><p>x</p><img class=\"a\" src=\"http://img.example/first.jpg\"><img src=\"http://img.example/2.png\"></head>");
        page.findViewById(R.id.ll_share).performClick();
        String shared = ShadowLog.getLogsForTag("ShareAction").get(0).msg;
        // The logged message begins with the page URL and ends with the first image and the share
        // target.
        assertTrue(shared, shared.startsWith("share " + url + " (") && shared.endsWith("http://img.example/first.jpg) to QQ"));
    }

    @Test
    public void likeCollectAndCommentLoggedIn() throws Exception {
        // The token is kept so it can be restored after the log-out check below.
        String token = TestSupport.logIn("13800000064");
        WebViewActivity page = open();
        // Like toggles on each tap: selected, plain, then selected again, each after a server
        // round trip.
        page.findViewById(R.id.iv_prise).performClick();
        TestSupport.waitUntil(() -> "已点赞".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.prise_icon_sele, background(page, R.id.iv_prise));
        page.findViewById(R.id.iv_prise).performClick();
        TestSupport.waitUntil(() -> background(page, R.id.iv_prise) == R.drawable.prise_icon);
        page.findViewById(R.id.iv_prise).performClick();
        TestSupport.waitUntil(() -> background(page, R.id.iv_prise) == R.drawable.prise_icon_sele);
        page.findViewById(R.id.iv_collection).performClick();
        TestSupport.waitUntil(() -> "已收藏".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.collection_icon_sele, background(page, R.id.iv_collection));

        // comment: an empty one is refused, a written one is posted and counted
        page.findViewById(R.id.ll_to_comment).performClick();
        EditText content = page.findViewById(R.id.et_content);
        content.setText("  ");
        page.findViewById(R.id.tv_commit).performClick();
        assertEquals("说点什么吧...", ShadowToast.getTextOfLatestToast());
        content.setText("提示很及时");
        // The counter shows the five characters typed out of the 800 allowed.
        assertEquals("5/800", ((TextView) page.findViewById(R.id.tv_text_length)).getText().toString());
        page.findViewById(R.id.tv_commit).performClick();
        TestSupport.waitUntil(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
        // The posted comment raises the count from 0 to 1.
        TestSupport.waitUntil(() -> ((TextView) page.findViewById(R.id.tv_count)).getText().toString().equals("1"));

        // opened logged out, the page shows nothing set; the login broadcast loads the state
        ShareUtils.setToken("");
        WebViewActivity later = open();
        assertEquals(R.drawable.prise_icon, background(later, R.id.iv_prise));
        ShareUtils.setToken(token);
        // The "login" broadcast makes the open screen fetch its like and collect state; both icons
        // turn selected because of the actions above.
        later.sendBroadcast(new Intent("login"));
        TestSupport.waitUntil(() -> background(later, R.id.iv_prise) == R.drawable.prise_icon_sele
                && background(later, R.id.iv_collection) == R.drawable.collection_icon_sele);
    }

    /** The native bridge is there for the app's own pages only: a link out drops it, a link back brings it back. */
    @Test
    public void outsidePagesGetNoBridge() {
        WebView web = open().findViewById(R.id.webView);
        // On the app's own page the bridge is attached.
        assertNotNull(shadowOf(web).getJavascriptInterface("JsInterface"));
        follow(web, "https://outside.example/page.html");
        assertEquals("https://outside.example/page.html", shadowOf(web).getLastLoadedUrl());
        assertNull(shadowOf(web).getJavascriptInterface("JsInterface"));
        assertNull(shadowOf(web).getJavascriptInterface("local_obj"));
        follow(web, url);
        assertNotNull(shadowOf(web).getJavascriptInterface("JsInterface"));
        assertNotNull(shadowOf(web).getJavascriptInterface("local_obj"));
        // Lets background work from the page loads finish before the next test.
        TestSupport.awaitBackgroundWork();
    }

    /** A tapped link, as the page's WebView hands it over; only its URL is read. */
    private static void follow(WebView web, String link) {
        // A dynamic proxy answers getUrl with the link, and every other method returns null.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(link) : null);
        // The client returns true, meaning it handles the link itself; the caller then checks the
        // URL it loaded.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request));
    }
}
