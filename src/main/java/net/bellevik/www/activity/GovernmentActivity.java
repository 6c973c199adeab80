/*
 * Shows the 政务 screen: it inflates its layout, sets the header title and closes the activity when
 * the header's image is clicked.
 */
package net.bellevik.www.activity;

import android.os.Bundle;

import net.bellevik.www.R;
import net.bellevik.www.widget.HeadLayout;

/**
 * 政务
 */
public class GovernmentActivity extends BaseActivity {

    private HeadLayout headMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.government_layout);

        headMain = findViewById(R.id.head_main);
        headMain.setTitle("政务");
        headMain.ivClick(v -> finish());
    }

}
