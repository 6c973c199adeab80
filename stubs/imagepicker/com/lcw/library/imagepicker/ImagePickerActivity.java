/*
 * Stand-in for the ImagePicker library (not served by any registry here): the picking screen, built
 * in code. It lists the images and/or videos found on the device's storage, newest first; a tap
 * chooses or unchooses one, and "确定" answers with the chosen paths under "selectItems". The camera
 * button, when shown, answers with the photo taken.
 */
package com.lcw.library.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lcw.library.imagepicker.manager.SelectionManager;
import com.lcw.library.imagepicker.utils.MediaFileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builds the picking screen in code: a title bar with an optional camera button and a confirm
 * button showing how many paths are chosen out of maxCount, over a three-column grid of square
 * cells. A background thread walks external storage for files whose extension matches the enabled
 * types, sorts them newest first, and hands the paths to the grid on the main thread. Taps go
 * through toggle, which unchooses a chosen path, or else adds it unless the limit is reached or
 * singleType would mix images and videos. The chosen list is the shared SelectionManager list, so
 * paths given to ImagePicker.setImagePaths start out chosen. A camera photo is saved as a JPEG
 * and, if toggle accepts it, returned at once.
 */
public class ImagePickerActivity extends Activity {
    private static final int REQUEST_CAMERA = 1;

    private final ImagePicker picker = ImagePicker.getInstance();
    private final ArrayList<String> selected = SelectionManager.getInstance().getSelectPaths();
    private final List<String> paths = new ArrayList<>();
    private Button btConfirm;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView tvTitle = new TextView(this);
        tvTitle.setText(picker.title);
        tvTitle.setTextSize(18);
        bar.addView(tvTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        if (picker.showCamera) {
            Button btCamera = new Button(this);
            btCamera.setText("拍照");
            btCamera.setOnClickListener(v -> startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA));
            bar.addView(btCamera);
        }
        btConfirm = new Button(this);
        btConfirm.setOnClickListener(v -> finishWithSelection());
        bar.addView(btConfirm);
        root.addView(bar);
        GridView gridView = new GridView(this);
        gridView.setNumColumns(3);
        int cellSize = getResources().getDisplayMetrics().widthPixels / 3;
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return paths.size();
            }

            @Override
            public Object getItem(int position) {
                return paths.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                FrameLayout cell = (FrameLayout) convertView;
                if (cell == null) {
                    cell = new FrameLayout(ImagePickerActivity.this);
                    ImageView imageView = new ImageView(ImagePickerActivity.this);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    cell.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellSize));
                    CheckBox checkBox = new CheckBox(ImagePickerActivity.this);
                    checkBox.setClickable(false);
                    checkBox.setFocusable(false);
                    cell.addView(checkBox, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
                }
                String path = paths.get(position);
                picker.imageLoader.loadImage((ImageView) cell.getChildAt(0), path);
                ((CheckBox) cell.getChildAt(1)).setChecked(selected.contains(path));
                return cell;
            }
        };
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            toggle(paths.get(position));
            adapter.notifyDataSetChanged();
            updateConfirm();
        });
        root.addView(gridView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        updateConfirm();
        // Walking the storage can take a while, so it runs off the main thread.
        new Thread(() -> {
            List<File> found = new ArrayList<>();
            scan(Environment.getExternalStorageDirectory(), found);
            Collections.sort(found, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
            runOnUiThread(() -> {
                for (File file : found) {
                    paths.add(file.getAbsolutePath());
                }
                adapter.notifyDataSetChanged();
            });
        }).start();
    }

    /**
     * Hidden folders and the apps' private "Android" folders are skipped.
     */
    private void scan(File dir, List<File> found) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            if (name.startsWith(".")) {
                continue;
            }
            if (file.isDirectory()) {
                if (!name.equals("Android")) {
                    scan(file, found);
                }
            } else if ((picker.showImage && MediaFileUtil.isImageFileType(name)) || (picker.showVideo && MediaFileUtil.isVideoFileType(name))) {
                found.add(file);
            }
        }
    }

    private void toggle(String path) {
        if (selected.remove(path)) {
            return;
        }
        if (selected.size() >= picker.maxCount) {
            Toast.makeText(this, "最多只能选择" + picker.maxCount + "个", Toast.LENGTH_SHORT).show();
        } else if (picker.singleType && !selected.isEmpty() && MediaFileUtil.isVideoFileType(selected.get(0)) != MediaFileUtil.isVideoFileType(path)) {
            Toast.makeText(this, "图片和视频不能同时选择", Toast.LENGTH_SHORT).show();
        } else {
            selected.add(path);
        }
    }

    private void updateConfirm() {
        btConfirm.setText("确定(" + selected.size() + "/" + picker.maxCount + ")");
    }

    private void finishWithSelection() {
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(ImagePicker.EXTRA_SELECT_IMAGES, new ArrayList<>(selected)));
        finish();
    }

    /**
     * The camera hands back a small bitmap; it is saved as a JPEG and chosen, and the screen answers.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA || resultCode != RESULT_OK || data == null) {
            return;
        }
        Bitmap bitmap = (Bitmap) data.getExtras().get("data");
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "IMG_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Toast.makeText(this, "照片保存失败", Toast.LENGTH_SHORT).show();
            return;
        }
        toggle(file.getAbsolutePath());
        if (selected.contains(file.getAbsolutePath())) {
            finishWithSelection();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        picker.imageLoader.clearMemoryCache();
    }
}
