/*
 * Covers the profile edit screen: changing the avatar through gallery, crop and upload, an upload
 * that cannot connect, and renaming and rebinding the phone through their child screens. setUp
 * logs in a fixed test user, mounts external storage and grants storage and camera permissions
 * before building the activity, since the avatar flow writes files and opens the camera. Child
 * screens are simulated: the test reads the intent the activity started for a result through its
 * shadow and hands a result back with receiveResult. Saved changes are then checked in the
 * server's state JSON.
 */
package net.bellevik.www.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.yalantis.ucrop.UCrop;

import net.bellevik.www.R;
import net.bellevik.www.TestSupport;
import net.bellevik.www.utils.Contast;
import net.bellevik.www.utils.ShareUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserEditActivityTest {
    /**
     * The screen under test, built fresh in setUp for each test.
     */
    private UserEditActivity edit;
    /**
     * Robolectric shadow of edit, used to read started intents and result codes and to deliver
     * results.
     */
    private ShadowActivity shadow;

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        TestSupport.logIn("13800000035");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Without these grants the picker sheet's camera and file paths could not be exercised.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        edit = Robolectric.buildActivity(UserEditActivity.class).setup().get();
        shadow = shadowOf(edit);
    }

    /** Writes a small picture, as a gallery, camera or crop screen would. */
    static void image(String path) throws Exception {
        // Try-with-resources closes the stream, so the 40 by 40 PNG is fully written before the
        // activity reads the file.
        try (FileOutputStream out = new FileOutputStream(path)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Taps the avatar row, taps the given button on the sheet that opens, and returns the intent
     * that button started for a result.
     */
    private ShadowActivity.IntentForResult choose(int button) {
        edit.findViewById(R.id.ll_head_icon).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(button).performClick();
        return shadow.getNextStartedActivityForResult();
    }

    @Test
    public void avatarFromGalleryIsCroppedUploadedAndSaved() throws Exception {
        File picked = new File(edit.getExternalFilesDir(null), "picked.png");
        image(picked.getPath());
        ShadowActivity.IntentForResult gallery = choose(R.id.gallery_pup);
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // Delivers the picked file as the gallery result, which is expected to start the crop
        // screen next.
        shadow.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        assertEquals(Uri.fromFile(picked), crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        // The activity chooses the crop output location; the test writes an image there as the
        // crop screen would.
        Uri output = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        image(output.getPath());
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        // The upload runs in the background, so the test waits for the avatar success toast.
        TestSupport.waitUntil(() -> "头像修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // After a saved change the edit screen sets result code 105 for whoever opened it.
        assertEquals(105, shadow.getResultCode());
        // The assertion message is the stored avatar, so a failure shows what was saved.
        assertTrue(ShareUtils.getAvatar(), ShareUtils.getAvatar().startsWith(TestSupport.server().baseUrl() + "/uploads/"));
        // The server state holds the same avatar URL the app stored locally.
        assertTrue(TestSupport.server().state().toString().contains("\"avatar\":\"" + ShareUtils.getAvatar() + "\""));

        ShadowActivity.IntentForResult camera = choose(R.id.photograph_pup);
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("net.bellevik.www.MyPhotoProvider", photo.getAuthority());
        // The camera result carries no data, so the activity must reuse the URI it passed out as
        // EXTRA_OUTPUT, which then becomes the crop input.
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals(photo, shadow.getNextStartedActivityForResult().intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
    }

    @Test
    public void avatarUploadThatCannotConnectEndsTheWait() throws Exception {
        File picked = new File(edit.getExternalFilesDir(null), "picked.png");
        image(picked.getPath());
        // The upload URL is a shared static field; it is saved here so the finally block can
        // restore it for other tests.
        String upload = Contast.uploadImage;
        // Binding port 0 picks a free port, and closing it right away leaves a port nothing
        // listens on, so the upload cannot connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            Contast.uploadImage = "http://127.0.0.1:" + closed.getLocalPort() + "/api/Users/Imgs";
        }
        try {
            // Calls the upload directly, skipping the pick and crop steps.
            edit.upLoadImage(picked);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            TestSupport.waitUntil(() -> "头像修改失败".equals(ShadowToast.getTextOfLatestToast()));
            // After the failure toast the progress dialog must be gone, not left waiting.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            Contast.uploadImage = upload;
        }
    }

    /** Typed full-width punctuation stays; an emoji typed mid-text goes, and only it. */
    @Test
    public void renameDropsOnlyTheTypedEmoji() {
        edit.findViewById(R.id.ll_nickname).performClick();
        RenameActivity rename = Robolectric.buildActivity(RenameActivity.class, shadow.getNextStartedActivityForResult().intent).setup().get();
        EditText content = rename.findViewById(R.id.et_content);
        content.setText("小明好");
        // Placing the cursor between the second and third characters makes the insert act like
        // typing mid-text.
        content.setSelection(2);
        content.getText().insert(2, "，");
        assertEquals("小明，好", content.getText().toString());
        content.setSelection(1);
        // The surrogate pair is one emoji inserted at position 1; the filter must remove it and
        // keep the comma typed earlier.
        content.getText().insert(1, "\uD83D\uDE00");
        assertEquals("小明，好", content.getText().toString());
        assertEquals("不支持输入表情符号", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void renameAndBindPhoneUpdateTheProfile() {
        // Parallel arrays: the row tapped and the text view that must show the new name, for
        // nickname then real name.
        int[] rows = {R.id.ll_nickname, R.id.ll_name};
        int[] shown = {R.id.tv_nickname, R.id.tv_name};
        for (int i = 0; i < 2; i++) {
            edit.findViewById(rows[i]).performClick();
            ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
            // Both rows open RenameActivity with request code 100.
            assertEquals(100, request.requestCode);
            RenameActivity rename = Robolectric.buildActivity(RenameActivity.class, request.intent).setup().get();
            EditText content = rename.findViewById(R.id.et_content);
            // Input of only spaces is refused with a toast rather than sent.
            content.setText("  ");
            rename.findViewById(R.id.bt_commit).performClick();
            assertEquals("请输入名称", ShadowToast.getTextOfLatestToast());
            content.setText("小明" + i);
            // Moving the cursor to the end makes the appended emoji count as typed at the end.
            content.setSelection(content.length());
            content.getText().append("\uD83D\uDE00");
            assertEquals("小明" + i, content.getText().toString());
            assertEquals("不支持输入表情符号", ShadowToast.getTextOfLatestToast());
            rename.findViewById(R.id.bt_commit).performClick();
            // Commit saves on the server asynchronously; the rename screen finishes once that is
            // done.
            TestSupport.waitUntil(rename::isFinishing);
            ShadowActivity renamed = shadowOf(rename);
            assertEquals(101, renamed.getResultCode());
            // Hands the rename result back to the edit screen as the system would, so it can
            // update the matching row.
            shadow.receiveResult(request.intent, 101, renamed.getResultIntent());
            assertEquals("小明" + i, ((TextView) edit.findViewById(shown[i])).getText().toString());
        }
        assertEquals(105, shadow.getResultCode());
        String users = TestSupport.server().state().getAsJsonArray("users").toString();
        // Both names are saved, nickname "小明0" from the first pass and real name "小明1" from the
        // second, written next to each other in the user's JSON.
        assertTrue(users.contains("\"nickName\":\"小明0\",\"realName\":\"小明1\""));

        edit.findViewById(R.id.ll_phone).performClick();
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, request.intent).setup().get();
        ((EditText) bind.findViewById(R.id.et_content)).setText("13900000135");
        bind.findViewById(R.id.tv_getCode).performClick();
        // Tapping the code button asks the server to send an SMS code; the test reads the code the
        // server recorded for that number.
        TestSupport.waitUntil(() -> TestSupport.server().lastSmsCode("13900000135") != null);
        ((EditText) bind.findViewById(R.id.et_code)).setText(TestSupport.server().lastSmsCode("13900000135"));
        bind.findViewById(R.id.bt_commit).performClick();
        TestSupport.waitUntil(bind::isFinishing);
        assertEquals(105, shadowOf(bind).getResultCode());
        assertEquals("13900000135", ShareUtils.getPhone());
        // The bind result comes back with no data, yet the phone row must show the new number.
        shadow.receiveResult(request.intent, 105, null);
        assertEquals("13900000135", ((TextView) edit.findViewById(R.id.tv_phone)).getText().toString());
        assertTrue(TestSupport.server().state().getAsJsonArray("users").toString().contains("\"mobile\":\"13900000135\""));
    }
}
