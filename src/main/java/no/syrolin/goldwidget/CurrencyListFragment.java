/*
 * Shows live quotes for a fixed set of currency pairs against a user-chosen base currency and
 * refreshes them on a timer. onStart restores the saved base from the "data" preferences and then
 * starts a Timer that calls apiUpdate every 3.5 seconds. apiUpdate hops to the UI thread and
 * launches a getDataAsync task only when no earlier task is still pending or running. The task
 * builds pair codes from strCurrency and pairs, fetches them in the background through
 * api.getCurrencyPair, passes the result to the list adapter and shows or hides the error views.
 * Picking a base currency goes through CurrencySelectActivity, and onStop cancels the update
 * timer.
 */
package no.syrolin.goldwidget;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 *
 * Use the {@link CurrencyListFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CurrencyListFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * mParam1 read under ARG_PARAM1 ends up as the tag of lwQuotes in setViews.
     */
    private static final String ARG_PARAM2 = "param2";

    // controls
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListView lwQuotes;
    private TextView txtDownloadError;
    private ImageButton btnRefresh;

    private Button btnSelectCurrency;
    private ImageView ivCurrency;

    // Chart
    private TextView txtChartDownloadError;
    private ImageButton btnChartRefresh;

    // Timers
    private Timer timApiUpdate;
    /**
     * Recreated on every price change and cancelled by its own first run, so it fires at most once
     * per change.
     */
    private Timer timResetBackground;

    // the fragment initialization parameters, set by newInstance()
    private String mParam1;
    private String mParam2;

    /**
     * Stays false until the first task is built; it is passed negated, so only the first fetch
     * shows the spinner.
     */
    private boolean init;
    /**
     * The most recent fetch task; apiUpdate checks its status so that at most one fetch runs at a
     * time.
     */
    private getDataAsync iapi;

    private FloatingActionButton btnAdd;

    // The adapter
    private CurrencyListAdapter adapter;
    /**
     * Quote currencies, set in onCreateView; each one is appended to strCurrency to form a pair
     * code.
     */
    private String[] pairs;

    /**
     * Base currency; loadSettings also uses it as the fallback when no saved value exists.
     */
    private String strCurrency = "NOK";


    /**
     * The parameters go into the arguments bundle, where onCreate reads them back, including after
     * the system recreates the fragment.
     */
    public static CurrencyListFragment newInstance(String param1, String param2) {
        CurrencyListFragment fragment = new CurrencyListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public CurrencyListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the plain constructor, and both
        // params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the ListView layout
        final View view = inflater.inflate(R.layout.fragment_currency_list, container, false);
        // Init the controls
        setViews(view);

        // onCreateView runs before onStart, so pairs is already set when the timer's first
        // immediate run executes a task.
        pairs = new String[] { "EUR", "NOK", "GBP" };
        return view;
    }

    @Override
    public void onStart() {
        // Settings load before the timer starts, so the first fetch, which runs with no delay,
        // already uses the saved base currency.
        loadSettings();
        apiStartAutoUpdate();
        super.onStart();
    }

    @Override
    public void onStop() {
        // Shut down timers
        try {
            // A cancelled Timer cannot schedule again, so apiStartAutoUpdate builds a new one on
            // the next onStart; the catch covers a null timer.
            timApiUpdate.cancel();
        } catch (Exception ex) { System.out.println("Ex onStop() timUpdate.cancel()"); }

        super.onStop();
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        // Only RESULT_OK is handled, for any request code; backing out of the picker leaves
        // everything unchanged.
        if(resultCode == Activity.RESULT_OK) {
            strCurrency = data.getStringExtra("currency");

            // The currency maps to a country code whose lowercase form names the flag drawable,
            // for example f_ followed by that code; getIdentifier returns 0 if no such drawable
            // exists.
            String strFlag = Config.CURRENCY_COUNTRY.get(strCurrency).toLowerCase();
            int id = getActivity().getResources().getIdentifier("f_" + strFlag, "drawable", getActivity().getPackageName());
            ivCurrency.setImageResource(id);
            btnSelectCurrency.setText(strCurrency);

            // Persisting the code lets loadSettings restore it on the next onStart; the next timed
            // fetch already reads the new strCurrency.
            saveSettings(strCurrency);
        }
    }

    // set up all controls and triggers
    private void setViews(View view) {
        lwQuotes = (ListView)view.findViewById(R.id.lwQuotes);
        lwQuotes.setTag(mParam1);

        txtDownloadError = (TextView)view.findViewById(R.id.txtChartDownloadError);
        btnRefresh = (ImageButton)view.findViewById(R.id.btnChartRefresh);
        mSwipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.activity_main_swipe_refresh_layout);

        btnAdd = (FloatingActionButton)view.findViewById(R.id.btnAdd);
        // Raises the add button above the list content.
        ViewCompat.setElevation(btnAdd, 5f);
        btnSelectCurrency = (Button)view.findViewById(R.id.btnSelectCurrency);
        ivCurrency = (ImageView)view.findViewById(R.id.ivCurrency);

        btnSelectCurrency.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), CurrencySelectActivity.class);
                // The picked code comes back in onActivityResult as the "currency" extra.
                startActivityForResult(intent, 1001);
            }
        });

        // Swipe to refresh is disabled
        mSwipeRefreshLayout.setEnabled(false);

        btnRefresh.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });

        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                    }
                }
        );

        lwQuotes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                TextView txt = (TextView)view.findViewById(R.id.txtRowName);
            }
        });

        // Gold chart

        // Init controls
        txtChartDownloadError = (TextView) view.findViewById(R.id.txtChartDownloadError);
        btnChartRefresh = (ImageButton) view.findViewById(R.id.btnChartRefresh);
        // Runs a fetch at once, still subject to apiUpdate's check that no task is running.
        btnChartRefresh.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                apiUpdate();
            }
        });
    }

    private void apiStartAutoUpdate() {
        timApiUpdate = new Timer();
        timApiUpdate.schedule ( new TimerTask() {
            @Override
            public void run() {
                apiUpdate();
            }
        },0, 3500);
    }

    private void apiUpdate() {
        try {
            // The Timer thread cannot touch views or start an AsyncTask, so the work is posted to
            // the UI thread; if getActivity returns null after detach, the outer catch absorbs it.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        // A task that is pending or still running blocks a new one, so slow
                        // responses never pile up.
                        if(iapi == null || iapi.getStatus() == AsyncTask.Status.FINISHED) {
                            iapi = new getDataAsync(!init); // show loading indicator only on the first run
                            init = true;
                            iapi.execute(pairs);
                        }
                    } catch (Exception ex) { ex.printStackTrace(); }
                }
            });
        } catch(Exception ex) { ex.printStackTrace(); }
    }

    private void saveSettings(String strCurrency) {
        // apply writes to disk in the background and updates the in-memory values at once.
        SharedPreferences.Editor m = getActivity().getApplicationContext().getSharedPreferences("data", Context.MODE_PRIVATE).edit();

        // With a null code nothing is stored, and apply then commits an empty edit.
        if(strCurrency != null) {
            m.putString("quotesDefaultCurrency", strCurrency);
        }
        m.apply();
    }

    private void loadSettings(){
        SharedPreferences m = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
        // If the key is absent, getString returns the current strCurrency, so the base stays as it
        // is.
        String strSaved = m.getString("quotesDefaultCurrency", strCurrency); // NOK, as on the Metals screen
        if(strSaved != null) {
            setCurrentCurrency(strSaved);
        }
    }

    private void setCurrentCurrency(String strCur) {
        strCurrency = strCur;

        // strCur must be a key of Config.CURRENCY_COUNTRY, otherwise get returns null and
        // toLowerCase throws.
        String strFlag = Config.CURRENCY_COUNTRY.get(strCurrency).toLowerCase();
        int id = getActivity().getResources().getIdentifier("f_" + strFlag, "drawable", getActivity().getPackageName());
        ivCurrency.setImageResource(id);
        btnSelectCurrency.setText(strCurrency);
    }

    /**
     * The adapter is created lazily on the first result; with force false an invalid result leaves
     * the previous prices in place.
     */
    private void setAdapter(apiResultCurrencyPair data, boolean force) {
        if(adapter == null) {
            adapter = new CurrencyListAdapter(getActivity());
            lwQuotes.setAdapter(adapter);
        }
        if((data != null && data.isValid() == true) || force ==true) {
            adapter.setData(data);
            // A highlighted price change starts the timer that clears the highlight.
            if (adapter.WillPriceChange()) {
                adapterStartResetBackground();
            }
        }
    }

    /**
     * Cancelling the pending reset restarts the 2 s window; for example, changes at 0 s and 1.5 s
     * clear together at 3.5 s.
     */
    private void adapterStartResetBackground() {
        // Cancel running timer
        try { if(timResetBackground != null) { timResetBackground.cancel(); } } catch (Exception ex) { ex.printStackTrace(); }
        // Set up timer
        timResetBackground = new Timer();
        timResetBackground.schedule ( new TimerTask() {
            @Override
            public void run() {
                adapterResetBackground();
            }
        },2000,2000);
    }

    // Resets the price item background to non change background
    private void adapterResetBackground (){
        try {
            // This runs on the Timer thread, so adapter changes are posted to the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    adapter.resetPriceChange();
                }
            });
        } catch (Exception ex) { ex.printStackTrace(); }

        // Kill timer, running only once
        try { timResetBackground.cancel(); } catch (Exception ex) { ex.printStackTrace(); }
    }

    /**
     * Shows or hides the error text and the retry button together.
     */
    private void showError(boolean _show) {
        if(_show) {
            txtChartDownloadError.setVisibility(View.VISIBLE);
            btnChartRefresh.setVisibility(View.VISIBLE);
        } else {
            txtChartDownloadError.setVisibility(View.GONE);
            btnChartRefresh.setVisibility(View.GONE);
        }
    }

    public class getDataAsync extends AsyncTask<String, Void, apiResultCurrencyPair> {
        /**
         * Set from the constructor; it decides only whether onPreExecute starts the spinner.
         */
        private boolean showLoading = true;

        public getDataAsync(Boolean showLoading) {
            this.showLoading = showLoading;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // post queues the spinner start on the layout's message queue, so it waits until the
            // view is attached.
            if(showLoading) {
                // Start the swiperefresh spinner
                mSwipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        mSwipeRefreshLayout.setRefreshing(true);
                    }
                });
            }
        }

        @Override
        protected apiResultCurrencyPair doInBackground(String... pairs) {
            // Prefix each quote currency with the selected base currency
            List<String> currencies = new ArrayList<String>();
            for(String pair: pairs) {
                // Pair names are base plus quote, e.g. with strCurrency "USD" and pairs
                // {"EUR","NOK","GBP"} the request is USDEUR, USDNOK, USDGBP; with none saved or
                // chosen the base is NOK.
                currencies.add(strCurrency + pair);
            }
            // Runs off the UI thread; the result goes to onPostExecute on the UI thread.
            return api.getCurrencyPair(currencies);
        }

        @Override
        protected void onPostExecute(apiResultCurrencyPair data) {
            try {
                // A null result throws here, and the catch then skips the adapter update, the
                // spinner stop and the error toggle.
                data.getPairs();
                setAdapter(data,false);
                // Stop the swiperefresh spinner
                mSwipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        mSwipeRefreshLayout.setRefreshing(false); // hides loading spinner
                    }
                });

                // The error shows only when the adapter holds no data, so a failed fetch after a
                // good one keeps the old prices and hides the error.
                if (adapter != null && adapter.hasData()) {
                    showError(false);
                } else {
                    showError(true);
                }
            } catch (Exception ex) { ex.printStackTrace(); }
        }
    }
}
