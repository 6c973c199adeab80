package net.bellevik.www.bean;

/**
 * The liker entry returned for a new like.
 */
public class PostPriseBean {
    public DataBean data;

    /**
     * Same fields as DynamicListBean's LikerListBean entry.
     */
    public static class DataBean {
        public String addTime;
        public UserBean user;

        public static class UserBean {
            public int id;
            public String avatar;
            public String nickname;
        }
    }
}
