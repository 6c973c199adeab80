/*
 * Wraps the server reply that carries an upload URL under data.
 */
package net.bellevik.www.bean;

public class GetFilePutUrlBean {
    public DataBean data;

    public static class DataBean {
        /**
         * The pre-signed upload URL.
         */
        public String url;
    }
}
