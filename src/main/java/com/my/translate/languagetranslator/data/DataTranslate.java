/*
 * Stores and reads translation history rows in the Translate table through the database helper it
 * extends. Writes map an ItemTranslation's getters onto columns. Reads either rebuild full
 * ItemTranslation objects from every row or look up one row by its exact source text, building the
 * language objects from the stored language values. Counting and deletion act on the same table,
 * with single deletes keyed on the ID that the read methods fill in.
 */
package com.my.translate.languagetranslator.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.my.translate.languagetranslator.ngonngu.ItemTranslation;
import com.my.translate.languagetranslator.ngonngu.NgonNguIn;
import com.my.translate.languagetranslator.ngonngu.NgonNguOut;

import java.util.ArrayList;

public class DataTranslate extends DatabaseHandler {

    /**
     * Kept so that getItem can construct NgonNguIn and NgonNguOut, which both take a Context.
     */
    private Context mContext;

    public DataTranslate(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Returns the row ID from insert, or -1 if the insert failed; the long ID is narrowed to int.
     */
    public int additem_translate(ItemTranslation translation) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("Language_In", translation.getLagin());
        values.put("Language_Out", translation.getLagout());
        values.put("Text_In", translation.getTextin());
        values.put("Text_Out", translation.getTextout());
        values.put("Doc_In", translation.getDocmauin());
        values.put("Doc_Out", translation.getDocmauout());
        return (int) db.insert("Translate", null, values);
    }


    /**
     * Builds one ItemTranslation per row, highest ID first; an empty table gives an empty list
     * rather than null.
     */
    public ArrayList<ItemTranslation> getAllItem() {
        ArrayList<ItemTranslation> translations = new ArrayList<>();
        String selectQuery = "SELECT  * FROM Translate ORDER BY ID DESC";
        SQLiteDatabase db = this
                .getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                ItemTranslation itemTranslation = new ItemTranslation();
                // Columns are read by position from SELECT *, so indices 0-6 depend on the table's
                // column order; ID comes back as text and is parsed to int.
                itemTranslation.setId(Integer.parseInt(cursor.getString(0)));
                itemTranslation.setLagin(cursor.getString(1));
                itemTranslation.setLagout(cursor.getString(2));
                itemTranslation.setTextin(cursor.getString(3));
                itemTranslation.setTextout(cursor.getString(4));
                itemTranslation.setDocmauin(cursor.getString(5));
                itemTranslation.setDocmauout(cursor.getString(6));

                translations.add(itemTranslation);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return translations;
    }

    /**
     * Matches Text_In exactly. Only the first matching row is read, and indices 0-4 follow the
     * projection array. Returns null when no row matches.
     */
    public ItemTranslation getItem(String textIn) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query("Translate", new String[]{"ID",
                        "Language_In", "Language_Out", "Text_In", "Text_Out"}, "Text_In=?", new String[]{textIn},
                null, null, null);

        if (cursor == null)
            return null;
        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        // Doc_In and Doc_Out are not in the projection, so the returned item carries only the ID,
        // the language values and the two texts.
        int id = Integer.parseInt(cursor.getString(0));
        NgonNguIn ngonNguIn = new NgonNguIn(mContext, cursor.getString(1));
        ngonNguIn.setmText(cursor.getString(3));
        NgonNguOut ngonNguOut = new NgonNguOut(mContext, cursor.getString(2));
        ngonNguOut.setmText(cursor.getString(4));
        cursor.close();
        return new ItemTranslation(id, ngonNguIn, ngonNguOut);
    }


    /**
     * Counts by loading every row into a cursor and reading its size, so the cost grows with the
     * table.
     */
    public int getItemCount() {
        String countQuery = "SELECT  * FROM Translate";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Deletes by ID alone, so the item needs the ID set by getAllItem or getItem; returns the
     * number of rows removed.
     */
    public int delItem(ItemTranslation item) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete("Translate", "ID = ?",
                new String[]{String.valueOf(item.getId())});
    }

    /**
     * A null where clause removes every row of Translate.
     */
    public int delAllItem() {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete("Translate", null, null);
    }
}
