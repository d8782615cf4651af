/*
 * Holds one currency pair read from an item of the rates response: its name, time and rate, plus
 * formatting and comparison helpers for display. apiResultCurrencyPair builds each one and then
 * calls setClose with the previous close, which sets change. The change and percentage text depend
 * on that call.
 */
package no.syrolin.goldwidget;

import java.text.DecimalFormat;

import org.json.JSONObject;

public class apiCurrencyPair {
    private String name;
    private String chain;
    private String stock;
    private String unit;
    private String realTime;
    private Double price;
    private Double oldPrice;
    private Double change;
    private Double open;
    private Double close;
    private Double dayLow;
    private Double dayHigh;
    private boolean showExtra;
    private int img;

    private DecimalFormat df = new DecimalFormat("0.00");
    private DecimalFormat df3 = new DecimalFormat("0.000");
    private boolean doResetChange = false;
    /**
     * Set only when Name, Time and Rate could all be read; a missing key leaves it false, and
     * apiResultCurrencyPair drops the item.
     */
    private boolean isValid;

    public apiCurrencyPair(JSONObject item) {
        try {
            this.name = item.getString("Name");
            this.realTime = item.getString("Time");

            this.price = util.round(util.tryParseDouble(item.getString("Rate")),3);
            this.change = 0.0;

            // A null parsed rate becomes 0.0, so the arithmetic getters can unbox it.
            if (price == null) price = 0.0;

            isValid = true;
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * True for a positive change or a null one. A change of exactly 0.0, as when no previous close
     * was found, counts as not higher.
     */
    public boolean isPriceHigher() {
        return change == null || !(change <= 0);
    }
    public String getPriceFormat() {
        if (api.is3Dec(getName())) {
            return df3.format(getPrice());
        }

        return df3.format(getPrice());
    }
    public String getInvertPriceFormat() {
        return df3.format(getInvertPrice());
    }

    /**
     * The percentage is change over the previous close, price - change: price 1.05 with change
     * 0.05 gives "0.05 (5.00%)". The minus sign is kept on the absolute change but stripped from
     * the percent, in both ASCII and Unicode form.
     */
    public String getChangeFormat() {
        if ("gas".equals(getName())) {
            return df3.format(getChange()).replace("−","-") + " ("+df.format((change/(price - change) * 100)).replace("−","").replace("-","")+"%)";
        }
        return df.format(getChange()).replace("−","-") + " ("+df.format((change/(price - change) * 100)).replace("−","").replace("-","")+"%)";
    }
    public String getOpenFormat() {
        return df3.format(open);
    }
    public String getCloseFormat() {
        if (api.is3Dec(getName())) {
            return df3.format(getClose());
        }
        return df.format(getClose());
    }

    public void setOldPrice(Double oldPrice) {
        this.oldPrice = oldPrice;
    }

    /**
     * Removes slashes, so "EUR/USD" becomes "EURUSD", the form looked up in the previous-close
     * map.
     */
    public String getPairName() {
        return name.replace("/", "").replace("\\","");
    }
    public String getName() {
        return name;
    }
    public String getChain() {
        return chain;
    }
    public String getStock() {
        return stock;
    }
    public String getUnit() {
        return unit;
    }
    public String getRealTime() {
        return realTime;
    }
    public Double getPrice() {
        return price;
    }
    /**
     * Reciprocal of the rate, e.g. 1.25 gives 0.8.
     */
    public Double getInvertPrice() {
        return 1/price;
    }

    public Double getOldPrice() {
        return oldPrice;
    }
    public Double getChange() {
        return change;
    }
    public Double getOpen() {
        return open;
    }
    public Double getClose() {
        return close;
    }
    public void setClose(Double close) {
        this.close = close;
        // price less the previous close, as a quote reports its change; 0.0 when they are equal.
        change = price - close;
    }

    public Double getDayLow() {
        return dayLow;
    }
    public Double getDayHigh() {
        return dayHigh;
    }
    public boolean isShowExtra() {
        return showExtra;
    }
    public int getImg() {
        return img;
    }
    public boolean isValid() {
        return isValid;
    }



    public void setDoResetChange(boolean doResetChange) {
        this.doResetChange = doResetChange;
    }
    /**
     * Returns 1, -1 or 0 for a price above, below or equal to the old price. It also returns 0
     * when there is no old price, when the old price is 0, or when doResetChange is set.
     */
    public int priceChange() {
        if (getOldPrice() == null) return 0;
        if (doResetChange) return 0;
        if (getOldPrice() == 0) return 0;
        if (getPrice() > getOldPrice()) return 1;
        if (getPrice() < getOldPrice()) return -1;
        return 0;
    }
}
