/*
 * Shows a list of article classes as name cells and passes clicks and long presses to one outer
 * listener. Before each item view is inflated, onCreateViewHolder builds a runtime join point from
 * a static description created when the class loads. It then runs ScreenAspect's around advice
 * with it. The adapter itself listens on every item view, so the outer callbacks receive the
 * tapped view, not a position or a data item.
 */
package net.bellevik.www.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.leo.magic.screen.ScreenAspect;

import java.util.List;

import net.bellevik.www.R;
import net.bellevik.www.bean.ArticleClasses;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public class PinDaoSeleAdapter extends RecyclerView.Adapter<PinDaoSeleAdapter.MyViewHolder> implements View.OnClickListener, View.OnLongClickListener {
    // Join point describing onCreateViewHolder, handed to the screen adaptation aspect
    private static JoinPoint.StaticPart onCreateViewHolderJoinPoint = null;

    private Context context;

    /**
     * Kept by reference, not copied. getItemCount and onBindViewHolder read it on every call, so
     * edits to the caller's list show up once the adapter is notified. The list must not be null.
     */
    private List<ArticleClasses.DataBean> sele;

    static {
        // Runs once when the class loads, so the static description exists before any instance
        // creates a holder.
        buildJoinPoint();
    }

    private static void buildJoinPoint() {
        Factory factory;
        onCreateViewHolderJoinPoint = (factory = new Factory("PinDaoSeleAdapter.java", PinDaoSeleAdapter.class))
                .makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateViewHolder", "net.bellevik.www.adapter.PinDaoSeleAdapter",
                "android.view.ViewGroup:int", "parent:viewType", "",
                "net.bellevik.www.adapter.PinDaoSeleAdapter$MyViewHolder"), 59);
    }

    public PinDaoSeleAdapter(Context context, List<ArticleClasses.DataBean> sele) {
        this.context = context;
        this.sele = sele;


    }

    private PinDaoSeleAdapter.OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(PinDaoSeleAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void onClick(View view) {
        if (onItemClickListener != null) {
            // Does nothing until setOnItemClickListener has been called.
            onItemClickListener.clickView(view);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (onItemClickListener != null) {
            onItemClickListener.longClick(view);
        }
        // The long press is consumed, so releasing the finger does not also count as a click.
        return true;
    }

    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        try {
            // viewType is boxed because the join point carries its arguments as objects. Anything
            // the aspect throws, checked or not, lands in the catch below.
            JoinPoint point = Factory.makeJP(onCreateViewHolderJoinPoint, this, this, parent, Conversions.intObject(viewType));
            ScreenAspect.aspectOf().around(point);
            View view = LayoutInflater.from(context).inflate(R.layout.pindao_item, parent, false);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
            return new MyViewHolder(view);
        } catch (Throwable throwable) {
            // The leading throw ends this branch under Java's flow rules, since sneakyThrow never
            // returns normally. The original throwable propagates unwrapped.
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull PinDaoSeleAdapter.MyViewHolder holder, int position) {
        // Binds only the class name; position must lie inside the list.
        holder.tv_name.setText(sele.get(position).name);
    }

    @Override
    public int getItemCount() {
        return sele.size();
    }

    // Rethrows any throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_name;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            tv_name = itemView.findViewById(R.id.tv_name);

        }
    }

    public interface OnItemClickListener {
        void clickView(View view);

        void longClick(View view);
    }
}
