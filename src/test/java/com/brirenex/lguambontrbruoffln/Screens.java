package com.brirenex.lguambontrbruoffln;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/**
 * Test helper: the loopback server the sample playlist's addresses name, the started services
 * run as the system would, and screens opened from the dashboard.
 */
final class Screens {
    /** The port of the sample playlist's addresses (res/values/arrays.xml). */
    static final int PORT = 47813;
    static final String MORNING = "http://localhost:" + PORT + "/tracks/morning.mp3";
    /** Not served: it answers 404. */
    static final String RIVER = "http://localhost:" + PORT + "/tracks/river.mp3";

    private static HttpServer server;
    /** Paths the server answers; any other answers 404. */
    static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();

    static synchronized void startServer() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = FILES.get(path);
            exchange.getResponseHeaders().set("Content-Type",
                    path.endsWith(".html") ? "text/html; charset=utf-8" : "audio/mpeg");
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
    }

    /**
     * Serves the morning track with tags given to Robolectric's retriever for its cached file.
     * Receivers of earlier tests are dropped with the LocalBroadcastManager they registered with.
     */
    static void serveTaggedMorningTrack() throws Exception {
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        startServer();
        FILES.clear();
        FILES.put("/tracks/morning.mp3", "ID3 morning audio".getBytes());
        String cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "morning.mp3")
                .getPath();
        ShadowMediaMetadataRetriever.addMetadata(cached, MediaMetadataRetriever.METADATA_KEY_TITLE,
                "Morning Song");
        ShadowMediaMetadataRetriever.addMetadata(cached, MediaMetadataRetriever.METADATA_KEY_ARTIST,
                "Dawn Quartet");
        ShadowMediaMetadataRetriever.addMetadata(cached, MediaMetadataRetriever.METADATA_KEY_ALBUM,
                "First Light");
        ShadowMediaMetadataRetriever.addMetadata(cached, MediaMetadataRetriever.METADATA_KEY_GENRE,
                "Ambient");
    }

    private static Application servicesApp;
    /** Started services other than IntentServices live on, as the system keeps them. */
    private static final Map<Class<?>, Service> RUNNING = new HashMap<>();

    /** The running instance of a started service. */
    @SuppressWarnings("unchecked")
    static <T extends Service> T running(Class<T> type) {
        return (T) RUNNING.get(type);
    }

    /**
     * Runs every service started so far, and those they start, as the system would: each start
     * reaches onStartCommand on the main thread, then each IntentService works through its queue.
     * Returns the intents run.
     */
    static List<Intent> runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        if (app != servicesApp) {
            RUNNING.clear();
            servicesApp = app;
        }
        List<Intent> run = new ArrayList<>();
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent intent; (intent = shadowOf(app).peekNextStartedService()) != null; ) {
            Map<Class<?>, IntentService> queues = new HashMap<>();
            for (; (intent = shadowOf(app).getNextStartedService()) != null; run.add(intent)) {
                try {
                    Class<?> type = Class.forName(intent.getComponent().getClassName());
                    Service service = RUNNING.get(type);
                    if (service == null) {
                        service = queues.get(type);
                    }
                    if (service == null) {
                        service = Robolectric.buildService(type.asSubclass(Service.class), intent)
                                .create().get();
                        if (service instanceof IntentService) {
                            queues.put(type, (IntentService) service);
                        } else {
                            RUNNING.put(type, service);
                        }
                    }
                    service.onStartCommand(intent, 0, run.size() + 1);
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
            }
            for (IntentService service : queues.values()) {
                workThrough(service);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        return run;
    }

    /** Lets the IntentService handle every intent queued for it, on its own worker thread. */
    static void workThrough(IntentService service) {
        try {
            Field looper = IntentService.class.getDeclaredField("mServiceLooper");
            looper.setAccessible(true);
            shadowOf((Looper) looper.get(service)).idle();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Idles the main looper until the condition holds, for work on other threads. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Opens the screen from the dashboard with its playlist, then runs one track-info request
     * through the screen's own helpers to dialog 2 with the tags read, and one that fails to the
     * toast with the failing address kept.
     */
    static void opensWithItsPlaylistAndTrackInfo(Class<? extends AudioplayerActivity> type)
            throws Exception {
        String name = type.getSimpleName();
        AudioplayerActivity screen = openFromDashboard(type);
        ListView list = screen.trackList;
        assertEquals(name, 3, list.getAdapter().getCount());

        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        waitFor(() -> shadowOf(screen).getDialogById(AudioplayerActivity.DIALOG_TRACK_INFO) != null);
        Dialog dialog = shadowOf(screen).getDialogById(AudioplayerActivity.DIALOG_TRACK_INFO);
        assertTrue(name, dialog.isShowing());
        StringBuilder texts = new StringBuilder();
        for (int id : new int[] {R.id.track_title, R.id.track_artist, R.id.track_album,
                R.id.track_genre, R.id.track_comment, R.id.track_description}) {
            texts.append(((TextView) dialog.findViewById(id)).getText()).append('|');
        }
        assertTrue(name + ": " + texts, texts.indexOf("Dawn Quartet|") >= 0);

        ShadowToast.reset();
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(name, screen.getString(R.string.unable_to_get_track_info),
                ShadowToast.getTextOfLatestToast());
        assertEquals(name, RIVER, screen.downloadErrorText());
    }

    /** Taps the screen's label on the dashboard, starts what it opens and lets its playlist load. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T openFromDashboard(Class<T> screen) {
        DashboardActivity dashboard = Robolectric.setupActivity(DashboardActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = dashboard.grid;
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(i);
            if (holder == null) {
                grid.scrollToPosition(i);
                shadowOf(Looper.getMainLooper()).idle();
                grid.measure(View.MeasureSpec.makeMeasureSpec(grid.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(grid.getHeight(), View.MeasureSpec.EXACTLY));
                grid.layout(0, 0, grid.getWidth(), grid.getHeight());
                holder = grid.findViewHolderForAdapterPosition(i);
            }
            assertNotNull(holder);
            holder.itemView.performClick();
            Intent started = shadowOf(dashboard).getNextStartedActivity();
            if (started.getComponent().getClassName().equals(screen.getName())) {
                assertTrue(((TextView) holder.itemView).getText().length() > 0);
                T activity = (T) Robolectric.buildActivity(screen, started).setup().get();
                runStartedServices();
                return activity;
            }
        }
        throw new AssertionError(screen + " is not on the dashboard");
    }
}
