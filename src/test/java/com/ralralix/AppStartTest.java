/*
 * Launches the home screen against the stub backend and waits until the event list has a row and
 * that row's image has loaded. It then prints every visible non-empty text, draws the window into
 * a PNG under target, and checks two texts that the stub serves. collectTexts walks the view tree
 * depth-first, so texts print in layout order and hidden branches are skipped whole. Both waits
 * poll the main looper through waitFor, because the list contents and the image arrive
 * asynchronously after setup returns.
 */
package com.ralralix;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralralix.activity.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start (README): launches HomeActivity, the launcher, against the stub backend, waits for the
 * home list, prints the texts on the screen and writes a screenshot to target/start-home.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp")
public class AppStartTest extends BackendTestBase {

    @Test
    public void startShowsTheServersEventsOnTheHomeTab() throws Exception {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.home_eventList);
        // The adapter can still be null right after setup, so the null check must come before
        // getItemCount.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // getChildAt(0) is the first attached row; its image loads separately from the list data,
        // so the screenshot waits for it too.
        ImageView image = list.getChildAt(0).findViewById(R.id.iv_home_image);
        waitFor(() -> image.getDrawable() != null);

        View decor = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(decor, texts);
        System.out.println("=== Home screen ===");
        for (String text : texts) {
            System.out.println(text);
        }

        // The decor view's size follows the screen qualifiers in @Config, so the bitmap matches
        // the configured window.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start-home.png");
        // mkdirs lets the first run work when target does not exist yet; its false result when the
        // folder is already there is harmless.
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());

        // These checks run after the screenshot is written, so a failing run still leaves the
        // image behind to inspect.
        assertTrue(texts.contains("Late Night Jazz Session"));
        assertTrue(texts.contains("Riverside Hall, Springfield"));
    }

    private static void collectTexts(View view, List<String> texts) {
        // A view that is not VISIBLE, or that has no on-screen area, is dropped together with its
        // whole subtree, so rows scrolled out of view add nothing.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Empty TextViews are skipped, so blank labels and empty fields add no empty lines to the
        // output.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
