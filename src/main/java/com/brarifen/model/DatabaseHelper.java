/*
 * Keeps captured chat data in a local SQLite database of six tables: messages and titles for chats
 * (AllChat_Pro, ChatTitle_Pro), messages and titles for other apps (Other_Apps_Messages,
 * Other_Apps_Title), deleted messages and a per-title unread count. Rows are grouped by a
 * free-text Title column with no unique constraint, and per-title queries use exact,
 * parameter-bound matches. Dates are stored as text in differing formats: insertChatMessage uses
 * the locale's default date-time style, insertOtherAppsMessage the sdf pattern, and the title
 * tables whatever string the caller passes. Several methods close the database after writing; the
 * next getReadableDatabase or getWritableDatabase call reopens it.
 */
package com.brarifen.model;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper{

    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy KK:mm aa");



    public DatabaseHelper(Context context){
        // Database file name and schema version 4; raising the version runs onUpgrade, which
        // rebuilds every table.
        super(context, "WhatsDelete.db", null, 4);
        // Opening the database here makes onCreate or onUpgrade run when the helper is built
        // instead of at the first query.
        this.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AllChat_Pro is the only message table with a SenRec column; its value is stored as
        // passed to insertChatMessage.
        db.execSQL("CREATE TABLE AllChat_Pro (ID INTEGER PRIMARY KEY AUTOINCREMENT,"+
                "Title TEXT," +
                "Text TEXT," +
                "Date TEXT," +
                "SenRec TEXT) ");

        db.execSQL("CREATE TABLE DeleteMessage_Pro (ID INTEGER PRIMARY KEY AUTOINCREMENT, "+
                "Title TEXT," +
                "Text TEXT," +
                "Date TEXT) ");

        db.execSQL("CREATE TABLE ChatTitle_Pro (ID INTEGER PRIMARY KEY AUTOINCREMENT, "+
                "Title TEXT," +
                "Date TEXT) ");

        db.execSQL("CREATE TABLE Other_Apps_Title (ID INTEGER PRIMARY KEY AUTOINCREMENT, "+
                "Title TEXT," +
                "Date TEXT) ");

        db.execSQL("CREATE TABLE Other_Apps_Messages (ID INTEGER PRIMARY KEY AUTOINCREMENT, "+
                "Title TEXT," +
                "Text TEXT," +
                "Date TEXT) ");



        // getUnreadCount reads only the first row for a title, so any further rows for the same
        // title are ignored.
        db.execSQL("CREATE TABLE Unread_Msg_Table (ID INTEGER PRIMARY KEY AUTOINCREMENT, "+
                "Title TEXT," +
                "Unread INTEGER) ");


    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        db.execSQL("DROP TABLE IF EXISTS AllChat_Pro");
        db.execSQL("DROP TABLE IF EXISTS DeleteMessage_Pro");
        db.execSQL("DROP TABLE IF EXISTS ChatTitle_Pro");
        db.execSQL("DROP TABLE IF EXISTS Other_Apps_Title");

        db.execSQL("DROP TABLE IF EXISTS Other_Apps_Messages");

        db.execSQL("DROP TABLE IF EXISTS Unread_Msg_Table");
        onCreate(db);
    }


    /**
     * insert returns -1 on failure, mapped to false; a repeated title adds a second row since
     * Title is not unique, and hasChatTitle lets a caller check first.
     */
    public boolean insertChatTitle(String title, String date){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("Title", title);
        values.put("Date", date);
        long result = db.insert("ChatTitle_Pro", null, values);

        if(result==-1)
            return false;
        else
            return true;
    }

    /**
     * Existence is decided by the number of matching rows, so any count above zero gives true.
     */
    public Boolean hasChatTitle(String title){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT Title FROM ChatTitle_Pro WHERE Title= ?", new String[]{title} );
        int c = cursor.getCount();
        cursor.close();

        if(c > 0)
            return true;
        else
            return false;
    }


    /**
     * Same insert-and-report pattern as insertChatTitle, for the other-apps title table.
     */
    public boolean insertOtherAppsTitle(String title, String date){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("Title", title);
        values.put("Date", date);

        long result = db.insert("Other_Apps_Title", null, values);

        if(result==-1)
            return false;
        else
            return true;
    }

    public Boolean hasOtherAppsTitle(String title){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT Title FROM Other_Apps_Title WHERE Title= ?", new String[]{title} );
        int c = cursor.getCount();
        cursor.close();

        if(c > 0)
            return true;
        else
            return false;
    }


    /**
     * Empties the table but keeps it; the database is then closed and reopened by the next get
     * call.
     */
    public void clearChatTitles(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM ChatTitle_Pro");
        db.close();
    }

    public void clearOtherAppsTitles(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM Other_Apps_Title");
    }

    public void clearAllChats(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM AllChat_Pro");
        db.close();
    }

    public void clearOtherAppsMessages(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM Other_Apps_Messages");
    }


    public void clearDeletedMessages(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM DeleteMessage_Pro");
        db.close();
    }

    /**
     * Removes every row with this exact title; a title with no row deletes nothing.
     */
    public void deleteChatTitle(String title){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("ChatTitle_Pro", "Title =?", new String[]{title});
        db.close();
    }

    public void deleteOtherAppsTitle(String title){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("Other_Apps_Title", "Title =?", new String[]{title});
        db.close();
    }

    /**
     * Removes all of one other-app chat's messages; the title row itself stays in
     * Other_Apps_Title.
     */
    public void deleteOtherAppsMessagesByTitle(String title){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("Other_Apps_Messages", "Title =?", new String[]{title});
        db.close();
    }

    /** Deletes one stored message: the first row of the chat with this text and date. */
    public void deleteOtherAppsMessagesByText(String title, String text, String date){
        SQLiteDatabase db = this.getWritableDatabase();
        // The subquery selects one ID, so only one of several identical messages is removed; with
        // no match it yields NULL and ID = NULL deletes nothing.
        db.delete("Other_Apps_Messages", "ID = (SELECT ID FROM Other_Apps_Messages WHERE Title =? AND Text =? AND Date =? LIMIT 1)", new String[]{title, text, date});
        db.close();
    }

    public void deleteChatMessages(String title){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("AllChat_Pro", "Title =?", new String[]{title});
        db.close();
    }

    /** Deletes one stored message: the first row of the chat with this text and date. */
    public void deleteChatMessagesByText(String title, String text, String date){
        SQLiteDatabase db = this.getWritableDatabase();
        // Same single-row delete as deleteOtherAppsMessagesByText, on AllChat_Pro.
        db.delete("AllChat_Pro", "ID = (SELECT ID FROM AllChat_Pro WHERE Title =? AND Text =? AND Date =? LIMIT 1)", new String[]{title, text, date});
        db.close();
    }


    /**
     * Arguments are date then title. Every row with this title is updated; a title with no row is
     * not inserted.
     */
    public void updateChatTitleDate(String date, String title){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("Date", date);
        db.update("ChatTitle_Pro", values, "Title =?", new String[]{title});
        db.close();
    }

    public void updateOtherAppsTitleDate(String date, String title){
        SQLiteDatabase db = this.getWritableDatabase();
        // Same effect as updateChatTitleDate, written as raw SQL with bound arguments on
        // Other_Apps_Title.
        db.execSQL(" UPDATE Other_Apps_Title SET Date= ? WHERE Title = ?", new Object[]{date, title});
        db.close();
    }

    /**
     * update changes existing rows only; for a title with no row getUnreadCount stays 0 until
     * insertUnreadCount adds one.
     */
    public void updateUnreadCount(String title, int count){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("Unread", count);
        db.update("Unread_Msg_Table", values, "Title =?", new String[]{title});
        db.close();
    }

    public void deleteUnreadCount(String title){
        SQLiteDatabase db = this.getWritableDatabase();

        String query = "DELETE FROM Unread_Msg_Table WHERE Title= ?";
        Cursor cursor = db.rawQuery(query, new String[]{title});

        cursor.close();

        // This statement, with the title bound, removes every unread row for the title.
        db.execSQL("DELETE FROM Unread_Msg_Table WHERE Title= ?", new Object[]{title});
        db.close();
    }

    public boolean insertChatMessage(String title, String text, String senRec) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The date is the current time in the device locale's default date-time style, not the sdf
        // pattern used for other-app messages.
        String date = DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime());
        ContentValues values = new ContentValues();
        values.put("Title", title);
        values.put("Text", text);
        values.put("Date", date);
        values.put("SenRec", senRec);
        long result = db.insert("AllChat_Pro", null, values);

        if(result==-1)
            return false;
        else
            return true;

    }

    public boolean insertOtherAppsMessage(String title, String text) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("Title", title);
        values.put("Text", text);
        // sdf stamps the message with the current time when it is stored, not a time supplied by
        // the caller.
        values.put("Date", sdf.format(new Date()));

        long result = db.insert("Other_Apps_Messages", null, values);

        if(result==-1)
            return false;
        else
            return true;

    }

    /**
     * Adds a row without looking for an existing one; hasUnreadEntry reports whether a row is
     * already there.
     */
    public boolean insertUnreadCount(String title, int count) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("Title", title);
        values.put("Unread", count);

        long result = db.insert("Unread_Msg_Table", null, values);

        if(result==-1)
            return false;
        else
            return true;

    }

    /**
     * Returns each message's Text, Date and SenRec in the order SQLite yields them, as no ORDER BY
     * is given; a title with no messages gives an empty list.
     */
    public List<StringTriple> getChatMessages(String title){
        SQLiteDatabase db = this.getReadableDatabase();
        List<StringTriple> chats = new ArrayList<>();

        Cursor cursor = db.query("AllChat_Pro", new String[]{"Text", "Date", "SenRec"}, "Title =?", new String[]{title}, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();

            if(cursor.moveToFirst()){
                do{
                    StringTriple entry =  new StringTriple(cursor.getString(cursor.getColumnIndex("Text")),
                            cursor.getString(cursor.getColumnIndex("Date")),
                            cursor.getString(cursor.getColumnIndex("SenRec")));
                    chats.add(entry);
                }while (cursor.moveToNext());
            }
            cursor.close();
        }
        return chats;
    }


    /**
     * Selects every column but reads only Text and Date, passed to StringTriple's two-argument
     * constructor; no rows give an empty list.
     */
    public List<StringTriple> getOtherAppsMessages(String title){
        SQLiteDatabase db = this.getReadableDatabase();
        List<StringTriple> chats = new ArrayList<>();

        Cursor cursor = db.rawQuery("SELECT * FROM Other_Apps_Messages WHERE Title= ?", new String[]{title});

        if (cursor != null) {
            cursor.moveToFirst();

            if(cursor.moveToFirst()){
                do{
                    StringTriple entry = new StringTriple(cursor.getString(cursor.getColumnIndex("Text")),
                            cursor.getString(cursor.getColumnIndex("Date")));
                    chats.add(entry);
                }while (cursor.moveToNext());
            }
            cursor.close();
        }
        return chats;
    }

    /**
     * Reads every title row with its stored date, unordered; an empty table gives an empty list.
     */
    public List<StringPair> getChatTitles(){
        SQLiteDatabase db = this.getReadableDatabase();
        List<StringPair> titles = new ArrayList<>();

        Cursor cursor = db.query("ChatTitle_Pro", new String[]{"Title", "Date"}, null, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            if(cursor.moveToFirst()){
                do{
                    StringPair entry = new StringPair(cursor.getString(cursor.getColumnIndex("Title")),
                            cursor.getString(cursor.getColumnIndex("Date")));
                    titles.add(entry);
                }while (cursor.moveToNext());
            }
            cursor.close();
        }
        return titles;
    }

    public List<StringPair> getOtherAppsTitles(){
        SQLiteDatabase db = this.getReadableDatabase();
        List<StringPair> titles = new ArrayList<>();

        // Selects every column; only Title and Date are read, looked up by column name.
        Cursor cursor = db.rawQuery("SELECT * FROM Other_Apps_Title" ,null);

        if (cursor != null) {
            cursor.moveToFirst();

            if (cursor.moveToFirst()) {
                do {
                    StringPair entry = new StringPair(cursor.getString(cursor.getColumnIndex("Title")),
                            cursor.getString(cursor.getColumnIndex("Date")));
                    titles.add(entry);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return titles;
    }

    /**
     * The count is the cursor's row count, so every matching row is walked to get it.
     */
    public int countChatMessages(String title) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT  Text FROM AllChat_Pro WHERE Title= ?", new String[]{title});

        int messageCount = cursor.getCount();
        cursor.close();
        return messageCount;

    }

    /**
     * Returns the Text of the last row returned, or an empty string when the title has no
     * messages; without ORDER BY, last means whichever row SQLite returns last.
     */
    public String getLastChatText(String title) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT Text FROM AllChat_Pro WHERE Title= ?", new String[]{title});
        String lastText = "";

        if (cursor.moveToLast()) {
            lastText = cursor.getString(cursor.getColumnIndex("Text"));
        }
        cursor.close();
        return lastText;
    }

    /**
     * Runs the same query as getLastChatText and returns the same value.
     */
    public String getLastChatMessage(String title) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT Text FROM AllChat_Pro WHERE Title= ?", new String[]{title});
        String lastText = "";

        if (cursor.moveToLast()) {
            lastText = cursor.getString(cursor.getColumnIndex("Text"));
        }
        cursor.close();
        return lastText;
    }

    /**
     * Same last-row lookup as getLastChatText, on Other_Apps_Messages.
     */
    public String getLastOtherAppsText(String title) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT Text FROM Other_Apps_Messages WHERE Title= ?", new String[]{title});
        String lastText = "";

        if (cursor.moveToLast()) {
            lastText = cursor.getString(cursor.getColumnIndex("Text"));
        }
        cursor.close();
        return lastText;
    }

    /**
     * Reads Date from ChatTitle_Pro, the string given to insertChatTitle or updateChatTitleDate,
     * not from any message row; ChatListAdapter passes it to formatTime, and a missing title
     * yields an empty string, which formatTime shows as no time.
     */
    public String getLastChatDate(String title) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT Date FROM ChatTitle_Pro WHERE Title= ?", new String[]{title});
        String msgDate = "";

        if (cursor.moveToLast()) {
            msgDate = cursor.getString(cursor.getColumnIndex("Date"));
        }
        cursor.close();

        return msgDate;
    }

    /**
     * Same row-count approach as countChatMessages, on Other_Apps_Messages.
     */
    public int countOtherAppsMessages(String title) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT  Text FROM Other_Apps_Messages WHERE Title= ?", new String[]{title});

        int messageCount = cursor.getCount();
        cursor.close();
        return messageCount;

    }

    /**
     * Returns the first matching row's Unread value; a title with no row gives 0.
     */
    public int getUnreadCount(String title){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT Unread FROM Unread_Msg_Table WHERE Title= ?", new String[]{title});
        int countUnread = 0;

        if(cursor.moveToFirst()){
            countUnread = cursor.getInt(cursor.getColumnIndex("Unread"));
        }
        cursor.close();
        return countUnread;
    }

    /**
     * True when at least one unread row exists for the title, false otherwise.
     */
    public Boolean hasUnreadEntry(String title){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT Title FROM Unread_Msg_Table WHERE Title= ?", new String[]{title});

        int c = cursor.getCount();
        cursor.close();

        if(c > 0)
            return true;
        else
            return false;
    }

}
