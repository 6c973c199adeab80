/*
 * Lets the user write a text post, tag it with topics and publish it. On creation it fetches the
 * preset topics on a worker thread. It shows up to three of them in a horizontal list and all of
 * them in a flow view, and tapping either inserts the tag into the rich editor. Publishing hides
 * the keyboard and shows a progress dialog. It then posts the text with a fixed location and no
 * media on a worker thread and hands the reply to DataUtils.checkData on the UI thread. On success
 * the screen sets result 897 and finishes.
 */
package net.bellevik.www.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.Gson;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.shuyu.textutillib.RichEditBuilder;
import com.shuyu.textutillib.RichEditText;
import com.shuyu.textutillib.listener.OnEditTextUtilJumpListener;
import com.shuyu.textutillib.model.TopicModel;

import java.util.ArrayList;

import net.bellevik.www.R;
import net.bellevik.www.bean.DynamicTopicBean;
import net.bellevik.www.bean.PublishResponseBean;
import net.bellevik.www.utils.CommonUtils;
import net.bellevik.www.utils.Contast;
import net.bellevik.www.utils.DataUtils;
import net.bellevik.www.utils.MyOkhttp;
import net.bellevik.www.utils.StatusBarUtil;
import net.bellevik.www.utils.ThreadPoolManager;
import net.bellevik.www.utils.ToastUtils;
import net.bellevik.www.widget.FlowViewGroup;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishTextActivity extends BaseActivity implements View.OnClickListener {
    private RichEditText etContent;
    /**
     * Short horizontal list holding at most the first three preset topics.
     */
    private TopicAdapter topicAdapter;
    private LinearLayout llTopic;
    private EasyRecyclerView rvTopic;
    /**
     * Flow view holding every preset topic; it replaces the short list after tv_more is tapped.
     */
    private FlowViewGroup fvMain;

    /**
     * Created once in initView and reused by every publish attempt.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publish_text_layout);
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.white));
        // initView must run first, because the topic callback writes into topicAdapter, llTopic
        // and fvMain.
        initView();
        getTopic();
    }

    private void getTopic() {

        // The network call runs off the main thread, and the result is handed back through
        // runOnUiThread because the views are touched there.
        ThreadPoolManager.getInstance().execute(() -> {
            String data = MyOkhttp.get(Contast.dynamicTopic);

            runOnUiThread(() -> {
                // This parse runs on the UI thread; a null or empty response body gives null.
                DynamicTopicBean topicBean = new Gson().fromJson(data, DynamicTopicBean.class);

                // A missing level at any point, or an empty tag list, hides both topic areas.
                if (topicBean != null && topicBean.userBlog != null && topicBean.userBlog.presetTags != null && topicBean.userBlog.presetTags.size() > 0) {
                    // Caps the short list at three: with 5 tags, subList(0, 3) adds indices 0 to
                    // 2, while fvMain still gets all 5.
                    if (topicBean.userBlog.presetTags.size() > 3) {
                        topicAdapter.addAll(topicBean.userBlog.presetTags.subList(0, 3));
                    } else {
                        topicAdapter.addAll(topicBean.userBlog.presetTags);
                    }
                    fvMain.setData(topicBean.userBlog.presetTags);
                } else {
                    llTopic.setVisibility(View.GONE);
                    fvMain.setVisibility(View.GONE);
                }


            });
        });

    }

    private void initView() {
        // The dialog's message is set later, in apply.
        progressDialog = new ProgressDialog(this, R.style.AlertsProgress);
        progressDialog.setCanceledOnTouchOutside(false);

        findViewById(R.id.ll_back).setOnClickListener(this);
        findViewById(R.id.tv_publish).setOnClickListener(this);
        findViewById(R.id.ll_location).setOnClickListener(this);
        llTopic = findViewById(R.id.ll_topic);
        rvTopic = findViewById(R.id.rv_topic);
        findViewById(R.id.tv_more).setOnClickListener(this);
        fvMain = findViewById(R.id.fv_main);

        etContent = findViewById(R.id.et_content);
        // Configures etContent with empty topic and user lists and the topic colour; both jump
        // callbacks are left empty.
        new RichEditBuilder()
                .setEditText(etContent)
                .setTopicModels(new ArrayList<>())
                .setUserModels(new ArrayList<>())
                .setColorTopic("#D31423")
                .setEditTextAtUtilJumpListener(new OnEditTextUtilJumpListener() {
                    @Override
                    public void notifyAt() {
                        //@的输入监听回调
                    }

                    @Override
                    public void notifyTopic() {
                        //话题的输入监听回调
                    }
                })
                .builder();
        rvTopic.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        topicAdapter = new TopicAdapter(this);
        rvTopic.setAdapter(topicAdapter);
        // Both click paths wrap the tag in a TopicModel with an empty second argument and pass it
        // to resolveTopicResult, so the list and the flow view insert tags the same way.
        topicAdapter.setOnItemClickListener(position -> etContent.resolveTopicResult(new TopicModel(topicAdapter.getItem(position), "")));
        // The cast picks FlowViewGroup's listener type for the lambda instead of
        // View.OnClickListener.
        fvMain.setOnClickListener((FlowViewGroup.OnClickListener) position -> etContent.resolveTopicResult(new TopicModel(fvMain.getData().get(position), "")));
    }

    @Override
    public void finish() {
        // Every exit, whether the back button or a successful publish, goes through here, so the
        // keyboard is hidden first.
        CommonUtils.hideSoftInput(this, etContent);
        super.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back: {
                finish();
            }
            break;
            case R.id.tv_more: {
                // Swaps the short list for the full flow view; nothing in this screen swaps them
                // back.
                llTopic.setVisibility(View.GONE);
                fvMain.setVisibility(View.VISIBLE);
            }
            break;
            case R.id.tv_publish: {
                String content = etContent.getText().toString();
                // The text is not trimmed, so a post made only of spaces passes this check.
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.toast("说点什么吧");
                    return;
                }
                commit(content);
            }
            break;
        }
    }

    private void commit(String content) {
        CommonUtils.hideSoftInput(this, etContent);
        apply(content);
    }

    private void apply(String content) {
        // Shows the dialog only while the activity is alive, and does not show it again if it is
        // already up.
        if (progressDialog != null && !isFinishing()) {
            progressDialog.setMessage("发布中...");
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }

        ThreadPoolManager.getInstance().execute(() -> {
            // Builds a body shaped like {"content":..., "location":{"address":...,
            // "coordinate":{"lng":...,"lat":...}}, "mediae":[]}.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("content", content);//内容
                JSONObject location = new JSONObject();
                location.put("address", "瑯海");//地址
                JSONObject coordinate = new JSONObject();
                coordinate.put("lng", 127.11111);//经度
                coordinate.put("lat", 26.111111);//纬度
                location.put("coordinate", coordinate);

                jsonObject.put("location", location);

                jsonObject.put("mediae", new JSONArray());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String data = MyOkhttp.postPublish(Contast.postPublish, jsonObject);

            runOnUiThread(() -> {
                // Dismissed before the reply is checked, so the dialog closes on every branch.
                if (progressDialog != null)
                    progressDialog.dismiss();


                DataUtils.checkData(data, new DataUtils.CheckDataListener() {
                    @Override
                    public void success(String response, String message) {

                        // State 0 shows publish_success and any other state shows publish_commit;
                        // both branches then set the result and finish.
                        PublishResponseBean responseBean = new Gson().fromJson(response, PublishResponseBean.class);
                        if (responseBean.data.state != 0) {
                            ToastUtils.toast(getString(R.string.publish_commit));
                        } else {
                            ToastUtils.toast(getString(R.string.publish_success));
                        }

                        // Result code 897 tells the caller that a post was sent.
                        PublishTextActivity.this.setResult(897);
                        finish();
                    }

                    @Override
                    public void fail(String message) {
                        ToastUtils.toast(message);
                    }

                    @Override
                    public void nul() {

                        // The dialog is already gone and the screen stays open, so the user can
                        // try again.
                        ToastUtils.toast("发布失败！");

                    }
                });


            });


        });
    }

    /**
     * Adapter of plain tag strings; each row uses the item_flow layout, whose root view is cast to
     * a TextView.
     */
    static class TopicAdapter extends RecyclerArrayAdapter<String> {


        public TopicAdapter(Context context) {
            super(context);
        }

        @Override
        public ViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(parent);
        }

        static class ViewHolder extends BaseViewHolder<String> {

            TextView textView;

            public ViewHolder(ViewGroup parent) {
                super(parent, R.layout.item_flow);
                textView = (TextView) itemView;
            }

            @Override
            public void setData(String data) {
                // Wraps the tag in hash signs on both sides, e.g. "travel" becomes "#travel#".
                textView.setText("#" + data + "#");

            }
        }
    }


}
