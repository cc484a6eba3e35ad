/*
 * Keeps each car's maintenance parts in a SQLite table in its own database file and mirrors them
 * into memory. insert, update, delete and deleteByCarId each open a writable database, run one
 * statement built from the numeric arguments, and close it again. updatePartList reads every row
 * and rebuilds the partList of each car already in MainActivity.carList, so the car list must be
 * filled before it is called. Rows whose carId matches no car in that list are skipped.
 */
package com.taltaria.carmaintenance;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PartDBHelper extends SQLiteOpenHelper {

    public static final String TABLE_NAME = "part";

    private static final String DATABASE_NAME ="part.db"; // 디비명

    private static final int DATABASE_VERSION = 1;

    public static final String ID = "id";
    public static final String CAR_ID = "carId";
    public static final String TYPE = "type";
    public static final String NUMBER = "number";
    public static final String PERIOD = "period";
    public static final String MILEAGE = "mileage";
    public static final String UNIT = "unit";
    public static final String DATE = "date";
    /**
     * These positions must follow the column order of CREATE_TABLE, because updatePartList reads
     * SELECT * by position.
     */
    public static final int idIndex = 0;
    public static final int carIdIndex = 1;
    public static final int typeIndex = 2;
    public static final int numberIndex = 3;
    public static final int periodIndex = 4;
    public static final int mileageIndex = 5;
    public static final int unitIndex = 6;
    public static final int dateIndex = 7;



    /**
     * Dates are stored as millisecond longs in an INTEGER column, which SQLite holds as a 64-bit
     * value.
     */
    private static final String CREATE_TABLE =

            "CREATE TABLE " + TABLE_NAME + " (" +
                    ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    CAR_ID + " INTEGER, " +
                    TYPE + " INTEGER, " +
                    NUMBER + " INTEGER, " +
                    PERIOD + " INTEGER, " +
                    MILEAGE + " INTEGER, " +
                    UNIT + " INTEGER, " +
                    DATE + " INTEGER " +
                    ")";

    public PartDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }



    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }


    /**
     * The id column is left out so AUTOINCREMENT assigns the next key.
     */
    public void insert(int carId, int type, int number, int period, int mileage, int unit, long date) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("INSERT INTO " + TABLE_NAME + "(" + CAR_ID + ", " + TYPE + ", " + NUMBER + ", " + PERIOD + ", " + MILEAGE + ", " + UNIT + ", " + DATE + ") VALUES (" + carId + ", " + type + ", " + number + ", " + period  + ", " + mileage + ", " + unit + ", " + date + ")");
        db.close();
    }

    public void update(int id, int period, int mileage, int unit, long date) {
        SQLiteDatabase db = getWritableDatabase();
        // Only the row whose primary key equals id changes; carId, type and number stay as
        // inserted.
        db.execSQL("UPDATE " + TABLE_NAME + " SET " + MILEAGE + " = " + mileage + ", " + PERIOD + " = " + period + ", "  + UNIT + " = " + unit + ", " + DATE + " = " + date +" WHERE " + ID + " = " + id);
        db.close();
    }

    /**
     * Every list is cleared before reading, so the call replaces the in-memory parts rather than
     * adding to them.
     */
    public void updatePartList() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * From " + TABLE_NAME, null);

        for(MainActivity.Car car : MainActivity.carList)
            car.partList.clear();

        while (cursor.moveToNext()) {
            // A row is added to the first car with a matching id, then the search stops; for
            // example, a row with carId 5 and cars with ids 3 and 5 goes only to the second car.
            for(MainActivity.Car car : MainActivity.carList) {
                if (car.id == cursor.getInt(carIdIndex)) {
                    int id = cursor.getInt(idIndex);
                    int carId = cursor.getInt(carIdIndex);
                    int type = cursor.getInt(typeIndex);
                    int number = cursor.getInt(numberIndex);
                    int period = cursor.getInt(periodIndex);
                    int mileage = cursor.getInt(mileageIndex);
                    int unit = cursor.getInt(unitIndex);
                    long date = cursor.getLong(dateIndex);
                    car.partList.add(new MainActivity.Part(id, carId, type, number, period, mileage, unit, date));
                    break;
                }
            }
        }
        cursor.close();
    }

    public void delete(int id) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("DELETE From " + TABLE_NAME + " WHERE " + ID + " = " + id);
        db.close();
    }

    /**
     * Removes every part of one car in a single statement, for example when the car itself is
     * deleted.
     */
    public void deleteByCarId(int carId) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("DELETE From " + TABLE_NAME + " WHERE " + CAR_ID + " = " + carId);
        db.close();
    }
}
