/*
 * Opens the app in dollars and checks that it starts on Metals with the four metals and their
 * prices as served.
 */
package no.syrolin.goldwidget;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import org.junit.Test;

import java.util.Arrays;

public class StartTest extends AppTest {

    @Test
    public void appOpensOnMetalsWithTheServicePrices() {
        // USD needs no rate, so the prices shown are the served ones unchanged.
        settings().edit().putString("quotesDefaultCurrency", "USD").commit();
        MainActivity activity = startApp();
        ListView list = activity.findViewById(R.id.lwQuotes);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);

        assertEquals("Metals", activity.currentScreenName);
        assertEquals(Arrays.asList("Gold", "Silver", "Platinum", "Palladium"), column(list, R.id.txtRowName));
        assertEquals(Arrays.asList("2650.40", "31.245", "958.30", "1012.50"), column(list, R.id.txtRowPrice));
    }
}
