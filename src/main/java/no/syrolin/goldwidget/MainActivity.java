/*
 * Hosts one screen at a time in R.id.container and routes the toolbar menu to it. Each menu choice
 * builds a fragment for its category and passes it, with the item's title, to showScreen, which
 * records the title in currentScreenName, clears any chart pushed by setChartFragment and replaces
 * the container. Charts are the only screens put on the back stack, so Back from a chart returns
 * to the screen it was opened from. The rate dialog shows over whatever is current and leaves
 * currentScreenName as it was.
 */
package no.syrolin.goldwidget;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * The app's start: a toolbar whose menu picks the screen shown in the container below it. It opens
 * on the Metals overview, which is also what a widget tap asks for with the "goOverview" extra.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Name of the screen shown; a QuotesFragment drops results that come back for another screen.
     */
    public String currentScreenName;
    /**
     * Range a chart opens with.
     */
    public String CurrentChartRange = "day";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        String name = getString(R.string.menuMetals);
        // onCreate runs again after a configuration change, so this replaces whatever screen was
        // shown with Metals.
        showScreen(name, QuotesFragment.newInstance(name, api.Metals, true));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The title doubles as the screen's name, so it is what currentScreenName holds while that
        // screen shows.
        String name = item.getTitle().toString();
        int id = item.getItemId();
        // Only Metals passes true as the third argument; every other quote category passes false.
        if (id == R.id.menuMetals) {
            showScreen(name, QuotesFragment.newInstance(name, api.Metals, true));
        } else if (id == R.id.menuEnergy) {
            showScreen(name, QuotesFragment.newInstance(name, api.Energy, false));
        } else if (id == R.id.menuGrains) {
            showScreen(name, QuotesFragment.newInstance(name, api.Grains, false));
        } else if (id == R.id.menuLivestock) {
            showScreen(name, QuotesFragment.newInstance(name, api.LiveStock, false));
        } else if (id == R.id.menuSofts) {
            showScreen(name, QuotesFragment.newInstance(name, api.Soft, false));
        } else if (id == R.id.menuCommodities) {
            showScreen(name, QuotesFragment.newInstance(name, api.Commodity, false));
        } else if (id == R.id.menuCurrencies) {
            showScreen(name, CurrencyListFragment.newInstance(name, null));
        } else if (id == R.id.menuSettings) {
            showScreen(name, SettingsFragment.newInstance(name, null));
        } else if (id == R.id.menuRate) {
            // Shown as a dialog with no showScreen call, so the back stack and currentScreenName
            // stay as they were.
            new RateFragment().show(getFragmentManager(), "rate");
        } else {
            // Items not matched above fall through to the base class.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void showScreen(String name, Fragment fragment) {
        // Set before the swap, so results still arriving for the screen being left no longer match
        // and are dropped.
        currentScreenName = name;
        FragmentManager manager = getFragmentManager();
        // A chart left open on the back stack belongs to the screen being left.
        manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // popBackStack is queued rather than run at once and this commit is queued after it, so
        // the pop completes before the new screen fills the container.
        manager.beginTransaction().replace(R.id.container, fragment).commit();
    }

    /**
     * Shows the chart of one quote over the current screen; Back returns to it.
     */
    public void setChartFragment(String displayName, String quote, String range, Boolean extra, String title) {
        // Unlike showScreen, this leaves currentScreenName unchanged, so the list underneath still
        // counts as the current screen.
        getFragmentManager().beginTransaction()
                .replace(R.id.container, ChartFragment.newInstance(displayName, quote, range, extra, title))
                .addToBackStack(null)
                .commit();
    }
}
