/*
 * Holds the parsed /api/config reply, whose data object carries four page addresses. The fields
 * are private and have no setters, so only a reflective parser such as Gson fills them.
 */
package net.bellevik.www.bean;

/**
 * Remote URLs for the web tabs (/api/config).
 */
public class ConfigBean {
    /**
     * Null when the reply has no data object, so getData callers must check it before reading any
     * URL.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String petitionUrl;
        private String servicesUrl;
        private String discoveryUrl;
        private String myPetitionUrl;

        public String getPetitionUrl() {
            return petitionUrl;
        }

        public String getServicesUrl() {
            return servicesUrl;
        }

        public String getDiscoveryUrl() {
            return discoveryUrl;
        }

        public String getMyPetitionUrl() {
            return myPetitionUrl;
        }
    }
}
