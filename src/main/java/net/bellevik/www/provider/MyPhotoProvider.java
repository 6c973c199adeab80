/*
 * FileProvider subclass that adds no behaviour of its own.
 */
package net.bellevik.www.provider;

import androidx.core.content.FileProvider;

public class MyPhotoProvider extends FileProvider {
    public MyPhotoProvider() {
        super();
    }
}
