package com.sysavan;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;

import org.robolectric.TestLifecycleApplication;
import org.robolectric.util.ReflectionHelpers;

import app.bible.BibleDatabase;
import app.bible.ImageDownloadTask;

import com.android.volley.RequestQueue;
import com.sysavan.jvsnasking.CanaaPriest;

/**
 * The application under Robolectric: each test starts from a fresh process state (Robolectric gives
 * each test new app folders, while static fields would outlive it).
 */
public class TestBibleApplication extends BibleApplication implements TestLifecycleApplication {

    /**
     * Runs before every test. It resets each static the app keeps, so no test sees another's
     * state.
     */
    @Override
    public void beforeTest(Method method) {
        try {
            Field database = BibleDatabase.class.getDeclaredField("instance");
            database.setAccessible(true);
            // With the singleton cleared, getInstance builds a new database in the test's fresh
            // folders.
            database.set(null, null);
            // getFields covers only public fields.
            for (Field field : AppState.class.getFields()) {
                if (!Modifier.isStatic(field.getModifiers())) continue;
                Class<?> type = field.getType();
                // Each static is reset by type to 0, false or null; a static of any other
                // primitive type would make set throw.
                field.set(null, type == int.class ? (Object) 0 : type == boolean.class ? (Object) false : null);
            }
            // This label starts as "DEFAULT", not null.
            AppState.processLabel = "DEFAULT";
            // androidx keeps the screens of earlier tests, and FileProvider their folders
            ((Collection<?>) ReflectionHelpers.getStaticField(AppCompatDelegate.class, "sActivityDelegates")).clear();
            // Restores the default so a night mode set in one test does not carry over.
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
            ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
            // and the Snackbar queue the messages of earlier tests (a queued one is only weakly held)
            Object messages = ReflectionHelpers.callStaticMethod(Class.forName("com.google.android.material.snackbar.SnackbarManager"), "getInstance");
            ReflectionHelpers.setField(messages, "currentSnackbar", null);
            ReflectionHelpers.setField(messages, "nextSnackbar", null);
            // and the speech engine and image queue that the screens share
            ReflectionHelpers.setStaticField(CanaaPriest.class, "ttsRef", null);
            RequestQueue images = ReflectionHelpers.getStaticField(ImageDownloadTask.class, "sharedQueue");
            // Stops the old queue's threads before it is dropped.
            if (images != null) images.stop();
            ReflectionHelpers.setStaticField(ImageDownloadTask.class, "sharedQueue", null);
        } catch (ReflectiveOperationException e) {
            // A reflection failure fails the test rather than letting it run on stale state.
            throw new AssertionError(e);
        }
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
    }
}
