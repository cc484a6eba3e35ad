/*
 * Lists the parts from MainActivity.targetList and MainActivity.upcomingList in two single-column
 * lists. Each row shows the car's model, the part's name and how far the part is past or short of
 * its replacement interval. The views are made in onCreateView, but the adapters are built only in
 * onWindowFocusChanged, from MainActivity.IOnFocusListenable. The lists therefore show the shared
 * lists' contents as of the latest call.
 */
package com.taltaria.carmaintenance;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taltaria.carmaintenance.MainActivity.Car;
import com.taltaria.carmaintenance.MainActivity.Part;

import java.util.Calendar;
import java.util.List;

public class InfoFragment extends Fragment implements MainActivity.IOnFocusListenable {
    RecyclerView missedRecyclerView;
    RecyclerView upcomingRecyclerView;

    ReplacementAdapter missedAdapter;
    ReplacementAdapter upcomingAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_info, container, false);

        missedRecyclerView = rootView.findViewById(R.id.missedRecyclerView);
        upcomingRecyclerView = rootView.findViewById(R.id.upcomingRecyclerView);

        GridLayoutManager missedLayoutManager = new GridLayoutManager(getContext(), 1);
        GridLayoutManager upcomingLayoutManager = new GridLayoutManager(getContext(), 1);

        missedRecyclerView.setLayoutManager(missedLayoutManager);
        upcomingRecyclerView.setLayoutManager(upcomingLayoutManager);

        return rootView;
    }

    /**
     * Builds fresh adapters over the current shared lists on every call, whatever hasFocus is.
     * onCreateView must have run first so the RecyclerViews exist.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        missedAdapter = new ReplacementAdapter(getContext(), MainActivity.targetList);
        missedRecyclerView.setAdapter(missedAdapter);

        upcomingAdapter = new ReplacementAdapter(getContext(), MainActivity.upcomingList);
        upcomingRecyclerView.setAdapter(upcomingAdapter);

    }


    public class ReplacementAdapter extends RecyclerView.Adapter<ReplacementAdapter.SimpleTextViewHolder>{
        private List<Part> partList;
        private Context context;

        public ReplacementAdapter(Context context,List<Part> partList){
            this.partList = partList;
            this.context = context;
        }

        @NonNull
        @Override
        public SimpleTextViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.noti_view_list,parent,false);

            return new SimpleTextViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull SimpleTextViewHolder holder, int position) {
            holder.bind(partList.get(position));
        }

        @Override
        public int getItemCount() {
            return (partList != null ? partList.size() : 0);
        }

        public class SimpleTextViewHolder extends RecyclerView.ViewHolder{

            private TextView carNameView;
            private TextView partNameView;
            private TextView dDayView;

            private LinearLayout layout;

            public SimpleTextViewHolder(View itemView) {
                super(itemView);

                carNameView = itemView.findViewById(R.id.carNameView);
                partNameView = itemView.findViewById(R.id.partNameView);
                dDayView = itemView.findViewById(R.id.dDayView);
                layout = itemView.findViewById(R.id.layout);
            }

            public void bind(Part part){
                // The car is found by id; if none matches, the first car in carList is used.
                int carIndex = 0;
                for(int i=0;i<MainActivity.carList.size();i++){
                    if(MainActivity.carList.get(i).id == part.carId){
                        carIndex = i;
                        break;
                    }
                }
                Car car = MainActivity.carList.get(carIndex);

                carNameView.setText(car.model);
                partNameView.setText(MainActivity.partName[part.number]);

                String dDayStr;
                // Unit 0 measures by distance: dDay is the car's mileage minus the part's mileage
                // minus its period. For example, 52000 - 40000 - 10000 gives 2000, shown as
                // "D+2000 km". A result of -500 keeps its own minus sign after the plain "D",
                // giving "D-500". distUnit only picks the label, not the number.
                if(part.unit == 0){
                    int dDay = car.mileage - part.mileage - part.period;
                    String dDayPrefix ="D";
                    if(dDay>=0){
                        dDayPrefix = "D+";
                    }
                    if(MainActivity.distUnit == 0){
                        dDayStr = dDayPrefix + dDay + " km";
                    }else{
                        dDayStr = dDayPrefix + dDay + " mile";
                    }
                }else{
                    // Any other unit measures by time. The period is subtracted from now in years
                    // when timeUnit is 0, otherwise in months, and dDay counts whole days from the
                    // last replacement to that point. For a 6-month period with the last
                    // replacement 30 days before now-minus-6-months, dDay is 30 and the text is
                    // "D+30 days".
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(System.currentTimeMillis());

                    Calendar lastReplacement = Calendar.getInstance();
                    lastReplacement.setTimeInMillis(part.date);

                    if(MainActivity.timeUnit==0){
                        calendar.add(Calendar.YEAR,-1*part.period);
                    }else{
                        calendar.add(Calendar.MONTH,-1*part.period);
                    }

                    // Integer division truncates toward zero, so a partial day is dropped on
                    // either side of zero.
                    int dDay = (int)((calendar.getTimeInMillis()-lastReplacement.getTimeInMillis())/1000/60/60/24);

                    String dDayPrefix ="D";
                    if(dDay>=0){
                        dDayPrefix = "D+";
                    }
                    dDayStr = dDayPrefix + dDay + " days";

                }

                dDayView.setText(dDayStr);


            }
        }
    }
}
