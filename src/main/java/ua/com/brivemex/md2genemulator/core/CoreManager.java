/*
 * Holds a Context and a Retrofit instance passed in at construction.
 */
package ua.com.brivemex.md2genemulator.core;

import android.content.Context;

import retrofit2.Retrofit;

public class CoreManager {
    private final Context context;
    private final Retrofit retrofit;

    public CoreManager(Context context, Retrofit retrofit) {
        this.context = context;
        this.retrofit = retrofit;
    }
}
