/*
 * Serves read-only cursors for the books, chapters and verses URIs straight from BibleDatabase,
 * while insert, update and delete throw. query opens the shared database on every call, then picks
 * its branch by comparing the incoming URI with each BibleContract URI in turn.
 */
package com.sysavan.helpers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.sysavan.R;

import app.bible.BibleDatabase;

/**
 * Answers the URIs of BibleContract from BibleDatabase, with the loaders' own arguments:
 * the chapters of the book passed as sortOrder, the verses of the chapter passed as selection
 * in the book passed as sortOrder.
 */
public class BibleProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        BibleContract contract = BibleContract.getInstance();
        BibleDatabase database = BibleDatabase.getInstance(getContext());
        database.openDatabase();
        // The last Old Testament book id, parsed from a string resource. With a value N, the old
        // books are 1..N and the new books are N+1 onward.
        int oldTestament = Integer.parseInt(getContext().getString(R.string.ntithesTaught));
        if (uri.equals(contract.booksUri)) {
            // Integer.MAX_VALUE as the upper bound takes every book from id 1 upward.
            return database.getBooksInRange(1, Integer.MAX_VALUE);
        } else if (uri.equals(contract.booksOldUri)) {
            return database.getBooksInRange(1, oldTestament);
        } else if (uri.equals(contract.booksNewUri)) {
            return database.getBooksInRange(oldTestament + 1, Integer.MAX_VALUE);
        } else if (uri.equals(contract.chapsUri)) {
            // sortOrder carries the book id here, not an ordering; a null or non-numeric value
            // makes parseInt throw NumberFormatException.
            return database.getChapterList(Integer.parseInt(sortOrder));
        } else if (uri.equals(contract.versUri)) {
            // sortOrder is the book id and selection is the chapter number, both parsed as
            // integers.
            return database.getChapterVerses(Integer.parseInt(sortOrder), Integer.parseInt(selection));
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
