/*
 * Shows recommended article classes from the list passed in as name cells inflated from
 * pindao_all_item, and forwards item clicks to one outer listener. Before inflating,
 * onCreateViewHolder builds a join point from a static description made when the class loads and
 * runs ScreenAspect's around advice with it. Only click is wired, and this adapter is the listener
 * on every item view, so the outer callback gets the tapped view.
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

public class PinDaoTuijianeAdapter extends RecyclerView.Adapter<PinDaoTuijianeAdapter.MyViewHolder> implements View.OnClickListener {
    // Join point describing onCreateViewHolder, handed to the screen adaptation aspect
    private static JoinPoint.StaticPart onCreateViewHolderJoinPoint = null;

    private Context context;

    /**
     * Held by reference. Its size and entries are read on every call, so it must be non-null, and
     * edits show up after the adapter is notified.
     */
    private List<ArticleClasses.DataBean> tuiJianData;

    static {
        // Runs once at class load, before any instance can build a holder.
        buildJoinPoint();
    }

    private static void buildJoinPoint() {
        Factory factory;
        onCreateViewHolderJoinPoint = (factory = new Factory("PinDaoTuijianeAdapter.java", PinDaoTuijianeAdapter.class))
                .makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateViewHolder", "net.bellevik.www.adapter.PinDaoTuijianeAdapter",
                "android.view.ViewGroup:int", "parent:viewType", "",
                "net.bellevik.www.adapter.PinDaoTuijianeAdapter$MyViewHolder"), 51);
    }


    public PinDaoTuijianeAdapter(Context context, List<ArticleClasses.DataBean> tuiJian) {
        this.context = context;
        this.tuiJianData = tuiJian;

    }

    private PinDaoTuijianeAdapter.OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(PinDaoTuijianeAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }


    @Override
    public void onClick(View view) {
        if (onItemClickListener != null) {
            // Without a listener set, the click is ignored.
            onItemClickListener.click(view);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        try {
            // The boxed viewType and parent travel in the join point. The aspect runs before
            // inflation, and anything it throws goes to the catch below.
            JoinPoint point = Factory.makeJP(onCreateViewHolderJoinPoint, this, this, parent, Conversions.intObject(viewType));
            ScreenAspect.aspectOf().around(point);
            View view = LayoutInflater.from(context).inflate(R.layout.pindao_all_item, parent, false);
            view.setOnClickListener(this);
            return new MyViewHolder(view);
        } catch (Throwable throwable) {
            // Propagates the aspect's throwable unwrapped; the leading throw ends the branch
            // because sneakyThrow never returns normally.
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull PinDaoTuijianeAdapter.MyViewHolder holder, int position) {
        // Sets only the class name; position must be within the list.
        holder.tv_name.setText(tuiJianData.get(position).name);
    }

    @Override
    public int getItemCount() {
        return tuiJianData.size();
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
        void click(View view);


    }
}
