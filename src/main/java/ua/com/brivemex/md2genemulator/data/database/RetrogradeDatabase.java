/*
 * Room database holding only the games table, at schema version 1 with no exported schema.
 * UriConverter lets Game keep its fileUri column as text: a Uri is written as its string and
 * parsed back, and null maps to null both ways.
 */
package ua.com.brivemex.md2genemulator.data.database;

import android.net.Uri;

import androidx.room.Database;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverter;
import androidx.room.TypeConverters;

import ua.com.brivemex.md2genemulator.data.database.dao.GameDao;
import ua.com.brivemex.md2genemulator.data.database.entity.Game;

@Database(entities = {Game.class}, version = 1, exportSchema = false)
@TypeConverters(RetrogradeDatabase.UriConverter.class)
public abstract class RetrogradeDatabase extends RoomDatabase {
    public abstract GameDao gameDao();

    public static class UriConverter {
        @TypeConverter
        public static String fromUri(Uri uri) {
            return uri == null ? null : uri.toString();
        }

        @TypeConverter
        public static Uri toUri(String value) {
            return value == null ? null : Uri.parse(value);
        }
    }
}
