/*
 * Shows the top-level category tabs as a tab strip bound to a ViewPager, with one page per
 * category. On first visibility the cached category JSON is painted right away, and getData then
 * refetches it. For a signed-in user, getMyType also fetches the saved choice, and compare narrows
 * the full list to that choice before updatePageAdapter rebuilds the pager. Network calls run on
 * ThreadPoolManager and return through runOnUiThread, but only while getActivity() is non-null, so
 * a detached fragment drops the result. The column editor leads back to a rebuild through
 * initSharePr, and an "updateSele" broadcast leads back through getData.
 */
package net.bellevik.www.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.jzvd.JZVideoPlayerStandard;

import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.bellevik.www.R;
import net.bellevik.www.activity.ColumnEditActivity;
import net.bellevik.www.activity.PersonalActivity;
import net.bellevik.www.activity.SearchActivity;
import net.bellevik.www.bean.ArticleClasses;
import net.bellevik.www.utils.Contast;
import net.bellevik.www.utils.DataUtils;
import net.bellevik.www.utils.FormatTranlate;
import net.bellevik.www.utils.HttpUtils;
import net.bellevik.www.utils.MyOkhttp;
import net.bellevik.www.utils.ShareUtils;
import net.bellevik.www.utils.ThreadPoolManager;
import net.bellevik.www.utils.ToastUtils;
import net.bellevik.www.widget.SkinSlidingTabLayout;
import net.bellevik.www.zxing.camera.open.CaptureActivity;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialPage extends BaseFragment implements View.OnClickListener {
    private LinearLayout llUser;
    private LinearLayout llProgress;
    private LinearLayout llSearch;
    private ImageView ivScan;
    private SkinSlidingTabLayout tabMain;
    private ViewPager vpMain;
    private AppBarLayout appBarLayout;
    private LinearLayout llEdit;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSION_CAMERA = 2;//请求码

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.special_page, container, false);
        initView(view);
        // The receiver is registered as soon as the view exists, so a selection change broadcast
        // while the fragment lives triggers a refetch; onDestroy removes it.
        registerBroadcast();
        return view;
    }


    @Override
    public void onPause() {
        super.onPause();
        // Stops any playing video player when the fragment leaves the foreground, so playback does
        // not go on behind another screen.
        JZVideoPlayerStandard.releaseAllVideos();
    }

    @Override
    protected void onFragmentFirstVisible() {
        // Raw server response from the last successful getData, stored by setHomeIndexList; an
        // empty value means there was no earlier fetch.
        String listPre = ShareUtils.getHomeIndexList();
        if (!TextUtils.isEmpty(listPre)) {
            ArticleClasses articleClasses = new Gson().fromJson(listPre, ArticleClasses.class);
            if (articleClasses.data != null && articleClasses.data.size() > 0) {
                // The full list is saved too because initSharePr falls back to it when the saved
                // selection is empty.
                ShareUtils.setAllList(FormatTranlate.SceneList2String(articleClasses.data));
                compare(articleClasses.data);
            }
            // getData runs in both branches, so the cached tabs are only a first paint that the
            // server response then replaces.
            getData();
        } else getData();

    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        // Only hiding is handled; becoming visible again leaves video state to the pages
        // themselves.
        if (!isVisible) {
            JZVideoPlayerStandard.goOnPlayOnPause();
        }
    }

    private void registerBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("updateSele");
        if (getActivity() != null)
            getActivity().registerReceiver(broadcastReceiver, filter);
    }

    /**
     * Refetches the categories whenever an "updateSele" action arrives; any other action is
     * ignored.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null) {
                String typeVal = intent.getAction();
                switch (typeVal) {
                    case "updateSele":
                        getData();
                        break;
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        if (getActivity() != null && broadcastReceiver != null) {
            getActivity().unregisterReceiver(broadcastReceiver);
        }
        super.onDestroy();
    }


    /**
     * 请求所有栏目
     */
    private void getData() {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // rootId 497 is the fixed parent whose child categories become the tabs.
                FormBody.Builder builder = HttpUtils.getBuild().
                        add("rootId", "497");
                final String post = MyOkhttp.get(Contast.articleClasses, builder.build());
                if (getActivity() != null)
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DataUtils.checkData(post, new DataUtils.CheckDataListener() {
                                @Override
                                public void success(String data, String msg) {
                                    // The unparsed data is cached before parsing so the next
                                    // onFragmentFirstVisible can show it without waiting for the
                                    // network.
                                    ShareUtils.setHomeIndexList(data);
                                    ArticleClasses articleClasses = new Gson().fromJson(data, ArticleClasses.class);
                                    // A missing or empty data list leaves the current tabs as they
                                    // are and the progress view still showing.
                                    if (articleClasses.data != null && articleClasses.data.size() > 0) {

                                        ShareUtils.setAllList(FormatTranlate.SceneList2String(articleClasses.data));

                                        // Only a stored token leads to the per-user request;
                                        // without one, the locally saved selection, if any,
                                        // filters the list.
                                        if (!TextUtils.isEmpty(ShareUtils.getToken())) {
                                            getMyType(articleClasses.data);
                                        } else compare(articleClasses.data);
                                    }
                                }

                                @Override
                                public void fail(String msg) {

                                }

                                @Override
                                public void nul() {

                                }
                            });
                        }
                    });

            }
        });
    }

    /**
     * 获取用户自己栏目
     *
     * @param allData
     */
    private void getMyType(List<ArticleClasses.DataBean> allData) {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Fetched with GET from the same endpoint that commit posts the selection to.
                String s = MyOkhttp.get(Contast.editFavClasses);
                if (getActivity() != null)
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DataUtils.checkData(s, new DataUtils.CheckDataListener() {
                                @Override
                                public void success(String data, String msg) {
                                    ArticleClasses list = new Gson().fromJson(data, ArticleClasses.class);

                                    // A response without data keeps the saved selection. Both
                                    // branches still call compare with the full list, only the
                                    // first saves the server selection.
                                    if (list != null && list.data != null && list.data.size() > 0) {
                                        ShareUtils.setSeleList(FormatTranlate.SceneList2String(list.data));
                                        compare(allData);
                                    } else compare(allData);
                                }

                                @Override
                                public void fail(String msg) {
                                    ToastUtils.toast(msg);
                                }

                                @Override
                                public void nul() {

                                }
                            });
                        }
                    });

            }
        });
    }

    /**
     * Filters the full list in place down to entries also present in the saved selection, then
     * rebuilds the pager. retainAll mutates the caller's list, keeps its server order and matches
     * entries by DataBean.equals; e.g. full list [A, B, C, D] with selection [C, A] leaves [A, C].
     * With no saved selection, or one that parses to nothing, the full list is shown unchanged.
     */
    private void compare(List<ArticleClasses.DataBean> articleClasses) {
        String selectList = ShareUtils.getSeleList();
        if (selectList != null && !selectList.equals("")) {
            List<ArticleClasses.DataBean> selects = FormatTranlate.String2SceneList(selectList);
            if (selects != null && selects.size() > 0) {
                // If nothing matches, the list becomes empty, the pager gets no pages and commit
                // posts nothing because of its size check.
                articleClasses.retainAll(selects);
                updatePageAdapter(articleClasses);
                // Posting the intersection makes the server selection equal what is now shown,
                // dropping saved entries that are absent from the full list.
                commit(articleClasses);
            } else {
                updatePageAdapter(articleClasses);
            }
        } else {
            updatePageAdapter(articleClasses);
        }
    }

    /**
     * Sends the selection as form field "ids", a JSON array such as
     * [{"class_id":3},{"class_id":7}], and on success saves the same list locally. Everything
     * here, including the checkData callbacks, runs on the pool thread, not the UI thread. An
     * empty list sends nothing.
     */
    private void commit(final List<ArticleClasses.DataBean> select) {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (select.size() > 0) {
                    JSONArray array = new JSONArray();
                    for (ArticleClasses.DataBean bean : select) {
                        JSONObject object = new JSONObject();
                        try {
                            object.put("class_id", bean.id);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        array.put(object);
                    }

                    FormBody.Builder builder = HttpUtils.getBuild().add("ids", array.toString());

                    String s = MyOkhttp.post(Contast.editFavClasses, builder.build());
                    DataUtils.checkData(s, new DataUtils.CheckDataListener() {
                        @Override
                        public void success(String data, String msg) {
                            ShareUtils.setSeleList(FormatTranlate.SceneList2String(select));
                        }

                        @Override
                        public void fail(String msg) {
                        }

                        @Override
                        public void nul() {
                        }
                    });
                }
            }
        });
    }


    /**
     * 更新页面
     *
     * @param articleClasses
     */
    private void updatePageAdapter(List<ArticleClasses.DataBean> articleClasses) {
        // With n tabs the limit is n - 1, so every page stays loaded once created; for 5 tabs the
        // limit is 4.
        vpMain.setOffscreenPageLimit(articleClasses.size() - 1);
        // A fresh adapter each time, on the child fragment manager so the pages belong to this
        // fragment.
        vpMain.setAdapter(new MyAdapter(getChildFragmentManager(), articleClasses));
        // Rebinding makes the tab strip read its titles from the new adapter's getPageTitle.
        tabMain.setViewPager(vpMain);
    }


    /**
     * Holds one fragment per category, all created in the constructor in the same order as the
     * category list, so getItem and getPageTitle line up by index.
     */
    class MyAdapter extends FragmentStatePagerAdapter {
        private List<ArticleClasses.DataBean> articleClasses;
        List<Fragment> fragmentList;

        MyAdapter(FragmentManager fm, List<ArticleClasses.DataBean> articleClasses) {
            super(fm);

            this.articleClasses = articleClasses;

            fragmentList = new ArrayList<>();
            for (ArticleClasses.DataBean bean : articleClasses) {
                // The page type is chosen by the category's display name. The first case has no
                // break and falls into the next, so those two names both get a SubjectFragment.
                // Any name not listed gets a plain BaseNewsFragment.
                switch (bean.name) {
                    case "专题":

                    case "专栏":
                        fragmentList.add(SubjectFragment.getInstance(bean.id));
                        break;
                    case "活动":
                        fragmentList.add(ActivityFragment.getInstance(bean.id));
                        break;
                    case "生活":
                        fragmentList.add(LocationBaseNewsFragment.getInstance(bean.id));
                        break;
                    case "推荐":
                        fragmentList.add(RecommendNewsFragment.getInstance(bean.id));
                        break;
                    case "视频":
                        // Same news list as the default case, with the extra flag set to true.
                        fragmentList.add(BaseNewsFragment.getInstance(bean.id, true));
                        break;
                    case "图集":
                    case "人文":
                        fragmentList.add(PictureFragment.getInstance(bean.id));
                        break;

                    case "数字报":
                        // This page takes the category's redirectUrl instead of its id and is
                        // handed the app bar.
                        DigitalNewsPage page = DigitalNewsPage.getInstance(bean.redirectUrl);
                        page.setAppbar(appBarLayout);
                        fragmentList.add(page);
                        break;
                    default:
                        fragmentList.add(BaseNewsFragment.getInstance(bean.id));
                        break;
                }
            }

            // Hides the loading view once a set of pages has been built.
            llProgress.setVisibility(View.GONE);

        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            // Matches fragmentList's size, since every branch of the constructor's switch adds
            // exactly one fragment per entry.
            return articleClasses.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return articleClasses.get(position).name;
        }


        /**
         * 数据变化时重建所有页面
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }


    /**
     * Binds the header views and routes their clicks to onClick.
     */
    private void initView(View view) {
        ivScan = view.findViewById(R.id.iv_scan);
        llUser = view.findViewById(R.id.ll_user);
        llSearch = view.findViewById(R.id.ll_search);
        llProgress = view.findViewById(R.id.ll_progress);
        tabMain = view.findViewById(R.id.tb_main);
        appBarLayout = view.findViewById(R.id.appbar);
        vpMain = view.findViewById(R.id.vp_main);
        llEdit = view.findViewById(R.id.ll_edit);
        llEdit.setOnClickListener(this);
        llSearch.setOnClickListener(this);
        ivScan.setOnClickListener(this);
        llUser.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_user:
                startActivity(new Intent(getActivity(), PersonalActivity.class));
                break;
            case R.id.ll_search:
                startActivity(new Intent(getActivity(), SearchActivity.class));
                break;
            case R.id.iv_scan:
                checkCameraPermission();
                break;
            case R.id.ll_edit:
                // 107 is sent as the request code; onActivityResult checks only the result code.
                startActivityForResult(new Intent(getActivity(), ColumnEditActivity.class), 107);
                break;
        }
    }


    /**
     * On Android 6.0 and later the camera permission is checked at runtime. When it is missing it
     * is requested, and the scanner then opens only from onRequestPermissionsResult. Older
     * versions grant it at install, so the scanner opens directly.
     */
    private void checkCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissToRequest = new ArrayList<>();

            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissToRequest.add(Manifest.permission.CAMERA);
            }

            //申请权限
            if (permissToRequest.size() > 0) {
                String[] permission = new String[permissToRequest.size()];
                for (int i = 0; i < permissToRequest.size(); i++) {
                    permission[i] = permissToRequest.get(i);
                }
                requestPermissions(permission, REQUEST_PERMISSION_CAMERA);
            } else {
                goScan();
            }
        } else {
            //系统低于6.0直接执行
            goScan();
        }
    }

    private void goScan() {

        Intent intent = new Intent(getActivity(), CaptureActivity.class);
        startActivity(intent);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == REQUEST_PERMISSION_CAMERA) {
            // One denied entry is enough to cancel the scan; an empty result array, which happens
            // when the request is interrupted, cancels it too.
            for (int i = 0; i < grantResults.length; i++) {
                int result = grantResults[i];
                if (result != PackageManager.PERMISSION_GRANTED) {
                    ToastUtils.toast(getActivity(), "您拒绝赋予此权限");
                    return;
                }
            }
            if (grantResults.length > 0)
                goScan();
        }
        // Other request codes go to the base implementation unchanged.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 108 from the column editor triggers a rebuild; the request code is not
        // compared.
        if (resultCode == 108) {
            initSharePr();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Rebuilds the tabs from local storage only, with no network call. It uses the saved selection
     * if that parses to a non-empty list, and otherwise the full list saved by the last fetch.
     */
    private void initSharePr() {
        String selectList = ShareUtils.getSeleList();
        if (selectList == null || selectList.equals("")) {
            //默认
            List<ArticleClasses.DataBean> select = FormatTranlate.String2SceneList(ShareUtils.getAllList());
            updatePageAdapter(select);
        } else {
            List<ArticleClasses.DataBean> select = FormatTranlate.String2SceneList(selectList);
            if (select != null && select.size() > 0) {
                updatePageAdapter(select);
            } else {
                updatePageAdapter(FormatTranlate.String2SceneList(ShareUtils.getAllList()));
            }
        }
    }
}
