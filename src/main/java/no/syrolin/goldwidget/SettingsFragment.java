/*
 * Provides a settings screen that loads widget preferences from the "data" shared preferences into
 * three spinners, a five-color picker and an opacity seek bar, and writes them back when the
 * fragment stops. onCreateView binds the views and wires header taps to open their spinners. It
 * wires each color button to setActiveColor, then restores the saved selections. setActiveColor
 * keeps colorDummy and colorReal in step with the highlighted row, and setColorOpacity repaints
 * the buttons using the seek bar value as alpha. SaveSettings persists everything, reschedules the
 * update alarm through WidgetAlarm and broadcasts GET_FINANCE_DATA.
 */
package no.syrolin.goldwidget;

import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

public class SettingsFragment extends Fragment implements AdapterView.OnItemSelectedListener {
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";
	SharedPreferences settings;
	/**
	 * Position code of the chosen color (0=Blue, 1=Green, 2=Red, 3=Yellow, 4=Black), saved as
	 * DefaultColorPos and read back in onCreateView to restore the highlight.
	 */
	int colorDummy;
	/**
	 * Opaque RGB of the chosen color, saved as DefaultColor; opacity is not folded in here but
	 * saved separately as DefaultOpacity.
	 */
	int colorReal;
	/**
	 * Picks the collapsed spinner item layout in onCreateView, so it only has effect if set before
	 * the view is created.
	 */
	boolean dark_mode = false;
	Spinner spLastUpdateInt;
	Spinner spTimeFormat;
	Spinner spWidgetClick;
	TextView txtUpdateIntervalHeader;
	TextView txtTimeFormatHeader;
	TextView txtWidgetClickHeader;
	TextView txtSettingsAppColorMode;
	RelativeLayout relBlack;
	RelativeLayout relYel;
	RelativeLayout relRed;
	RelativeLayout relGreen;
	RelativeLayout relBlue;
	Button btnBlack;
	Button btnYel;
	Button btnRed;
	Button btnGreen;
	Button btnBlue;
	SeekBar settingsOpseekBar;
	private String mParam1;
	private String mParam2;

