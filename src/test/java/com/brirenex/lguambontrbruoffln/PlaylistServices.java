/*
 * Drives one playlist service class as a screen would, without knowing what that class calls its
 * methods. Static helpers are found by their signature through reflection, and intents are built
 * from the action prefix that the class itself returns. Every local broadcast sent under that
 * prefix is recorded. handle starts the service with an intent, lets Screens.workThrough process
 * it, then idles the main looper so the broadcasts are delivered, and returns their names. status
 * reads a broadcast recorded by the last handle, so it must follow one.
 */
package com.brirenex.lguambontrbruoffln;

import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.robolectric.Robolectric;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: drives any playlist service as a screen does, through its own static helpers
 * (whatever that copy calls them), its intents and its local broadcasts.
 */
final class PlaylistServices {
    /**
     * Every service copy uses these extra keys under PlaylistManager's name, whatever its own
     * prefix is.
     */
    static final String EXTRA = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.";

    final Class<? extends IntentService> type;
    final String prefix;
    final List<Intent> received = new ArrayList<>();
    private final Context context;

    PlaylistServices(Context context, Class<? extends IntentService> type) {
        this.context = context;
        this.type = type;
        // The prefix must be known before the filter below is built, because every action the
        // receiver accepts starts with it.
        this.prefix = (String) invokeStatic(String.class);
        IntentFilter filter = new IntentFilter();
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        for (String name : new String[] {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED",
                "PLAYLIST_EXPANDED", "PLAYLIST_SAVED", "ERROR"}) {
            filter.addAction(prefix + "broadcast." + name);
        }
        // Each instance registers its own receiver, so received only collects broadcasts whose
        // actions carry this class's prefix.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                received.add(intent);
            }
        }, filter);
    }

    /** Calls the copy's public static no-argument method that returns the given type. */
    private Object invokeStatic(Class<?> returnType) {
        // The first match in getDeclaredMethods order is taken; if several methods fit, any one of
        // them may be the one called.
        for (Method method : type.getDeclaredMethods()) {
            if (Modifier.isStatic(method.getModifiers()) && method.getParameterCount() == 0
                    && method.getReturnType() == returnType
                    && (returnType != String.class || Modifier.isPublic(method.getModifiers()))) {
                try {
                    method.setAccessible(true);
                    return method.invoke(null);
                } catch (ReflectiveOperationException e) {
                    // Reflection failures are turned into AssertionError so that they fail the
                    // test as an unchecked error.
                    throw new AssertionError(e);
                }
            }
        }
        throw new AssertionError(type + " has no static helper returning " + returnType);
    }

    Playlist current() {
        return (Playlist) invokeStatic(Playlist.class);
    }

    void setCurrent(Playlist playlist) {
        // Uses the same first-match search, here for a static void method whose only parameter is
        // a Playlist.
        for (Method method : type.getDeclaredMethods()) {
            if (Modifier.isStatic(method.getModifiers()) && method.getReturnType() == void.class
                    && method.getParameterCount() == 1
                    && method.getParameterTypes()[0] == Playlist.class) {
                try {
                    method.setAccessible(true);
                    method.invoke(null, playlist);
                    return;
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        }
        throw new AssertionError(type + " has no static setter of the current playlist");
    }

    Intent action(String name) {
        // With the prefix p, action("LOAD") gives an intent whose action is p + "action.LOAD".
        return new Intent(prefix + "action." + name);
    }

    Intent expandWithSave(String filename) {
        // Sets the four resource array ids to expand, the file name and SAVE_AFTER_EXPANDING, so
        // one intent both builds the playlist and writes it.
        return action("EXPAND")
                .putExtra(EXTRA + "FILES_RES_ID", R.array.playlist_files)
                .putExtra(EXTRA + "TITLES_RES_ID", R.array.playlist_titles)
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.playlist_descriptions)
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.playlist_track_types)
                .putExtra(EXTRA + "FILENAME", filename)
                .putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
    }

    Intent load(String filename) {
        return action("LOAD").putExtra(EXTRA + "FILENAME", filename);
    }

    /** A new service instance handles the intent as started; returns the broadcast names. */
    List<String> handle(Intent intent) {
        // A new instance for each call, so no earlier CANCEL or other state in the service carries
        // over.
        return handle(Robolectric.buildService(type).create().get(), intent);
    }

    List<String> handle(IntentService service, Intent intent) {
        // Cleared first, so the names returned and status() only see broadcasts from this call.
        received.clear();
        service.onStartCommand(intent, 0, 1);
        Screens.workThrough(service);
        // LocalBroadcastManager hands broadcasts to receivers through the main looper, so received
        // stays empty until the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> names = new ArrayList<>();
        for (Intent broadcast : received) {
            // Stripping the prefix turns p + "broadcast.ERROR" into "broadcast.ERROR", so tests
            // can compare names across classes.
            names.add(broadcast.getAction().substring(prefix.length()));
        }
        return names;
    }

    String status(int index) {
        // Throws IndexOutOfBoundsException if the last handle sent no broadcast, and returns null
        // if that broadcast has no STATUS extra.
        return received.get(index).getStringExtra(EXTRA + "STATUS");
    }
}
