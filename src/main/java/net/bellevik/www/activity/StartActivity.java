/*
 * Launch screen that shows a consent dialog until the user accepts it once, then goes straight to
 * MainActivity. Accepting stores true through ShareUtils.setLogined, so later launches skip the
 * dialog. Declining opens a second notice; once that is dismissed, the user is back at the consent
 * dialog, which is still open.
 */
package net.bellevik.www.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import net.bellevik.www.R;
import net.bellevik.www.utils.ShareUtils;

/**
 * 首页启动界面
 */
public class StartActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_layout);
        if (!ShareUtils.getLogined()){
            showDialog();
        }else {
            startActivity(new Intent(this,MainActivity.class));
            finish();
        }
    }

    private void showDialog(){
        Dialog dialog=new Dialog(this);
        // Not cancelable, so neither the back key nor a tap outside can skip the choice.
        dialog.setCancelable(false);
        View view= LayoutInflater.from(this).inflate(R.layout.start_dialog,null,false);
        DialogHolder dialogHolder=new DialogHolder(view);
        dialogHolder.tvContent.setText(getString(R.string.start_dialog));
        dialogHolder.tvNot.setOnClickListener(v->{
            showKnowDialog();
        });
        dialogHolder.tvOk.setOnClickListener(v->{
            ShareUtils.setLogined(true);
            dialog.dismiss();
            startActivity(new Intent(this,MainActivity.class));
            finish();
        });
        dialog.setContentView(view);
        // Skips showing the dialog when the activity is already finishing, since it could not
        // attach to a closing window.
        if (!isFinishing()){
            dialog.show();
        }
    }

    private void showKnowDialog(){
        Dialog dialog=new Dialog(this);
        dialog.setCancelable(false);
        View view= LayoutInflater.from(this).inflate(R.layout.know_layout,null,false);
        View tvKnow=view.findViewById(R.id.tv_know);
        // Dismissing only this notice leaves the consent dialog behind it open.
        tvKnow.setOnClickListener(v->dialog.dismiss());
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Holds the content, decline and accept views of the consent dialog's layout.
     */
    class DialogHolder {
        public DialogHolder(View view){
            tvContent=view.findViewById(R.id.tv_content);
            tvNot=view.findViewById(R.id.tv_not);
            tvOk=view.findViewById(R.id.tv_ok);
        }
        private TextView tvContent;
        private TextView  tvNot;
        private TextView  tvOk;
    }
}
