/*
 * Shows a list of quotes for one query, keeps it current by polling, and can convert prices by a
 * currency rate and a weight unit. onStart first fills the list from a disk cache, then starts a
 * timer that launches a background quote fetch every 3.5 seconds. When the currency and weight
 * controls are enabled and the currency is not USD, each tick also starts a currency-pair fetch.
 * onStop cancels the timer and broadcasts a widget update. Quote results pass through
 * setListViewData, which drops them unless the query and the visible screen still match, and then
 * through setAdapter. Currency and weight combine into one multiplier pushed into the adapter, and
 * both choices are saved in shared preferences.
 */
package no.syrolin.goldwidget;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class QuotesFragment extends Fragment {

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";

    // view controls
    private ListView lwQuotes;
    private ImageButton btnChartRefresh;
    private TextView txtChartDownloadError;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ImageView ivCurrency;
    private Button btnSelectCurrency;

    /**
     * Default currency until loadSettings or the currency picker replaces it; currencyRate stays
     * 1.0 until a currency fetch for this code completes.
     */
    private String strCurrency = "NOK";
    private Spinner spinnerWeight;
    /**
     * Saved spinner position applied by loadWeightAdapter; 0 is the first unit, Troy ounce.
     */
    private Integer intWeightIndex = 0;

    /**
     * Maps a unit name to troy ounces per unit, kept in insertion order so that spinner positions
     * line up with entries.
     */
    private LinkedHashMap<String, Double> map;

    /**
     * Screen name, compared with the activity's current screen in isValid and stored as the list
     * view tag.
     */
    private String mParam1;
    /**
     * Quote query sent to the api, also used as the cache key.
     */
    private String mParam2;
    /**
     * When false, the currency row is hidden, the weight spinner gets no adapter and the timer
     * makes no currency fetches.
     */
    private Boolean mParam3;
    /**
     * rate is recomputed as currencyRate * weightRate wherever either factor changes; for example
     * currencyRate 10.0 with Kilogram gives about 321.507.
     */
    private Double currencyRate = 1.0, weightRate  = 1.0, rate = 1.0;

    private QuotesAdapter adapter;

    private Timer timApiUpdate; // 3.5 seconds between api calls
    private Timer timResetBackground; // reset listitem background color after 2 sec

    /**
     * At most one task of each kind runs at a time; a new one starts only when the field is null
     * or its task has finished.
     */
    private getDataAsync iapi;
    private getCurrencyDataAsync iapiCurrency;


    /**
     * False until the first quote task is created, so only that first fetch shows the refresh
     * indicator.
     */
    private boolean init;
    /**
     * Set when the currency changes and copied into the next quote task; cleared in
     * setListViewData once a result carrying it comes back.
     */
    private boolean isCurrencySwitch = false;

    public QuotesFragment() {
        // Required empty public constructor
    }

    /**
     * Packs the three parameters into the argument bundle, so the platform can recreate the
     * fragment through the empty constructor and onCreate can read them back.
     */
    public static QuotesFragment newInstance(String param1, String param2, boolean param3) {
        QuotesFragment fragment = new QuotesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putBoolean(ARG_PARAM3, param3);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
            mParam3 = getArguments().getBoolean(ARG_PARAM3);
            adapter = null; // reset quote adapter
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View fragmentView = inflater.inflate(R.layout.fragment_quotes, container, false);
        setViews(fragmentView);
        // setViews has already run loadSettings, which may set strCurrency from preferences.
        // Passing strCurrency reapplies the saved or default code to the flag image and the button
        // without flagging a switch, since the code is unchanged.
        setCurrentCurrency(strCurrency);
        return fragmentView;
    }

    @Override
    public void onStart(){
        super.onStart();
        // Cached data fills the list before the first network result arrives.
        getSetDateFromCache();
        apiStartAutoUpdate();
    }

    @Override
    public void onStop(){

        // Sends the app widget update broadcast as the fragment leaves the screen; any failure,
        // such as having no activity, is swallowed.
        try{
             // update widget
            Intent intent = new Intent(android.appwidget.AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            getActivity().sendBroadcast(intent);
        }
        catch(Exception ex){
        }

        try{
            // Stops polling; a cancelled Timer cannot be rescheduled, so onStart builds a new one
            // each time.
            timApiUpdate.cancel();
        }
        catch(Exception ex){
            System.out.println("Ex onStop() timUpdate.cancel()");
        }
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker returns its code in the "currency" extra. USD needs no conversion, so the
        // currency factor is set straight to 1.0 and the weight factor is kept. Any other code
        // starts a pair fetch with the loading indicator, and the rate changes when that fetch
        // completes.
        if (resultCode == Activity.RESULT_OK) {
            String result=data.getStringExtra("currency");
            Log.d("new currnecy", result);
            setCurrentCurrency(result);
            saveSettings(result, null);
            if(result.equals("USD")){
                setRate(1.0, weightRate);
            }else{
                Boolean isShowLoading = true; // show loading,
                apiCurrencyUpdate(isShowLoading, result);
            }

        }
    }

    private void setViews(View fragmentView) {

        if(!mParam3){ // hide currency control
            RelativeLayout rel = (RelativeLayout) fragmentView.findViewById(R.id.rel_currency);
            rel.setVisibility(View.GONE);
        }
        // These two views must be found before loadSettings below, because a saved currency calls
        // setCurrentCurrency, which writes to them.
        ivCurrency = (ImageView) fragmentView.findViewById(R.id.ivCurrency);
        btnSelectCurrency = (Button) fragmentView.findViewById(R.id.btnSelectCurrency);
        btnSelectCurrency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), CurrencySelectActivity.class);
                // The choice comes back in onActivityResult, which does not check request code
                // 1000.
                startActivityForResult(intent, 1000);
            }
        });

        spinnerWeight = (Spinner) fragmentView.findViewById(R.id.spinnerWeight);

        // Must also run before loadWeightAdapter, which selects the saved index.
        loadSettings(); // fill in intWeightIndex used below
        if(mParam3){
            loadWeightAdapter();
        }



        lwQuotes = (ListView) fragmentView.findViewById(R.id.lwQuotes);
        lwQuotes.setTag(mParam1);
        TextView txtError = (TextView) fragmentView.findViewById(R.id.txtChartDownloadError);
        ImageButton btnRefresh = (ImageButton) fragmentView.findViewById(R.id.btnChartRefresh);

        // activate/handle swipe refresh container
        mSwipeRefreshLayout = (SwipeRefreshLayout) fragmentView.findViewById(R.id.activity_main_swipe_refresh_layout);
        // Pull to refresh stays off; only the async tasks turn the refresh indicator on and off.
        mSwipeRefreshLayout.setEnabled(false); // disable user pull refresh
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnChartRefresh_Click();
            }
        });

        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        btnChartRefresh_Click();
                    }
                }
        );

        lwQuotes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Each row keeps the display name in txtRowName's text and the quote symbol in its
                // tag; the chart title joins the name and the range text with " - ".
                TextView ti = view.findViewById(R.id.txtRowName);
                TextView tiRange = view.findViewById(R.id.txtRowRangeHeader);
                showChart(ti.getText().toString(), ti.getTag().toString(), ti.getText().toString() + " - " + tiRange.getText().toString());
            }
        });

        txtChartDownloadError = (TextView) fragmentView.findViewById(R.id.txtChartDownloadError);
        btnChartRefresh = (ImageButton) fragmentView.findViewById(R.id.btnChartRefresh);
        btnChartRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuotesFragment.this.apiUpdate();
            }
        });



    }

    private void loadWeightAdapter() {
        // Values are troy ounces per unit, so Troy ounce is 1.0 and a gram is 0.0321507.
        map = new LinkedHashMap<String, Double>()
        {
            {
                put("Troy ounce", 1.0);
                put("Gram", 0.0321507);
                put("Kilogram", 32.15070000000772);
                put("Pound", 14.583312210162498);
                put("Stone", 204.167);
                put("Ounce", 0.911458);
            }
        };

        // A LinkedHashMap key set keeps insertion order, so an array index equals a spinner
        // position.
        String[] keys = map.keySet().toArray(new String[0]);
        ArrayAdapter<String> weightAdapter = new ArrayAdapter<String>(getActivity().getBaseContext(), android.R.layout.simple_spinner_item, keys);
        spinnerWeight.setAdapter(weightAdapter);
        spinnerWeight.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String strName = new ArrayList<String>(map.keySet()).get(position);
                weightRate = map.get(strName);
                rate = currencyRate * weightRate;
                if(adapter != null){
                    adapter.setRate(rate);
                    adapter.updateCurrentData();
                    saveSettings(null, position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Restores the saved unit; the resulting onItemSelected call sets weightRate.
        spinnerWeight.setSelection(intWeightIndex);
    }

    private void btnChartRefresh_Click() {
    }




    /**
     * Opens the chart in MainActivity using the range of the last chart shown; any failure, such
     * as the activity not being a MainActivity, is only logged.
     */
    private void showChart(String strDisplayName, String strQoute, String strDisplayTitle) {
        try {
            MainActivity a = (MainActivity) getActivity();
            String chartRange = a.CurrentChartRange; // last charts range, ie: 1d
            a.setChartFragment(strDisplayName, strQoute, chartRange, false, strDisplayTitle);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns true only when MainActivity's current screen name equals mParam1, so results for a
     * page the user has left are dropped; a null or different activity falls into the catch and
     * gives false.
     */
    private boolean isValid() {
        // determine if user has changed page(s)
        boolean isValid = false;
        try {
            MainActivity a = (MainActivity) getActivity();
            if(a.currentScreenName.equals(mParam1)) {
                isValid = true;
            }
        } catch(Exception ex) {
            isValid = false;
            ex.printStackTrace();
        }
        return isValid;
    }

    /**
     * Builds the adapter on first use and attaches it. Data is applied only when it is valid or
     * when updateOnly is true, in which case even null is passed on. If the adapter then reports a
     * price change, a timer clears the highlight two seconds later.
     */
    private void setAdapter(apiResultQuote data, boolean updateOnly) {
        if(adapter == null) {
            adapter = new QuotesAdapter(getActivity());
            // The weight spinner may have picked its unit before there was an adapter.
            adapter.setRate(rate);
        }
        // Back from a chart gives this fragment a new list view.
        if(lwQuotes.getAdapter() != adapter) {
            lwQuotes.setAdapter(adapter);
        }

        if((data != null && data.isValid()) || updateOnly) {
            adapter.setData(data);
            boolean isWillPriceChange = adapter.WillPriceChange();
            if(isWillPriceChange) {
                adapterStartResetBackground(); // reset background to transparent after x seconds
            }
        }
    }

    // api functions
    private void apiStartAutoUpdate() {
        // With delay 0 and period 3500 the first run is immediate. Runs happen on the timer's own
        // thread, so apiUpdate and apiCurrencyUpdate post their work to the UI thread.
        timApiUpdate = new Timer();
        timApiUpdate.schedule( new TimerTask(){
                                   public void run() {
                                       if (mParam3 && !strCurrency.equals("USD")) { // inhibit running the api on generic lists
                                           Boolean isShowLoading = false;
                                           apiCurrencyUpdate(isShowLoading, strCurrency);
                                       }
                                       QuotesFragment.this.apiUpdate();
                                   }
                               }
                ,0, 3500L);
    }

    /**
     * AsyncTask has to be created and executed on the UI thread, hence the post. If the previous
     * task is still running, this tick is skipped so fetches never overlap. Once the fragment is
     * detached, getActivity() returns null and the outer catch swallows the error.
     */
    private void apiUpdate() {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if(iapi == null || iapi.getStatus() == AsyncTask.Status.FINISHED) {
                            // Passing !init makes only the first fetch show the loading indicator.
                            iapi = new getDataAsync(mParam2, !init, isCurrencySwitch);
                            init = true;
                            iapi.execute();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    private void apiCurrencyUpdate(Boolean isShowLoading, String currencyCode) {
        // get updated currency exchange
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (iapiCurrency != null && (iapiCurrency.getStatus() == AsyncTask.Status.FINISHED)) {
                        }
                    } catch (Exception ex) { }
                    try {
                        // While a currency task is running this call does nothing, so a code
                        // requested meanwhile is left to a later call.
                        if(iapiCurrency != null && iapiCurrency.getStatus() != AsyncTask.Status.FINISHED) {
                            Log.d("", "run: iapiCurrency != null");
                        } else {
                            Log.d("", "run: get cur");
                            iapiCurrency = new getCurrencyDataAsync(currencyCode, isShowLoading);
                            iapiCurrency.execute();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows or hides the error text and the retry button together.
     */
    private void showError(boolean isShowError) {
        if(isShowError) {
            txtChartDownloadError.setVisibility(View.VISIBLE);
            btnChartRefresh.setVisibility(View.VISIBLE);
        } else {
            txtChartDownloadError.setVisibility(View.GONE);
            btnChartRefresh.setVisibility(View.GONE);
        }
    }

    /**
     * Cancelling the previous timer first means repeated price changes push the reset back, so it
     * fires two seconds after the latest change.
     */
    private void adapterStartResetBackground() {
        try {
            if(timResetBackground != null) { timResetBackground.cancel(); };
        } catch(Exception ex) {
            ex.printStackTrace();
        }

        timResetBackground = new Timer();
        // Although the period is 2000 ms, adapterResetBackground cancels the timer on its first
        // run, so the task runs only once.
        timResetBackground.schedule( new TimerTask(){
                                         public void run() {
                                             QuotesFragment.this.adapterResetBackground();
                                         }
                                     }, 2000, 2000 /* run first occurrence after x milliseconds */);
    }


    /**
     * Runs on the timer thread: the adapter change is posted to the UI thread and the timer is
     * then cancelled.
     */
    private void adapterResetBackground() {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.resetPriceChange();
                }
            });
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        try {
            timResetBackground.cancel();
        } catch(Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Reads the cached JSON for mParam2 and shows it only if it parses as valid; going through
     * setListViewData applies the same query and screen checks as a live fetch.
     */
    private void getSetDateFromCache() {
        // get api data from local disk cache
        String strData = api.getJsonCache(getActivity(), mParam2);
        apiResultQuote result = api.getQuotes(strData, mParam2);
        if(result.isValid()) {
            setListViewData(result, mParam2);
        }
    }

    private void setListViewData(apiResultQuote result, String query) {
        try {
            if(mParam2.equals(query)) { // ensure query matches current
                // Drops results that arrive after the user has moved to another screen.
                if(isValid()) {
                    Log.d("", result.getQ());
                    setAdapter(result, false);
                }
            }

            // The error row shows whenever the adapter still has nothing to display, even when
            // this result was dropped, and hides once any data is shown.
            if(adapter != null && adapter.hasData()) {
                showError(false);
            } else {
                showError(true);
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        // Cleared once a fetch started after the switch has reported it, so a currency switch is
        // reported to one fetch only.
        if(result.isCurrencySwitch()) {
            isCurrencySwitch = false; // reset
        }
    }

    /**
     * Flags a switch when the code differs from the current one, then updates the flag image and
     * the button text. The drawable is looked up by name: the country code from
     * Config.CURRENCY_COUNTRY, lowercased, with "f_" in front. getIdentifier returns 0 when no
     * such drawable exists.
     */
    private void setCurrentCurrency(String currencyCode) {
        if (!strCurrency.equals(currencyCode)) {
            // currency switched since last update - pass it along
            isCurrencySwitch = true;
        }
        strCurrency = currencyCode;
        String strCurrencyCode = Config.CURRENCY_COUNTRY.get(currencyCode).toLowerCase();
        String strAsset = "f_" + strCurrencyCode;
        int resourceId = getActivity().getResources().getIdentifier(strAsset, "drawable", getActivity().getPackageName());
        ivCurrency.setImageResource(resourceId);
        btnSelectCurrency.setText(currencyCode);
    }

    /**
     * Sets both factors, recomputes their product and re-renders the current rows with it.
     */
    private void setRate(Double rateCurrency, Double rateWeight){

        currencyRate = rateCurrency;
        weightRate = rateWeight;
        rate = currencyRate * weightRate;
        // Before the first quotes there is no adapter; the one made then takes rate.
        if(adapter != null) {
            adapter.setRate(rate);
            adapter.updateCurrentData();
        }
    }

    /**
     * A null argument leaves that setting unchanged; apply() writes in the background.
     */
    private void saveSettings(String currency, Integer weightIndex) {
        SharedPreferences.Editor editor = getActivity().getApplicationContext().getSharedPreferences("data", Context.MODE_PRIVATE).edit();
        if(currency != null){
            editor.putString("quotesDefaultCurrency", currency);
        }

        if(weightIndex != null){
            editor.putInt("weightIndex", weightIndex);
        }

        editor.apply();
    }

    /**
     * A missing currency keeps the default; a missing weight index reads as -1 and keeps position
     * 0.
     */
    private void loadSettings(){
        SharedPreferences data = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);

        String savedValue = data.getString("quotesDefaultCurrency", null);
        if(savedValue != null){
            setCurrentCurrency(savedValue);
        }

        Integer weightIndex = data.getInt("weightIndex", -1);
        if(weightIndex > -1){
            intWeightIndex = weightIndex;
        }
    }

    /**
     * Fetches and parses quotes off the UI thread, caches the raw JSON only when it parses as
     * valid, and passes the result to setListViewData. The switch flag is captured when the task
     * is created and echoed back in the result, so the fragment knows which fetch saw the switch.
     */
    private class getDataAsync extends android.os.AsyncTask<String, Void, apiResultQuote> {
        private String query;
        private boolean showLoading;
        private boolean isCurrencySwitch;
        public getDataAsync(String strQuery, Boolean IsDoShowLoading, Boolean isCurrencySwitch) {
            query = strQuery;
            showLoading = IsDoShowLoading;
            this.isCurrencySwitch = isCurrencySwitch;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(showLoading) {
                mSwipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        mSwipeRefreshLayout.setRefreshing(true);
                    }
                });
            }
        }

        protected apiResultQuote doInBackground(String... urls) {
            try {
                String strJsonData = api.getQuoteJson(query);
                apiResultQuote data = api.getQuotes(strJsonData, query);
                if(data.isValid()) {
                    api.saveJsonCache(getActivity(), query, strJsonData);
                }
                data.setCurrencySwitch(isCurrencySwitch);
                return data;
            } catch(Exception ex) {
                ex.printStackTrace();
                // A failed fetch returns null, so onPostExecute keeps the current list and only
                // stops the indicator.
                return null;
            }
        }

        protected void onPostExecute(apiResultQuote data) {
            if (data != null) { setListViewData(data, query); }
            mSwipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            });
        }
    }

    /**
     * Fetches the USD-to-code pair, for example "USDNOK" for NOK. On a valid result, currencyRate
     * becomes the pair price when exactly one pair came back and 1.0 otherwise, and rate is
     * recomputed.
     */
    private class getCurrencyDataAsync extends android.os.AsyncTask<String, Void, apiResultCurrencyPair> {
        private String query;
        private boolean showLoading;
        public getCurrencyDataAsync(String query, Boolean showLoading) {
            this.query = query;
            this.showLoading = showLoading;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(showLoading) {
                mSwipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        mSwipeRefreshLayout.setRefreshing(true);
                    }
                });
            }
        }

        protected apiResultCurrencyPair doInBackground(String... urls) {
            try {
                Log.d("api", "get currency:" + query);
                String quotesQuery = "USD" + query;
                List<String> unsets = new ArrayList<String>();
                unsets.add(quotesQuery);
                return api.getCurrencyPair(unsets);
            } catch(Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(apiResultCurrencyPair data) {
            if (data != null && data.isValid()) {
                currencyRate = data.getPairs().size() == 1 ? data.getPairs().get(0).getPrice() : 1.0;
                rate = currencyRate * weightRate;

                if(adapter != null) {
                    adapter.setRate(rate);
                }
                // When the fetched code differs from strCurrency, the shown rows are re-rendered
                // at once; strCurrency then records the fetched code.
                if(!query.equals(strCurrency)) {
                    adapter.updateCurrentData();
                }
                strCurrency = query;

                Log.d("new rate", "rate:" + currencyRate.toString());

                // The indicator is stopped here only after a valid result.
                mSwipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });
            }
        }
    }
}
