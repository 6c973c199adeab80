package net.bellevik.www.activity;

import android.os.Bundle;
import android.view.View;

import net.bellevik.www.R;
import net.bellevik.www.widget.HeadLayout;

public class CopyRightActivity extends BaseActivity {
    private HeadLayout headMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.copy_right_layout);
        initView();
    }

    private void initView() {
        headMain = findViewById(R.id.head_main);
        headMain.setTitle("版权声明");
        // The header's back icon is the screen's only interactive element, and it simply closes
        // the activity.
        headMain.ivClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
