/*
 * Shows the user agreement screen from user_pro_layout under a titled header.
 */
package net.bellevik.www.activity;

import android.os.Bundle;
import android.view.View;

import net.bellevik.www.R;
import net.bellevik.www.widget.HeadLayout;

/* 用户协议 */
public class UserProtocolActivity extends BaseActivity {
    private HeadLayout headMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_pro_layout);
        initView();
    }

    private void initView() {
        headMain = findViewById(R.id.head_main);
        headMain.setTitle("用户协议");
        // A click on the header finishes the activity, returning to the previous screen.
        headMain.ivClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
