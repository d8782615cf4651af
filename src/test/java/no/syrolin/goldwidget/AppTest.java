/*
 * Base for the app's Robolectric tests. Before each test it copies the CSV files from stubs/quotes
 * into a fresh temporary directory, starts a QuotesService over that copy and points wget at it
 * through the quotes.service property. After each test it ends every activity started through
 * startApp, stops the service and clears the property. The helpers read widgets, preferences and
 * lists through Robolectric shadows, and waitFor lets the main looper and background loads advance
 * until a condition holds.
 */
package no.syrolin.goldwidget;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import quotes.QuotesService;

/**
 * Runs each test against its own quotes service stand-in on a free port, serving a copy of the
 * stand-in's data that the test may change, and ends the activities it started.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected QuotesService service;
    protected File data;
    /**
     * Every activity started through startApp, so stopAll can end them all.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startService() throws Exception {
        // A new directory per test, so editData in one test never reaches another.
        data = Files.createTempDirectory("quotes").toFile();
        for (String file : new String[]{"commodities.csv", "history.csv", "currencies.csv"}) {
            // Source paths are relative to the working directory the tests run in.
            Files.copy(Paths.get("stubs/quotes", file), new File(data, file).toPath());
        }
        service = new QuotesService(0, data);
        // Set after the service has started, so the address carries the port it chose.
        System.setProperty("quotes.service", service.getAddress());
    }

    @After
    public void stopAll() {
        for (ActivityController<?> controller : controllers) {
            // Activities are ended first, while the service they may still be loading from is up.
            controller.pause().stop().destroy();
        }
        service.stop();
        // Cleared so wget in a later run without this setup goes to the address in the URL itself.
        System.clearProperty("quotes.service");
    }

    protected Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected MainActivity startApp() {
        // setup() takes the activity through create, start and resume, so onCreate's Metals screen
        // is already requested.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controllers.add(controller);
        return controller.get();
    }

    /**
     * The "data" preferences, where the app keeps its settings and caches.
     */
    protected SharedPreferences settings() {
        return context().getSharedPreferences("data", Context.MODE_PRIVATE);
    }

    protected AlarmManager alarms() {
        return (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
    }

    protected AppWidgetManager widgets() {
        return AppWidgetManager.getInstance(context());
    }

    /**
     * Places a widget as the home screen does.
     */
    protected int place(Class<? extends AppWidgetProvider> provider, int layout) {
        // Returns the new widget's id, which widgetText and widgetBackground take.
        return shadowOf(widgets()).createWidget(provider, layout);
    }

    protected String widgetText(int widget, int id) {
        return ((TextView) shadowOf(widgets()).getViewFor(widget).findViewById(id)).getText().toString();
    }

    /**
     * The colour at the middle of the widget's drawn background.
     */
    protected int widgetBackground(int widget) {
        ImageView background = shadowOf(widgets()).getViewFor(widget).findViewById(R.id.widgetBackground);
        // Throws ClassCastException unless the widget's background drawable is a bitmap.
        Bitmap bitmap = ((BitmapDrawable) background.getDrawable()).getBitmap();
        // E.g. a 200 by 100 bitmap is read at (100, 50).
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /**
     * Picks a screen from the toolbar's menu, as a user does.
     */
    protected static void menu(MainActivity activity, int id) {
        // Runs pending work first so the menu exists; the second idle commits the fragment
        // transaction the choice queued.
        shadowOf(Looper.getMainLooper()).idle();
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Replaces text in a data file of this test's stand-in.
     */
    protected void editData(String file, String from, String to) throws Exception {
        Path path = new File(data, file).toPath();
        // Replaces every occurrence, reading and writing in the platform charset; to affect a load
        // it must run before the app asks for the file.
        Files.write(path, new String(Files.readAllBytes(path)).replace(from, to).getBytes());
    }

    /**
     * Runs the main looper, with short sleeps for the background threads, until check holds.
     */
    protected static void waitFor(BooleanSupplier check) {
        // Fifteen seconds in all before the test fails.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idles before each check, so a condition reachable by queued main-thread work passes
            // without any sleep.
            shadowOf(Looper.getMainLooper()).idle();
            if (check.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            try {
                // The short sleep gives threads outside the looper, such as an HTTP request, time
                // to finish.
                Thread.sleep(25);
            } catch (InterruptedException ex) {
                // Turns an interrupt into an unchecked failure so callers need no throws clause.
                throw new RuntimeException(ex);
            }
        }
    }

    /**
     * The text of view id in each row the list shows.
     */
    protected static List<String> column(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing null as the recycled view makes the adapter inflate a fresh row per index,
            // so rows off screen are read too.
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        }
        return texts;
    }
}
