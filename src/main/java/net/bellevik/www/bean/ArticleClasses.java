package net.bellevik.www.bean;

import java.util.List;

public class ArticleClasses {
    public List<DataBean> data;

    /**
     * Ordering uses sort while equality uses id, so the two can disagree for classes with the same
     * sort.
     */
    public static class DataBean implements Comparable<DataBean> {
        public int id;
        public String name;
        public String redirectUrl;
        /**
         * Local order, set by the caller before sorting.
         */
        public int sort;

        @Override
        public int compareTo(DataBean o) {
            // Ascending by sort; Integer.compare avoids the overflow a subtraction could give.
            return Integer.compare(sort, o.sort);
        }

        /**
         * Classes read back from the preferences match the server's by id.
         */
        @Override
        public boolean equals(Object o) {
            return o instanceof DataBean && ((DataBean) o).id == id;
        }

        @Override
        public int hashCode() {
            // Agrees with equals, so hash-based collections also match by id.
            return id;
        }
    }
}