	public SettingsFragment() {
	}

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @param param1 Parameter 1.
	 * @param param2 Parameter 2.
	 * @return A new instance of fragment SettingsFragment.
	 */
	public static SettingsFragment newInstance(String param1, String param2) {
		// The two strings travel in the argument bundle so onCreate can read them back after the
		// fragment is recreated.
		SettingsFragment fragment = new SettingsFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Reads every value from the bound views, so it only works after onCreateView has run; onStop
	 * calls it and swallows any exception.
	 */
	public void SaveSettings() {
		int Interval = 0;
		//Update int
		switch (spLastUpdateInt.getSelectedItemPosition()) { //switch with all values from strings.xml
			case 0: // Never&Manual
				// -1 marks manual-only updates and is the one value that skips scheduling below.
				Interval = -1;
				break;
			case 1://MilliSeconds
				Interval = (60 * 1000) * 30;
				break;
			case 2:
				Interval = (60 * 1000) * 60;
				break;
			case 3:
				Interval = (60 * 1000) * 120;
				break;
			default:
				Interval = 0;
				break;
		}
		// Same "data" file that onCreateView reads through the settings field, so the next opening
		// of this screen sees these values.
		android.content.SharedPreferences.Editor prefsedit = getActivity().getApplicationContext().getSharedPreferences("data", android.content.Context.MODE_PRIVATE).edit();

		prefsedit.putInt("Interval", Interval);
		prefsedit.putInt("WidgetClick", spWidgetClick.getSelectedItemPosition());
		prefsedit.putInt("hourFormat", spTimeFormat.getSelectedItemPosition());
		// colorReal and colorDummy hold whatever the last setActiveColor call chose, either from a
		// tap or from the restore in onCreateView.
		prefsedit.putInt("DefaultColor", colorReal);
		prefsedit.putInt("DefaultColorPos", colorDummy);
		prefsedit.putInt("DefaultOpacity", settingsOpseekBar.getProgress());
		// apply updates the in-memory preferences at once and writes to disk in the background, so
		// the broadcast below already sees the new values in this process.
		prefsedit.apply();

		WidgetAlarm alarm = new WidgetAlarm(getActivity().getApplicationContext());
		// Cancelling first replaces any earlier repeating schedule, and for manual mode it leaves
		// no alarm at all.
		alarm.stopAlarm();
		if (Interval > -1) {
			alarm.startAlarm(Interval);
		}

		// Sent on every save regardless of interval, so a refresh is requested immediately rather
		// than waiting for the first alarm.
		Intent intent = new Intent("GET_FINANCE_DATA");
		getActivity().sendBroadcast(intent);

		// The formatted text is discarded; any formatting exception is caught and printed so it
		// cannot escape after the settings are already saved.
		try {
			String.format("Int:%1$s H-form:%2$s AppColor:%3$s WC:%4$s COL:%5$s OP:%6$s",
					Interval,
					spTimeFormat.getSelectedItemPosition(),
					spWidgetClick.getSelectedItemPosition(),
					colorDummy,
					settingsOpseekBar.getProgress()
					);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments exist only when the fragment was built through newInstance.
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_settings, container, false);
		AnalyticsApplication application2 = (AnalyticsApplication) getActivity().getApplication();
		// Asks the host activity to rebuild its options menu for this screen.
		getActivity().invalidateOptionsMenu();

		settingsOpseekBar = (SeekBar) view.findViewById(R.id.settingsOpseekBar);
		// The listener also fires for the programmatic setProgress further down, which runs after
		// the buttons are bound, as setColorOpacity requires.
		settingsOpseekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
			                              boolean fromUser) {
				setColorOpacity();
			}
		});

		btnBlack = (Button) view.findViewById(R.id.settingsBtnBlack);
		btnYel = (Button) view.findViewById(R.id.settingsBtnYel);
		btnRed = (Button) view.findViewById(R.id.settingsBtnRed);
		btnGreen = (Button) view.findViewById(R.id.settingsBtnGreen);
		btnBlue = (Button) view.findViewById(R.id.settingsBtnBlue);

		relBlack = (RelativeLayout) view.findViewById(R.id.settingsRelBlack);
		relYel = (RelativeLayout) view.findViewById(R.id.settingsRelYel);
		relRed = (RelativeLayout) view.findViewById(R.id.settingsRelRed);
		relGreen = (RelativeLayout) view.findViewById(R.id.settingsRelGreen);
		relBlue = (RelativeLayout) view.findViewById(R.id.settingsRelBlue);

		// Each button passes its own view id, which setActiveColor compares against to pick the
		// color.
		btnBlack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setActiveColor(R.id.settingsBtnBlack);
			}
		});
		btnYel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setActiveColor(R.id.settingsBtnYel);
			}
		});
		btnRed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setActiveColor(R.id.settingsBtnRed);
			}
		});
		btnGreen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setActiveColor(R.id.settingsBtnGreen);
			}
		});
		btnBlue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setActiveColor(R.id.settingsBtnBlue);
			}
		});

		settings = getActivity().getSharedPreferences("data", getActivity().MODE_PRIVATE);
		spLastUpdateInt = (Spinner) view.findViewById(R.id.spUpdateInt);
		spTimeFormat = (Spinner) view.findViewById(R.id.spTimeFormat);
		spWidgetClick = (Spinner) view.findViewById(R.id.spWidgetClick);

		txtUpdateIntervalHeader = (TextView) view.findViewById(R.id.settingsUpdateInvervalHeader);
		txtTimeFormatHeader = (TextView) view.findViewById(R.id.settingsTimeFormatHeader);
		txtWidgetClickHeader = (TextView) view.findViewById(R.id.settingsWidgetClickHeader);

		// Tapping a header opens its spinner's dropdown, giving a larger touch target.
		txtUpdateIntervalHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				spLastUpdateInt.performClick();
			}
		});
		txtTimeFormatHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				spTimeFormat.performClick();
			}
		});
		txtWidgetClickHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				spWidgetClick.performClick();
			}
		});


		// The same collapsed-item layout is used for every adapter below, while the dropdown
		// always uses the platform layout.
		int LayoutID = 0;
		if (dark_mode) {
			LayoutID = R.layout.spinner_item;
		} else {
			LayoutID = android.R.layout.simple_spinner_item;
		}
		// Create an ArrayAdapter using the string array and a default spinner layout
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
				R.array.UpdateIntervals, LayoutID);
		// Specify the layout to use when the list of choices appears
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Apply the adapter to the spinner
		spLastUpdateInt.setAdapter(adapter);
		ArrayAdapter<CharSequence> WidgetClickAdapter = ArrayAdapter.createFromResource(getActivity(),
				R.array.widgetClick, LayoutID);
		WidgetClickAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spWidgetClick.setAdapter(WidgetClickAdapter);
		ArrayAdapter<CharSequence> TimeFormatAdapter = ArrayAdapter.createFromResource(getActivity(),
				R.array.hourFormat, LayoutID);
		TimeFormatAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spTimeFormat.setAdapter(TimeFormatAdapter);
		ArrayAdapter<CharSequence> AppColorModeAdapter = ArrayAdapter.createFromResource(getActivity(),
				R.array.appColorMode, LayoutID);
		AppColorModeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		int _Interval;
		//Get The Last Interval
		_Interval = settings.getInt("Interval", 1800000);
		switch (_Interval) {
			case -1:
				spLastUpdateInt.setSelection(0); //Never (Manual Update Only)
				break;
			case 1800000:
				spLastUpdateInt.setSelection(1);//30 Min
				break;
			case 3600000:
				spLastUpdateInt.setSelection(2);
				break;
			case 7200000:
				spLastUpdateInt.setSelection(3);
				break;
		}
		int _WidgetClick;
		_WidgetClick = settings.getInt("WidgetClick", 0);
		// Stored positions are applied directly, so they must stay within the length of the
		// widgetClick and hourFormat arrays.
		spWidgetClick.setSelection(_WidgetClick);

		int _HourFormat;
		_HourFormat = settings.getInt("hourFormat", 0);
		spTimeFormat.setSelection(_HourFormat);

		int _DefaultColor;
		_DefaultColor = settings.getInt("DefaultColorPos", 4);

		// Default 104 becomes alpha hex "68" in setColorOpacity; values outside 0..255 cannot be
		// one alpha byte, so progress 68 is used instead.
		int _DefaultColorOpacity = settings.getInt("DefaultOpacity", 104);
		try {
			if (_DefaultColorOpacity <= 255 && _DefaultColorOpacity > -1) {
				settingsOpseekBar.setProgress(_DefaultColorOpacity);
			} else {
				settingsOpseekBar.setProgress(68);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		//0=Blue, 1=Green, 2=Red, 3=Yellow, 4=Black
		switch (_DefaultColor) {
			case 0:
				setActiveColor(R.id.settingsBtnBlue);
				break;
			case 1:
				setActiveColor(R.id.settingsBtnGreen);
				break;
			case 2:
				setActiveColor(R.id.settingsBtnRed);
				break;
			case 3:
				setActiveColor(R.id.settingsBtnYel);
				break;
			case 4:
				setActiveColor(R.id.settingsBtnBlack);
				break;
			default:
				setActiveColor(R.id.settingsBtnBlack);
				break;
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Resets all five rows to white before highlighting one in grey; an id matching no button
	 * leaves every row white and keeps the previous colorDummy and colorReal.
	 */
	void setActiveColor(int ThemeClicked) {
		int _HL;
		_HL = Color.parseColor("#808080");
		relBlack.setBackgroundColor(Color.parseColor("#FFFFFF"));
		relYel.setBackgroundColor(Color.parseColor("#FFFFFF"));
		relRed.setBackgroundColor(Color.parseColor("#FFFFFF"));
		relGreen.setBackgroundColor(Color.parseColor("#FFFFFF"));
		relBlue.setBackgroundColor(Color.parseColor("#FFFFFF"));

		if (ThemeClicked == R.id.settingsBtnBlack) {
			relBlack.setBackgroundColor(_HL);
			colorDummy = 4;
			colorReal = Color.parseColor("#000000");
		} else if (ThemeClicked == R.id.settingsBtnYel) {
			relYel.setBackgroundColor(_HL);
			colorDummy = 3;
			colorReal = Color.parseColor("#FFD800");
		} else if (ThemeClicked == R.id.settingsBtnRed) {
			relRed.setBackgroundColor(_HL);
			colorDummy = 2;
			colorReal = Color.parseColor("#FF0000");
		} else if (ThemeClicked == R.id.settingsBtnGreen) {
			relGreen.setBackgroundColor(_HL);
			colorDummy = 1;
			colorReal = Color.parseColor("#267F00");
		} else if (ThemeClicked == R.id.settingsBtnBlue) {
			relBlue.setBackgroundColor(_HL);
			colorDummy = 0;
			colorReal = Color.parseColor("#0026FF");
		}
	}

	/**
	 * Turns progress into two hex digits of alpha, e.g. 104 gives "68" and "#68FFD800" for yellow,
	 * while 5 gives "5" padded to "05"; progress up to 255 never needs more than two digits.
	 */
	private void setColorOpacity() {
		String opacity = Integer.toHexString(settingsOpseekBar.getProgress());

		if (opacity.length() == 1) {
			opacity = "0" + opacity;
		}

		btnBlack.setBackgroundColor(Color.parseColor("#" + opacity + "000000"));
		btnYel.setBackgroundColor(Color.parseColor("#" + opacity + "FFD800"));
		btnRed.setBackgroundColor(Color.parseColor("#" + opacity + "FF0000"));
		btnGreen.setBackgroundColor(Color.parseColor("#" + opacity + "267F00"));
		btnBlue.setBackgroundColor(Color.parseColor("#" + opacity + "0026FF"));
	}

	/**
	 * Swallowing exceptions guarantees super.onStop still runs, which the framework requires;
	 * settings are saved every time the fragment stops.
	 */
	public void onStop() {
		try {
			SaveSettings();

		} catch (Exception ex) {
		}
		super.onStop();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		MainActivity activity = (MainActivity) getActivity();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// another interface callback
	}
}
