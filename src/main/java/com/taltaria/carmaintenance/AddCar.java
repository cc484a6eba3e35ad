/*
 * Collects a new car's model, brand, start date, mileage, photo and a list of maintenance parts,
 * then writes them through MainActivity's car and part database helpers. Each value that is not
 * typed comes back from a child activity started for a result: a document picker and then
 * CropImage for the photo, CalendarActivity for the date and CarCollection for parts, and
 * onActivityResult routes each one by its request code. The picked photo is decoded into the
 * static bitmap before cropping and shown once the crop screen returns OK. On add, saveImage first
 * writes a rescaled JPEG to private storage, then the car row is inserted and its id is read back
 * to attach every chosen part. Each of the three exits empties the cache directory after
 * finishing.
 */
package com.taltaria.carmaintenance;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AddCar extends AppCompatActivity {
    private FrameLayout adContainerView;
    private AdView adView;
    /**
     * These request codes are the only way onActivityResult tells which child activity is
     * answering.
     */
    private final int PHOTO_LOAD_CODE = 101;
    private final int CALENDAR_ACTIVITY_CODE = 103;
    private final int PART_ACTIVITY_CODE = 104;
    private final int CROP_RECTANGLE_IMAGE_CODE = 105;
    ImageView carView;
    EditText sinceView;
    /**
     * Parts are gathered here before the car row exists; the same list object is shown by
     * PartAdapter and walked on save, so a row removed in the list is never saved.
     */
    static ArrayList<MainActivity.Part> addPartList;
    RecyclerView recyclerView;
    PartAdapter adapter;
    long date;
    String dateStr;
    String fileFullName;
    /**
     * Written when a photo is picked and displayed only after the crop screen returns RESULT_OK.
     */
    static Bitmap bitmap;
    /**
     * Filled in onWindowFocusChanged, because the view has no size before layout.
     */
    static int carImgWidth;
    static int carImgHeight;
    /**
     * Becomes true only after a crop returns OK; until then the add button refuses to save.
     */
    boolean imageFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_car);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.add_car);

        MobileAds.initialize(AddCar.this, initializationStatus -> {});

        adContainerView = findViewById(R.id.ad_view_container3);
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.banner_ad_unit_inline));
        adContainerView.addView(adView);
        loadBanner();

        recyclerView = findViewById(R.id.recyclerView);
        // A span count of 1 makes the grid a single-column list.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(gridLayoutManager);
        // Replaced on each creation because the field is static, so parts picked on an earlier
        // visit do not carry over.
        addPartList = new ArrayList<>();

        // Pairs with the to_down_exit animation used at every exit below.
        overridePendingTransition(R.anim.from_down_enter, R.anim.none);

        carView = findViewById(R.id.carView);
        carView.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
            // The openable category limits the picker to documents that can be read as a stream,
            // which the bitmap decode needs.
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(intent, PHOTO_LOAD_CODE);
        });

        EditText modelView = findViewById(R.id.modelView);
        EditText brandView = findViewById(R.id.brandView);
        EditText mileageView = findViewById(R.id.mileageView);
        sinceView = findViewById(R.id.sinceView);
        sinceView.setOnClickListener(v -> {
            Intent intent = new Intent(getApplicationContext(), CalendarActivity.class);
            // Mode 0 makes CalendarActivity build its result intent for this class.
            intent.putExtra("mode", 0);
            startActivityForResult(intent, CALENDAR_ACTIVITY_CODE);
        });

        Button selectButton = findViewById(R.id.selectButton);
        selectButton.setOnClickListener(v -> {
            Intent intent = new Intent(AddCar.this, CarCollection.class);
            intent.putExtra("mode", 0);
            startActivityForResult(intent, PART_ACTIVITY_CODE);
        });

        Button addButton = findViewById(R.id.addButton);
        addButton.setOnClickListener(v -> {
            // Fields are checked in this order and the first empty one shows its toast and stops;
            // mileage is checked only for emptiness, not for being a number.
            if(modelView.getText().toString().isEmpty()) {
                Toast.makeText(AddCar.this, R.string.no_model, Toast.LENGTH_SHORT).show();
            } else if(brandView.getText().toString().isEmpty()) {
                Toast.makeText(AddCar.this, R.string.no_brand, Toast.LENGTH_SHORT).show();
            } else if(sinceView.getText().toString().isEmpty()) {
                Toast.makeText(AddCar.this, R.string.no_since, Toast.LENGTH_SHORT).show();
            } else if(mileageView.getText().toString().isEmpty()) {
                Toast.makeText(AddCar.this, R.string.no_mileage, Toast.LENGTH_SHORT).show();
            } else if(!imageFlag) {
                Toast.makeText(AddCar.this, R.string.no_picture, Toast.LENGTH_SHORT).show();
            } else {
                // Must run before the insert below because it sets fileFullName; on any failure it
                // throws and the add stops here, so no car row is written.
                try {
                    // saveImage reports failure only by throwing, and shows its own toast first.
                    saveImage();
                } catch (RuntimeException e) {
                    return;
                }
                String model = modelView.getText().toString();
                String brand = brandView.getText().toString();
                // Stays 0 when the text is not an int, for example "12,000" throws
                // NumberFormatException and 0 is stored.
                int mileage = 0;
                try {
                    mileage = Integer.parseInt(mileageView.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                MainActivity.carDBHelper.insert(model, brand, fileFullName, date, mileage);
                MainActivity.carDBHelper.updateCarList();
                // The newly inserted car is taken to be the last entry of the refreshed list; its
                // id links the parts and its stored mileage seeds them.
                int carId = MainActivity.carList.get(MainActivity.carList.size() - 1).id;
                int carMileage = MainActivity.carList.get(MainActivity.carList.size() - 1).mileage;
                for(MainActivity.Part part : addPartList) {
                    // Parts with id 0 start from the car's just-stored mileage; any other id keeps
                    // the part's own value.
                    int miles = part.id == 0 ? carMileage : part.mileage;
                    // Numbers below 9, and 12 and above, get one row with 0 as the second
                    // argument; 9 to 11 get four rows, so a part numbered 10 is inserted four
                    // times.
                    if(part.number < 9) {
                        MainActivity.partDBHelper.insert(carId, 0, part.number, part.period, miles, part.unit, part.date);
                    } else if (part.number < 12) {
                        // one entry for each of the positions 1 to 4
                        for (int i = 1; i < 5; i++) {
                            MainActivity.partDBHelper.insert(carId, i, part.number, part.period, miles, part.unit, part.date);
                        }
                    } else {
                        MainActivity.partDBHelper.insert(carId, 0, part.number, part.period, miles, part.unit, part.date);
                    }
                }
                // Refreshed once, after every part row is written.
                MainActivity.partDBHelper.updatePartList();
                finish();
                // The exit animation and cache cleanup run only when finish actually took effect.
                if(isFinishing()) {
                    overridePendingTransition(R.anim.none, R.anim.to_down_exit);
                    clearApplicationCache(null);
                }
            }
        });
    }

    private void loadBanner() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // The banner size must be set before loadAd.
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
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        // Pixels are turned into density-independent units, e.g. 1080 px at density 2.75 gives a
        // width of 392.
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CALENDAR_ACTIVITY_CODE && resultCode == RESULT_OK) {
            // Falls back to 0 when the extra is missing; these raw milliseconds are what gets
            // stored, while dateStr is only for display.
            date = data.getLongExtra("date", 0);
            dateStr = MainActivity.dayFormat.format(new Date(date));
            sinceView.setText(dateStr);
        } else if (requestCode == PART_ACTIVITY_CODE && resultCode == RESULT_OK) {
            int mileage = data.getIntExtra("mileage", 0);
            int number = data.getIntExtra("number", 0);
            int unit = data.getIntExtra("unit", 0);
            boolean prevChecked = data.getBooleanExtra("prevChecked", false);
            // With a previous replacement checked, the part keeps the last date and offset from
            // the picker; otherwise it gets id 0, offset 0 and the current time as its date.
            if(prevChecked) {
                long lastDate = data.getLongExtra("lastDate", 0);
                int offset = data.getIntExtra("offset", 0);
                addPartList.add(new MainActivity.Part(1, 0, 0, number, mileage, offset, unit, lastDate));
            } else {
                addPartList.add(new MainActivity.Part(0, 0, 0, number, mileage, 0, unit, System.currentTimeMillis()));
            }
            // A new adapter is built around the shared list on every added part, which redraws the
            // whole list.
            adapter = new PartAdapter(AddCar.this, addPartList);
            recyclerView.setAdapter(adapter);
        } else if (requestCode == PHOTO_LOAD_CODE && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            try {
                // The decoded image is kept as a mutable ARGB_8888 copy in the static field. If
                // decoding throws, no crop starts, so no earlier picture is shown for this one.
                bitmap = Bitmap.createBitmap(MediaStore.Images.Media.getBitmap(getContentResolver(), uri));
                // The copy makes the decoded image a mutable ARGB_8888 bitmap.
                bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            Intent cropIntent = new Intent(this, CropImage.class);
            // The crop screen gets the source as a URI string; nothing from its result is read
            // here except that it is non-null.
            cropIntent.putExtra("uri", uri.toString());
            startActivityForResult(cropIntent, CROP_RECTANGLE_IMAGE_CODE);
        } else if (requestCode == CROP_RECTANGLE_IMAGE_CODE && resultCode == RESULT_OK) {
            if(data != null) {
                carView.setImageBitmap(bitmap);
                imageFlag = true;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow ends the screen the same way the back key does.
        if(item.getItemId() == android.R.id.home) {
            finish();
            if(isFinishing()) {
                overridePendingTransition(R.anim.none, R.anim.to_down_exit);
                clearApplicationCache(null);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity, so isFinishing is checked afterwards.
        super.onBackPressed();
        if(isFinishing()) {
            overridePendingTransition(R.anim.none, R.anim.to_down_exit);
            clearApplicationCache(null);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            carImgWidth = carView.getWidth();
            carImgHeight = carView.getHeight();
        }
    }

    /**
     * Writes the shown picture as a JPEG under an "Android" directory in the app's private file
     * storage and sets fileFullName, the path that is stored with the car. The bitmap is read back
     * from carView, not from the static field, then rescaled and compressed at quality 80. Any
     * exception, including a failed write or a missing image, shows "Save Failed" and is rethrown
     * as a RuntimeException, which the add handler catches to stop the save.
     */
    private void saveImage() {
        try {
            File storageDir = getFileStreamPath("Android");
            if (!storageDir.exists()) { storageDir.mkdirs(); }
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            // The name carries a timestamp down to the second.
            String fileName = "capture_" + dateFormat.format(new Date()) + ".jpg";
            fileFullName = storageDir.getPath()+"/"+fileName;
            File mediaFile = new File(storageDir, fileName);
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(mediaFile);
                // The cast needs a BitmapDrawable, which setImageBitmap provides.
                BitmapDrawable drawable = (BitmapDrawable) carView.getDrawable();
                Bitmap bitmap = drawable.getBitmap();
                bitmap = rescaleImage(bitmap);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            } finally {
                try {
                    if (fileOutputStream != null) fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    throw new RuntimeException(e);
                }
            }
        } catch (Exception e) {
            Toast.makeText(AddCar.this, "Save Failed", Toast.LENGTH_SHORT).show();
            throw new RuntimeException(e);
        }
    }

    /**
     * Scales both axes by the same factor so the height becomes 500 px and the aspect ratio is
     * kept: 1000x2000 gives scale 0.25 and a 250x500 result, while a 300 px tall image is enlarged
     * by about 1.67. The last argument turns on filtering for a smoother result.
     */
    public Bitmap rescaleImage(Bitmap image){
        float size = 500;
        float scale = size / image.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
    }

    /**
     * Deletes every file under the cache directory, recursing into subdirectories; the directories
     * themselves are emptied but left in place. A null argument means start at getCacheDir.
     */
    private void clearApplicationCache(File dir){
        if(dir==null)
            dir = getCacheDir();
        if(dir==null)
            return;
        File[] children = dir.listFiles();
        try{
            for(int i=0; i<children.length; i++)
                if(children[i].isDirectory())
                    clearApplicationCache(children[i]);
                else children[i].delete();
        }
        catch(Exception e){
            throw new RuntimeException(e);
        }
    }

    /**
     * Shows the parts chosen so far, one row each, backed by the same list that is saved on add.
     */
    public class PartAdapter extends RecyclerView.Adapter<PartAdapter.SimpleTextViewHolder> {
        private List<MainActivity.Part> partList;
        private Context context;

        public PartAdapter(Context context, List<MainActivity.Part> partList) {
            this.partList = partList;
            this.context = context;
        }

        @Override
        public PartAdapter.SimpleTextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.part_view_list, parent, false);
            return new PartAdapter.SimpleTextViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(PartAdapter.SimpleTextViewHolder viewHolder, int position) {
            MainActivity.Part part = partList.get(position);
            viewHolder.bind(part);
        }

        @Override
        public int getItemCount() { return partList != null ? partList.size() : 0; }

        public class SimpleTextViewHolder extends RecyclerView.ViewHolder {
            private ImageView partView;
            private TextView nameView;
            private TextView mileageView;
            private LinearLayout layout;

            public SimpleTextViewHolder(View itemView) {
                super(itemView);
                partView = itemView.findViewById(R.id.partView);
                nameView = itemView.findViewById(R.id.nameView);
                mileageView = itemView.findViewById(R.id.mileageView);
                layout = itemView.findViewById(R.id.layout);
                View.OnClickListener listener = v -> {
                    // Removes the tapped part from the shared list, so it is no longer inserted
                    // when the car is added.
                    partList.remove(getAdapterPosition());
                    notifyItemRemoved(getAdapterPosition());
                };
                itemView.findViewById(R.id.remove_handle).setOnClickListener(listener);
            }

            public void bind(MainActivity.Part item) {
                // Part images and names are both looked up by the part's number.
                partView.setImageBitmap(MainActivity.bitmaps[item.number]);
                String str = "";
                // Unit 0 is a distance interval shown in km or miles according to
                // MainActivity.distUnit; any other unit is a time interval in years or months
                // according to timeUnit. For example, period 5 with unit 0 and distUnit 0 shows "5
                // " followed by the km string.
                if(item.unit == 0) {
                    str = MainActivity.distUnit == 0 ? item.period + " " + getString(R.string.km) : item.period + " " + getString(R.string.mile);
                } else {
                    str = MainActivity.timeUnit == 0 ? item.period + " " + getString(R.string.year) : item.period + " " + getString(R.string.month);
                }
                mileageView.setText(str);
                nameView.setText(MainActivity.partName[item.number]);
            }
        }
    }
}
