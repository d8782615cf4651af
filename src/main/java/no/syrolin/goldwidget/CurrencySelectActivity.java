/*
 * Lets the user pick a currency and returns it to the activity that started this one. A list-row
 * click and btnShortClick both lead to setCurrency, which adds the code as the "currency" extra,
 * sets RESULT_OK and finishes.
 */
package no.syrolin.goldwidget;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class CurrencySelectActivity  extends AppCompatActivity {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.currency_select_activity);
            Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            final CurrencyListSelectAdapter adapter = new CurrencyListSelectAdapter(this);

            ListView lvCurrency;

            lvCurrency = (ListView)findViewById(R.id.lvCurrency);
            lvCurrency.setAdapter(adapter);

            lvCurrency.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    TextView txt = (TextView) view.findViewById(R.id.txtName);
                    // Reads the code that CurrencyListSelectAdapter wrote into the row's txtName.
                    setCurrency(txt.getText().toString());
                }
            });
        }

    private void setCurrency(String strCur) {
        // Send data back
        Intent i = getIntent();
        i.putExtra("currency", strCur);
        // Confirm OK
        setResult(RESULT_OK, i);
        finish();
    }

    /**
     * The button's tag must hold the currency code; a null tag throws on toString.
     */
    public void btnShortClick(View v ) {
        // Get the short code of the shortcut button
        setCurrency(v.getTag().toString());
    }

}
