/*
 * Tests picking a picture for the profile page. The page's script asks for a picture, and a
 * chooser opens the camera. The photo is compressed and uploaded to the stub server, and the
 * chooser's result is passed back by hand so that the page loads the uploaded address into its
 * script. A small content provider registered under the media store authority answers the lookups.
 * The second test creates a chooser directly and hands it the preview's response code with no
 * data, expecting a message and a finish.
 */
package com.calvidor.zzq.zygdoctor.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.calvidor.zzq.zygdoctor.MainActivity;
import com.calvidor.zzq.zygdoctor.R;
import com.calvidor.zzq.zygdoctor.ServersTest;
import com.calvidor.zzq.zygdoctor.Stage;
import com.calvidor.zzq.zygdoctor.Waits;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Native graphics make Bitmap compress and BitmapFactory decode work on real JPEG bytes, which the
 * upload and the served width check rely on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChooseImageActivityTest extends ServersTest {
    /**
     * the device's media scanner, which Android asks when a camera is handed a file to write: it keeps the file's address;
     * and the gallery's pictures, whose files it gives by their content address
     */
    public static class MediaScanner extends ContentProvider {
        /**
         * Maps a content address to the file behind it. It is static and never cleared here, so
         * entries put by one test stay visible to later tests, including the chat tests that reuse
         * this provider.
         */
        public static final Map<Uri, File> PICTURES = new HashMap<Uri, File>();

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Always returns a cursor with the single DATA column: a known address gives one row
            // holding the file's path, and an unknown one gives an empty cursor rather than null.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            if (PICTURES.containsKey(uri)) {
                cursor.addRow(new Object[]{PICTURES.get(uri).getPath()});
            }
            return cursor;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void aPhotoTheProfilePageAsksForIsCompressedUploadedAndHandedToThePage() throws Exception {
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        Stage.hospital.addDoctor("12400000000", "abc123", "邓医生");
        MainActivity main = Stage.logIn("12400000000", "abc123");
        main.findViewById(R.id.id_bottom_button_myself).performClick();
        main.findViewById(R.id.id_headPortrait).performClick();
        WebViewMyInfoActivity page = (WebViewMyInfoActivity) Stage.nextStarted();
        page.pickPicture("{\"imgType\":1,\"data\":\"head\"}");

        Activity chooser = Stage.nextStarted();
        chooser.findViewById(R.id.tv_photo_image).performClick();
        // The camera never runs; the intent the chooser started is read back to learn which output
        // file the chooser expects.
        Intent camera = Shadows.shadowOf(chooser).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a 64 by 64 JPEG at the path the chooser put in EXTRA_OUTPUT, so that when
        // RESULT_OK arrives with no data a photo is already there.
        try (FileOutputStream photo = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
        }
        Shadows.shadowOf(chooser).receiveResult(camera, Activity.RESULT_OK, null);

        Waits.until(chooser::isFinishing);
        assertEquals(1, Stage.hospital.uploads.size());
        // ISO-8859-1 maps every byte to exactly one char, so the multipart body, binary JPEG part
        // included, becomes a string without loss and its field names can be searched.
        String upload = new String(Stage.hospital.uploads.get(0).body, StandardCharsets.ISO_8859_1);
        assertTrue(upload.contains("name=\"imgType\"") && upload.contains("name=\"data\"") && upload.contains("name=\"File\""));
        ShadowActivity shadowChooser = Shadows.shadowOf(chooser);
        // Robolectric does not pass results between activities on its own, so the chooser's code
        // and intent are handed to the page explicitly.
        Shadows.shadowOf(page).receiveResult(chooser.getIntent(), shadowChooser.getResultCode(), shadowChooser.getResultIntent());
        WebView web = (WebView) page.findViewById(R.id.webview);
        assertEquals("javascript:imgManager.add(\"" + Stage.hospital.address() + "/img/upload1.jpg\")", Shadows.shadowOf(web).getLastLoadedUrl());
        try (InputStream served = new URL(Stage.hospital.address() + "/img/upload1.jpg").openStream()) {
            // Fetching the served image and decoding it back to a width of 64 shows that the
            // uploaded file is the captured photo at its original size.
            assertEquals(64, BitmapFactory.decodeStream(served).getWidth());
        }
    }

    @Test
    public void aChooserRebuiltBeforeThePreviewSendsClosesWithAMessage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseImageActivity.class)
                .putExtra(ChooseImageActivity.DATA_NAME, "{\"imgType\":1,\"data\":\"head\"}");
        ChooseImageActivity chooser = Robolectric.buildActivity(ChooseImageActivity.class, intent).setup().get();
        // Calls onActivityResult directly with the local-upload request and response codes and
        // null data, which is what a chooser sees if it was rebuilt before the preview replied.
        chooser.onActivityResult(chooser.REQUEST_CODE_LOCAL_IMAGE_UPLOAD, ChooseImageActivity.RESPONSE_CODE_LOCAL_IMAGE_UPLOAD, null);

        assertEquals("[选择图片失败]", Stage.toast());
        assertTrue(chooser.isFinishing());
    }
}
