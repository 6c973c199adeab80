/*
 * Stand-in for the ImagePicker library (not served by any registry here): the paths chosen so far.
 */
package com.lcw.library.imagepicker.manager;

import java.util.ArrayList;

public class SelectionManager {
    private static final SelectionManager instance = new SelectionManager();

    private final ArrayList<String> selectPaths = new ArrayList<>();

    public static SelectionManager getInstance() {
        return instance;
    }

    public ArrayList<String> getSelectPaths() {
        return selectPaths;
    }

    public void removeAll() {
        selectPaths.clear();
    }
}
