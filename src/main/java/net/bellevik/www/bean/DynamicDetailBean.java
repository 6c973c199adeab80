package net.bellevik.www.bean;

/**
 * One post, as shown in a forward's preview.
 */
public class DynamicDetailBean {
    /**
     * Same shape as one post of DynamicListBean.
     */
    public DynamicListBean.DataBean data;
}
