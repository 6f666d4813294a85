package com.calvidor.zzq.zygdoctor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.calvidor.zzq.zygdoctor.stub.ChatServer;
import com.calvidor.zzq.zygdoctor.stub.HospitalServer;
import com.calvidor.zzq.zygdoctor.stub.PushServer;
import com.calvidor.zzq.zygdoctor.testchangemod.AccessServerConfig;
import com.calvidor.zzq.zygdoctor.util.SharedPreferencesUtils;
import com.hyphenate.chat.EMClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The stand-in servers, the app pointed at them through its own settings, and the screens it opens. */
public final class Stage {
    /**
     * Set by startServers and shared by all tests in the JVM until stopServers.
     */
    public static HospitalServer hospital;
    public static ChatServer chat;
    public static PushServer push;

    private Stage() {
    }

    public static void startServers() throws IOException {
        chat = new ChatServer().start();
        push = new PushServer().start();
        // Started last because it is handed the chat and push servers.
        hospital = new HospitalServer().start();
        hospital.chat = chat;
        hospital.push = push;
    }

    public static void stopServers() {
        hospital.stop();
        chat.stop();
        push.stop();
    }

    /** the access server address (mode 0), the chat service and the push service */
    public static void pointAppAtServers() {
        Context app = RuntimeEnvironment.getApplication();
        // Robolectric's MediaPlayer cannot prepare a source it has no info for. Each one gets a
        // 400 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SharedPreferencesUtils.put(app, AccessServerConfig.KEY_ADDRESS + 0, hospital.address());
        // commit writes synchronously, so the value is in place before the app reads it.
        app.getSharedPreferences(EMClient.PREFERENCES, Context.MODE_PRIVATE).edit().putString(EMClient.KEY_SERVER, chat.address()).commit();
        app.getSharedPreferences(PushManager.PREFERENCES, Context.MODE_PRIVATE).edit().putString(PushManager.KEY_SERVER, push.address()).commit();
    }

    /** the next activity the app started, built and shown as Android would, or null */
    public static Activity nextStarted() {
        // Each started intent is returned only once. An intent with no component is taken and
        // dropped.
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // The intent is passed so the new screen sees its extras; setup runs create, start and
            // resume.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** runs the main looper until the app starts an activity, which it then shows */
    public static Activity waitForNext() {
        // An array because the lambda can only capture effectively final locals.
        final Activity[] next = new Activity[1];
        Waits.until(() -> (next[0] = nextStarted()) != null);
        return next[0];
    }

    /** starts the app and returns the login screen it opens */
    public static Activity loginScreen() {
        Robolectric.buildActivity(LoadingActivity.class).setup();
        return waitForNext();
    }

    /** starts the app and, on the login screen, logs in with "remember password" ticked */
    public static Activity submitLogin(String account, String password) {
        Activity login = loginScreen();
        ((EditText) login.findViewById(R.id.edt_account)).setText(account);
        ((EditText) login.findViewById(R.id.edt_password)).setText(password);
        ((CheckBox) login.findViewById(R.id.chk_remberpass)).setChecked(true);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    /** logs in as a doctor and returns the main screen */
    public static MainActivity logIn(String account, String password) {
        submitLogin(account, password);
        return (MainActivity) waitForNext();
    }

    /** the text of the last toast the app showed, "" when none */
    public static String toast() {
        // The text is a list's toString, e.g. "[a, b]", not the joined texts.
        return ShadowToast.getLatestToast() == null ? "" : texts(ShadowToast.getLatestToast().getView()).toString();
    }

    /** the visible texts of a screen, top to bottom */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        // Hidden or gone views are skipped with their whole subtree; the order is depth-first
        // child order.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** draws the screen into a PNG file */
    public static void picture(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        // A fixed 480×800 pixel size, independent of the configured display.
        int width = 480, height = 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
