/*
 * Hosts three swipeable tabs, 收藏, 点赞 and 评论, in a ViewPager linked to a SlidingTabLayout. The
 * intent extra "page" picks the tab shown first. MyAdapter builds the fragments in the same order
 * as titles, so each label matches its page. Back presses go to the video player first, so a
 * playing video can leave its state before the activity closes.
 */
package net.bellevik.www.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.jzvd.JZUtils;
import cn.jzvd.JZVideoPlayerStandard;

import com.flyco.tablayout.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

import net.bellevik.www.R;
import net.bellevik.www.fragment.CommentFragment;
import net.bellevik.www.fragment.HistoryFragment;
import net.bellevik.www.utils.StatusBarUtil;

/**
 * 收藏、点赞、评论
 */
public class HistoryActivity extends BaseActivity {

    private SlidingTabLayout tbMain;
    private ViewPager vpMain;
    /**
     * Index-aligned with the fragments built in MyAdapter; getPageTitle reads this array by
     * position.
     */
    private String[] titles = new String[]{"收藏", "点赞", "评论"};
    private LinearLayout llBack;
    private ImageView ivBack;
    private int page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_layout);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.main), 0);
        // Defaults to 0, the 收藏 tab, when the caller passes no page extra.
        page = getIntent().getIntExtra("page", 0);
        initView();
    }

    private void initView() {
        ivBack = findViewById(R.id.iv_back);
        tbMain = findViewById(R.id.tb_main);
        llBack = findViewById(R.id.ll_back);
        vpMain = findViewById(R.id.vp_main);
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        vpMain.setAdapter(new MyAdapter(getSupportFragmentManager()));
        // With three pages, a limit of 3 keeps every fragment alive, so switching tabs does not
        // rebuild them.
        vpMain.setOffscreenPageLimit(3);
        tbMain.setViewPager(vpMain);
        // Runs after setViewPager so the tab strip is already linked; false switches without the
        // scroll animation.
        vpMain.setCurrentItem(page, false);
    }

    class MyAdapter extends FragmentPagerAdapter {

        List<Fragment> fragments;

        public MyAdapter(FragmentManager fm) {
            super(fm);
            this.fragments = new ArrayList<>();
            // The string argument chooses what each HistoryFragment loads: "2" sits at index 0,
            // paired with 收藏, and "1" sits at index 1, paired with 点赞.
            fragments.add(HistoryFragment.getInstance("2"));
            fragments.add(HistoryFragment.getInstance("1"));
            fragments.add(new CommentFragment());
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }


    @Override
    public void onBackPressed() {
        // When the video player library consumes the back press, the orientation is reset to the
        // player's normal orientation and the activity stays open.
        if (JZVideoPlayerStandard.backPress()) {
            JZUtils.setRequestedOrientation(HistoryActivity.this, JZVideoPlayerStandard.NORMAL_ORIENTATION);
            return;
        }
        super.onBackPressed();
    }
}
