package net.bellevik.www.bean;

import java.util.List;

/**
 * The remote app setting: theme and preset topics.
 */
public class DynamicTopicBean {
    /**
     * Null when the setting carries no theme; Gson leaves missing fields null.
     */
    public CurrentThemeBean currentTheme;
    public UserBlogBean userBlog;

    public static class CurrentThemeBean {
        /**
         * themeRed, themeWhite, themeBlue or themeGray.
         */
        public String currentTheme;
    }

    public static class UserBlogBean {
        public List<String> presetTags;
    }
}
