/*
 * Repost screen that shows the shared item's cover image and text from the intent, takes a
 * comment, and posts it with a link to the item. send() rejects empty input; send(String) then
 * shows a progress dialog, builds a JSON body on a pool thread and posts it. Back on the UI thread
 * it hides the dialog and checks the reply. On success it returns result code 897 and closes.
 */
package net.bellevik.www.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import net.bellevik.www.R;
import net.bellevik.www.glide.ImageUtils;
import net.bellevik.www.utils.CommonUtils;
import net.bellevik.www.utils.Contast;
import net.bellevik.www.utils.DataUtils;
import net.bellevik.www.utils.MyOkhttp;
import net.bellevik.www.utils.ThreadPoolManager;
import net.bellevik.www.utils.ToastUtils;
import net.bellevik.www.widget.HeadLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransActivity extends BaseActivity {

    private EditText etContent;
    private ProgressDialog progressDialog;
    /**
     * Item id from the intent extras, appended to the media url when posting.
     */
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trans_layout);
        initView();
    }

    private void initView() {
        progressDialog=new ProgressDialog(this,R.style.AlertsProgress);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("发送中...");

        HeadLayout head_main=findViewById(R.id.head_main);
        etContent=findViewById(R.id.et_content);
        ImageView ivCover=findViewById(R.id.iv_cover);
        TextView tvContent=findViewById(R.id.tv_content2);

        head_main.setTitle("转发");
        head_main.setCaozuo("发送");
        // The header's action button starts send().
        head_main.getCaozuoView().setOnClickListener(v->send());

        String url=getIntent().getStringExtra("avatar");
        String content=getIntent().getStringExtra("content");
        id=getIntent().getStringExtra("id");

        ImageUtils.loadImage(this,url,ivCover);
        tvContent.setText(content);

        // Focuses the comment field and raises the keyboard 500 ms after setup.
        etContent.postDelayed(()->{
            etContent.requestFocus();
            CommonUtils.showSoftInput(this,etContent);
        },500);

        head_main.ivClick(v->finish());
    }

    private void send(){
        // The text is not trimmed, so input of only whitespace passes this check.
        String content= etContent.getText().toString();
        if (TextUtils.isEmpty(content)){
            ToastUtils.toast("说点什么吧...");
            return;
        }
        send(content);
    }

    private void send(String content){
        // The dialog is not cancelable, so it blocks input until the reply arrives.
        if (progressDialog!=null&&!isFinishing()){
            progressDialog.show();
        }
        ThreadPoolManager.getInstance().execute(()->{
            // The body holds content, a location object with an address and a fixed coordinate
            // pair, and a mediae array. The array's single entry points at Contast.postPublish
            // plus "/" plus id.
            JSONObject jsonObject=new JSONObject();
            JSONArray jsonArray=new JSONArray();
            JSONObject media=new JSONObject();
            try {
                media.put("type","application/blog+json");
                media.put("url", Contast.postPublish+"/"+id);

                jsonArray.put(media);

                jsonObject.put("content",content);

                JSONObject location=new JSONObject();
                location.put("address", "瓯海");

                JSONObject coordinate=new JSONObject();
                coordinate.put("lng", 127.11111d);
                coordinate.put("lat", 26.111111d);
                location.put("coordinate",coordinate);
                jsonObject.put("location",location);
                // mediae is added only when the array has an entry; the entry is put just above
                // unless an earlier put threw.
                if (jsonArray.length()>0){
                    jsonObject.put("mediae",jsonArray);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String post= MyOkhttp.postPublish(Contast.postPublish,jsonObject);
            runOnUiThread(()->{
                // The dialog is dismissed before the result is checked, so it closes on every
                // outcome.
                if (progressDialog!=null){
                    progressDialog.dismiss();
                }
                DataUtils.checkData(post, new DataUtils.CheckDataListener() {
                    @Override
                    public void success(String data, String msg) {
                        ToastUtils.toast("发送成功");
                        setResult(897);
                        finish();
                    }

                    // On failure or an empty reply the screen stays open with a message.
                    @Override
                    public void fail(String msg) {
                        ToastUtils.toast(msg);
                    }

                    @Override
                    public void nul() {
                        ToastUtils.toast("发送失败");
                    }
                });
            });
        });
    }
}
