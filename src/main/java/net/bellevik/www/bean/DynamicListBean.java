/*
 * Models one page of the community feed as parsed from JSON. Each post carries its author, its
 * media, its likers and its comments, in nested classes that follow the reply's nesting.
 * LikerListBean is the only class here that defines equality, so list lookups such as contains or
 * remove match a liker by user id.
 */
package net.bellevik.www.bean;

import java.util.List;

/**
 * A page of community posts; count is the total.
 */
public class DynamicListBean {
    public int count;
    public List<DataBean> data;

    public static class DataBean {
        public int id;
        public String content;
        public String addTime;
        public int state;
        /**
         * isLiked and likes are separate fields, so a local like or unlike must update both to
         * keep the post consistent.
         */
        public boolean isLiked;
        public int likes;
        public int comments;
        public AuthorBean author;
        public List<MediaeBean> mediae;
        public List<LikerListBean> likerList;
        public List<CommentListBean> commentList;

        public static class AuthorBean {
            public int id;
            public String avatar;
            public String nickname;
        }

        public static class MediaeBean {
            /**
             * A MIME type: image/jpeg, video/mp4 or application/blog+json.
             */
            public String type;
            public String url;
        }

        public static class LikerListBean {
            public String addTime;
            public UserBean user;

            /**
             * Likers are the same when their users are.
             */
            @Override
            public boolean equals(Object o) {
                if (!(o instanceof LikerListBean)) return false;
                LikerListBean other = (LikerListBean) o;
                // If either user is missing, two likers match only when both users are null.
                // Otherwise the ids decide: users 7 and 7 match whatever their addTime.
                if (user == null || other.user == null) return user == other.user;
                return user.id == other.user.id;
            }

            @Override
            public int hashCode() {
                // Agrees with equals: equal likers share a user id, or both have no user and both
                // hash to 0.
                return user == null ? 0 : user.id;
            }

            public static class UserBean {
                public int id;
                public String avatar;
                public String nickname;
            }
        }

        /**
         * DynamicCommentListBean's entries extend this class, so a field added here appears in
         * both replies.
         */
        public static class CommentListBean {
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
}
