/*
 * Inflates the static prise_page layout as its whole view and adds no data loading or listeners to
 * BaseFragment.
 */
package net.bellevik.www.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.bellevik.www.R;

public class PriseFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.prise_page, container, false);
    }
}
