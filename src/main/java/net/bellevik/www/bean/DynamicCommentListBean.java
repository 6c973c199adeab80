package net.bellevik.www.bean;

import java.util.List;

/**
 * All comments of one post.
 */
public class DynamicCommentListBean {
    public List<DataBean> data;

    public static class DataBean {
        public int id;
        public String content;
        public String addTime;
        public int state;
        public CommenterBean commenter;

        public static class CommenterBean {
            public int id;
            public String avatar;
            public String nickname;
        }
    }
}
