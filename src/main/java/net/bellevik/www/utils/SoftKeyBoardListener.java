/*
 * Detects the soft keyboard opening or closing by watching how the visible height of an activity's
 * window changes on each global layout pass, and reports the change in height to a registered
 * callback. setListener builds the detector and attaches the callback. The layout listener keeps
 * the instance reachable from the view tree.
 */
package net.bellevik.www.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

public class SoftKeyBoardListener {
    private View rootView;//activity的根视图
    /**
     * Zero until the first layout pass, which only records a baseline and reports nothing. After
     * that it holds the height from the last pass that fired a callback.
     */
    int rootViewVisibleHeight;//纪录根视图的显示高度
    private OnSoftKeyBoardChangeListener onSoftKeyBoardChangeListener;//软键盘监听


    public SoftKeyBoardListener(Activity activity){
        //获取Activity的根视图
        rootView = activity.getWindow().getDecorView();
        //监听视图树中全局布局发生改变或者视图树中的某个视图的可视状态发生改变
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            //纪录根视图的显示高度
            Rect r = new Rect();
            rootView.getWindowVisibleDisplayFrame(r);
            int visibleHeight = r.height();
            System.out.println(""+ visibleHeight);
            if (rootViewVisibleHeight == 0){
                rootViewVisibleHeight = visibleHeight;
                return;
            }
            //根视图显示高度没有变化，可以不急需进行键盘是否显示或隐藏的判断
            if (rootViewVisibleHeight == visibleHeight){
                return;
            }
            //根视图显示高度变化大于200,可以看作为软键盘显示或隐藏了
            if (rootViewVisibleHeight - visibleHeight > 200){
                // The callback is set only after the constructor registers the layout listener, so
                // it may still be null on an early pass.
                if (onSoftKeyBoardChangeListener != null){
                    onSoftKeyBoardChangeListener.keyBoardShow(rootViewVisibleHeight - visibleHeight);
                }
                rootViewVisibleHeight = visibleHeight;
                return;
            }
            //根视图显示高度变化大于200,可以看作为软键盘显示或隐藏了
            if (visibleHeight - rootViewVisibleHeight > 200){
                if (onSoftKeyBoardChangeListener != null){
                    onSoftKeyBoardChangeListener.keyBoardHide(visibleHeight - rootViewVisibleHeight);
                }
                rootViewVisibleHeight = visibleHeight;
                return;
            }
        });
    }
    private void setOnSoftKeyBoardChangeListener(OnSoftKeyBoardChangeListener onSoftKeyBoardChangeListener){
        this.onSoftKeyBoardChangeListener = onSoftKeyBoardChangeListener;
    }

    public static void setListener(Activity activity, OnSoftKeyBoardChangeListener onSoftKeyBoardChangeListener){
         new SoftKeyBoardListener(activity).setOnSoftKeyBoardChangeListener(onSoftKeyBoardChangeListener);

    }
    public interface OnSoftKeyBoardChangeListener{
        void keyBoardShow(int height);
        void keyBoardHide(int height);
    }
}
