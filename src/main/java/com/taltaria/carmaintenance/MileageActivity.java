/*
 * Dialog-style screen for entering the current mileage of the car chosen in MainFragment. On
 * creation it starts the Mobile Ads SDK and begins loading an interstitial ad, then shows the
 * car's photo and a km or mile hint. Confirming parses the number, saves it through
 * MainActivity.carDBHelper, reloads the shared car and part lists, shows the ad if it has loaded,
 * and closes with a slide-down. A touch outside the window also closes it.
 */
package com.taltaria.carmaintenance;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class MileageActivity extends AppCompatActivity {

    /**
     * Null until a load succeeds, and set back to null when the load fails or after the ad has
     * been shown, so show is only called on a loaded ad.
     */
    private InterstitialAd mInterstitialAd;
    AdRequest adRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mileage);
        // Full width, height fitted to content, so the screen appears as a panel rather than a
        // full page.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        overridePendingTransition(R.anim.from_down_enter, R.anim.none);

        // The completion callback is empty; loading the ad does not wait for it.
        MobileAds.initialize(MileageActivity.this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) { }
        });
        adRequest = new AdRequest.Builder().build();

        // Must run after adRequest is built, since the load uses it.
        loadPopUpAdv();

        ImageView carView = findViewById(R.id.carView);
        // The car is read once at creation, and the click handler saves the mileage under this
        // car's id.
        MainActivity.Car car = MainActivity.carList.get(MainFragment.carSelectedIndex);
        Bitmap bitmap = BitmapFactory.decodeFile(car.imagePath);
        carView.setImageBitmap(bitmap);

        EditText mileageView = findViewById(R.id.mileageView);
        // distUnit 0 means kilometres; any other value shows miles.
        if (MainActivity.distUnit == 0) {
            mileageView.setHint("km");
        } else {
            mileageView.setHint("mile");
        }
        Button button = findViewById(R.id.button);

        button.setOnClickListener((v) -> {
            if (mileageView.getText().toString().isEmpty()) {
                Toast.makeText(this, R.string.please_enter_mileage, Toast.LENGTH_SHORT).show();
                return;
            }

            // Input too large for an int is refused like the empty field just above.
            int mileage;
            try {
                mileage = Integer.parseInt(mileageView.getText().toString());
            } catch (NumberFormatException e) {
                Toast.makeText(this, R.string.please_enter_mileage, Toast.LENGTH_SHORT).show();
                return;
            }
            // Saves first, then reloads both shared lists, so MainActivity.carList holds the new
            // mileage when MainFragment refreshes.
            MainActivity.carDBHelper.update(car.id, mileage);

            MainActivity.carDBHelper.updateCarList();
            MainActivity.partDBHelper.updatePartList();

            // If the ad has not finished loading, the save still goes ahead, just without an ad.
            if (mInterstitialAd != null) {
                mInterstitialAd.show(MileageActivity.this);
            } else {
                Log.d("TAG", "The interstitial ad wasn't ready yet.");
            }

            // The exit transition is overridden only once finishing is confirmed.
            finish();
            if (isFinishing()) {
                overridePendingTransition(R.anim.none, R.anim.to_down_exit);
            }
        });
    }

    private void loadPopUpAdv() {
        InterstitialAd.load(this,
                getString(R.string.popup_ad_unit_id),
                adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // Stores the ad so the button handler can show it, and registers callbacks
                        // for its full-screen events.
                        mInterstitialAd = interstitialAd;
                        Log.i("ContentValues", "onAdLoaded");
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                Log.d("TAG", "The ad was dismissed.");
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                Log.d("TAG", "The ad failed to show.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Clearing the reference after showing keeps the same ad from
                                // being shown again.
                                mInterstitialAd = null;
                                Log.d("TAG", "The ad was shown.");
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.i("ContentValues", loadAdError.getMessage());
                        mInterstitialAd = null;
                    }
                });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Rect dialogBounds = new Rect();
        getWindow().getDecorView().getHitRect(dialogBounds);

        // Touches outside the decor view's bounds close the screen. The event is still passed on
        // to super below.
        if (!dialogBounds.contains((int) ev.getX(), (int) ev.getY())) {
            // touch outside of the dialog
            finish();
            if (isFinishing()) {
                overridePendingTransition(R.anim.none, R.anim.to_down_exit);
            }
        }

        return super.dispatchTouchEvent(ev);
    }
}
