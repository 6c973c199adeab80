package net.bellevik.www.bean;

import java.util.List;

/**
 * All comments of one post, each shaped like a comment of the feed.
 */
public class DynamicCommentListBean {
    public List<DataBean> data;

    /**
     * Adds nothing, so these entries take exactly the fields of a feed comment.
     */
    public static class DataBean extends DynamicListBean.DataBean.CommentListBean {
    }
}
