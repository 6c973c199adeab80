/*
 * Inflates the static collection layout; it loads no data and sets no listeners.
 */
package net.bellevik.www.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.bellevik.www.R;

public class CollectionFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.collection_page, container, false);
    }
}
