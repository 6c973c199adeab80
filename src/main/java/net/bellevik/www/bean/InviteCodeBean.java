/*
 * Parsed reply whose data object carries one invite code string.
 */
package net.bellevik.www.bean;

public class InviteCodeBean {
    public DataBean data;

    public static class DataBean {
        public String code;
    }
}
