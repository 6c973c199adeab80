/*
 * Binds one joined-activity record to a row that shows its schedule, place and review state, and
 * lets the user cancel the signup. Tapping the cancel text calls cancelActivity. That method shows
 * a progress dialog on the UI thread and posts the activity id from a ThreadPoolManager worker. It
 * then returns to the UI thread to dismiss the dialog and pass the response to
 * DataUtils.checkData. On success the hosting MyActivityActivity has onRefresh called.
 */
package net.bellevik.www.holder;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import net.bellevik.www.R;
import net.bellevik.www.activity.MyActivityActivity;
import net.bellevik.www.bean.JoinActivityListBean;
import net.bellevik.www.utils.Contast;
import net.bellevik.www.utils.DataUtils;
import net.bellevik.www.utils.HttpUtils;
import net.bellevik.www.utils.MyOkhttp;
import net.bellevik.www.utils.ThreadPoolManager;
import net.bellevik.www.utils.ToastUtils;

import okhttp3.FormBody;

public class MyActivityListViewHolder extends BaseViewHolder<JoinActivityListBean.DataBean> {
    private TextView tvSubject;
    private TextView tvSponsor;
    private TextView tvBegin;
    private TextView tvEnd;
    private TextView tvArea;
    private TextView tvLength;
    private TextView tvStatus;
    /**
     * This is the tap target for cancelling; setData replaces its click listener on each bind, so
     * the listener always uses the current row's activity_id.
     */
    private TextView tv_cancel;
    private ImageView ivStatus;

    public MyActivityListViewHolder(ViewGroup parent) {
        super(parent, R.layout.my_activity_list_item);
        tvSubject = $(R.id.tv_subject);
        tvSponsor = $(R.id.tv_sponsor);
        tvBegin = $(R.id.tv_begin);
        tvEnd = $(R.id.tv_end);
        tvArea = $(R.id.tv_area);
        tvLength = $(R.id.tv_length);
        tvStatus = $(R.id.tv_status);
        tv_cancel = $(R.id.tv_cancel);
        ivStatus = $(R.id.iv_status);
    }

    @Override
    public void setData(final JoinActivityListBean.DataBean data) {
        // Joining with an empty string turns each field into text, including fields that are not
        // Strings; a null field shows as "null".
        tvSubject.setText("" + data.title);
        tvSponsor.setText("" + data.organizer);
        tvBegin.setText("" + data.beginTime);
        tvEnd.setText("" + data.signUpEnd);
        tvArea.setText("" + data.address);
        tvLength.setText("" + data.endTime);
        tv_cancel.setText("取消报名");
        // States 1, 2 and 3 each pair a status color with a label (pending review, approved,
        // rejected); any other value changes neither view.
        switch (data.state) {
            case 1:
                ivStatus.setBackgroundColor(Color.BLUE);
                tvStatus.setText("待审核");
                break;
            case 2:
                ivStatus.setBackgroundColor(Color.GREEN);
                tvStatus.setText("已通过");
                break;
            case 3:
                ivStatus.setBackgroundColor(Color.YELLOW);
                tvStatus.setText("已拒绝");
                break;
        }

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelActivity(data.activity_id);
            }
        });

    }

    private void cancelActivity(final int activity_id) {
        // The holder's context must be a MyActivityActivity; any other host makes this cast throw
        // ClassCastException.
        final MyActivityActivity activity = (MyActivityActivity) getContext();
        //加载动画
        final ProgressDialog progressDialog = new ProgressDialog(activity, R.style.AlertsProgress);
        progressDialog.setMessage("取消报名中...");
        // The dialog is shown on the UI thread, and only if the activity is not finishing, because
        // a dialog cannot attach to a finishing activity's window.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && !activity.isFinishing()) {
                    progressDialog.show();
                }
            }
        });

        // The network call runs on a pool thread so it does not block the UI thread.
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FormBody.Builder builder = HttpUtils.getBuild()
                        .add("activity_id", activity_id + "");
                //执行请求
                final String post = MyOkhttp.post(Contast.getActivities, builder.build());
                // The dialog is dismissed on the UI thread before checkData runs, whatever the
                // outcome, and any toast shown there also runs on that thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        // checkData calls one of three callbacks: success shows a toast and
                        // refreshes the host activity, fail shows the server's message, and nul
                        // shows a generic failure toast.
                        DataUtils.checkData(post, new DataUtils.CheckDataListener() {
                            @Override
                            public void success(String data, String message) {
                                ToastUtils.toast("取消报名成功");
                                activity.onRefresh();
                            }

                            @Override
                            public void fail(String message) {
                                ToastUtils.toast(message);
                            }

                            @Override
                            public void nul() {
                                ToastUtils.toast("取消报名失败");
                            }
                        });
                    }
                });
            }
        });
    }
}
