/*
 * Parsed login reply; the session token sits at data.token.
 */
package net.bellevik.www.bean;

public class LoginBean {
    public DataBean data;

    public static class DataBean {
        public String token;
    }
}
