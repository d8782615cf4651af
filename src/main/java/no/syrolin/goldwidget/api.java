/*
 * Static helpers that fetch quote and currency data from a quotes web service as raw JSON strings,
 * cache those strings in private shared preferences with a fetch time, and map short commodity
 * codes to display names, drawable ids and a decimal precision. Every fetch goes through wget and,
 * on any exception, returns the literal "Error:" instead of throwing; the result parsers then
 * treat that text as a parse failure. getCurrencyPair makes two requests, current rates and
 * previous closes, and hands both texts to apiResultCurrencyPair. Commodity JSON is fetched by
 * getQuoteJson and parsed separately through getQuotes, so a cached string can be parsed without a
 * network call.
 */
package no.syrolin.goldwidget;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

public class api {


    /**
     * Comma-separated lowercase codes. getQuoteName and getQuoteImage match codes
     * case-insensitively, while is3Dec needs them lowercase, as written here.
     */
    public static final String Metals = "gold,silver,pl,pa";
    public static final String Energy = "wti,brent,gas,oil,rbob";
    public static final String Grains = "corn,oat,bo,rice,sm,soybean";
    public static final String LiveStock = "cattle,feeder,hogs";
    public static final String Soft = "cocoa,coffee,cotton,lumber,orange,sugar";
    /**
     * Energy, Grains, Soft and LiveStock joined in that order; the metal codes are not part of it.
     */
    public static final String Commodity = "wti,brent,gas,oil,rbob,corn,oat,bo,rice,sm,soybean,cocoa,coffee,cotton,lumber,orange,sugar,cattle,feeder,hogs";

    /**
     * Joins the pairs with commas and then cuts the final character, so [EURUSD, USDNOK] becomes
     * "EURUSD,USDNOK". The list must hold at least one pair for that cut to work. The same joined
     * string feeds the rate request, the previous-close request and the result. If the history
     * request fails, a result is still built, and its pairs then take their own price as close.
     */
    public static apiResultCurrencyPair getCurrencyPair(List<String> currencyArray) {

        String q = "";
        for (String string : currencyArray) {
            q += string +",";
        }
        q = q.substring(0, q.length()-1);
        String json = getCurrencyJson(q);
        String jsonHistory;
        try {
            jsonHistory = new wget(null).get("https://www.quotes-service.example/v7/Finance/GetCurrencyPairPrevClose?pairs=" + q);
        } catch (Exception e) {
            // This fallback is not "Error: No Network", so apiResultCurrencyPair tries to read it
            // as a JSON array, fails, and continues with no previous closes.
            jsonHistory = "Error:";
            e.printStackTrace();
        }
        return new apiResultCurrencyPair(json, jsonHistory, q);
    }

    /**
     * Returns the response body unparsed, or "Error:"; getCurrencyHistory wraps it.
     */
    private static String getCurrencyHistoryJson(String pair, String range) {
        String json;
        try {
            json = new wget(null).get("https://www.quotes-service.example/v7/Finance/GetCurrencyPairChartData?pair=" + pair + "&r=" + range);
        } catch (Exception e) {
            json = "Error:";
            e.printStackTrace();
        }
        return json;
    }

    public static apiCurrencyHistory getCurrencyHistory(String pair, String range) {
        String json = getCurrencyHistoryJson(pair, range);
        return new apiCurrencyHistory(json);
    }

    /**
     * Unlike getCurrencyPair, the joined string keeps its trailing comma, e.g. "EURUSD,USDNOK,".
     * An empty array sends no pairs.
     */
    public static apiCurrencyHistory getCurrencyPrevClose(String[] pairs) {
        String q = "";
        for (String pair : pairs) {
            q += pair + ",";
        }
        String json;
        try {
            json = new wget(null).get("https://www.quotes-service.example/v7/Finance/GetCurrencyPairPrevClose?pairs=" + q);
        } catch (Exception e) {
            json = "Error:";
            e.printStackTrace();
        }
        return new apiCurrencyHistory(json);
    }

