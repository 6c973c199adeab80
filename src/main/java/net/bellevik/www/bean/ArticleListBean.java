package net.bellevik.www.bean;

import java.io.Serializable;
import java.util.concurrent.CopyOnWriteArrayList;

public class ArticleListBean implements Comparable<ArticleListBean> {
    public String msg;
    /**
     * Local order of the class this list belongs to.
     */
    public int ids;
    /**
     * Copy-on-write, so the list can be iterated while another thread changes it.
     */
    public CopyOnWriteArrayList<DataBean> data;

    @Override
    public int compareTo(ArticleListBean o) {
        // Lists sort ascending by their class's local order.
        return Integer.compare(ids, o.ids);
    }

    public static class DataBean {
        public int id;
        public String title;
        public String url;
        public String source;
        public String pubTime;
        public int readCnt;
        public int type;
        public ResourcesBean resources;
        public ActivityBean activityInfo;

        public DataBean() {
        }

        /**
         * A local row (divider or header) of the given type.
         */
        public DataBean(int type) {
            // id stays 0, so all such rows equal one another and any article whose id is 0.
            this.type = type;
        }

        /**
         * Articles read back from the history match the listed ones by id.
         */
        @Override
        public boolean equals(Object o) {
            return o instanceof DataBean && ((DataBean) o).id == id;
        }

        @Override
        public int hashCode() {
            // Agrees with equals.
            return id;
        }
    }

    public static class ResourcesBean {
        public String smallImg;
        public String bigImg;
        public String[] imgCollection;
        public String video;
        public String videoCover;
    }

    /**
     * Serializable so it can be passed as the "activity" extra of ActivityWebViewActivity.
     */
    public static class ActivityBean implements Serializable {
        public int state;
        public String target;
        public int signed;
    }
}
