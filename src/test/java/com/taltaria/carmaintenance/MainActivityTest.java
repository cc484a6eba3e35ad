/*
 * Tests the main activity's start-up. A stored car and its parts fill the car spinner, brand,
 * date, mileage button and four part lists. With no car the spinner is empty and the first menu
 * item opens AddCar. After recreate the chosen section is shown once, and the tabs swap it in
 * place.
 */
package com.taltaria.carmaintenance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

public class MainActivityTest extends AppTest {

    @Test
    public void startShowsTheSavedCarAndItsParts() {
        // The three parts differ in their first value, and the asserts below expect one row each
        // in the er, fl and rr lists and none in fr.
        saveCar("Avante", "Hyundai", 12000, new int[]{0, 0, 10000, 5000, 0, 0}, new int[]{1, 11, 40000, 0, 0, 0},
                new int[]{4, 11, 40000, 0, 0, 0});
        startMain();

        assertEquals("Avante", ((Spinner) main.findViewById(R.id.carSpinner)).getSelectedItem());
        assertEquals("Hyundai", ((TextView) main.findViewById(R.id.brandView)).getText().toString());
        assertEquals("1970.01.01", ((TextView) main.findViewById(R.id.sinceView)).getText().toString());
        assertEquals("12000", ((Button) main.findViewById(R.id.mileageUpdateButton)).getText().toString());
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.erRecyclerView)).getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.flRecyclerView)).getAdapter().getItemCount());
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.frRecyclerView)).getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.rrRecyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void startsWithNoCarAndOpensAddCar() {
        startMain();
        assertEquals(0, ((Spinner) main.findViewById(R.id.carSpinner)).getCount());
        shadowOf(main).clickMenuItem(0);
        open(main, AddCar.class);
    }

    @Test
    public void turningThePhoneKeepsTheShownSectionAlone() {
        saveCar("Avante", "Hyundai", 20000, new int[]{0, 0, 10000, 5000, 0, 0});
        startMain();
        click(main, R.id.infoTab);
        // recreate builds a new activity instance, so main is fetched again before use.
        mainController.recreate();
        main = mainController.get();
        focus();

        ViewGroup container = main.findViewById(R.id.container);
        // One child in the container shows the restored fragment was not added a second time.
        assertEquals(1, container.getChildCount());
        assertTrue(main.shown instanceof InfoFragment);
        assertEquals(1, ((InfoFragment) main.shown).missedRecyclerView.getAdapter().getItemCount());
        click(main, R.id.mainTab);
        assertEquals(1, container.getChildCount());
        assertTrue(main.shown instanceof MainFragment);
    }
}
