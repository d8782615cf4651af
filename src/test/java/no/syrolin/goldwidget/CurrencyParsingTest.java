/*
 * Checks how apiResultCurrencyPair turns a rates body and a previous-closes body into pairs, and
 * how api asks for the closes. Each case builds the rates body with rates(), which puts one rate
 * object or an array of them under query.results.rate. It pairs that body with CLOSES, whose names
 * carry no slash. The last case runs a loopback HTTP server, points the quotes.service property at
 * it and records the path of the request it gets.
 */
package no.syrolin.goldwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The rules the currency screens rest on: reading the rates and their change, and asking for the
 * previous closes.
 */
@RunWith(RobolectricTestRunner.class)
public class CurrencyParsingTest {
    /**
     * EUR and GBP are single rate objects, and CLOSES gives each pair the previous close that its
     * change is measured from.
     */
    private static final String EUR = "{\"Name\":\"USD/EUR\",\"Rate\":\"0.9212\",\"Time\":\"10:00\"}";
    private static final String GBP = "{\"Name\":\"USD/GBP\",\"Rate\":\"0.7864\",\"Time\":\"10:00\"}";
    private static final String CLOSES = "[{\"Name\":\"USDEUR\",\"Close\":0.9187},{\"Name\":\"USDGBP\",\"Close\":0.7891}]";

    private static String rates(String rate) {
        return "{\"query\":{\"results\":{\"rate\":" + rate + "}}}";
    }

    @Test
    public void ratesComeAsAnArrayOrASingleObject() {
        // The third argument lists the pairs in order, so the second pair gets 0.7891, the USDGBP
        // close, as its close.
        apiResultCurrencyPair both = new apiResultCurrencyPair(rates("[" + EUR + "," + GBP + "]"), CLOSES, "USDEUR,USDGBP");
        assertTrue(both.isValid());
        assertEquals("USD/GBP", both.getPairs().get(1).getName());
        assertEquals(0.7891, both.getPairs().get(1).getClose(), 0);

        apiResultCurrencyPair one = new apiResultCurrencyPair(rates(EUR), CLOSES, "USDEUR");
        assertTrue(one.isValid());
        assertEquals(1, one.getPairs().size());
        // The rate 0.9212 is kept to three places, so the price is 0.921.
        assertEquals(0.921, one.getPairs().get(0).getPrice(), 0);
    }

    @Test
    public void errorTextOrNoRatesGiveAnInvalidResult() {
        // An "Error:" prefix with or without text after it, no body at all and an empty rate array
        // all count as no rates, and the pairs are then null rather than an empty list.
        for (String json : new String[]{"Error:", "Error: No Network", null, rates("[]")}) {
            apiResultCurrencyPair result = new apiResultCurrencyPair(json, CLOSES, "USDEUR");
            assertFalse(json, result.isValid());
            assertNull(json, result.getPairs());
        }
    }

    @Test
    public void withoutAPreviousCloseThePriceIsTheCloseAndThereIsNoChange() {
        // An "Error:" closes body leaves every pair without a previous close.
        apiCurrencyPair eur = new apiResultCurrencyPair(rates(EUR), "Error:", "USDEUR").getPairs().get(0);
        assertEquals(eur.getPrice(), eur.getClose());
        assertEquals(0.0, eur.getChange(), 0);
        assertFalse(eur.isPriceHigher());
    }

    @Test
    public void theChangeIsThePriceLessThePreviousClose() {
        apiResultCurrencyPair result = new apiResultCurrencyPair(rates("[" + EUR + "," + GBP + "]"), CLOSES, "USDEUR,USDGBP");
        apiCurrencyPair eur = result.getPairs().get(0);
        apiCurrencyPair gbp = result.getPairs().get(1);
        // The change uses the rounded price: 0.921 - 0.9187 = 0.0023, and 0.0023 / 0.9187 shows as
        // 0.25%. For GBP, 0.786 - 0.7891 = -0.0031, about 0.39% of its close, and the minus sign
        // is kept on the amount only.
        assertEquals(0.0023, eur.getChange(), 1e-9);
        assertTrue(eur.isPriceHigher());
        assertEquals("0.00 (0.25%)", eur.getChangeFormat());
        assertEquals(-0.0031, gbp.getChange(), 1e-9);
        assertFalse(gbp.isPriceHigher());
        assertEquals("-0.00 (0.39%)", gbp.getChangeFormat());
    }

    @Test
    public void previousClosesAreAskedForTheGivenPairs() throws Exception {
        List<String> asked = Collections.synchronizedList(new ArrayList<>());
        // Port 0 lets the system pick a free port, and the handler answers 200 with no body, so
        // only the request path matters.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            asked.add(exchange.getRequestURI().toString());
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        System.setProperty("quotes.service", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            api.getCurrencyPrevClose(new String[]{"USDEUR", "USDGBP"});
        } finally {
            server.stop(0);
            System.clearProperty("quotes.service");
        }
        // Each pair is followed by a comma, the last one too.
        assertEquals(Collections.singletonList("/v7/Finance/GetCurrencyPairPrevClose?pairs=USDEUR,USDGBP,"), asked);
    }
}
