/*
 * Holds one commodity quote read from an item of the "r" array in the quotes response, with short
 * JSON keys mapped to fields. Price, change and open are multiplied by rate, which is 1.0 unless
 * apiResultQuote sets another value. Day low and day high are not scaled. The formatting helpers
 * choose two or three decimals through api.is3Dec.
 */
package no.syrolin.goldwidget;

import java.text.DecimalFormat;

import org.json.JSONObject;

public class apiQuote {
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
    private Double rate;
    private Double dayLow;
    private Double dayHigh;
    private boolean showExtra;
    private int img;

    DecimalFormat df = new DecimalFormat("0.00");
    DecimalFormat df3 = new DecimalFormat("0.000");
    private boolean doResetChange = false;
    /**
     * True only when every key read below, including "dr", was present.
     */
    private boolean isValid;

    public apiQuote(JSONObject item) {
        try {
            this.name = item.getString("n");
            this.chain = item.getString("ch");
            this.unit = item.getString("u");
            this.stock = item.getString("e"); //Stock Exchange
            this.realTime = item.getString("rt");

            // getString throws on any missing key, which skips the remaining steps and leaves
            // isValid false.
            String ch = item.getString("c");
            String drs = item.getString("dr");
            String op = item.getString("o");

            this.price = util.tryParseDouble(item.getString("p"));

            this.change = util.tryParseDouble(ch);

            this.open = util.tryParseDouble(op);

            if (this.price == null) this.price = 0.0;
            // oldPrice starts at 0.0, so priceChange returns 0 until setOldPrice supplies a
            // non-zero value.
            if (this.oldPrice == null) this.oldPrice = 0.0;
            if (this.change == null) this.change = 0.0;
            if (this.open == null) this.open = 0.0;
            this.rate = 1.0;

            // day range is given as "low - high"
            if (drs != null && drs.contains("-")) {
                // Splits "1.20 - 1.35" into a low of 1.20 and a high of 1.35. Any other part
                // count, such as one caused by a negative bound, leaves both null.
                String[] drss = drs.split("\\-");
                if (drss.length == 2) {
                    this.dayLow = util.tryParseDouble(drss[0].trim());
                    this.dayHigh = util.tryParseDouble(drss[1].trim());
                }
            }

            isValid = true;
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public Double getRate() {
        return rate;
    }

    public void setRate(Double rate) {
        this.rate = rate;
    }

    public boolean isPriceHigher() {
        return change == null || !(change <= 0);
    }
    public String getPriceFormat() {
        if (api.is3Dec(getName())) {
            return df3.format(getPrice());
        }

        return df.format(getPrice());
    }
    public String getChangeFormat() {
        // The percent uses the raw fields; rate multiplies change and price alike, so it cancels
        // out. Price 80 with change 2 gives 2/78, shown as "2.00 (2.56%)".
        if ("gas".equals(getName())) {
            return df3.format(getChange()).replace("−","-") + " ("+df.format((change/(price - change) * 100)).replace("−","").replace("-","")+"%)";
        }
        return df.format(getChange()).replace("−","-") + " ("+df.format((change/(price - change) * 100)).replace("−","").replace("-","")+"%)";
    }
    public String getOpenFormat() {
        if (api.is3Dec(getName())) {
            return df3.format(open);
        }
        return df.format(open);
    }
    public String getCloseFormat() {
        if (api.is3Dec(getName())) {
            return df3.format(getClose());
        }
        return df.format(getClose());
    }

    /**
     * Drops ".NYM", so "XX.NYM" is shown as "XX".
     */
    public String getChainFormat() {
        return getChain().replace(".NYM","");
    }

    public void setOldPrice(Double oldPrice) {
        this.oldPrice = oldPrice;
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
        return price * rate;
    }
    public Double getOldPrice() {
        return oldPrice;
    }
    public Double getChange() {
        return change*rate;
    }
    public Double getOpen() {
        return open*rate;
    }
    /**
     * The previous close is derived rather than read: price 80, change 2 and rate 10 give 800 - 20
     * = 780.
     */
    public Double getClose() {
        // getPrice and getChange are already scaled by rate.
        return getPrice() - getChange();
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
     * Compares the rate-scaled price with the stored old price. Returns 0 when the old price is
     * missing or 0, or when doResetChange is set.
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
