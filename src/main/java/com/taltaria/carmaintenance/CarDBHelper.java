/*
 * Owns the SQLite table of cars and mirrors it into the shared static MainActivity.carList. Each
 * writer opens the database, runs one statement and closes it. updateCarList reads every row and
 * rebuilds that list from scratch, so callers run it after a write to see the change.
 */
package com.taltaria.carmaintenance;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CarDBHelper extends SQLiteOpenHelper {
    public static final String TABLE_NAME = "car";
    public static final String ID = "id";
    /**
     * The index constants follow the column order in CREATE_TABLE, which is the order SELECT *
     * returns. Adding or reordering columns means changing them too.
     */
    public static final int idIndex = 0;
    public static final String MODEL = "model";
    public static final int modelIndex = 1;
    public static final String BRAND = "brand";
    public static final int brandIndex = 2;
    public static final String IMAGE_PATH = "imagePath";
    public static final int imagePathIndex = 3;
    public static final String SINCE = "since";
    public static final int sinceIndex = 4;
    public static final String MILEAGE = "mileage";
    public static final int mileageIndex = 5;
    private static final String DATABASE_NAME = "car.db";
    /**
     * Raising this number makes the framework call onUpgrade on existing installs, which drops the
     * table with every stored car and recreates it empty.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String CREATE_TABLE = "CREATE TABLE car (id INTEGER PRIMARY KEY AUTOINCREMENT, model TEXT, brand TEXT, imagePath TEXT, since INTEGER, mileage INTEGER )";

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVer, int newVer) {
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(sqLiteDatabase);
    }

    public CarDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public void insert(String model, String brand, String imagePath, long since, int mileage) {
        SQLiteDatabase db = getWritableDatabase();
        // Values go in as bind arguments, so quotes in model or brand text need no escaping. The
        // id comes from AUTOINCREMENT.
        db.execSQL("INSERT INTO " + TABLE_NAME + "(" + MODEL + ", " + BRAND + ", " + IMAGE_PATH + ", " + SINCE + ", " + MILEAGE + ") VALUES (?, ?, ?, ?, ?)",
                new Object[]{model, brand, imagePath, since, mileage});
        db.close();
    }

    public void update(int id, int mileage) {
        SQLiteDatabase db = getWritableDatabase();
        // Both values are ints written into the statement text. An id with no row changes nothing.
        db.execSQL("UPDATE " + TABLE_NAME + " SET " + MILEAGE + " = " + mileage + " WHERE " + ID + " = " + id);
        db.close();
    }

    public void updateCarList() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * From " + TABLE_NAME, null);
        // The list is cleared before reading, so it ends up holding exactly the table's rows in
        // query order. An empty table leaves it empty.
        MainActivity.carList.clear();
        while(cursor.moveToNext()) {
            int id = cursor.getInt(idIndex);
            String model = cursor.getString(modelIndex);
            String brand = cursor.getString(brandIndex);
            String imagePath = cursor.getString(imagePathIndex);
            long since = cursor.getLong(sinceIndex);
            int mileage = cursor.getInt(mileageIndex);
            MainActivity.Car car = new MainActivity.Car(id, model, brand, imagePath, since, mileage);
            MainActivity.carList.add(car);
        }
        cursor.close();
    }

    public void delete(int id) {
        SQLiteDatabase db = getWritableDatabase();
        // Removes at most one row, since id is the primary key. carList keeps the car until
        // updateCarList runs.
        db.execSQL("DELETE From " + TABLE_NAME + " WHERE " + ID + " = " + id);
        db.close();
    }
}
