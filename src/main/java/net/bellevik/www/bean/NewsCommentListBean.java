/*
 * Parsed list of an article's comments, each with its like state and its commenter's name and
 * avatar.
 */
package net.bellevik.www.bean;

import java.util.List;

/**
 * Comments on an article.
 */
public class NewsCommentListBean {
    public List<DataBean> data;

    public static class DataBean {
        public int id;
        public String content;
        public String addTime;
        public boolean isLiked;
        public int likeCount;
        public CommenterBean commenter;

        public static class CommenterBean {
            public String avatar;
            /**
             * Spelled nickName, unlike the nickname keys of the feed, to match this reply's own
             * key.
             */
            public String nickName;
        }
    }
}
