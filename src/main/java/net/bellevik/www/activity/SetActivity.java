/*
 * Settings screen where the user picks one of three web text sizes, clears the cache, opens two
 * web pages in SetWebViewActivity, and logs out. The size stored in ShareUtils decides which of
 * three icons starts highlighted. Each size tap both updates the icons and saves the new value.
 * Logging out wipes the shared preferences except for three values and returns result code 107 to
 * the caller.
 */
package net.bellevik.www.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import net.bellevik.www.R;
import net.bellevik.www.utils.CacheUtils;
import net.bellevik.www.utils.ShareUtils;
import net.bellevik.www.utils.StatusBarUtil;
import net.bellevik.www.utils.ToastUtils;
import net.bellevik.www.widget.HeadLayout;

/**
 * 设置界面
 */
public class SetActivity extends BaseActivity implements View.OnClickListener {

    private HeadLayout headMain;
    /**
     * Each size option pairs a clickable LinearLayout with an ImageView whose background marks
     * whether that size is selected.
     */
    private LinearLayout llSmall;
    private ImageView ivSmall;
    private LinearLayout llMid;
    private ImageView ivMid;
    private LinearLayout llBig;
    private ImageView ivBig;
    private LinearLayout llPush;
    private LinearLayout llCopyright;
    private LinearLayout llPrivate;
    private LinearLayout llCacheClear;
    private LinearLayout llUpdate;
    private Button btLoginOut;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_layout);
        StatusBarUtil.setColor(this,getResources().getColor(R.color.main),0);
        initView();
    }

    private void initView() {
        headMain=findViewById(R.id.head_main);
        llSmall=findViewById(R.id.ll_small);
        ivSmall=findViewById(R.id.iv_small);
        llMid=findViewById(R.id.ll_mid);
        ivMid=findViewById(R.id.iv_mid);
        llBig=findViewById(R.id.ll_big);
        ivBig=findViewById(R.id.iv_big);
        llPush=findViewById(R.id.ll_push);
        llCopyright=findViewById(R.id.ll_copyright);
        llPrivate=findViewById(R.id.ll_private);
        llCacheClear=findViewById(R.id.ll_cacheClear);
        llUpdate=findViewById(R.id.ll_update);
        btLoginOut=findViewById(R.id.bt_loginOut);

        headMain.setTitle("设置");
        headMain.ivClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        llPush.setOnClickListener(this);
        llCopyright.setOnClickListener(this);
        llPrivate.setOnClickListener(this);
        llCacheClear.setOnClickListener(this);
        llUpdate.setOnClickListener(this);
        btLoginOut.setOnClickListener(this);
        llSmall.setOnClickListener(this);
        llMid.setOnClickListener(this);
        llBig.setOnClickListener(this);
        // Only the stored values 60, 100 and 130 map to a highlighted icon. Any other stored size
        // leaves all three icons with the backgrounds from the layout.
        int size=ShareUtils.getWebTextSize();
        switch (size){
            case 60:
                smallSelected();
                break;
            case 100:
                midSelected();
                break;
            case 130:
                bigSelected();
                break;
        }
        // The logout button is hidden when no token is stored, so logging out is offered only
        // while a token exists.
        if (TextUtils.isEmpty(ShareUtils.getToken())){
            btLoginOut.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_loginOut:
                // keep these values across the preference wipe
                boolean logined= ShareUtils.getLogined();
                String deviceToken= ShareUtils.getDeviceToken();
                String hisList= ShareUtils.getHisList();
                // clear().apply() removes every key, and then the three saved values are written
                // back. The history list, the flag set when the StartActivity dialog is accepted,
                // and the device token survive logout, while the token and all other keys are
                // gone.
                ShareUtils.getEditor().clear().apply();
                ShareUtils.setHisList(hisList);
                ShareUtils.setLogined(logined);
                ShareUtils.setDeviceToken(deviceToken);
                // The caller can detect a logout through result code 107.
                setResult(107);
                finish();
                break;
            case R.id.ll_small:
                smallSelected();
                // The icons update first and the value is then saved. The saved value is what the
                // size switch in initView reads on the next visit.
                ShareUtils.setWebTextSize(60);
                break;
            case R.id.ll_mid:
                midSelected();
                ShareUtils.setWebTextSize(100);
                break;
            case R.id.ll_big:
                bigSelected();
                ShareUtils.setWebTextSize(130);
                break;
            case R.id.ll_cacheClear:
                // Clears the cache through CacheUtils, then confirms with a toast whatever the
                // outcome.
                CacheUtils.clearAllCache(this);
                ToastUtils.toast("已清除");
                break;
            case R.id.ll_copyright:
                startActivity(new Intent(this,SetWebViewActivity.class)
                        .putExtra("title","版权声明")
                        .putExtra("url","http://channel.newsportal.example/source/app/app_ashow.aspx?id=104355"));

                break;
            case R.id.ll_private:
                startActivity(new Intent(this,SetWebViewActivity.class)
                        .putExtra("title","隐私政策")
                        .putExtra("url","http://channel.newsportal.example/source/app/app_ashow.aspx?id=104356"));

                break;
        }
    }

    /**
     * Gives exactly one icon the white selected background and the other two the circle. All three
     * helpers must stay in step if a size is added.
     */
    private void smallSelected(){
        ivSmall.setBackgroundResource(R.drawable.word_white_icon);
        ivMid.setBackgroundResource(R.drawable.word_circle);
        ivBig.setBackgroundResource(R.drawable.word_circle);
    }

    private void midSelected(){
        ivSmall.setBackgroundResource(R.drawable.word_circle);
        ivMid.setBackgroundResource(R.drawable.word_white_icon);
        ivBig.setBackgroundResource(R.drawable.word_circle);
    }

    private void bigSelected(){
        ivSmall.setBackgroundResource(R.drawable.word_circle);
        ivMid.setBackgroundResource(R.drawable.word_circle);
        ivBig.setBackgroundResource(R.drawable.word_white_icon);
    }
}
