/*
 * Stand-in for the EasyRecyclerView library (not served by any registry here): a list adapter holding
 * the items, header and footer views, and the load-more footer (more / no more / error).
 */
package com.jude.easyrecyclerview.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Adapter positions run headers, then data, then footers, then the load-more footer (present once
 * setMore, setNoMore or setError was called). Listeners and OnBindViewHolder get data positions.
 * Data changes are notified as a whole-set change and header/footer changes by range, which is how
 * EasyRecyclerView knows when data has arrived.
 */
public abstract class RecyclerArrayAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    public interface ItemView {
        View onCreateView(ViewGroup parent);

        void onBindView(View headerView);
    }

    public interface OnMoreListener {
        void onMoreShow();

        void onMoreClick();
    }

    public interface OnErrorListener {
        void onErrorShow();

        void onErrorClick();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(int position);
    }

    private static final int STATE_HIDE = 0;
    private static final int STATE_MORE = 1;
    private static final int STATE_NO_MORE = 2;
    private static final int STATE_ERROR = 3;

    private final List<T> objects;
    private final List<ItemView> headers = new ArrayList<>();
    private final List<ItemView> footers = new ArrayList<>();
    private ItemView eventFooter;
    private int moreLayout;
    private int noMoreLayout;
    private int errorLayout;
    private OnMoreListener onMoreListener;
    private OnErrorListener onErrorListener;
    private int state = STATE_HIDE;
    /**
     * Set when onMoreShow was called, cleared when its answer arrives (data, pause or stop), so one
     * showing of the footer asks for one page.
     */
    private boolean loadingMore;
    /**
     * The error view showing right after pauseMore is not reported; showing it again later is.
     */
    private boolean skipErrorShow;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The views are built from their parent's context; the context is taken as the library takes it.
     */
    public RecyclerArrayAdapter(Context context) {
        this(context, new ArrayList<T>());
    }

    /**
     * The given list is used as the adapter's data, not copied.
     */
    public RecyclerArrayAdapter(Context context, List<T> objects) {
        // This stub does not keep the context, unlike the library, which stores it for its own
        // getContext.
        this.objects = objects;
    }

    public abstract BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType);

    public int getViewType(int position) {
        return 0;
    }

    @SuppressWarnings("unchecked")
    public void OnBindViewHolder(BaseViewHolder holder, int position) {
        holder.setData(getItem(position));
    }

    public void add(T object) {
        objects.add(object);
        dataAdded(1);
    }

    public void addAll(Collection<? extends T> collection) {
        objects.addAll(collection);
        dataAdded(collection.size());
    }

    public void addAll(T[] items) {
        addAll(Arrays.asList(items));
    }

    public void remove(int position) {
        objects.remove(position);
        notifyDataSetChanged();
    }

    public void clear() {
        objects.clear();
        state = STATE_HIDE;
        loadingMore = false;
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return objects.get(position);
    }

    public List<T> getAllData() {
        return new ArrayList<>(objects);
    }

    public int getCount() {
        return objects.size();
    }

    public void addHeader(ItemView view) {
        headers.add(view);
        notifyItemInserted(headers.size() - 1);
    }

    public void removeAllHeader() {
        int count = headers.size();
        headers.clear();
        notifyItemRangeRemoved(0, count);
    }

    public void addFooter(ItemView view) {
        footers.add(view);
        notifyItemInserted(headers.size() + objects.size() + footers.size() - 1);
    }

    public void removeAllFooter() {
        int count = footers.size();
        footers.clear();
        notifyItemRangeRemoved(headers.size() + objects.size(), count);
    }

    public void setMore(int layoutRes, OnMoreListener listener) {
        moreLayout = layoutRes;
        onMoreListener = listener;
        addEventFooter();
    }

    public void setNoMore(int layoutRes) {
        noMoreLayout = layoutRes;
        addEventFooter();
    }

    public void setError(int layoutRes, OnErrorListener listener) {
        errorLayout = layoutRes;
        onErrorListener = listener;
        addEventFooter();
    }

    /**
     * Shows the error view; its tap goes to OnErrorListener.onErrorClick.
     */
    public void pauseMore() {
        state = STATE_ERROR;
        skipErrorShow = true;
        loadingMore = false;
        notifyEventFooter();
    }

    /**
     * Shows the more view again, which asks for the next page once it is bound.
     */
    public void resumeMore() {
        state = STATE_MORE;
        loadingMore = false;
        notifyEventFooter();
    }

    public void stopMore() {
        state = STATE_NO_MORE;
        loadingMore = false;
        notifyEventFooter();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
    }

    /**
     * With a more view, added rows mean there may be more and none means the end; with only a
     * no-more view, any addition shows it.
     */
    private void dataAdded(int count) {
        if (onMoreListener != null) {
            if (count > 0) {
                state = STATE_MORE;
            } else if (state != STATE_ERROR) {
                state = STATE_NO_MORE;
            }
        } else if (noMoreLayout != 0) {
            state = STATE_NO_MORE;
        }
        loadingMore = false;
        notifyDataSetChanged();
    }

    private void addEventFooter() {
        if (eventFooter != null) {
            return;
        }
        eventFooter = new ItemView() {
            @Override
            public View onCreateView(ViewGroup parent) {
                FrameLayout container = new FrameLayout(parent.getContext());
                container.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return container;
            }

            @Override
            public void onBindView(View headerView) {
                bindEventFooter((FrameLayout) headerView);
            }
        };
        notifyItemInserted(getItemCount() - 1);
    }

    private void notifyEventFooter() {
        if (eventFooter != null) {
            notifyItemChanged(getItemCount() - 1);
        }
    }

    private void bindEventFooter(FrameLayout container) {
        container.removeAllViews();
        int layout = state == STATE_MORE ? moreLayout : state == STATE_NO_MORE ? noMoreLayout : state == STATE_ERROR ? errorLayout : 0;
        if (layout == 0) {
            return;
        }
        View view = LayoutInflater.from(container.getContext()).inflate(layout, container, false);
        container.addView(view);
        if (state == STATE_MORE && onMoreListener != null) {
            view.setOnClickListener(v -> onMoreListener.onMoreClick());
        } else if (state == STATE_ERROR && onErrorListener != null) {
            view.setOnClickListener(v -> onErrorListener.onErrorClick());
        }
        // Reported after the layout pass, so listeners may change the adapter.
        handler.post(this::eventFooterShown);
    }

    private void eventFooterShown() {
        if (state == STATE_MORE && onMoreListener != null && !loadingMore) {
            loadingMore = true;
            onMoreListener.onMoreShow();
        } else if (state == STATE_ERROR && onErrorListener != null) {
            if (skipErrorShow) {
                skipErrorShow = false;
            } else {
                onErrorListener.onErrorShow();
            }
        }
    }

    int getHeaderCount() {
        return headers.size();
    }

    private ItemView footerAt(int index) {
        return index < footers.size() ? footers.get(index) : eventFooter;
    }

    @Override
    public int getItemCount() {
        return headers.size() + objects.size() + footers.size() + (eventFooter != null ? 1 : 0);
    }

    /**
     * A header or footer's view type is its ItemView's hash code, so each keeps its own views.
     */
    @Override
    public int getItemViewType(int position) {
        if (position < headers.size()) {
            return headers.get(position).hashCode();
        }
        position -= headers.size();
        if (position < objects.size()) {
            return getViewType(position);
        }
        return footerAt(position - objects.size()).hashCode();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        List<ItemView> itemViews = new ArrayList<>(headers);
        itemViews.addAll(footers);
        itemViews.add(eventFooter);
        for (ItemView itemView : itemViews) {
            if (itemView != null && itemView.hashCode() == viewType) {
                return new BaseViewHolder(itemView.onCreateView(parent));
            }
        }
        final BaseViewHolder holder = OnCreateViewHolder(parent, viewType);
        holder.adapter = this;
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(v -> onItemClickListener.onItemClick(holder.getAdapterPosition() - headers.size()));
        }
        if (onItemLongClickListener != null) {
            holder.itemView.setOnLongClickListener(v -> onItemLongClickListener.onItemLongClick(holder.getAdapterPosition() - headers.size()));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if (position < headers.size()) {
            headers.get(position).onBindView(holder.itemView);
            return;
        }
        position -= headers.size();
        if (position < objects.size()) {
            OnBindViewHolder(holder, position);
        } else {
            footerAt(position - objects.size()).onBindView(holder.itemView);
        }
    }

    /**
     * In a grid, headers and footers take the whole row.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = (GridLayoutManager) recyclerView.getLayoutManager();
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int dataPosition = position - headers.size();
                    return dataPosition >= 0 && dataPosition < objects.size() ? 1 : gridManager.getSpanCount();
                }
            });
        }
    }
}
