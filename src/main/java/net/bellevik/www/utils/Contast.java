/*
 * Holds the app's web page URLs, REST endpoint URLs and a local picture directory as public static
 * strings. Most endpoints are built by appending a path to baseUrl, which comes from the
 * newsapi.url system property or a default host. All fields are non-final but are computed once
 * when the class is initialised, so reassigning baseUrl later leaves the derived endpoint strings
 * unchanged. Some entries use fixed hosts and ignore baseUrl entirely.
 */
package net.bellevik.www.utils;

import android.os.Environment;

import net.bellevik.www.app.App;

public class Contast {

    /**
     * Concatenation turns the storage directory File into its path string.
     */
    public static String tempPath = Environment.getExternalStorageDirectory() + "/Pictures/BelleVik";


       /**
        * Read once at class load; later changes to the property have no effect here.
        */
       public static String baseUrl = System.getProperty("newsapi.url", "http://newsapi.newspaper.example");

    public static String wzUrl = "http://wen.newspaper.example/m/2017app/webappmy.html";
    public static String inviteCode = "http://cms.newspaper.example/source/news/app_myshare.aspx?uid="; //我的邀请
    public static String messageUrl = "http://channel.newspaper.example/source/news/app_msg.aspx";
    public static String homeWzUrl = "http://wen.newspaper.example/m/news/webappindex.html"; //网站
    public static String homeBmUrl = "http://cms.newspaper.example/source/news/pagetpl.html";
    public static String homeFxUrl = "http://vr.cvr720.com/1812/yslwxm/yslw/?from=singlemessage&isappinstalled=0"; //隅山论道
    /**
     * Reads the same newsapi.url property with a different default, so once the property is set
     * this image URL uses the same host as baseUrl.
     */
    public static String downloadUrlImage = System.getProperty("newsapi.url", "http://cms.newspaper.example") + "/images/app_microqr.png";

    public static String articleClasses = baseUrl + "/api/articles/classes";  //分类
    public static String articleList = baseUrl + "/api/articles";

    public static String sendCode = baseUrl + "/api/Users/SendCode"; //发送验证码
    public static String login = baseUrl + "/api/Users/RegisterOrLogin"; //登入
    public static String loginWithWechat = baseUrl + "/api/Users/LoginFromWeixin";
    public static String bindhWechat = baseUrl + "/api/Users/BindWeixin";
    public static String getUserInfo = baseUrl + "/api/Users/Info";

    public static String getActivities = baseUrl + "/api/Users/Activities";
    public static String collectionOrPrise = baseUrl + "/api/Users/FavArticles";

    public static String refreshToken = baseUrl + "/api/Users/RefreshToken";

    /**
     * Holds exactly the same URL as collectionOrPrise.
     */
    public static String getCollectionOrPrise = baseUrl + "/api/Users/FavArticles";

    public static String uploadImage = baseUrl + "/api/Users/Imgs";

    public static String commitAdvices = baseUrl + "/api/Users/Advices";
    public static String getTopics = baseUrl + "/api/Articles/Topics";
    public static String editFavClasses = baseUrl + "/api/Users/FavClasses";

    public static String postPublish = baseUrl + "/api/user-blogs";
    public static String reportDynamic = baseUrl + "/api/user-blog-complaints";
    public static String postPublishMedia = baseUrl + "/api/user-blog-mediae";

    /**
     * When newsapi.url is set, this JSON file is fetched from that host instead of the default
     * storage host.
     */
    public static String dynamicTopic = System.getProperty("newsapi.url", "https://county-app.oss-cn-hangzhou.aliyuncs.com") + "/appsetting.1.json";
    public static String likeDynamic = baseUrl + "/api/users/liked-user-blogs";

    public static String find = baseUrl + "/api/Articles/Discovery";
    public static String lcoationList = baseUrl + "/api/articles/Areas";

    /**
     * Likewise switches to the newsapi.url host when that property is set.
     */
    public static String launchPic = System.getProperty("newsapi.url", "http://cms.newspaper.example") + "/ashx/appSetting.ashx?t=3";

    public static String config = baseUrl + "/api/config";

    /**
     * Ends with a slash, so callers append the remaining path segments; priseComment holds the
     * same prefix.
     */
    public static String addComment = baseUrl + "/api/articles/";
    public static String priseComment = baseUrl + "/api/articles/";

    public static String getCommentList = baseUrl + "/api/Users/comments";
    public static String postIds = baseUrl + "/api/Users/Promotion";

    public static String uploadRegID = baseUrl + "/api/users/client-info";

    public static String getInviteCode = baseUrl + "/api/Users/PromoteInfo";
    public static String changeMobile = baseUrl + "/api/Users/Info/Mobile";

    /**
     * App.appId is read when Contast first initialises, so it must already be set by then; a blog
     * id is appended to the end.
     */
    public static String shareUrl = "http://cms.newspaper.example/source/news/app_share.aspx?app=" + App.appId + "&blog=";
    public static String DigitalNewsUrl = "http://epaper.newspaper.example/mobile.aspx?etype=8";
}
