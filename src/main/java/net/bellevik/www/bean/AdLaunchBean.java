package net.bellevik.www.bean;

/**
 * The launch ad (the whole body of Contast.launchPic).
 */
public class AdLaunchBean {
    public String adurl;
    public long duration;
    /**
     * The ad's page, opened in FwWebViewActivity.
     */
    public String link;
    public String title;
}
