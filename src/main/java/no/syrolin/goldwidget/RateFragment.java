/*
 * Builds a dialog that asks the user to rate the app. The positive button hands the activity to
 * usage.rateApp, and the negative button does nothing beyond the dialog's default dismissal.
 */
package no.syrolin.goldwidget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class RateFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        // Use the Builder class for convenient dialog construction

        AnalyticsApplication application = (AnalyticsApplication)getActivity().getApplication();

        // Title, message and button labels come from string resources, so they follow the device
        // locale.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder
                .setTitle(getResources().getString(R.string.RateFragmentTitle))
                .setMessage(getResources().getString(R.string.RateFragmentMessage))

                .setIcon(R.drawable.ic_star_border_black_24dp)
                .setPositiveButton(getResources().getString(R.string.RateFragmentRate), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        usage.rateApp(getActivity());
                    }
                })
                .setNegativeButton(getResources().getString(R.string.RateFragmentNoThanks), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                });

        // Create the AlertDialog object and return it
        return builder.create();
    }
}
