/*
 * Runs MainActivity's commodity screens against the test's quotes service, in dollars so prices
 * appear as served. list() and loaded() find the quotes list and wait until its adapter holds the
 * expected number of rows, and rowColor() reads the row background that marks a price change.
 * Later cases change commodities.csv with editData while the screen refreshes, and switch
 * currentScreenName to show that a late result is dropped. One case holds AsyncTasks back so the
 * first fetch comes after the weight spinner.
 */
package no.syrolin.goldwidget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import quotes.QuotesService;

/**
 * The commodity lists and the weight unit, run from MainActivity against the stand-in.
 */
public class QuotesListTest extends AppTest {

    @Before
    public void inDollars() {
        // USD needs no rate, so every price is compared as served, and commit() writes the choice
        // before the activity starts.
        settings().edit().putString("quotesDefaultCurrency", "USD").commit();
    }

    private static ListView list(MainActivity activity) {
        return activity.findViewById(R.id.lwQuotes);
    }

    private static ListView loaded(MainActivity activity, int count) {
        // The list view can be replaced between screens, so it is looked up again on every check.
        waitFor(() -> list(activity) != null && list(activity).getAdapter() != null && list(activity).getAdapter().getCount() == count);
        return list(activity);
    }

    private static int rowColor(ListView list, int row) {
        // getView builds a fresh row, so the colour is the one the adapter gives now.
        return ((ColorDrawable) list.getAdapter().getView(row, null, list).getBackground()).getColor();
    }

    @Test
    public void eachMenuScreenListsItsGroup() {
        MainActivity activity = startApp();
        int[] menus = {R.id.menuEnergy, R.id.menuGrains, R.id.menuLivestock, R.id.menuSofts, R.id.menuCommodities};
        String[] groups = {api.Energy, api.Grains, api.LiveStock, api.Soft, api.Commodity};
        // Each menu item shows the group whose comma-separated codes name its rows, in the same
        // order, with the currency bar hidden.
        for (int i = 0; i < menus.length; i++) {
            menu(activity, menus[i]);
            String[] codes = groups[i].split(",");
            ListView list = loaded(activity, codes.length);
            assertEquals(View.GONE, activity.findViewById(R.id.rel_currency).getVisibility());
            for (int row = 0; row < codes.length; row++) {
                assertEquals(api.getQuoteName(codes[row]), column(list, R.id.txtRowName).get(row));
            }
        }
        // The last screen, commodities, holds 20 rows.
        assertEquals(Arrays.asList("71.42", "74.86", "3.214", "2.318", "2.046"), column(loaded(activity, 20), R.id.txtRowPrice).subList(0, 5));
        assertEquals("0.54 (0.76%)", column(list(activity), R.id.txtRowChange).get(0));
    }

    @Test
    public void cachedQuotesShowBeforeTheFirstAnswer() {
        // The cache alone, with the service stopped, fills the list and shows no error.
        api.saveJsonCache(context(), api.Metals, "{\"r\":[{\"n\":\"gold\",\"ch\":\"GC\",\"u\":\"oz\",\"e\":\"COMEX\",\"rt\":\"t\",\"c\":\"1\",\"dr\":\"1 - 2\",\"o\":\"1\",\"p\":\"1999.5\"}]}");
        service.stop();
        MainActivity activity = startApp();
        ListView list = loaded(activity, 1);
        assertEquals("1999.50", column(list, R.id.txtRowPrice).get(0));
        assertEquals(View.GONE, activity.findViewById(R.id.txtChartDownloadError).getVisibility());
    }

    @Test
    public void withNoDataTheErrorShowsAndRetryFetchesAgain() throws Exception {
        service.stop();
        MainActivity activity = startApp();
        waitFor(() -> activity.findViewById(R.id.txtChartDownloadError).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnChartRefresh).getVisibility());

        // A new service on a free port serves the same data, and the retry button must fetch from
        // the address set now.
        service = new QuotesService(0, data);
        System.setProperty("quotes.service", service.getAddress());
        activity.findViewById(R.id.btnChartRefresh).performClick();
        loaded(activity, 4);
        assertEquals(View.GONE, activity.findViewById(R.id.txtChartDownloadError).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btnChartRefresh).getVisibility());
    }

    @Test
    public void aChangedPriceLightsItsRowUntilTheResetAndOtherScreensResultsAreDropped() throws Exception {
        MainActivity activity = startApp();
        ListView list = loaded(activity, 4);
        assertEquals(Color.TRANSPARENT, rowColor(list, 0));

        // A rise lights the changed row green, and only that row.
        editData("commodities.csv", ";2650.40;", ";2660.00;");
        waitFor(() -> column(list, R.id.txtRowPrice).get(0).equals("2660.00"));
        assertEquals(Color.parseColor("#b7edb8"), rowColor(list, 0));
        assertEquals(Color.TRANSPARENT, rowColor(list, 1));
        // The light goes out by itself after a while.
        waitFor(() -> rowColor(list, 0) == Color.TRANSPARENT);

        editData("commodities.csv", ";2660.00;", ";2640.00;");
        // While another screen is current, results for Metals are not applied, so the old price
        // stays through 4.5 seconds of waiting.
        activity.currentScreenName = "another screen";
        long end = System.currentTimeMillis() + 4500;
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals("2660.00", column(list, R.id.txtRowPrice).get(0));
        // Once Metals is current again the next result applies, and the fall lights the row red.
        activity.currentScreenName = "Metals";
        waitFor(() -> column(list, R.id.txtRowPrice).get(0).equals("2640.00"));
        assertEquals(Color.parseColor("#ffb0b0"), rowColor(list, 0));
    }

    @Test
    public void theWeightUnitRescalesThePricesAndIsRestored() {
        // A saved unit applies to the first prices too, which come after the spinner has shown it.
        settings().edit().putInt("weightIndex", 2).commit();
        // Every AsyncTask is held instead of run, so no fetch starts until the main looper has run
        // for a second and the spinner has shown the saved unit.
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        MainActivity activity = startApp();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Only then does the first held task run.
        held.get(0).run();
        loaded(activity, 4);
        waitFor(() -> column(list(activity), R.id.txtRowPrice).get(0).equals("85212.22"));
        Spinner weight = activity.findViewById(R.id.spinnerWeight);
        weight.setSelection(1);
        // Index 1 is Gram, and its price is a thousandth of the one in the saved unit. The row
        // stays unlit, because a new unit is no change of price.
        waitFor(() -> column(list(activity), R.id.txtRowPrice).get(0).equals("85.21"));
        assertEquals(Color.TRANSPARENT, rowColor(list(activity), 0));

        MainActivity again = startApp();
        loaded(again, 4);
        // A new start restores Gram from the saved index.
        assertEquals("Gram", ((Spinner) again.findViewById(R.id.spinnerWeight)).getSelectedItem());
        waitFor(() -> column(list(again), R.id.txtRowPrice).get(0).equals("85.21"));
    }
}
