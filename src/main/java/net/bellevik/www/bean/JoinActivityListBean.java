/*
 * Parsed list of event sign-ups, one entry per event with its schedule, place and review state.
 */
package net.bellevik.www.bean;

import java.util.List;

/**
 * The user's event sign-ups.
 */
public class JoinActivityListBean {
    public List<DataBean> data;

    public static class DataBean {
        /**
         * Snake case, unlike the other fields, so the JSON key must stay activity_id.
         */
        public int activity_id;
        public String title;
        public String organizer;
        public String beginTime;
        public String signUpEnd;
        public String endTime;
        public String address;
        /**
         * 1 pending, 2 accepted, 3 refused.
         */
        public int state;
    }
}
