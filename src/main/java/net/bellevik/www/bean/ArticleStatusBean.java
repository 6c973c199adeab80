package net.bellevik.www.bean;

/**
 * Reply to a like or collection request.
 */
public class ArticleStatusBean {
    /**
     * 201 means the like or collection is now set.
     */
    public int status;
}
