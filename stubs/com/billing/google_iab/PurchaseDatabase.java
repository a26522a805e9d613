// Stand-in for the billing sample's purchase store, which no registry serves: a real SQLite table
// of the products this device owns.
package com.billing.google_iab;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PurchaseDatabase
{
    private static final String DATABASE_NAME = "purchase.db";
    private static final int DATABASE_VERSION = 1;
    private static final String PURCHASED_ITEMS_TABLE = "purchased";
    private static final String PURCHASED_PRODUCT_ID_COL = "_id";

    private final DatabaseHelper mDatabaseHelper;
    private final SQLiteDatabase mDb;

    public PurchaseDatabase( Context context )
    {
        mDatabaseHelper = new DatabaseHelper( context );
        mDb = mDatabaseHelper.getWritableDatabase();
    }

    public void close()
    {
        mDatabaseHelper.close();
    }

    /** PURCHASED owns the product; a state that takes it back removes it. */
    void updatePurchase( String productId, Consts.PurchaseState state )
    {
        // Ownership here is yes or no: PURCHASED replaces the row and any other state deletes it,
        // whereas the billing sample also writes each order to a history table and stores a
        // quantity counted from it.
        if( state == Consts.PurchaseState.PURCHASED )
        {
            ContentValues values = new ContentValues();
            values.put( PURCHASED_PRODUCT_ID_COL, productId );
            mDb.replace( PURCHASED_ITEMS_TABLE, null, values );
        }
        else
        {
            mDb.delete( PURCHASED_ITEMS_TABLE, PURCHASED_PRODUCT_ID_COL + " = ?", new String[] { productId } );
        }
    }

    /** Column 0 of each row is a product id. */
    public Cursor queryAllPurchasedItems()
    {
        return mDb.query( PURCHASED_ITEMS_TABLE, new String[] { PURCHASED_PRODUCT_ID_COL }, null, null, null, null, null );
    }

    private static class DatabaseHelper extends SQLiteOpenHelper
    {
        DatabaseHelper( Context context )
        {
            super( context, DATABASE_NAME, null, DATABASE_VERSION );
        }

        @Override
        public void onCreate( SQLiteDatabase db )
        {
            db.execSQL( "CREATE TABLE " + PURCHASED_ITEMS_TABLE + " (" + PURCHASED_PRODUCT_ID_COL + " TEXT PRIMARY KEY)" );
        }

        @Override
        public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion )
        {
        }
    }
}
