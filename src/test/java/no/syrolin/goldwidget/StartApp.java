/*
 * Starts MainActivity and one widget of each size and waits until each has loaded data. It then
 * draws a PNG of each under target/ and prints the text each shows. show() renders a view to a
 * bitmap when the view has a width, and lists its visible texts through texts(), which walks the
 * view tree depth first. Widget views are measured and laid out by hand at a home-screen size in
 * dp before they are drawn.
 */
package no.syrolin.goldwidget;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as the README says (mvn test -Dtest=StartApp; a plain mvn test leaves it out):
 * the quotes service stand-in, MainActivity and one widget of each size, then writes a screenshot
 * of each to target/ and prints what each shows.
 */
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        System.out.println("Quotes service stand-in at " + service.getAddress());
        MainActivity activity = startApp();
        ListView list = activity.findViewById(R.id.lwQuotes);
        // The list and the currency button must both be filled before the screen is captured.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        waitFor(() -> ((TextView) activity.findViewById(R.id.btnSelectCurrency)).getText().length() > 0);
        show("MainActivity", activity.getWindow().getDecorView());

        AppWidgetManager manager = AppWidgetManager.getInstance(activity);
        Class<?>[] widgets = {WidgetSmall.class, WidgetMedium.class, WidgetMediumFancy.class, WidgetLarge.class};
        int[] layouts = {R.layout.widget_small, R.layout.widget_medium, R.layout.widget_medium_fancy, R.layout.widget_large};
        // Width and height in dp for each widget, in the same order as widgets and layouts.
        int[][] sizesDp = {{65, 85}, {115, 70}, {148, 85}, {230, 148}};
        for (int i = 0; i < widgets.length; i++) {
            @SuppressWarnings("unchecked")
            int id = shadowOf(manager).createWidget((Class) widgets[i], layouts[i]);
            // The widget has drawn its data once its progress bar is no longer visible.
            waitFor(() -> shadowOf(manager).getViewFor(id).findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
            View view = shadowOf(manager).getViewFor(id);
            float density = activity.getResources().getDisplayMetrics().density;
            // dp are turned into pixels with the display density, and EXACTLY fixes the widget at
            // that size.
            view.measure(View.MeasureSpec.makeMeasureSpec((int) (sizesDp[i][0] * density), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec((int) (sizesDp[i][1] * density), View.MeasureSpec.EXACTLY));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            show(widgets[i].getSimpleName(), view);
        }
    }

    private static void show(String name, View view) throws Exception {
        // Bitmap.createBitmap rejects a zero width, so a view that was never laid out is only
        // listed, not drawn.
        if (view.getWidth() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
                // PNG is lossless, so the quality 100 has no effect on it.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        List<String> texts = new ArrayList<>();
        texts(view, texts);
        System.out.println(name + " (target/" + name + ".png): " + String.join(" | ", texts));
    }

    private static void texts(View view, List<String> texts) {
        // A hidden view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        // Buttons are TextViews too, so their labels are listed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
