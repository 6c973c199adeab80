/*
 * Shows location news as a header with a back action, a sliding tab strip and a view pager with
 * one tab per category. On create the views are bound, then the category list is fetched on a pool
 * thread and handled on the UI thread. When the reply holds at least one category, an adapter
 * builds one fragment per category id and the tab strip is bound to the pager. The progress layout
 * is shown before the request and hidden on each reply path.
 */
package net.bellevik.www.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.bellevik.www.R;
import net.bellevik.www.bean.ArticleClasses;
import net.bellevik.www.fragment.LocationBaseNewsFragment;
import net.bellevik.www.utils.Contast;
import net.bellevik.www.utils.DataUtils;
import net.bellevik.www.utils.MyOkhttp;
import net.bellevik.www.utils.ThreadPoolManager;
import net.bellevik.www.utils.ToastUtils;
import net.bellevik.www.widget.HeadLayout;

public class LocationNewsListActivity extends BaseActivity {

    private SlidingTabLayout tbMain;
    private LinearLayout llEdit;
    private ViewPager vpMain;
    private HeadLayout headMain;
    private LinearLayout llProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_news_layout);
        // initView must run before getData, because getData shows llProgress at once and its
        // callbacks use vpMain and tbMain, which are bound only in initView.
        initView();
        getData();
    }

    /**
     * Shows the progress bar, fetches the category list off the main thread, then builds the pager
     * on the UI thread. The progress bar is hidden once the reply is handled, whatever it holds.
     */
    private void getData() {
        llProgress.setVisibility(View.VISIBLE);
        ThreadPoolManager.getInstance().execute(new Runnable() {
			@Override
            public void run() {
                // Blocking GET on the pool thread; the reply is held in a final local so the
                // UI-thread runnable below can read it.
                final String post = MyOkhttp.get(Contast.lcoationList);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // checkData sends the raw reply to exactly one of success, fail or nul,
                        // and all three run here on the main thread, so they may touch views
                        // directly.
                        DataUtils.checkData(post, new DataUtils.CheckDataListener() {
                            @Override
                            public void success(String data, String info) {
                                ArticleClasses articleClasses = new Gson().fromJson(data, ArticleClasses.class);
                                llProgress.setVisibility(View.GONE);
                                // An empty or missing category list leaves the pager without an
                                // adapter, so the screen shows only the header and an empty strip.
                                if (articleClasses.data != null && articleClasses.data.size() > 0) {
                                    // Keeps every page but the visible one attached; with 5
                                    // categories the limit is 4, so all 5 fragments stay alive
                                    // once created and are not rebuilt when swiping.
                                    vpMain.setOffscreenPageLimit(articleClasses.data.size() - 1);
                                    vpMain.setAdapter(new MyAdapter(getSupportFragmentManager(), articleClasses.data));
                                    // The strip reads its titles and count from the pager's
                                    // adapter, so setViewPager must come after setAdapter;
                                    // onPageSelected(0) then marks the first tab as selected.
                                    tbMain.setViewPager(vpMain);
                                    tbMain.onPageSelected(0);
                                }
                            }

                            @Override
                            public void fail(String info) {
                                ToastUtils.toast(info);
                                llProgress.setVisibility(View.GONE);
                            }

                            @Override
                            public void nul() {
                                llProgress.setVisibility(View.GONE);
                            }
                        });
                    }
                });
            }
        });
    }

    private void initView() {
        llProgress = findViewById(R.id.ll_progress);
        tbMain = findViewById(R.id.tb_main);
        llEdit = findViewById(R.id.ll_edit);
        vpMain = findViewById(R.id.vp_main);
        headMain = findViewById(R.id.head_main);
        // The header's icon click closes the screen.
        headMain.setTitle("定位");
        headMain.ivClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Creates every fragment up front in the constructor, in list order, so getItem hands back the
     * same instance for a position instead of making a new one; count and titles come straight
     * from the category list.
     */
    class MyAdapter extends FragmentStatePagerAdapter {
        List<Fragment> fragmentList;
        private List<ArticleClasses.DataBean> articleClasses;

        MyAdapter(FragmentManager fm, List<ArticleClasses.DataBean> articleClasses) {
            super(fm);
            this.articleClasses = articleClasses;
            fragmentList = new ArrayList<>();
            for (ArticleClasses.DataBean dataBean : articleClasses) {
                // Each fragment receives only the category id; the category name is used only as
                // the tab title.
                fragmentList.add(LocationBaseNewsFragment.getInstance(dataBean.id));
            }
            // Hides the progress layout as well; success has already hidden it before the adapter
            // is built.
            llProgress.setVisibility(View.GONE);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return articleClasses.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return articleClasses.get(position).name;
        }
    }
}
