/*
 * Runs the app through TestSupport.startApp like any test, then walks the visible view tree
 * printing each non-empty text and draws the decor view into a bitmap written as a PNG. The native
 * graphics mode is what lets drawing produce real pixels.
 */
package mibevan.instamessagesaver;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import mibevan.instasaver.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Not a test: the README's start command. Starts the app from Splash as a user does, follows it to
 * MainActivity, prints what the screen shows and saves a picture of it in target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends TestSupport {

    @Test
    public void start() throws Exception {
        MainActivity main = startApp();
        View root = main.getWindow().getDecorView();
        // getCurrentItem is zero-based, so one is added: page 0 prints as tab 1.
        System.out.println("Screen: " + main.getClass().getSimpleName() + ", tab "
                + (((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem() + 1) + " of 3 (chats, pictures, videos)");
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/main-screen.png");
    }

    private static void printTexts(View view) {
        // isShown is false when the view or any parent is not visible, so returning here skips a
        // hidden view's whole subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
