/*
 * Stores saved chats in a local SQLite database with two tables: one with a row per chat title and
 * its date, and one with a row per message tagged with its title. Callers add titles and messages,
 * then read all titles for a list or all messages for one title. Messages link to titles only by
 * matching Title text, so removing a chat fully takes both deleteChatTitle and deleteChatMessages.
 * Some methods close the shared database handle after writing, and the next getWritableDatabase
 * call reopens it.
 */
package mibevan.instamessagesaver.c;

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

public class ChatDatabase extends SQLiteOpenHelper {
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd K:mm:ss.SSS");
    private Date currentDate = new Date();
    Context context;

    public ChatDatabase(Context context) {
        // The database file is named here at schema version 1; raising the version runs onUpgrade,
        // which wipes every stored chat.
        super(context, "MibeVanInstaSaver.db", null, 1);
        // Opening the database at once makes onCreate build the tables now rather than at the
        // first query.
        getWritableDatabase();

        this.context = context;

    }

    public List<Chat> getChatTitles() {

        getWritableDatabase();

        List<Chat> chat = new ArrayList<>();
        // There is no ORDER BY, so titles come back in whatever row order SQLite returns.
        Cursor curs = getReadableDatabase().rawQuery("SELECT * FROM Pro_ChatTitle", null);


        if (null != curs) {
            if (curs.moveToFirst()) {
                do {
                    // Each row becomes one Chat built from its Title and Date columns, looked up
                    // by name.
                    chat.add(new Chat(curs.getString(curs.getColumnIndex("Title")), curs.getString(curs.getColumnIndex("Date"))));


                } while (curs.moveToNext());
            }
            curs.close();
        }

        return chat;
    }

    public List<ChatMessage> getChatMessages(String title) {

        getWritableDatabase();

        List<ChatMessage> chatMessages = new ArrayList<>();
        String query = "SELECT * FROM Pro_AllChat WHERE Title= ?";

        // The title is passed as a bound argument, so quotes or other SQL characters in it are
        // matched literally.
        Cursor curs = getReadableDatabase().rawQuery(query, new String[]{title});


        if (null != curs) {
            if (curs.moveToFirst()) {
                do {
                    chatMessages.add(new ChatMessage(curs.getString(curs.getColumnIndex("Text")), curs.getString(curs.getColumnIndex("Date"))));


                } while (curs.moveToNext());
            }
            curs.close();
        }

        return chatMessages;
    }


    public boolean insertChatTitle(String title, String date) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        contentValues.put("Title", title);
        contentValues.put("Date", date);

        // insert returns -1 on failure, which becomes false; Title has no unique constraint, so
        // inserting the same title twice adds a second row.
        long result = db.insert("Pro_ChatTitle", null, contentValues);
        return result != -1;
    }

    public void clearChatTitles() {

        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("DELETE FROM Pro_ChatTitle");
    }

    public void deleteChatTitle(String title) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "DELETE FROM Pro_ChatTitle WHERE Title= ?";
        db.execSQL(query, new Object[]{title});
        db.close();
    }

    public boolean insertChatMessage(String title, String text) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        // The message date is stamped at insert time as text in the device's default locale
        // date-time format, not taken from the caller.
        String date = DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime());

        contentValues.put("Title", title);
        contentValues.put("Text", text);
        contentValues.put("Date", date);

        long result = db.insert("Pro_AllChat", null, contentValues);
        return result != -1;
    }

    public void clearChatMessages() {

        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("DELETE FROM Pro_AllChat");
    }

    public void deleteChatMessages(String title) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "DELETE FROM Pro_AllChat WHERE Title= ?";
        db.execSQL(query, new Object[]{title});
        db.close();
    }

    public void updateChatTitleDate(String date, String title) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = " UPDATE Pro_ChatTitle SET Date= ? WHERE Title = ?";
        db.execSQL(query, new Object[]{date, title});
        db.close();
    }


    /**
     * Takes the last row the query returns, with no ORDER BY, and returns an empty string when the
     * title has no messages.
     */
    public String getLastMessage(String title) {
        String query = "SELECT Text FROM Pro_AllChat WHERE Title= ?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{title});
        String lastMessage = "";

        if (cursor.moveToLast()) {
            lastMessage = cursor.getString(cursor.getColumnIndex("Text"));
        }
        cursor.close();

        return lastMessage;
    }

    /**
     * Runs the same query and cursor steps as getLastMessage, so both return the same value.
     */
    public String getLatestMessage(String title) {
        String query = "SELECT Text FROM Pro_AllChat WHERE Title= ?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{title});
        String lastMessage = "";

        if (cursor.moveToLast()) {
            lastMessage = cursor.getString(cursor.getColumnIndex("Text"));
        }
        cursor.close();

        return lastMessage;
    }

    /**
     * If duplicate title rows exist, the last one returned supplies the date; an unknown title
     * gives an empty string.
     */
    public String getLastDate(String title) {

        String query = "SELECT Date FROM Pro_ChatTitle WHERE Title= ?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{title});
        String lastDate = "";

        if (cursor.moveToLast()) {
            lastDate = cursor.getString(cursor.getColumnIndex("Date"));
        }
        cursor.close();

        return lastDate;

    }

    /**
     * Yields true when one or more rows match, so duplicate titles still count as present.
     */
    public Boolean hasChatTitle(String title) {
        String query = "SELECT Title FROM Pro_ChatTitle WHERE Title= ?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{title});
        if (cursor.getCount() <= 0) {
            cursor.close();
            return false;
        }
        cursor.close();
        return true;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Messages keep their title as plain text with no foreign key to Pro_ChatTitle.
        String CREATE_TABLE_TEXT = "CREATE TABLE Pro_AllChat (ID INTEGER PRIMARY KEY AUTOINCREMENT,Title TEXT,Text TEXT,Date TEXT) ";
        db.execSQL(CREATE_TABLE_TEXT);

        String CREATE_TABLE_TITLE = "CREATE TABLE Pro_ChatTitle (ID INTEGER PRIMARY KEY AUTOINCREMENT, Title TEXT,Date TEXT) ";
        db.execSQL(CREATE_TABLE_TITLE);


    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both tables are dropped before recreation, so an upgrade discards all saved titles and
        // messages.
        db.execSQL("DROP TABLE IF EXISTS Pro_AllChat");
        db.execSQL("DROP TABLE IF EXISTS Pro_ChatTitle");
        onCreate(db);
    }
}
