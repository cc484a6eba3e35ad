/*
 * Keeps fuel and service receipts in a SQLite table inside a separate database file from the
 * parts. Writes open a writable database, run one statement and close it. insert and update pass
 * their values as bound arguments, while the delete methods build the statement from an int.
 * updateReceiptList replaces the contents of MainActivity.receiptList with every stored row, so
 * callers reload it after each change.
 */
package com.taltaria.carmaintenance;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ReceiptDBHelper extends SQLiteOpenHelper {

    public static final String TABLE_NAME = "receipt";

    private static final String DATABASE_NAME ="receipt.db"; // 디비명

    private static final int DATABASE_VERSION = 1;

    public static final String ID = "id";
    public static final String CAR_ID = "carId";
    public static final String PART_ID = "partId";
    public static final String PRICE = "price";
    public static final String DATE = "date";
    public static final String VENDOR = "vendor";
    /**
     * Column positions used when reading SELECT * rows, which must follow the order in
     * CREATE_TABLE.
     */
    public static final int idIndex = 0;
    public static final int carIdIndex = 1;
    public static final int partIdIndex = 2;
    public static final int priceIndex = 3;
    public static final int dateIndex = 4;
    public static final int vendorIndex = 5;



    /**
     * The vendor is the only TEXT column; partId holds whatever the caller passes, not a foreign
     * key.
     */
    private static final String CREATE_TABLE =

            "CREATE TABLE " + TABLE_NAME + " (" +
                    ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    CAR_ID + " INTEGER, " +
                    PART_ID + " INTEGER, " +
                    PRICE + " INTEGER, " +
                    DATE + " INTEGER, " +
                    VENDOR + " TEXT " +
                    ")";

    public ReceiptDBHelper(Context context) {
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


    public void insert(int carId, int partId, int price, long date, String vendor) {
        SQLiteDatabase db = getWritableDatabase();
        // vendor is bound as an argument so quotes in shop names are stored as typed
        db.execSQL("INSERT INTO " + TABLE_NAME + "(" + CAR_ID +  ", " + PART_ID + ", " + PRICE + ", " + DATE + ", " + VENDOR + ") VALUES (?, ?, ?, ?, ?)", new Object[]{carId, partId, price, date, vendor});
        db.close();
    }

    /**
     * The argument array must match the placeholder order: price, vendor, date, then id.
     */
    public void update(int id, int price, String vendor, long date) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("UPDATE " + TABLE_NAME + " SET " + PRICE + " = ?, " + VENDOR + " = ?, " + DATE + " = ? WHERE " + ID + " = ?", new Object[]{price, vendor, date, id});
        db.close();
    }

    public void updateReceiptList() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * From " + TABLE_NAME, null);
        // Clearing first makes the list an exact copy of the table, including the case where the
        // table is empty.
        MainActivity.receiptList.clear();
        while (cursor.moveToNext()) {
            int id = cursor.getInt(idIndex);
            int carId = cursor.getInt(carIdIndex);
            int partId = cursor.getInt(partIdIndex);
            int price = cursor.getInt(priceIndex);
            long date = cursor.getLong(dateIndex);
            String vendor = cursor.getString(vendorIndex);
            MainActivity.receiptList.add(new MainActivity.Receipt(id, carId, partId, price, date, vendor));
        }
        cursor.close();
    }

    public void delete(int id) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("DELETE From " + TABLE_NAME + " WHERE " + ID + " = " + id);
        db.close();
    }

    /**
     * Removes all receipts for one car, independent of any part rows.
     */
    public void deleteByCarId(int carId) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("DELETE From " + TABLE_NAME + " WHERE " + CAR_ID + " = " + carId);
        db.close();
    }
}
