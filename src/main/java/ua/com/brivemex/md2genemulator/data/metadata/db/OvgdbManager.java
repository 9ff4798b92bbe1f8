/*
 * Opens the metadata database and fills it from a bundled JSON asset when Room first creates the
 * database file. fill reads the asset, walks the tables parents first and inserts each row as
 * ContentValues, replacing rows that clash. Queries run on the given executor, and callers reach
 * the DAOs through getOvgdbDatabase.
 */
package ua.com.brivemex.md2genemulator.data.metadata.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public class OvgdbManager {
    private static final String METADATA_ASSET = "ovgdb_metadata.json";
    // Parents before children; the asset holds one array of rows per table, keyed by column name.
    private static final String[] TABLES = {"regions", "systems", "roms", "releases"};

    private final OvgdbDatabase ovgdbDatabase;

    public OvgdbManager(Context context, ExecutorService executorService) {
        // The application context is kept so that neither the database nor the callback holds on
        // to a shorter-lived context.
        Context appContext = context.getApplicationContext();
        ovgdbDatabase = Room.databaseBuilder(appContext, OvgdbDatabase.class, "ovgdb")
                .setQueryExecutor(executorService)
                .addCallback(new RoomDatabase.Callback() {
                    @Override
                    public void onCreate(@NonNull SupportSQLiteDatabase db) {
                        fill(appContext, db);
                    }
                })
                .build();
    }

    public OvgdbDatabase getOvgdbDatabase() {
        return ovgdbDatabase;
    }

    private static void fill(Context context, SupportSQLiteDatabase db) {
        try (Reader reader = new InputStreamReader(context.getAssets().open(METADATA_ASSET))) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            for (String table : TABLES) {
                // getAsJsonArray gives null for a table missing from the asset, and the loop then
                // throws NullPointerException.
                for (JsonElement row : root.getAsJsonArray(table)) {
                    ContentValues values = new ContentValues();
                    for (Map.Entry<String, JsonElement> column : row.getAsJsonObject().entrySet()) {
                        // A null or nested value is not a primitive, and getAsJsonPrimitive throws
                        // IllegalStateException for it.
                        JsonPrimitive value = column.getValue().getAsJsonPrimitive();
                        // Numbers are stored as long values; anything else, including true and
                        // false, is stored as its string form.
                        if (value.isNumber()) values.put(column.getKey(), value.getAsLong());
                        else values.put(column.getKey(), value.getAsString());
                    }
                    // CONFLICT_REPLACE lets a later row with the same key overwrite an earlier one
                    // instead of failing.
                    db.insert(table, SQLiteDatabase.CONFLICT_REPLACE, values);
                }
            }
        } catch (IOException e) {
            // The unchecked exception propagates out of database creation.
            throw new IllegalStateException("Cannot read " + METADATA_ASSET, e);
        }
    }
}
