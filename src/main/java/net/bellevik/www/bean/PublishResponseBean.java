package net.bellevik.www.bean;

/**
 * The reply to publishing a post.
 */
public class PublishResponseBean {
    public DataBean data;

    public static class DataBean {
        /**
         * Non-zero while the post awaits review.
         */
        public int state;
    }
}
