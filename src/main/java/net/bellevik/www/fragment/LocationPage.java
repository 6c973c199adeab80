/*
 * Builds the location news tabs. getData marks a request as in flight by showing llProgress, loads
 * the class list on a pool thread and, on the UI thread, hands the list to MyAdapter, which
 * creates one news page per class and backs the tab strip. The progress view's visibility also
 * tells onFragmentVisibleChange whether a request is pending, and with the pager's missing adapter
 * it decides whether to ask again.
 */
package net.bellevik.www.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.jzvd.JZVideoPlayerStandard;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.bellevik.www.R;
import net.bellevik.www.bean.ArticleClasses;
import net.bellevik.www.utils.Contast;
import net.bellevik.www.utils.DataUtils;
import net.bellevik.www.utils.MyOkhttp;
import net.bellevik.www.utils.ThreadPoolManager;
import net.bellevik.www.utils.ToastUtils;
import net.bellevik.www.widget.SkinSlidingTabLayout;

/**
 * Tab container for location news. It fetches the location class list on first visibility, and
 * again when shown after that failed, and builds one LocationBaseNewsFragment per class.
 */
public class LocationPage extends BaseFragment {
    /**
     * Shown while the class list request is running; its visibility also works as the in-flight
     * check.
     */
    private LinearLayout llProgress;
    private SkinSlidingTabLayout tbMain;
    private LinearLayout llEdit;
    private ViewPager vpMain;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lcoation_page, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        llProgress = view.findViewById(R.id.ll_progress);
        tbMain = view.findViewById(R.id.tb_main);
        llEdit = view.findViewById(R.id.ll_edit);
        vpMain = view.findViewById(R.id.vp_main);
    }

    @Override
    protected void onFragmentFirstVisible() {
        getData();
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        if (!isVisible) {
            JZVideoPlayerStandard.goOnPlayOnPause();
        } else if (vpMain.getAdapter() == null && llProgress.getVisibility() != View.VISIBLE) {
            // A class list that failed to load is asked for again when the tab is shown again.
            getData();
        }
    }

    @Override
    public void onPause() {
        JZVideoPlayerStandard.goOnPlayOnPause();
        super.onPause();
    }

    private void getData() {
        // Set before the thread starts, so a visibility change that comes in meanwhile sees the
        // request as pending.
        llProgress.setVisibility(View.VISIBLE);
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The class list request carries no parameters.
                String post = MyOkhttp.get(Contast.lcoationList);
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DataUtils.checkData(post, new DataUtils.CheckDataListener() {
                                @Override
                                public void success(String result, String msg) {
                                    //自己对对应实体类处理
                                    ArticleClasses classes = new Gson().fromJson(result, ArticleClasses.class);
                                    llProgress.setVisibility(View.GONE);
                                    // isAdded guards getChildFragmentManager. An empty list leaves
                                    // the pager without an adapter, so the tab asks again when
                                    // shown next.
                                    if (isAdded() && classes.data != null && classes.data.size() > 0) {
                                        // Keeps every class page alive: with 5 classes, 4
                                        // offscreen pages are kept, so swiping never rebuilds a
                                        // list.
                                        vpMain.setOffscreenPageLimit(classes.data.size()-1);
                                        vpMain.setAdapter(new MyAdapter(getChildFragmentManager(), classes.data));
                                        tbMain.setViewPager(vpMain);
                                        // Marks the first tab as selected right after the strip is
                                        // bound.
                                        tbMain.onPageSelected(0);
                                    }
                                }

                                @Override
                                public void fail(String msg) {
                                    ToastUtils.toast(msg);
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
            }
        });
    }

    /**
     * All page fragments are created in the constructor, and getItem returns those instances. The
     * page count and titles come from the class list.
     */
    class MyAdapter extends FragmentStatePagerAdapter {
        List<Fragment> fragmentList;
        private List<ArticleClasses.DataBean> articleClasses;

        MyAdapter(FragmentManager supportFm, List<ArticleClasses.DataBean> articleClasses) {
            super(supportFm);
            this.articleClasses = articleClasses;
            fragmentList = new ArrayList<>();
            for (ArticleClasses.DataBean articleClass : articleClasses) {
                fragmentList.add(LocationBaseNewsFragment.getInstance(articleClass.id));
            }
            // Also hides the progress view once the pages exist.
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
