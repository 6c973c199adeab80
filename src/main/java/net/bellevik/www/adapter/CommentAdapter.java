/*
 * Lists the comments on a dynamic post, one row per comment showing avatar, nickname, time and
 * text. One inner holder binds each comment. It uses two date formatters owned by the adapter to
 * rewrite the server timestamp into a display form.
 */
package net.bellevik.www.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import net.bellevik.www.R;
import net.bellevik.www.bean.DynamicListBean;
import net.bellevik.www.glide.ImageUtils;

public class CommentAdapter extends RecyclerArrayAdapter<DynamicListBean.DataBean.CommentListBean> {
    /**
     * Display pattern: month and day lose their leading zeros and seconds are dropped, so month 03
     * shows as 3 and 08:07:09 shows as 08:07.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年M月d日 HH:mm", Locale.CHINA);
    /**
     * The pattern that addTime strings are parsed with. Both formatters are created once per
     * adapter and shared by all of its holders instead of being built on each bind.
     */
    private SimpleDateFormat oriDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

    public CommentAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder<DynamicListBean.DataBean.CommentListBean> OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent);
    }

    /**
     * Non-static so that it can use the enclosing adapter's two formatters.
     */
    class ViewHolder extends BaseViewHolder<DynamicListBean.DataBean.CommentListBean> {
        private ImageView ivComment;
        private ImageView ivCommentHead;
        private TextView tvCommentName;
        private TextView tvCommentTime;
        private TextView tvContent;

        public ViewHolder(ViewGroup parent) {
            super(parent, R.layout.dynamic_comment_item);
            ivComment = $(R.id.iv_comment);
            ivCommentHead = $(R.id.iv_comment_head);
            tvCommentName = $(R.id.tv_comment_name);
            tvCommentTime = $(R.id.tv_comment_time);
            tvContent = $(R.id.tv_content);
        }

        @Override
        public void setData(DynamicListBean.DataBean.CommentListBean bean) {
            if (getAdapterPosition() == 0) {
                ivComment.setVisibility(View.GONE);
            } else {
                ivComment.setVisibility(View.GONE);
            }
            ImageUtils.loadRoundImage(getContext(), bean.commenter.avatar, ivCommentHead, 3);
            try {
                // If addTime does not match the input pattern, the catch shows the raw string, so
                // the row still shows a time.
                tvCommentTime.setText(dateFormat.format(oriDateFormat.parse(bean.addTime)));
            } catch (ParseException e) {
                e.printStackTrace();
                tvCommentTime.setText(bean.addTime);
            }
            tvCommentName.setText(bean.commenter.nickname);
            tvContent.setText(bean.content);
        }
    }
}
