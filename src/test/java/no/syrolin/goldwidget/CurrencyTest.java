/*
 * Drives the currency picker and the two screens that use it through MainActivity, with prices
 * from the test's quotes service and data files changed by editData. pick() acts for the user: it
 * taps the currency button, checks that CurrencySelectActivity was asked for a result, and hands
 * back a code under the "currency" extra, as the picker does. The choice is saved under
 * quotesDefaultCurrency and read back by a fresh startApp(). The last case calls
 * api.getCurrencyPair directly.
 */
package no.syrolin.goldwidget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;
import java.util.List;

/**
 * The currency picker, the currency on Metals and the currency-rates screen, as a new user meets them.
 */
public class CurrencyTest extends AppTest {

    /**
     * Reads the price column of the quotes list as the text shown.
     */
    private static List<String> prices(MainActivity activity) {
        return column(activity.findViewById(R.id.lwQuotes), R.id.txtRowPrice);
    }

    /** Taps the screen's currency button and answers the picker it opens with code. */
    private static void pick(MainActivity activity, String code) {
        activity.findViewById(R.id.btnSelectCurrency).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CurrencySelectActivity.class.getName(), request.getComponent().getClassName());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("currency", code));
    }

    @Test
    public void thePickerListsEveryCurrencyAndReturnsTheOneTappedOrNone() {
        // setup() takes the picker through create, start and resume, so its list is filled before
        // it is read.
        ActivityController<CurrencySelectActivity> controller = Robolectric.buildActivity(CurrencySelectActivity.class).setup();
        CurrencySelectActivity picker = controller.get();
        ListView list = picker.findViewById(R.id.lvCurrency);
        List<String> codes = column(list, R.id.txtName);
        assertEquals(Config.CURRENCY_COUNTRY.size(), codes.size());
        // The list is in code order and holds one row per entry of Config.CURRENCY_COUNTRY, each
        // with the currency's full name beside its code.
        assertEquals(Arrays.asList("AUD", "BRL", "CAD"), codes.subList(0, 3));
        assertEquals("Norwegian Krone", column(list, R.id.txtDesc).get(codes.indexOf("NOK")));

        // The row is tapped through the list itself, with the row's view and position, so the item
        // click listener gets what a real tap gives.
        list.performItemClick(list.getAdapter().getView(codes.indexOf("EUR"), null, list), codes.indexOf("EUR"), 0);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("EUR", shadowOf(picker).getResultIntent().getStringExtra("currency"));

        CurrencySelectActivity shortcut = Robolectric.buildActivity(CurrencySelectActivity.class).setup().get();
        // The shortcut buttons sit beside the list and carry their currency code as their tag.
        Button gbp = (Button) ((android.view.ViewGroup) shortcut.findViewById(R.id.lvCurrency).getParent()).findViewWithTag("GBP");
        gbp.performClick();
        assertEquals("GBP", shadowOf(shortcut).getResultIntent().getStringExtra("currency"));

        CurrencySelectActivity back = Robolectric.buildActivity(CurrencySelectActivity.class).setup().get();
        // Leaving with back returns RESULT_CANCELED and no code.
        back.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
    }

    @Test
    public void metalsShowInTheChosenCurrencyWhichIsRemembered() throws Exception {
        MainActivity activity = startApp();
        assertEquals("NOK", ((TextView) activity.findViewById(R.id.btnSelectCurrency)).getText().toString());
        // USD to NOK is 10.8425 at the stand-in, rounded to 10.843.
        waitFor(() -> prices(activity).size() == 4 && prices(activity).get(0).equals("28738.29"));

        activity.findViewById(R.id.btnSelectCurrency).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancelled pick, with no result intent, must leave the currency as it was.
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertEquals("NOK", ((TextView) activity.findViewById(R.id.btnSelectCurrency)).getText().toString());

        pick(activity, "EUR");
        ListView list = activity.findViewById(R.id.lwQuotes);
        // Gold at 2650.40 times the EUR rate 0.9212, rounded to 0.921, gives 2441.02.
        waitFor(() -> prices(activity).get(0).equals("2441.02"));
        // A new rate, whichever of the rate and the quotes comes back first, is no change of price.
        editData("currencies.csv", "EUR;0.9212;", "EUR;0.9500;");
        // At 0.95 the same gold is 2650.40 * 0.95 = 2517.88.
        waitFor(() -> prices(activity).get(0).equals("2517.88"));
        for (int row = 0; row < 4; row++) {
            assertEquals(Color.TRANSPARENT, ((ColorDrawable) list.getAdapter().getView(row, null, list).getBackground()).getColor());
        }
        assertEquals("EUR", settings().getString("quotesDefaultCurrency", null));

        // With the service stopped, USD still shows at once, because dollar prices need no rate
        // and are the prices as served.
        service.stop();
        pick(activity, "USD");
        assertEquals("2650.40", prices(activity).get(0));

        // A new start reads the saved code back and shows its flag.
        MainActivity again = startApp();
        assertEquals("USD", ((TextView) again.findViewById(R.id.btnSelectCurrency)).getText().toString());
        assertEquals(again.getDrawable(R.drawable.f_us).getConstantState(),
                ((android.widget.ImageView) again.findViewById(R.id.ivCurrency)).getDrawable().getConstantState());
    }

    @Test
    public void dollarsCanBePickedBeforeAnyQuoteHasLoaded() {
        // The executor swallows every AsyncTask, so no quote or rate ever arrives, yet picking USD
        // must still work and be saved.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        MainActivity activity = startApp();
        pick(activity, "USD");
        assertEquals("USD", settings().getString("quotesDefaultCurrency", null));
    }

    @Test
    public void theRatesScreenShowsTheBaseAgainstEurNokAndGbpWithTheirChange() throws Exception {
        MainActivity activity = startApp();
        menu(activity, R.id.menuCurrencies);
        // The rates screen has three rows, so the wait ends only once its own list has replaced
        // the four-row metals list.
        waitFor(() -> activity.findViewById(R.id.lwQuotes) != null && ((ListView) activity.findViewById(R.id.lwQuotes)).getAdapter() != null
                && ((ListView) activity.findViewById(R.id.lwQuotes)).getAdapter().getCount() == 3);
        ListView list = activity.findViewById(R.id.lwQuotes);
        assertEquals("NOK", ((TextView) activity.findViewById(R.id.btnSelectCurrency)).getText().toString());
        // The chosen currency is the base of every row, and its row against itself sits in the
        // middle.
        assertEquals(Arrays.asList("NOK/EUR", "NOK/NOK", "NOK/GBP"), column(list, R.id.txtRowName));

        pick(activity, "USD");
        waitFor(() -> column(list, R.id.txtRowName).get(0).equals("USD/EUR"));
        // Prices are shown to three places, and the inverted price is 1 / 0.921 = 1.0858, shown as
        // 1.086.
        assertEquals(Arrays.asList("0.921", "10.843", "0.786"), column(list, R.id.txtRowPrice));
        assertEquals("1.086", column(list, R.id.txtRowInvertPrice).get(0));
        // EUR rose from 0.9187 and GBP fell from 0.7891.
        assertEquals(Arrays.asList("0.00 (0.25%)", "0.04 (0.39%)", "-0.00 (0.39%)"), column(list, R.id.txtRowChange));
        // The NOK row's change is 10.843 - 10.8010 = 0.042, about 0.39% of its close. The GBP row
        // at index 2 is falling, so its change is drawn in this red.
        TextView gbp = list.getAdapter().getView(2, null, list).findViewById(R.id.txtRowChange);
        assertEquals(Color.parseColor("#C62828"), gbp.getCurrentTextColor());
        assertEquals("USD", settings().getString("quotesDefaultCurrency", null));

        // With the service stopped, going back to the rates screen shows the error and the retry
        // button and keeps the saved USD.
        service.stop();
        menu(activity, R.id.menuCurrencies);
        waitFor(() -> activity.findViewById(R.id.txtChartDownloadError).getVisibility() == android.view.View.VISIBLE);
        assertEquals("USD", ((TextView) activity.findViewById(R.id.btnSelectCurrency)).getText().toString());
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.btnChartRefresh).getVisibility());
    }

    @Test
    public void pairsAreAskedAsTheyAreGivenAndPairedWithTheirPreviousClose() {
        // Pairs are asked for in the given order, and each takes the close of the entry with the
        // same name.
        apiResultCurrencyPair result = api.getCurrencyPair(Arrays.asList("USDEUR", "NOKEUR"));
        assertEquals(2, result.getPairs().size());
        // NOK/EUR is worked out from the two USD rates rather than read as one rate.
        assertEquals("NOK/EUR", result.getPairs().get(1).getName());
        // 0.9212 / 10.8425 and 0.9187 / 10.8010, both to four places
        assertEquals(0.085, result.getPairs().get(1).getPrice(), 0);
        // The close keeps four places, while the price is rounded to three.
        assertEquals(0.0851, result.getPairs().get(1).getClose(), 0);
    }
}
