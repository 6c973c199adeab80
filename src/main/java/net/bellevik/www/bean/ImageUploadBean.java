package net.bellevik.www.bean;

/**
 * data is a plain string here, not an object as in the other beans.
 */
public class ImageUploadBean {
    /**
     * The uploaded file's URL.
     */
    public String data;
}
