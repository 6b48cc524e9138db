package com.alsator.p865;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alsator.p865.model.Model;
import com.alsator.p865.view.controls.CustomButton;
import com.alsator.p865.view.controls.CustomCheckbox;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Works the app's screen under Robolectric as a person would: finds views by what they show, taps,
 * types, answers the permission request, the scanner and the camera, waits for the requests, and
 * prints and draws what is shown.
 */
public class Screen {
    private static final String ActionScan = "com.google.zxing.client.android.SCAN";
    private static final int[] DialogButtons = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE};

    private static ShadowActivity.PermissionsRequest _permissionAnswered;

    /**
     * Runs what is due on the main thread and moves the app's clock a second on, so that short
     * delays and animations end.
     */
    public static void idle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        looper.idle();
        looper.idleFor(Duration.ofSeconds(1));
    }

    /**
     * Lets the requests reach the server and their answers the main thread, until none has been
     * pending for four seconds of the app's clock (its longest timer, the end of a
     * synchronization, takes three); false when requests are still pending after ten seconds.
     */
    public static boolean waitForRequests() throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10000;
        long quietMillis = 0;
        while (quietMillis < 4000) {
            if (System.currentTimeMillis() > end) return false;
            looper.idleFor(Duration.ofMillis(50));
            if (Model.getInstance().getRequests().isEmpty() == true) {
                quietMillis += 50;
            } else {
                quietMillis = 0;
                Thread.sleep(50);
            }
        }
        return true;
    }

    /**
     * The alert dialog on screen, or null.
     */
    public static AlertDialog shownDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() == true ? dialog : null;
    }

    /**
     * The items of a shown list dialog, or null.
     */
    private static CharSequence[] dialogItems(AlertDialog dialog) {
        return dialog != null && dialog.getListView() != null ? shadowOf(dialog).getItems() : null;
    }

    /**
     * The views a person sees, in tree order: a shown dialog's, else the activity's.
     */
    public static List<View> visibleViews(Activity activity) {
        AlertDialog dialog = shownDialog();
        List<View> views = new ArrayList<>();
        addVisibleViews(dialog != null ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView(), views);
        return views;
    }

    private static void addVisibleViews(View view, List<View> views) {
        if (view.getVisibility() != View.VISIBLE || view.getAlpha() == 0f) return;
        views.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) addVisibleViews(group.getChildAt(i), views);
        }
    }

    /**
     * The first visible view whose text, hint or content description is the text, else the first
     * that contains it.
     */
    public static View find(Activity activity, String text) {
        List<View> views = visibleViews(activity);
        for (int pass = 0; pass < 2; pass++) {
            for (View view : views) {
                if (view instanceof TextView) {
                    TextView textView = (TextView) view;
                    if (matches(textView.getText(), text, pass) || matches(textView.getHint(), text, pass)) return view;
                }
                if (matches(view.getContentDescription(), text, pass)) return view;
            }
        }
        return null;
    }

    private static boolean matches(CharSequence value, String text, int pass) {
        if (value == null) return false;
        return pass == 0 ? value.toString().trim().equals(text) : value.toString().contains(text);
    }

    /**
     * Clicks the dialog item or the view showing the text; a label is clicked through its nearest
     * clickable ancestor (a button's label through the button). A field, or the field after a
     * label that is not clickable, takes the focus.
     */
    public static boolean tap(Activity activity, String text) {
        AlertDialog dialog = shownDialog();
        CharSequence[] items = dialogItems(dialog);
        if (items != null) {
            for (int pass = 0; pass < 2; pass++) {
                for (int i = 0; i < items.length; i++) {
                    if (matches(items[i], text, pass)) {
                        shadowOf(dialog).clickOnItem(i);
                        return true;
                    }
                }
            }
        }
        View view = find(activity, text);
        if (view == null) return false;
        View clickable = view;
        while (clickable.isClickable() == false && clickable.getParent() instanceof View) clickable = (View) clickable.getParent();
        if (clickable.isClickable() == false) {
            // A label over a field: the field under it takes the focus.
            List<View> views = visibleViews(activity);
            for (int i = views.indexOf(view) + 1; i < views.size(); i++) {
                if (views.get(i) instanceof EditText) return views.get(i).requestFocus();
            }
            return false;
        }
        boolean isFocused = clickable instanceof EditText && clickable.requestFocus();
        return clickable.performClick() || isFocused;
    }

    /**
     * Sets the text of the focused field, else of the first empty one; the field's text watchers
     * hear of it.
     */
    public static boolean type(Activity activity, String text) {
        List<View> views = visibleViews(activity);
        EditText field = null;
        for (View view : views) {
            if (view instanceof EditText && view.isFocused() == true) field = (EditText) view;
        }
        for (int i = 0; i < views.size() && field == null; i++) {
            if (views.get(i) instanceof EditText && ((EditText) views.get(i)).getText().length() == 0) field = (EditText) views.get(i);
        }
        if (field == null) return false;
        field.requestFocus();
        field.setText(text);
        field.setSelection(field.getText().length());
        return true;
    }

    /**
     * Grants the last requested permissions and tells the activity; false when no request is
     * waiting for an answer.
     */
    public static boolean allow(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || request == _permissionAnswered) return false;
        _permissionAnswered = request;
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return true;
    }

    /**
     * The scanner started last returns the text.
     */
    public static boolean scan(Activity activity, String text) {
        ShadowActivity.IntentForResult request = lastStartedForResult(activity, ActionScan);
        if (request == null) return false;
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", text));
        return true;
    }

    /**
     * The camera started last writes the file to the place it was given, or the gallery started
     * last returns it.
     */
    public static boolean photo(Activity activity, File file) throws IOException {
        ShadowActivity.IntentForResult request = lastStartedForResult(activity, MediaStore.ACTION_IMAGE_CAPTURE, Intent.ACTION_GET_CONTENT);
        if (request == null) return false;
        Intent data = new Intent();
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(request.intent.getAction()) == true) {
            Uri uri = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            Files.copy(file.toPath(), providerFile(activity, uri).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } else {
            data.setData(Uri.fromFile(file.getAbsoluteFile()));
        }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);
        return true;
    }

    /**
     * The last activity started for a result with one of the actions; earlier ones are dropped.
     */
    private static ShadowActivity.IntentForResult lastStartedForResult(Activity activity, String... actions) {
        ShadowActivity.IntentForResult result = null;
        ShadowActivity.IntentForResult request;
        while ((request = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            if (Arrays.asList(actions).contains(request.intent.getAction()) == true) result = request;
        }
        return result;
    }

    /**
     * The file behind a uri of the app's FileProvider (file_paths.xml: "files" and "cache").
     */
    private static File providerFile(Activity activity, Uri uri) {
        List<String> segments = uri.getPathSegments();
        File file = "cache".equals(segments.get(0)) == true ? activity.getCacheDir() : activity.getFilesDir();
        for (String segment : segments.subList(1, segments.size())) file = new File(file, segment);
        return file;
    }

    /**
     * The visible texts in tree order, one a line: buttons as [text], fields as <hint|text>,
     * check boxes as (x) or ( ) before their text; then a shown dialog's title, message, items
     * and buttons.
     */
    public static String text(Activity activity) {
        StringBuilder builder = new StringBuilder();
        AlertDialog dialog = shownDialog();
        List<View> views = new ArrayList<>();
        addVisibleViews(activity.getWindow().getDecorView(), views);
        for (View view : views) {
            if (view instanceof TextView == false) continue;
            TextView textView = (TextView) view;
            String text = textView.getText().toString().trim();
            if (view instanceof EditText) {
                CharSequence hint = textView.getHint();
                builder.append("<").append(hint != null ? hint : "").append("|").append(text).append(">\n");
            } else if (text.length() == 0) {
                continue;
            } else if (view instanceof Button || view.getParent() instanceof CustomButton) {
                builder.append("[").append(text).append("]\n");
            } else if (view.getParent() instanceof CustomCheckbox) {
                builder.append(((View) view.getParent()).isSelected() == true ? "(x) " : "( ) ").append(text).append("\n");
            } else {
                builder.append(text).append("\n");
            }
        }
        if (dialog != null) {
            ShadowAlertDialog shadow = shadowOf(dialog);
            builder.append("dialog:");
            if (shadow.getTitle() != null && shadow.getTitle().length() > 0) builder.append(" ").append(shadow.getTitle());
            builder.append("\n");
            if (shadow.getMessage() != null && shadow.getMessage().length() > 0) builder.append("  ").append(shadow.getMessage()).append("\n");
            if (dialogItems(dialog) != null) {
                for (CharSequence item : dialogItems(dialog)) builder.append("  - ").append(item).append("\n");
            }
            for (int which : DialogButtons) {
                Button button = dialog.getButton(which);
                if (button != null && button.getVisibility() == View.VISIBLE && button.getText().length() > 0) {
                    builder.append("  [").append(button.getText()).append("]\n");
                }
            }
        }
        return builder.toString();
    }

    /**
     * Draws the activity's window at the display's size, with a shown dialog over it, into a PNG.
     */
    public static void screenshot(Activity activity, File file) throws IOException {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        View view = activity.getWindow().getDecorView();
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        AlertDialog dialog = shownDialog();
        if (dialog != null) {
            View viewDialog = dialog.getWindow().getDecorView();
            canvas.drawColor(0x99000000);
            canvas.translate((width - viewDialog.getWidth()) / 2f, (height - viewDialog.getHeight()) / 2f);
            viewDialog.draw(canvas);
        }

        file.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }
}
