/*
 * Turns setUserVisibleHint calls and view creation into two hooks for subclasses:
 * onFragmentFirstVisible, run once until onDestroy, and onFragmentVisibleChange, run on each
 * change. The flags and the stored root view are reset by initVariable in both onCreate and
 * onDestroy. setUserVisibleHint ignores hints that arrive before a root view exists, and
 * onViewCreated catches up on such a hint. It also maps the current skin name to a colour resource
 * for refresh spinners.
 */
package net.bellevik.www.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import net.bellevik.www.R;

import skin.support.utils.SkinPreference;

public abstract class BaseFragment extends Fragment {
    private static final String TAG = BaseFragment.class.getSimpleName();
    /**
     * 界面第一次可见
     */
    private boolean isFirstVisible;
    /**
     * 界面可见
     */
    private boolean isFragmentVisible;
    /**
     * 是否为重用View
     */
    private boolean isReuseView;
    /**
     * 根View
     */
    private View rootView;

    /**
     * "blue" maps to main_blue and "gray" to main_gray; "white" and any other name fall through to
     * main.
     */
    public int getSwipeRefreshLayoutColor() {
        String skinName = SkinPreference.getInstance().getSkinName();
        int id;
        switch (skinName) {
            case "blue":
                id = R.color.main_blue;
                break;
            default:
            case "white":
                id = R.color.main;
                break;
            case "gray":
                id = R.color.main_gray;
                break;
        }
        return id;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hints that come before onViewCreated are ignored here; onViewCreated reads
        // getUserVisibleHint and applies them then.
        if (rootView == null) {
            return;
        }
        //如果是第一次可见，且用户可见了
        if (isFirstVisible && isVisibleToUser){
            onFragmentFirstVisible();
            // Cleared after the call so the first-visible hook runs only once per lifecycle.
            isFirstVisible = false;
        }
        //如果用户可见了
        if (isVisibleToUser) {
            onFragmentVisibleChange(true);
            isFragmentVisible = true;
            return;
        }
        //如果用户不可见了
        if (isFragmentVisible) {
            isFragmentVisible = false;
            onFragmentVisibleChange(false);
        }
    }

    @CallSuper
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initVariable();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Only the first view sets rootView and checks visibility; onDestroyView does not clear
        // rootView, so views created later skip this block.
        if (rootView == null) {
            rootView = view;
            //如果是第一次获取根view 且界面可见状态
            if (getUserVisibleHint()) {
                if (isFirstVisible) {
                    onFragmentFirstVisible();
                    isFirstVisible = false;
                }
                //回调可见方法
                onFragmentVisibleChange(true);
                isFragmentVisible = true;
            }
        }
        //如果是重用View 则获取根View 重新调用系统方法
        if (isReuseView && rootView != null) {
            // With reuse on, which initVariable sets by default, super receives the first stored
            // root view instead of the new one.
            view = rootView;
        }
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resetting here lets the same instance fire onFragmentFirstVisible again if it is created
        // anew.
        initVariable();
    }

    /**
     * 初始化变量
     */
    private void initVariable() {
        isFirstVisible = true;
        isFragmentVisible = false;
        rootView = null;
        isReuseView = true;
    }

    /**
     * 懒加载初始化数据 只要当前页面在ViewPager中 只会被调用一次
     */
    protected void onFragmentFirstVisible() {
    }

    /**
     * 可见状态改变 注意使用时要考虑到isVisible 的两种情况 也就是第一次isVisible为true的情况
     */
    protected void onFragmentVisibleChange(boolean isVisible) {
    }

    /**
     * 设置是否使用 view 的复用，默认开启
     */
    protected void reuseView(boolean isReuse) {
        isReuseView = isReuse;
    }

    /**
     * 界面是否可见
     */
    protected boolean isFragmentVisible() {
        return isFragmentVisible;
    }

}
