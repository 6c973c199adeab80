/*
 * Parsed reply with a token at data.token, shaped like LoginBean.
 */
package net.bellevik.www.bean;

public class TokenBean {
    public DataBean data;

    public static class DataBean {
        public String token;
    }
}
