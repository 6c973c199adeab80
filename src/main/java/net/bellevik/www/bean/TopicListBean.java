/*
 * Parsed list of special topics, each with an image, a name and a page address.
 */
package net.bellevik.www.bean;

import java.util.List;

/**
 * Special topics.
 */
public class TopicListBean {
    public List<DataBean> data;

    public static class DataBean {
        public String img;
        public String name;
        public String url;
    }
}
