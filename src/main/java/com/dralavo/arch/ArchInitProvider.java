/*
 * A content provider used only as a startup hook: when the platform creates it, onCreate passes
 * the context to ArchInitializer.init, and every data operation does nothing and returns null or
 * zero.
 */
package com.dralavo.arch;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import initializer.ArchInitializer;

/**
 * arch 库自动初始化所需的 ContentProvider
 */
public class ArchInitProvider extends ContentProvider
{
    public ArchInitProvider() {
    }

    @Override
    public boolean onCreate() {

        // Runs the library setup with the provider's context; onCreate receives no arguments, so
        // getContext() is the only way to reach a Context here.
        ArchInitializer.init(getContext());
        return false;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return null;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }
}