    /**
     * Helper behind getCurrencyPair; q is the already joined pair list without a trailing comma.
     */
    private static String getCurrencyJson(String q) {
        String json;
        try {
            json = new wget(null).get("https://www.quotes-service.example/v7/Finance/GetCurrencyPair?pairs=" + q);
        } catch (Exception e) {
            json = "Error:";
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Returns the commodity response text unparsed. It can be stored with saveJsonCache and parsed
     * later by getQuotes. A failure gives "Error:", which apiResultQuote turns into an invalid
     * result with no quotes.
     */
    public static String getQuoteJson(String q) {
        String json;
        try {
            json = new wget(null).get("https://www.quotes-service.example/v7/Finance/GetCommodities?q="+q);
        } catch (Exception e) {
            json = "Error:";
            e.printStackTrace();
        }
        return json;
    }

    public static void saveJsonCache(Context context, String key, String data) {
        //get the shared preferences
        Context context1 = context.getApplicationContext();
        // Going through the application context means every caller reaches the same "data"
        // preferences file, whatever Context it passes.
        SharedPreferences prefs = context1.getSharedPreferences("data",Context.MODE_PRIVATE);
        // The value and its key + ".time" timestamp go into one editor, so apply() writes them
        // together in the background; reads in this process see them at once.
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(key, data);
        // When it was fetched, shown by a widget that is redrawn from it.
        edit.putLong(key + ".time", System.currentTimeMillis());
        edit.apply();
    }
    public static String getJsonCache(Context context, String key) {
        //get the shared preferences
        Context context1 = context.getApplicationContext();
        SharedPreferences prefs = context1.getSharedPreferences("data",Context.MODE_PRIVATE);
        // Returns null when nothing has been saved under key; the ".time" entry is not read here.
        return prefs.getString(key, null);
    }

    /**
     * Parses JSON that was already fetched or cached, with no network request; quote becomes the
     * result's q.
     */
    public static apiResultQuote getQuotes(String json, String quote) {
        return new apiResultQuote(json, quote);
    }

    /**
     * Compares lowercased codes, so "RBOB", "rbob" and "Rbob" all give "RBOB Gasoline". An unknown
     * code such as "xyz" is returned as given. "ali" and "hg" are named here but appear in none of
     * the group constants.
     */
    public static String getQuoteName(String q) {
        String name;
        if (q.toLowerCase().equals("Oil".toLowerCase())) {
            name = "Heating Oil";
        } else if (q.toLowerCase().equals("RBOB".toLowerCase())) {
            name = "RBOB Gasoline";
        } else if (q.toLowerCase().equals("WTI".toLowerCase())) {
            name = "WTI Crude Oil";
        } else if (q.toLowerCase().equals("Brent".toLowerCase())) {
            name = "Brent Crude Oil";
        } else if (q.toLowerCase().equals("Gas".toLowerCase())) {
            name = "Natural gas";
        } else if (q.toLowerCase().equals("Ali".toLowerCase())) {
            name = "Aluminum";
        } else if (q.toLowerCase().equals("HG".toLowerCase())) {
            name = "Copper";
        } else if (q.toLowerCase().equals("Gold".toLowerCase())) {
            name = "Gold";
        } else if (q.toLowerCase().equals("PA".toLowerCase())) {
            name = "Palladium";
        } else if (q.toLowerCase().equals("PL".toLowerCase())) {
            name = "Platinum";
        } else if (q.toLowerCase().equals("Silver".toLowerCase())) {
            name = "Silver";
        } else if (q.toLowerCase().equals("Corn".toLowerCase())) {
            name = "Corn";
        } else if (q.toLowerCase().equals("Oat".toLowerCase())) {
            name = "Oats";
        } else if (q.toLowerCase().equals("Rice".toLowerCase())) {
            name = "Rough Rice";
        } else if (q.toLowerCase().equals("SM".toLowerCase())) {
            name = "Soybean Meal";
        } else if (q.toLowerCase().equals("BO".toLowerCase())) {
            name = "Soybean Oil";
        } else if (q.toLowerCase().equals("Soybean".toLowerCase())) {
            name = "Soybeans";
        } else if (q.toLowerCase().equals("Feeder".toLowerCase())) {
            name = "Feeder Cattle";
        } else if (q.toLowerCase().equals("Hogs".toLowerCase())) {
            name = "Lean Hogs";
        } else if (q.toLowerCase().equals("Cattle".toLowerCase())) {
            name = "Live Cattle";
        } else if (q.toLowerCase().equals("Cocoa".toLowerCase())) {
            name = "Cocoa";
        } else if (q.toLowerCase().equals("Coffee".toLowerCase())) {
            name = "Coffee";
        } else if (q.toLowerCase().equals("Cotton".toLowerCase())) {
            name = "Cotton";
        } else if (q.toLowerCase().equals("Lumber".toLowerCase())) {
            name = "Lumber";
        } else if (q.toLowerCase().equals("Orange".toLowerCase())) {
            name = "Orange Juice";
        } else if (q.toLowerCase().equals("Sugar".toLowerCase())) {
            name = "Sugar";
        } else {
            name = q;
        }
        return name;
    }

    /**
     * Uses the same code table as getQuoteName, and "soybean" maps to q_soybeans. An unmatched
     * code returns 0, the value Android uses for no resource.
     */
    public static int getQuoteImage(String q) {
        int img = 0;
        if (q.toLowerCase().equals("Oil".toLowerCase())) {
            img = R.drawable.q_oil;
        } else if (q.toLowerCase().equals("RBOB".toLowerCase())) {
            img = R.drawable.q_rbob;
        } else if (q.toLowerCase().equals("WTI".toLowerCase())) {
            img = R.drawable.q_wti;
        } else if (q.toLowerCase().equals("Brent".toLowerCase())) {
            img = R.drawable.q_brent;
        } else if (q.toLowerCase().equals("Gas".toLowerCase())) {
            img = R.drawable.q_gas;
        } else if (q.toLowerCase().equals("Ali".toLowerCase())) {
            img = R.drawable.q_ali;
        } else if (q.toLowerCase().equals("HG".toLowerCase())) {
            img = R.drawable.q_hg;
        } else if (q.toLowerCase().equals("Gold".toLowerCase())) {
            img = R.drawable.q_gold;
        } else if (q.toLowerCase().equals("PA".toLowerCase())) {
            img = R.drawable.q_pa;
        } else if (q.toLowerCase().equals("PL".toLowerCase())) {
            img = R.drawable.q_pl;
        } else if (q.toLowerCase().equals("Silver".toLowerCase())) {
            img = R.drawable.q_silver;
        } else if (q.toLowerCase().equals("Corn".toLowerCase())) {
            img = R.drawable.q_corn;
        } else if (q.toLowerCase().equals("Oat".toLowerCase())) {
            img = R.drawable.q_oat;
        } else if (q.toLowerCase().equals("Rice".toLowerCase())) {
            img = R.drawable.q_rice;
        } else if (q.toLowerCase().equals("SM".toLowerCase())) {
            img = R.drawable.q_sm;
        } else if (q.toLowerCase().equals("BO".toLowerCase())) {
            img = R.drawable.q_bo;
        } else if (q.toLowerCase().equals("Soybean".toLowerCase())) {
            img = R.drawable.q_soybeans;
        } else if (q.toLowerCase().equals("Feeder".toLowerCase())) {
            img = R.drawable.q_feeder;
        } else if (q.toLowerCase().equals("Hogs".toLowerCase())) {
            img = R.drawable.q_hogs;
        } else if (q.toLowerCase().equals("Cattle".toLowerCase())) {
            img = R.drawable.q_cattle;
        } else if (q.toLowerCase().equals("Cocoa".toLowerCase())) {
            img = R.drawable.q_cocoa;
        } else if (q.toLowerCase().equals("Coffee".toLowerCase())) {
            img = R.drawable.q_coffee;
        } else if (q.toLowerCase().equals("Cotton".toLowerCase())) {
            img = R.drawable.q_cotton;
        } else if (q.toLowerCase().equals("Lumber".toLowerCase())) {
            img = R.drawable.q_lumber;
        } else if (q.toLowerCase().equals("Orange".toLowerCase())) {
            img = R.drawable.q_orange;
        } else if (q.toLowerCase().equals("Sugar".toLowerCase())) {
            img = R.drawable.q_sugar;
        }
        return img;
    }

    /**
     * Returns the raw commodity chart text for code q and the given range, or "Error:"; nothing
     * here parses it.
     */
    public static String GetBackgroundChartData(String q, String range) {
        String jsondata;
        try {
            jsondata = new wget(null).get("https://www.quotes-service.example/v7/Finance/GetCommoditiesChartData?name="+q+"&range="+range);
        } catch (Exception e) {
            jsondata = "Error:";
            e.printStackTrace();
        }

        return jsondata;
    }

    /**
     * Codes whose prices are shown with three decimals instead of two. Matching is exact and
     * case-sensitive, so "silver" gives true but "Silver" gives false.
     */
    public static Boolean is3Dec(String paramToCheckNow) {
        switch (paramToCheckNow) {
            case "silver":
            case "hg":
            case "gas":
            case "oil":
            case "rbob":
                return true;
            default:
                return false;
        }
    }
}
