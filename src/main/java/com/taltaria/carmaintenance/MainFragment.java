/*
 * Shows the selected car's photo, start date, brand and mileage, and its maintenance parts split
 * into five grids, each part with a bar showing how far it is through its replacement interval.
 * onCreateView binds the views, gives each grid a four-column layout and fills the spinner from
 * the shared MainActivity.carList. Choosing a car, or onWindowFocusChanged with focus, calls
 * updateCarMaintenanceView, which re-reads the list and builds a new adapter for every grid. The
 * selected index is a static field also read by MileageActivity and by each part's click handler,
 * so those screens act on the car shown here. Each bar is animated from 0 up to its value by
 * ProgressBarAnimation.
 */
package com.taltaria.carmaintenance;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MainFragment extends Fragment implements MainActivity.IOnFocusListenable {

    /**
     * Column count for each of the five part grids.
     */
    private final int NUM_SPAN = 4;
    /**
     * Index into MainActivity.carList, static so MileageActivity and PartAdapter read the same
     * car. updateCarMaintenanceView moves it back to 0 when it points past the end of the list.
     */
    static int carSelectedIndex = 0;

    ImageView myCarView;
    Spinner carSpinner;
    TextView brandView;
    TextView sinceView;
    ScrollView scrollView;

    /**
     * Parts of the selected car grouped by part.type 0 to 4. These lists are created once in
     * onCreateView, then cleared and refilled on each update.
     */
    ArrayList<MainActivity.Part> erList;
    ArrayList<MainActivity.Part> flList;
    ArrayList<MainActivity.Part> frList;
    ArrayList<MainActivity.Part> rlList;
    ArrayList<MainActivity.Part> rrList;
    RecyclerView erRecyclerView;
    RecyclerView flRecyclerView;
    RecyclerView frRecyclerView;
    RecyclerView rlRecyclerView;
    RecyclerView rrRecyclerView;
    PartAdapter erAdapter;
    PartAdapter flAdapter;
    PartAdapter frAdapter;
    PartAdapter rlAdapter;
    PartAdapter rrAdapter;

    Button mileageUpdateButton;

    /**
     * Spinner adapter over MainActivity.carNameArray; replaced each time the labels are rebuilt.
     */
    ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's view is attached by the fragment manager,
        // not here.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_main, container, false);

        // The lists must exist before any update, since updateCarMaintenanceView clears them
        // before filling them.
        erList = new ArrayList<>();
        flList = new ArrayList<>();
        frList = new ArrayList<>();
        rlList = new ArrayList<>();
        rrList = new ArrayList<>();

        scrollView = rootView.findViewById(R.id.scrollView);
        myCarView = rootView.findViewById(R.id.myCarView);
        carSpinner = rootView.findViewById(R.id.carSpinner);
        sinceView = rootView.findViewById(R.id.sinceView);
        brandView = rootView.findViewById(R.id.brandView);
        mileageUpdateButton = rootView.findViewById(R.id.mileageUpdateButton);
        // MileageActivity edits the car at carSelectedIndex. The new mileage shows here once
        // updateCarMaintenanceView runs again.
        mileageUpdateButton.setOnClickListener((v) -> {
            Intent intent = new Intent(getContext(), MileageActivity.class);
            startActivity(intent);
        });
        erRecyclerView = rootView.findViewById(R.id.erRecyclerView);
        flRecyclerView = rootView.findViewById(R.id.flRecyclerView);
        frRecyclerView = rootView.findViewById(R.id.frRecyclerView);
        rlRecyclerView = rootView.findViewById(R.id.rlRecyclerView);
        rrRecyclerView = rootView.findViewById(R.id.rrRecyclerView);
        // Each RecyclerView gets its own manager, since one LayoutManager cannot be attached to
        // two RecyclerViews.
        GridLayoutManager erLayoutManager = new GridLayoutManager(getContext(), NUM_SPAN);
        GridLayoutManager flLayoutManager = new GridLayoutManager(getContext(), NUM_SPAN);
        GridLayoutManager frLayoutManager = new GridLayoutManager(getContext(), NUM_SPAN);
        GridLayoutManager rlLayoutManager = new GridLayoutManager(getContext(), NUM_SPAN);
        GridLayoutManager rrLayoutManager = new GridLayoutManager(getContext(), NUM_SPAN);
        erRecyclerView.setLayoutManager(erLayoutManager);
        flRecyclerView.setLayoutManager(flLayoutManager);
        frRecyclerView.setLayoutManager(frLayoutManager);
        rlRecyclerView.setLayoutManager(rlLayoutManager);
        rrRecyclerView.setLayoutManager(rrLayoutManager);

        Button editButton = rootView.findViewById(R.id.editButton);
        editButton.setOnClickListener((v) -> {
            Intent intent = new Intent(getContext(), EditCar.class);
            intent.putExtra("mode", 1);
            // Request code 100 tags the EditCar result. Mode 1 is passed as the "mode" extra.
            startActivityForResult(intent, 100);
        });


        // Spinner labels are rebuilt from carList here; updateCarMaintenanceView rebuilds them
        // again only when the labels no longer match the list.
        MainActivity.carNameArray = new String[MainActivity.carList.size()];
        for (int i = 0; i < MainActivity.carNameArray.length; i++) {
            MainActivity.carNameArray[i] = MainActivity.carList.get(i).model;
        }
        adapter =  new ArrayAdapter<String>(getActivity(), R.layout.spinner_dropdown_item_small, MainActivity.carNameArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        carSpinner.setAdapter(adapter);
        // Starts on the first car without animating the change.
        carSpinner.setSelection(0, false);
        carSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner positions follow carNameArray, which is built in carList order, so the
                // position is also the carList index.
                carSelectedIndex = position;
                updateCarMaintenanceView();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        return rootView;
    }

    /**
     * Rebuilds the spinner when the cars' names have changed, then fills the header and sorts
     * the selected car's parts into the five lists. With no cars it empties the spinner and hides
     * the scroll view.
     */
    public void updateCarMaintenanceView() {
        if (MainActivity.carList.size() > 0) {
            // Keeps the index in range after cars are removed: with index 2 and a list shrunk to
            // two cars, it becomes 0.
            if (carSelectedIndex >= MainActivity.carList.size()) {
                carSelectedIndex = 0;
            }

            // The labels are rebuilt when the count or any model differs, such as a car removed
            // and another added.
            boolean namesChanged = MainActivity.carNameArray.length != MainActivity.carList.size();
            // Stops at the first model that differs from its label. A list of the same length with
            // all models equal leaves namesChanged false, and the spinner is kept.
            for (int i = 0; !namesChanged && i < MainActivity.carNameArray.length; i++) {
                namesChanged = !MainActivity.carList.get(i).model.equals(MainActivity.carNameArray[i]);
            }
            if (namesChanged) {
                MainActivity.carNameArray = new String[MainActivity.carList.size()];
                for (int i = 0; i < MainActivity.carNameArray.length; i++) {
                    MainActivity.carNameArray[i] = MainActivity.carList.get(i).model;
                }
                adapter =  new ArrayAdapter<String>(getActivity(), R.layout.spinner_dropdown_item_small, MainActivity.carNameArray);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                carSpinner.setAdapter(adapter);

                // A new adapter starts the spinner at its first item; this moves it back to the
                // selected car without animation.
                carSpinner.setSelection(carSelectedIndex, false);
            }


            MainActivity.Car car = MainActivity.carList.get(carSelectedIndex);
            // decodeFile returns null when the image path cannot be decoded, and a null bitmap
            // leaves the view empty.
            Bitmap bitmap = BitmapFactory.decodeFile(car.imagePath);
            myCarView.setImageBitmap(bitmap);
            // car.since holds epoch milliseconds, formatted with the shared dayFormat.
            sinceView.setText(MainActivity.dayFormat.format(new Date(car.since)));
            brandView.setText(car.brand);
            // The mileage is the button's label, so tapping the number opens MileageActivity.
            mileageUpdateButton.setText(String.valueOf(car.mileage));

            // Clearing first keeps repeated updates from adding the same parts twice.
            erList.clear();
            flList.clear();
            frList.clear();
            rlList.clear();
            rrList.clear();

            // Type picks the grid: 0 goes to erList, 1 to flList, 2 to frList, 3 to rlList and 4
            // to rrList. Any other type is shown in no grid.
            for (MainActivity.Part part : car.partList) {
                if (part.type == 0) {
                    erList.add(part);
                } else if (part.type == 1) {
                    flList.add(part);
                } else if (part.type == 2) {
                    frList.add(part);
                } else if (part.type == 3) {
                    rlList.add(part);
                } else if (part.type == 4) {
                    rrList.add(part);
                }
            }

            // New adapters instead of change notifications rebind every item, so each bar replays
            // its animation on every update.
            erAdapter = new PartAdapter(getContext(), erList);
            erRecyclerView.setAdapter(erAdapter);

            flAdapter = new PartAdapter(getContext(), flList);
            flRecyclerView.setAdapter(flAdapter);

            frAdapter = new PartAdapter(getContext(), frList);
            frRecyclerView.setAdapter(frAdapter);

            rlAdapter = new PartAdapter(getContext(), rlList);
            rlRecyclerView.setAdapter(rlAdapter);

            rrAdapter = new PartAdapter(getContext(), rrList);
            rrRecyclerView.setAdapter(rrAdapter);

            scrollView.setVisibility(View.VISIBLE);
        } else {
            // With no cars the spinner gets an empty label array.
            MainActivity.carNameArray = new String[0];
            adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_dropdown_item_small, MainActivity.carNameArray);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            carSpinner.setAdapter(adapter);

            // A null list is allowed: getItemCount reports 0 for it.
            erAdapter = new PartAdapter(getContext(), null);
            erRecyclerView.setAdapter(erAdapter);

            // INVISIBLE hides the content but keeps its space in the layout.
            scrollView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Refreshing on regained focus lets changes made in screens such as MileageActivity appear
        // when control returns here.
        if (hasFocus) {
            updateCarMaintenanceView();
        }
    }

    /**
     * Binds one part list to a grid. Each cell shows the part's image and a percent bar, and
     * tapping it opens Replacement for that part and the selected car.
     */
    public class PartAdapter extends RecyclerView.Adapter<PartAdapter.SimpleTextViewHolder> {

        /**
         * May be null; getItemCount treats null as empty.
         */
        private List<MainActivity.Part> partList;
        private Context context;

        public PartAdapter(Context c, List<MainActivity.Part> list) {
            this.partList = list;
            this.context = c;
        }

        public class SimpleTextViewHolder extends RecyclerView.ViewHolder {

            private ImageView partView;
            private ProgressBar progressBar;
            private LinearLayout layout;

            public SimpleTextViewHolder(View v) {
                super(v);

                partView = v.findViewById(R.id.partView);
                progressBar = v.findViewById(R.id.progressBar);
                layout = v.findViewById(R.id.layout);
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, Replacement.class);
                        // getAdapterPosition is this holder's current position in partList.
                        // Together with carSelectedIndex it tells Replacement which part of which
                        // car to show.
                        intent.putExtra("partId", partList.get(getAdapterPosition()).id);
                        intent.putExtra("carIndex", carSelectedIndex);
                        context.startActivity(intent);
                    }
                });
            }

            public void bind(MainActivity.Part part) {
                // MainActivity.bitmaps is indexed by part.number.
                partView.setImageBitmap(MainActivity.bitmaps[part.number]);

                // A maximum of 100 makes the progress a percentage. The secondary progress fills
                // the whole track behind it.
                progressBar.setMax(100);
                progressBar.setSecondaryProgress(100);
                int progress;
                if (part.unit == 0) { // mileage
                    // Distance used since the last replacement as a percent of the period, using
                    // integer division. Car at 15000, part replaced at 10000, period 10000: 5000 *
                    // 100 / 10000 = 50.
                    progress = (MainActivity.carList.get(carSelectedIndex).mileage - part.mileage) * 100 / part.period;
                } else {
                    // Time-based parts compare whole days elapsed since part.date with the days in
                    // the period. The period is added as years or months depending on
                    // MainActivity.timeUnit, and Calendar handles month and leap-year lengths.
                    Calendar today = Calendar.getInstance();
                    today.setTimeInMillis(System.currentTimeMillis());
                    Calendar lastReplacement = Calendar.getInstance();
                    lastReplacement.setTimeInMillis(part.date);
                    Calendar replacement = Calendar.getInstance();
                    replacement.setTimeInMillis(part.date);
                    if (MainActivity.timeUnit == 0) { // year
                        replacement.add(Calendar.YEAR, part.period);
                    } else { // month
                        replacement.add(Calendar.MONTH, part.period);
                    }
                    // Each millisecond difference is cut to whole days before the percent is
                    // taken. For a one-year period of 365 days, 73 days elapsed gives 73 * 100 /
                    // 365 = 20.
                    progress = (int) ((today.getTimeInMillis() - lastReplacement.getTimeInMillis()) / 1000 / 60 / 60 / 24) * 100
                            / (int) ((replacement.getTimeInMillis() - lastReplacement.getTimeInMillis()) / 1000 / 60 / 60 / 24);
                }

                // Overdue parts show a full bar: 130 becomes 100.
                if (progress > 100) {
                    progress = 100;
                }

                // Sets the final value directly; the animation then replays it from 0.
                progressBar.setProgress(progress);
                // A single field holds the latest animation; each bind replaces it with this bar's
                // own animation.
                animation = new ProgressBarAnimation(progressBar, 0, progress);
                animation.setDuration(animDuration);
                progressBar.startAnimation(animation);
            }
        }

        @NonNull
        @Override
        public SimpleTextViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_view_list, parent, false);
            return new SimpleTextViewHolder(view);
        }

        @Override
        public void onBindViewHolder(SimpleTextViewHolder holder, int position) {
            // Only called for positions below getItemCount, so partList is not null here.
            holder.bind(partList.get(position));
        }

        @Override
        public int getItemCount() {
            if (partList != null) {
                return partList.size();
            }
            return 0;
        }
    }

    /**
     * Length of the progress animation in milliseconds.
     */
    long animDuration = 500;
    ProgressBarAnimation animation;
    /**
     * Animation that changes the bar's progress value on each frame instead of transforming the
     * view.
     */
    public static class ProgressBarAnimation extends Animation {
        public ProgressBar progressBar;
        public float from;
        public float to;

        public ProgressBarAnimation(ProgressBar progressBar, float from, float to) {
            this.progressBar = progressBar;
            this.from = from;
            this.to = to;
        }

        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // Linear between the ends: from 0 to 80 at interpolatedTime 0.5 gives 40.
            float value = from + (to - from) * interpolatedTime;
            progressBar.setProgress((int) value);
        }
    }
}
