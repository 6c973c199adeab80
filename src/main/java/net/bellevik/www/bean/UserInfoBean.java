/*
 * Parsed profile reply; data holds the id, names, sex, mobile and avatar, and keeps sex as a
 * string.
 */
package net.bellevik.www.bean;

/**
 * The current user's profile.
 */
public class UserInfoBean {
    public DataBean data;

    public static class DataBean {
        public int id;
        public String nickName;
        public String sex;
        public String mobile;
        public String avatar;
        public String realName;
    }
}
