/*
 * Binds one article to a list row that shows its title, source, read count, publish time and up to
 * three thumbnails in a nested three-column grid. Each setData call builds a new
 * RecyclerArrayAdapter whose rows are MniPicItemHolder instances created with this holder's
 * noBlack flag, so the loader choice reaches every thumbnail. Tapping any thumbnail opens
 * WebViewActivity with the article's title and url, whatever the thumbnail's position. On each
 * bind every text field is either set or cleared or hidden, so a recycled row carries nothing over
 * from the previous article.
 */
package net.bellevik.www.holder;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import net.bellevik.www.R;
import net.bellevik.www.activity.WebViewActivity;
import net.bellevik.www.bean.ArticleListBean;

public class MniPicViewHoldere extends BaseViewHolder<ArticleListBean.DataBean> {
    private final Context context;
    private EasyRecyclerView recyclerView;
    private TextView tvTitle;
    private TextView tvFrom;
    private TextView tvCount;
    private TextView tvTime;
    private LinearLayout llPic;
    /**
     * Passed on to each MniPicItemHolder; it stays false unless the two-argument constructor sets
     * it.
     */
    private boolean noBlack;

    public MniPicViewHoldere(ViewGroup parent) {
        super(parent, R.layout.mni_pic_item);
        context = parent.getContext();
        llPic = $(R.id.ll_pic);
        recyclerView = $(R.id.recyclerView);
        tvTitle = $(R.id.tv_title);
        tvFrom = $(R.id.tv_from);
        tvCount = $(R.id.tv_count);
        tvTime = $(R.id.tv_time);
        // Three columns match the limit of three images below, so the grid never has more than one
        // row.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
    }

    public MniPicViewHoldere(ViewGroup parent,boolean noBlack) {
        super(parent, R.layout.mni_pic_item);
        context = parent.getContext();
        this.noBlack=noBlack;
        llPic = $(R.id.ll_pic);
        recyclerView = $(R.id.recyclerView);
        tvTitle = $(R.id.tv_title);
        tvFrom = $(R.id.tv_from);
        tvCount = $(R.id.tv_count);
        tvTime = $(R.id.tv_time);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
    }

    @Override
    public void setData(final ArticleListBean.DataBean data) {
        // Whenever resources is non-null, imgCollection must also be non-null; an empty array
        // hides the picture block just as null resources does.
        if (data.resources != null && data.resources.imgCollection.length > 0) {
            llPic.setVisibility(View.VISIBLE);

            //Instantiate the adapter object and set it to recyclerView.
            RecyclerArrayAdapter<String> adapter = new RecyclerArrayAdapter<String>(context) {
                @Override
                public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
                    return new MniPicItemHolder(parent,noBlack);
                }
            };
            // A new adapter is attached on each bind and replaces the one a recycled row held, so
            // old thumbnails never mix with the new article's.
            recyclerView.setAdapter(adapter);
            adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("title", data.title);
                    intent.putExtra("url", data.url);
                    context.startActivity(intent);

                }
            });
            // show at most three images
            if(data.resources.imgCollection.length>3){
                // For example, five URLs give firstThree the entries at indices 0, 1 and 2, and
                // the other two are dropped.
                String[] firstThree=new String[3];
                System.arraycopy(data.resources.imgCollection, 0, firstThree, 0, 3);
                adapter.addAll(firstThree);
            }else{
                adapter.addAll(data.resources.imgCollection);
            }
        } else {
            llPic.setVisibility(View.GONE);
        }

        // An empty title clears the text a recycled view held for a previous article.
        if (!TextUtils.isEmpty(data.title)) {
            tvTitle.setText(data.title);
        } else {
            tvTitle.setText("");
        }
        if (!TextUtils.isEmpty(data.source)) {
            tvFrom.setVisibility(View.VISIBLE);

            tvFrom.setText(data.source);
        } else {
            tvFrom.setVisibility(View.GONE);
        }
        // Counts below -200 hide the view, but -200 itself still shows as text, for example "-200
        // 阅读".
        if(data.readCnt<-200){
            tvCount.setVisibility(View.GONE);
        }else{
            tvCount.setText(data.readCnt + " 阅读");
            tvCount.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(data.pubTime)) {
            tvTime.setVisibility(View.VISIBLE);
            tvTime.setText(data.pubTime);

        } else {
            tvTime.setVisibility(View.GONE);
        }

    }
}
