/*
 * Holds the provider authority and the five content URIs built under it, created once in the
 * single instance.
 */
package com.sysavan.helpers;

import android.net.Uri;

/**
 * The content URIs of BibleProvider; one instance, so that its URIs can be compared by identity.
 */
public final class BibleContract {
    public static final String AUTHORITY = "com.sysavan.provider";
    private static final Uri base = Uri.parse("content://" + AUTHORITY);
    private static final BibleContract instance = new BibleContract();

    public final Uri booksUri = Uri.withAppendedPath(base, "books");
    /**
     * books/old and books/new are matched as whole URIs, not as children of books; BibleProvider
     * checks each one with its own equals test.
     */
    public final Uri booksOldUri = Uri.withAppendedPath(base, "books/old");
    public final Uri booksNewUri = Uri.withAppendedPath(base, "books/new");
    public final Uri chapsUri = Uri.withAppendedPath(base, "chapters");
    public final Uri versUri = Uri.withAppendedPath(base, "verses");

    private BibleContract() {
    }

    public static BibleContract getInstance() {
        return instance;
    }
}
