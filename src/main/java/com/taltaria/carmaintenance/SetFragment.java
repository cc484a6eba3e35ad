/*
 * Settings screen that shows the upcoming distance, upcoming time and the distance and time units
 * held in static fields of MainActivity, and lets the user edit them. Unit choices made in the
 * radio groups are held in instance fields and reach MainActivity and SharedPreferences only when
 * Save is pressed. The typed numbers are parsed at that same moment. Tapping the license text
 * opens the open-source licenses screen.
 */
package com.taltaria.carmaintenance;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;

public class SetFragment extends Fragment implements MainActivity.IOnFocusListenable {
    /**
     * Staged unit choices: 0 means km or year and 1 means mile or month, matching the switch cases
     * below.
     */
    int distUnitTemp, timeUnitTemp;
    /**
     * Set by the radio listeners and never reset, so once a group has been touched, every later
     * save rewrites that unit.
     */
    boolean distUnitChanged, timeUnitChanged;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_set, container, false);

        RadioGroup distUnitGroup = rootView.findViewById(R.id.distUnitGroup);
        RadioButton kmButton = rootView.findViewById(R.id.kmButton), mileButton = rootView.findViewById(R.id.mileButton);

        RadioGroup timeUnitGroup = rootView.findViewById(R.id.timeUnitGroup);
        RadioButton yearButton = rootView.findViewById(R.id.yearButton), monthButton = rootView.findViewById(R.id.monthButton);

        TextView timeUnitView = rootView.findViewById(R.id.timeUnitView), distUnitView = rootView.findViewById(R.id.distUnitView);

        EditText timeView = rootView.findViewById(R.id.timeView);
        EditText mileageView = rootView.findViewById(R.id.mileageView);

        // Zero or negative stored values leave the field blank, and a blank field is skipped on
        // save, so the stored value stays as it is.
        if(MainActivity.upcomingTime > 0) timeView.setText(String.valueOf(MainActivity.upcomingTime));

        if(MainActivity.upcomingDist > 0) mileageView.setText(String.valueOf(MainActivity.upcomingDist));

        // Any value other than 0 is shown as miles.
        if(MainActivity.distUnit == 0) distUnitView.setText(getString(R.string.km));
        else distUnitView.setText(getString(R.string.mile));

        if(MainActivity.distUnit == 0) kmButton.setChecked(true);
        else mileButton.setChecked(true);

        if(MainActivity.timeUnit == 0) yearButton.setChecked(true);
        else monthButton.setChecked(true);

        // The listeners are attached after the setChecked calls above, so restoring the saved
        // selection neither marks a change nor overwrites the staged values.
        distUnitGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.kmButton:
                        distUnitTemp = 0;
                        distUnitView.setText(getString(R.string.km));
                        break;
                    case R.id.mileButton:
                        distUnitTemp = 1;
                        distUnitView.setText(getString(R.string.mile));
                        break;
                }
                // This runs whichever case matched. Picking km and then mile again still counts as
                // a change, with distUnitTemp ending at 1.
                distUnitChanged = true;
            }
        });

        timeUnitGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.yearButton:
                        // Unlike the distance group, no label is updated here.
                        timeUnitTemp = 0;
                        break;
                    case R.id.monthButton:
                        timeUnitTemp = 1;
                        break;
                }
                timeUnitChanged = true;
            }
        });

        Button saveButton = rootView.findViewById(R.id.saveButton);
        saveButton.setOnClickListener(clickedView -> {
            // A single editor gathers every changed key, so one apply writes them all.
            SharedPreferences.Editor editor = MainActivity.sharedPreferences.edit();

            if (distUnitChanged) {
                MainActivity.distUnit = distUnitTemp;
                editor.putInt("distUnit", MainActivity.distUnit);
            }

            if (timeUnitChanged) {
                MainActivity.timeUnit = timeUnitTemp;
                editor.putInt("timeUnit", MainActivity.timeUnit);
            }

            // An empty field keeps the stored value. Text that Integer.parseInt rejects, such as
            // "12a" or anything above 2147483647, keeps it too: what was set before it is still
            // written, and the save is reported as failed.
            try {
                if (!mileageView.getText().toString().isEmpty()) {
                    MainActivity.upcomingDist = Integer.parseInt(mileageView.getText().toString());
                    editor.putInt("upcomingDist", MainActivity.upcomingDist);
                }

                // If the mileage text fails to parse, this block is never reached. Mileage "12a"
                // with time "6" therefore stores no new time.
                if (!timeView.getText().toString().isEmpty()) {
                    MainActivity.upcomingTime = Integer.parseInt(timeView.getText().toString());
                    editor.putInt("upcomingTime", MainActivity.upcomingTime);
                }
            } catch (NumberFormatException e) {
                editor.apply();
                Toast.makeText(getContext(), "Save Failed", Toast.LENGTH_SHORT).show();
                return;
            }

            // The static fields were already updated above. apply then writes to disk
            // asynchronously.
            editor.apply();

            Toast.makeText(getContext(), "Saved", Toast.LENGTH_SHORT).show();
        });

        TextView licenseView = rootView.findViewById(R.id.licenseView);
        licenseView.setOnClickListener(clickedView -> {
            // OssLicensesMenuActivity is the Google Play services screen that lists bundled
            // open-source licenses.
            Intent intent = new Intent(getActivity(), OssLicensesMenuActivity.class);
            startActivity(intent);
        });

        return rootView;
    }

    /**
     * Required by MainActivity.IOnFocusListenable. This fragment takes no action on focus changes.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }
}
