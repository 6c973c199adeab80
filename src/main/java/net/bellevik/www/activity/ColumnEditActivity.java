/*
 * Implements a channel editor with two four-column grids: the user's selected channels (rvMy) and
 * the remaining recommended ones (rvCommand). Both lists are read from strings saved in ShareUtils
 * and parsed with FormatTranlate. Tapping a recommended item moves it to the end of the selection,
 * and tapping a selected item moves it back, with at least one kept. A long press starts a drag
 * that reorders the selection in place. Saving requires a login token and posts the selected ids
 * in their current order. On success the list is saved back to ShareUtils and the screen returns
 * result 108.
 */
package net.bellevik.www.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

import net.bellevik.www.R;
import net.bellevik.www.adapter.PinDaoSeleAdapter;
import net.bellevik.www.adapter.PinDaoTuijianeAdapter;
import net.bellevik.www.bean.ArticleClasses;
import net.bellevik.www.utils.ColorUtils;
import net.bellevik.www.utils.Contast;
import net.bellevik.www.utils.DataUtils;
import net.bellevik.www.utils.FormatTranlate;
import net.bellevik.www.utils.HttpUtils;
import net.bellevik.www.utils.MyOkhttp;
import net.bellevik.www.utils.ShareUtils;
import net.bellevik.www.utils.ThreadPoolManager;
import net.bellevik.www.utils.ToastUtils;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ColumnEditActivity extends BaseActivity implements PinDaoTuijianeAdapter.OnItemClickListener, PinDaoSeleAdapter.OnItemClickListener {
    private ImageView ivBack;
    private TextView tvEdit;
    private TextView tvSave;
    private RecyclerView rvMy;
    private RecyclerView rvCommand;
    /**
     * Selected channels in display order. This list backs pinDaoSeleAdapter, and every move or
     * reorder edits it directly before notifying the adapter.
     */
    private List<ArticleClasses.DataBean> seleData;
    /**
     * Channels not in the selection. This list backs pinDaoTuijianeAdapter, which is created only
     * once the list holds at least one item.
     */
    private List<ArticleClasses.DataBean> allData;
    private PinDaoSeleAdapter pinDaoSeleAdapter;
    private PinDaoTuijianeAdapter pinDaoTuijianeAdapter;
    private ItemTouchHelper itemTouchHelper;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.column_edit_layout);
        ColorUtils.setStatusBar(this, 0xffffffff);
        initView();
    }

    private void initView() {
        progressDialog = new ProgressDialog(this, R.style.AlertsProgress);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("提交中...");
        ivBack = findViewById(R.id.iv_back);
        tvEdit = findViewById(R.id.tv_edit);
        tvSave = findViewById(R.id.tv_save);
        rvMy = findViewById(R.id.rv_my);
        rvCommand = findViewById(R.id.rv_command);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(ShareUtils.getToken())) {
                    ToastUtils.toast("请先登录");
                } else {
                    commit();
                }
            }
        });
        // Each grid reports that it cannot scroll vertically, so the grids never scroll on their
        // own.
        rvMy.setLayoutManager(new GridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        rvCommand.setLayoutManager(new GridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        String seleList = ShareUtils.getSeleList();
        String allList = ShareUtils.getAllList();
        seleData = FormatTranlate.String2SceneList(seleList);
        allData = FormatTranlate.String2SceneList(allList);
        // If no saved selection exists, every channel in the full list starts as selected.
        if (seleData == null || seleData.size() <= 0) {
            seleData = new ArrayList<>();
            seleData.addAll(allData);
        }
        // The recommended list keeps only channels not already selected. removeAll matches by
        // DataBean equals. For example, with 10 channels and 3 selected, 7 remain. When the full
        // list is not larger than the selection, it is emptied instead, so every channel counts as
        // selected.
        if (allData != null && allData.size() > seleData.size()) {
            allData.removeAll(seleData);
        } else {
            if (allData != null) {
                allData.clear();
            } else {
                allData = new ArrayList<>();
            }
        }
        if (seleData != null && seleData.size() > 0) {
            pinDaoSeleAdapter = new PinDaoSeleAdapter(this, seleData);
            rvMy.setAdapter(pinDaoSeleAdapter);
            pinDaoSeleAdapter.setOnItemClickListener(this);
        } else {
            pinDaoSeleAdapter = new PinDaoSeleAdapter(this, allData);
            rvMy.setAdapter(pinDaoSeleAdapter);
            pinDaoSeleAdapter.setOnItemClickListener(this);
        }
        // With nothing left to recommend, no adapter is attached here. clickView creates one when
        // the first channel is moved back.
        if (allData != null && allData.size() > 0) {
            pinDaoTuijianeAdapter = new PinDaoTuijianeAdapter(this, allData);
            rvCommand.setAdapter(pinDaoTuijianeAdapter);
            pinDaoTuijianeAdapter.setOnItemClickListener(this);
        }
        itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                int dragFlags = 0;
                int swipeFlags = 0;
                // Drag is allowed in all four directions only for grid layouts; swipe flags stay
                // 0, so items cannot be swiped away.
                if (recyclerView.getLayoutManager() instanceof GridLayoutManager || recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
                    dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT | ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                }
                return makeMovementFlags(dragFlags, swipeFlags);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // The bean is taken out at from and inserted at to, so the list order matches the
                // moved view. For example, from 0 to 2 removes the first item and inserts it at
                // index 2, shifting the two items after it up by one.
                int from = viewHolder.getAdapterPosition();
                int to = target.getAdapterPosition();
                ArticleClasses.DataBean bean = seleData.get(from);
                seleData.remove(bean);
                seleData.add(to, bean);
                pinDaoSeleAdapter.notifyItemMoved(from, to);
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

            }

            @Override
            public boolean isLongPressDragEnabled() {
                // Automatic long-press drag is off because longClick starts the drag explicitly
                // through startDrag.
                return false;
            }
        });
        itemTouchHelper.attachToRecyclerView(rvMy);
    }

    private void commit() {
        // Nothing is sent when the selection is empty.
        if (seleData.size() > 0) {
            if (progressDialog != null && !isFinishing()) {
                progressDialog.show();
            }
            ThreadPoolManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (seleData.size() > 0) {
                        // Builds a JSON array of {"class_id": id} objects in the current selection
                        // order. It is sent as the single ids form field, so the server receives
                        // the user's reordering as well.
                        JSONArray jsonArray = new JSONArray();
                        for (ArticleClasses.DataBean bean : seleData) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("class_id", bean.id);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            jsonArray.put(jsonObject);
                        }
                        FormBody.Builder build = HttpUtils.getBuild().add("ids", jsonArray.toString());
                        String post = MyOkhttp.post(Contast.editFavClasses, build.build());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                DataUtils.checkData(post, new DataUtils.CheckDataListener() {
                                    @Override
                                    public void success(String data, String msg) {
                                        // The selection is written back only after the server
                                        // accepts it. Result 108 tells the caller the channels
                                        // changed.
                                        ShareUtils.setSeleList(FormatTranlate.SceneList2String(seleData));
                                        setResult(108);
                                        ColumnEditActivity.super.finish();
                                    }

                                    @Override
                                    public void fail(String msg) {
                                        ToastUtils.toast(msg);
                                    }

                                    @Override
                                    public void nul() {
                                        ToastUtils.toast("提交失败");
                                    }
                                });
                            }
                        });
                    } else {
                        ToastUtils.toast("请至少选择一个栏目");
                    }
                }
            });
        }
    }

    @Override
    public void click(View view) {
        // The tapped position comes from the recommended grid. The bean is moved to the end of the
        // selection, so the insert notification uses the new last index.
        int position = rvCommand.getChildAdapterPosition(view);
        pinDaoTuijianeAdapter.notifyItemRemoved(position);
        ArticleClasses.DataBean bean = allData.get(position);
        allData.remove(bean);
        seleData.add(bean);
        pinDaoSeleAdapter.notifyItemInserted(seleData.size() - 1);
    }

    @Override
    public void clickView(View view) {
        // The last selected channel cannot be removed, so the selection never becomes empty
        // through taps.
        if (seleData.size() == 1) {
            ToastUtils.toast("至少保留一个频道");
            return;
        }
        int position = rvMy.getChildAdapterPosition(view);
        pinDaoSeleAdapter.notifyItemRemoved(position);
        ArticleClasses.DataBean bean = seleData.get(position);
        seleData.remove(bean);
        if (allData == null) {
            allData = new ArrayList<>();
        }
        allData.add(bean);
        // A size of 1 means the recommended list was empty until now, and it may have had no
        // adapter since initView. A new adapter is attached in that case; otherwise the existing
        // one is told about the item appended at the end.
        if (allData.size() == 1) {
            pinDaoTuijianeAdapter = new PinDaoTuijianeAdapter(this, allData);
            rvCommand.setAdapter(pinDaoTuijianeAdapter);
            pinDaoTuijianeAdapter.setOnItemClickListener(this);
        } else {
            pinDaoTuijianeAdapter.notifyItemInserted(allData.size() - 1);
        }
    }

    @Override
    public void longClick(View view) {
        // Converts the long-pressed view to its holder and hands it to the ItemTouchHelper, which
        // then calls onMove as it passes other items.
        RecyclerView.ViewHolder viewHolder = rvMy.getChildViewHolder(view);
        itemTouchHelper.startDrag(viewHolder);
    }
}
