/*
 * Shows one car chosen on the main screen, with its parts in two four-column grids: parts already
 * saved and parts added during this visit. Adding a part opens the collection screen, and tapping
 * a part opens the part screen. Both answer through onActivityResult, which changes or appends
 * items in the two static lists. Nothing reaches the database until the edit button writes every
 * listed part, after which the shared part list is reloaded. The remove button instead deletes the
 * car's image, its row and its parts and receipts. An inline adaptive banner ad sits in its own
 * container.
 */
package com.taltaria.carmaintenance;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.taltaria.carmaintenance.MainActivity.Car;
import com.taltaria.carmaintenance.MainActivity.Part;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EditCar extends AppCompatActivity {
    RecyclerView recyclerView;
    RecyclerView newRecyclerView;

    PartAdapter adapter;
    PartAdapter newAdapter;

    Car car;

    /**
     * Both lists are replaced on every onCreate. newPartList holds parts that are not yet in the
     * database; they are stored only by the edit button.
     */
    static ArrayList<Part> editPartList;
    static ArrayList<Part> newPartList;

    /**
     * Request codes for the two screens this one starts; onActivityResult tells their results
     * apart by them.
     */
    private final int CAR_COLLECTION_ACTIVITY = 111;
    private final int PART_EDIT_ACTIVITY = 112;

    private FrameLayout adContainerView;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_car);
        overridePendingTransition(R.anim.from_down_enter,R.anim.none);

        // The completion callback is empty, so the banner load below does not wait for
        // initialization to finish.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });

        adContainerView = findViewById(R.id.ad_view_container2);

        // The ad view is built in code and added to the container before loadBanner sets its size
        // and requests an ad.
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.banner_ad_unit_inline));
        adContainerView.addView(adView);
        loadBanner();

        TextView sinceView = findViewById(R.id.sinceView);
        TextView brandView = findViewById(R.id.brandView);
        TextView mileageView = findViewById(R.id.mileageView);
        ImageView myCarView = findViewById(R.id.myCarView);
        Button addPartButton = findViewById(R.id.addPartButton);

        // The car comes from the index the main fragment recorded, and that index must be valid
        // for carList.
        car = MainActivity.carList.get(MainFragment.carSelectedIndex);

        // editPartList is a new list holding car.partList's entries, so the grid's list is
        // separate but the Part objects are the same ones. Period and unit changes made here
        // therefore alter those objects before anything is saved.
        editPartList = new ArrayList<>();
        editPartList.addAll(car.partList);
        newPartList = new ArrayList<>();

        myCarView.setImageBitmap(BitmapFactory.decodeFile(car.imagePath));
        sinceView.setText(MainActivity.dayFormat.format(new Date(car.since)));
        brandView.setText(car.brand);
        mileageView.setText(String.valueOf(car.mileage));

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.edit_car);

        recyclerView = findViewById(R.id.recyclerView);
        newRecyclerView = findViewById(R.id.newRecyclerView);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        GridLayoutManager newGridLayoutManager = new GridLayoutManager(this, 4);
        recyclerView.setLayoutManager(gridLayoutManager);
        newRecyclerView.setLayoutManager(newGridLayoutManager);

        // Mode 1 is passed to the collection screen; the part chosen there comes back under
        // CAR_COLLECTION_ACTIVITY.
        addPartButton.setOnClickListener((v)->{
            Intent intent = new Intent(EditCar.this, CarCollection.class);
            intent.putExtra("mode",1);
            startActivityForResult(intent, CAR_COLLECTION_ACTIVITY);
        });

        Button editButton = findViewById(R.id.editButton);
        // Saves in two passes. First, existing parts are updated by id with their period, mileage,
        // unit and date; their type and number are left as stored. Then each new part is inserted
        // under this car's id. The shared part list is reloaded before finishing so other screens
        // see the changes.
        editButton.setOnClickListener((v)->{
            for(Part part:editPartList){
                MainActivity.partDBHelper.update(part.id,
                                    part.period,
                                    part.mileage,
                                    part.unit,
                                    part.date);
            }
            for(Part part:newPartList){
                MainActivity.partDBHelper.insert(car.id,
                                        part.type,
                                        part.number,
                                        part.period,
                                        part.mileage,
                                        part.unit,
                                        part.date);
            }
            //Update partList in MainActivity
            MainActivity.partDBHelper.updatePartList();
            finish();
            // The exit animation is set only once finish() has taken effect, replacing the default
            // transition; the same pattern closes every exit path here.
            if(isFinishing()){
                overridePendingTransition(R.anim.none, R.anim.to_down_exit);
            }
        });

        ImageView removeButton = findViewById(R.id.removeButton);
        removeButton.setOnClickListener((v)->{
            AlertDialog.Builder builder = new AlertDialog.Builder(EditCar.this, R.style.MyCustomDialogStyle);
            builder.setTitle(getString(R.string.do_you_want_to_delete_a_car));
            builder.setIcon(R.drawable.ic_delete_black);
            builder.setPositiveButton(getString(R.string.yes),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Deletion runs only while carList is non-empty. The image file is
                            // tried three ways: a direct delete, a delete through the canonical
                            // path, and finally Context.deleteFile by bare name, which only
                            // reaches the app's private files directory. Then the car row and all
                            // part and receipt rows with its id are removed, and the three
                            // in-memory lists are reloaded.
                            if(MainActivity.carList.size()>0){
                                    File file = new File(car.imagePath);
                                    file.delete();
                                    if (file.exists()) {
                                        try {
                                            file.getCanonicalFile().delete();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        if (file.exists()) {
                                            deleteFile(file.getName());
                                        }
                                    }
                                    MainActivity.carDBHelper.delete(car.id);
                                    MainActivity.partDBHelper.deleteByCarId(car.id);
                                    MainActivity.receiptDBHelper.deleteByCarId(car.id);

                                //Update partList in MainActivity
                                MainActivity.carDBHelper.updateCarList();
                                MainActivity.partDBHelper.updatePartList();
                                MainActivity.receiptDBHelper.updateReceiptList();
                                finish();
                                if(isFinishing()){
                                    overridePendingTransition(R.anim.none, R.anim.to_down_exit);
                                }
                            }
                        }
                    });
            // The No and Cancel buttons do nothing beyond the dialog's default dismissal.
            builder.setNegativeButton(getString(R.string.no),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
            builder.setNeutralButton(getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            AlertDialog dialog = builder.create();
            // The background is set after create() and before show(), since getWindow() needs the
            // built dialog.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            dialog.show();
        });

        // Edit mode 0 marks the saved-parts grid and 1 the new-parts grid. The mode travels in the
        // part screen's intent and picks the list again on return.
        adapter = new PartAdapter(this,0, editPartList);
        recyclerView.setAdapter(adapter);

        newAdapter = new PartAdapter(this,1, newPartList);
        newRecyclerView.setAdapter(newAdapter);

    }
    /**
     * Builds a default request and sizes the banner first, since an ad view needs its size set
     * before loadAd.
     */
    private void loadBanner() {
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

    @Override
    protected void onDestroy() {
        // The banner is released with the screen that holds it.
        adView.destroy();
        super.onDestroy();
    }

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        // Dividing pixels by density gives the width in dp, which the adaptive size expects; 1080
        // px at density 2.75 gives 392.7, truncated to 392.
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * One adapter serves both grids. editMode says which list the items come from, and clicking an
     * item launches the part screen for a result through the enclosing activity.
     */
    public class PartAdapter extends RecyclerView.Adapter<PartAdapter.SimpleTextViewHolder>{
        private List<Part> partList;
        private Context context;
        private int editMode;


        public PartAdapter(Context context,int editMode, List<Part> partList){
            this.partList = partList;
            this.editMode = editMode;
            this.context = context;
        }

        @NonNull
        @Override
        public PartAdapter.SimpleTextViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.edit_view_list,parent,false);

            return new PartAdapter.SimpleTextViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull PartAdapter.SimpleTextViewHolder holder, int position) {
            holder.bind(partList.get(position));
        }

        @Override
        public int getItemCount() {
            return (partList != null ? partList.size() : 0);
        }

        public class SimpleTextViewHolder extends RecyclerView.ViewHolder{

            private ImageView partView;
            private TextView mileageView;
            private LinearLayout layout;

            public SimpleTextViewHolder(View itemView) {
                super(itemView);

                partView = itemView.findViewById(R.id.partView);
                mileageView = itemView.findViewById(R.id.mileageView);
                layout = itemView.findViewById(R.id.layout);
                // The position is read at click time with getAdapterPosition, so it matches the
                // item even after inserts. The part's period is sent under the key "mileage", the
                // same key onActivityResult reads the new period from, and index and editMode go
                // along so the result can find the item again.
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context,PartActivity.class);
                        intent.putExtra("number",partList.get(getAdapterPosition()).number);
                        intent.putExtra("mode",1);
                        intent.putExtra("index",getAdapterPosition());
                        intent.putExtra("mileage",partList.get(getAdapterPosition()).period);
                        intent.putExtra("unit",partList.get(getAdapterPosition()).unit);
                        intent.putExtra("type",partList.get(getAdapterPosition()).type);
                        intent.putExtra("editMode",editMode);

                        ((Activity)context).startActivityForResult(intent,PART_EDIT_ACTIVITY);
                    }
                });

            }

            public void bind(Part part){
                // part.number indexes MainActivity.bitmaps directly, so it must be within that
                // array. The label shows the period, not the mileage.
                partView.setImageBitmap(MainActivity.bitmaps[part.number]);
                mileageView.setText(String.valueOf(part.period));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PART_EDIT_ACTIVITY) {
            if (resultCode == RESULT_OK) {
                // Missing extras default to 0, which means index 0 and the saved-parts list. Only
                // period and unit change, on the Part object in place, and just that grid cell is
                // refreshed.
                int position = data.getIntExtra("index", 0);
                int period = data.getIntExtra("mileage", 0);
                int unit = data.getIntExtra("unit", 0);
                int editMode = data.getIntExtra("editMode",0);
                if(editMode==0){
                    editPartList.get(position).period = period;
                    editPartList.get(position).unit = unit;
                    adapter.notifyItemChanged(position);
                }else{
                    newPartList.get(position).period = period;
                    newPartList.get(position).unit = unit;
                    newAdapter.notifyItemChanged(position);
                }
            }
        }else if(requestCode == CAR_COLLECTION_ACTIVITY){
            if (resultCode == RESULT_OK) {
                int period = data.getIntExtra("mileage", 0);
                int number = data.getIntExtra("number", 0);
                int unit = data.getIntExtra("unit", 0);
                long importedLastDate;
                int importedOffset;
                // When prevChecked is set, the last replacement date and the mileage offset come
                // from the result, each falling back to now and the car's current mileage;
                // otherwise those fallbacks are used directly.
                if(data.getBooleanExtra("prevChecked",false)){
                    importedLastDate = data.getLongExtra("lastDate",System.currentTimeMillis());
                    importedOffset = data.getIntExtra("offset",car.mileage);
                }else{
                    importedLastDate = System.currentTimeMillis();
                    importedOffset = car.mileage;
                }

                // The part number decides how many entries to add. Below 9, and from 12 up, one
                // entry is added with 0 as its third argument; from 9 to 11, four entries are
                // added with 1 to 4 there. Every entry is built with 0 as its first argument.
                if(number<9){
                    newPartList.add(new Part(0,
                            car.id,
                            0,
                            number,
                            period,
                            importedOffset,
                            unit,
                            importedLastDate));
                    // Each insert is announced at the last position, keeping the grid in step with
                    // the list.
                    newAdapter.notifyItemInserted(newPartList.size()-1);
                }else if(number<12){
                    for(int i=1;i<5;i++){
                        newPartList.add(new Part(0,
                                car.id,
                                i,
                                number,
                                period,
                                importedOffset,
                                unit,
                                importedLastDate));
                        newAdapter.notifyItemInserted(newPartList.size()-1);
                    }

                }else{
                    newPartList.add(new Part(0,
                            car.id,
                            0,
                            number,
                            period,
                            importedOffset,
                            unit,
                            importedLastDate));
                    newAdapter.notifyItemInserted(newPartList.size()-1);
                }
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Going back reloads the shared part list but writes nothing, so edits and new parts not
        // saved with the edit button are not stored.
        super.onBackPressed();
        MainActivity.partDBHelper.updatePartList();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow acts like back, reloading the part list without saving, and adds the
            // slide-down exit animation.
            case android.R.id.home: {
                MainActivity.partDBHelper.updatePartList();
                finish();
                if(isFinishing()){
                    overridePendingTransition(R.anim.none, R.anim.to_down_exit);
                }
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }
}
