/*
 * Supplies the rows of the currency picker, one per currency code in Config.CURRENCY_COUNTRY, in
 * sorted order. Each row shows the flag drawable found through the country code, the currency
 * code, and the description from Config.CURRENCY_TEXT. Positions index into arrKeys throughout.
 */
package no.syrolin.goldwidget;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import java.util.Arrays;

public class CurrencyListSelectAdapter extends BaseAdapter {
    private Activity context;
    private LayoutInflater inflater = null;
    String[] arrKeys;

    public CurrencyListSelectAdapter(Activity act) {
        super();
        this.context = act;
        // populate data
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The keys are copied once, when the adapter is built.
        arrKeys = Config.CURRENCY_COUNTRY.keySet().toArray(new String[0]);

        // Natural String order, so "EUR" comes before "GBP" and "NOK".
        Arrays.sort(arrKeys);
    }

    @Override
    public int getCount() {
        return arrKeys.length;
    }

    @Override
    public Object getItem(int i) {
        // Returns the country code, not the currency code.
        return Config.CURRENCY_COUNTRY.get(arrKeys[i]);
    }

    @Override
    public long getItemId(int i) {
        // The id is simply the position in arrKeys.
        return i;
    }

    @Override
    public View getView(int pos, View vi, ViewGroup parent) {
        // Recycled rows are reused, so every field below is set again on each call.
        if(vi == null)
            vi = inflater.inflate(R.layout.row_currency, null);

        ViewCompat.setElevation(vi, 5f);

        ImageView imgFlag = (ImageView) vi.findViewById(R.id.ivFlag);   // Flag
        TextView txtName = (TextView) vi.findViewById(R.id.txtName);    // Name (USD, EUR, etc.)
        TextView txtDesc = (TextView) vi.findViewById(R.id.txtDesc);    // Description

        // Get currency code and corresponding country
        String strCur = arrKeys[pos];
        String strFlag = Config.CURRENCY_COUNTRY.get(strCur).toLowerCase();

        // Set flag for current row
        imgFlag.setImageResource(context.getResources().getIdentifier("f_" + strFlag, "drawable", context.getPackageName()));
        // Set currency name text
        String strName = Config.CURRENCY_TEXT.get(strCur);
        // CurrencySelectActivity reads this text back on a click, so it must hold only the code.
        txtName.setText(strCur);
        // Set currency description text
        txtDesc.setText(strName);

        return vi;
    }
}
