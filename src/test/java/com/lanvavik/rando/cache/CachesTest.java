/*
 * Tests the app's two caches and its image loader: ImageCache evicting its least recently used
 * entry past its size and sweeping expired files on init, EtagCache keeping ETags behind its
 * in-memory map, and ImageLoader going on after a download that is no image. Static singletons are
 * cleared through reflection so no state carries over between tests. Waits for background work use
 * fixed sleeps or polling loops, since the cache sweep and the loader's callbacks finish on other
 * threads.
 */
package com.lanvavik.rando.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import com.lanvavik.rando.api.EtagCache;
import com.lanvavik.rando.overview.OverviewTest;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.RandoServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CachesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Creates an empty file in .bitmaps under the external cache dir, giving an index entry a real
     * file whose deletion eviction can show; mkdirs and createNewFile leave an existing directory
     * or file as it is.
     */
    private File cachedFile(String name) throws Exception {
        File directory = new File(context.getExternalCacheDir(), ".bitmaps");
        directory.mkdirs();
        File file = new File(directory, name);
        file.createNewFile();
        return file;
    }

    /** Starts the cache, and waits out the expired-file sweep that starting it runs. */
    private ImageCache startedCache() throws Exception {
        // Clearing the instance makes getInstance build a new cache, so no index or state carries
        // over from an earlier test.
        Field instance = ImageCache.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ImageCache.getInstance().init(context);
        // 300 ms is a fixed allowance for the sweep, not a signal that it has finished.
        Thread.sleep(300);
        return ImageCache.getInstance();
    }

    @Test
    public void imageCacheEvictsTheLeastRecentlyUsedPastItsSize() throws Exception {
        ImageCache cache = startedCache();
        File touched = cachedFile("touched.jpg");
        File stale = cachedFile("stale.jpg");
        cache.index.addEntry("touched", touched.getPath(), 1, 60000000L);
        // The sleeps give each add and touch its own timestamp, so the order of use cannot tie.
        Thread.sleep(10);
        cache.index.addEntry("stale", stale.getPath(), 1, 39999999L);
        Thread.sleep(10);
        // Touching moves touched after stale, so stale becomes the least recently used entry even
        // though it was added later.
        cache.index.touchPath("touched");
        Thread.sleep(10);

        // Saving a new bitmap pushes the total past the cache's limit, which must remove stale's
        // file and index row and keep touched.
        cache.save(context, "new", Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));

        // touchPath returns the stored path; canonical paths let it be compared with the links
        // under /proc/self/fd, which exist only on Linux.
        String saved = new File(cache.index.touchPath("new")).getCanonicalPath();
        // The saved file is no longer held open by this process.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertFalse(saved.equals(fd.getCanonicalPath()));
        }
        assertFalse(stale.exists());
        assertNull(cache.index.touchPath("stale"));
        assertTrue(touched.exists());
    }

    @Test
    public void imageCacheDropsExpiredFilesOnInit() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ImageCache cache = startedCache();
        cache.save(context, "old", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        File old = new File(cache.index.touchPath("old"));
        // Four weeks on: the entry's expiry lies in the past.
        cache.index.getWritableDatabase().execSQL("UPDATE bitmaps SET expires = ? WHERE key = ?",
            new Object[] {System.currentTimeMillis() - 1, "old"});
        // The second entry keeps its future expiry and must survive the sweep.
        cache.save(context, "fresh", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));

        // Calling init again runs the expired-file sweep; the loop polls up to 100 times 20 ms,
        // about 2 seconds, for the old file to disappear.
        cache.init(context);
        for (int i = 0; i < 100 && old.exists(); i++) {
            Thread.sleep(20);
        }

        assertFalse(old.exists());
        assertNull(cache.index.touchPath("old"));
        assertTrue(new File(cache.index.touchPath("fresh")).exists());
    }

    @Test
    public void etagCacheKeepsItsEtagsAcrossAReloadUntilCleared() throws Exception {
        // The static field cache holds EtagCache's in-memory map; nulling it forces the next
        // getEtag to read the persisted values instead.
        Field memory = EtagCache.class.getDeclaredField("cache");
        memory.setAccessible(true);
        EtagCache.putEtag(context, "users/1/sent?page=1", "\"a1\"");
        memory.set(null, null);
        assertEquals("\"a1\"", EtagCache.getEtag(context, "users/1/sent?page=1"));
        // A different page has no ETag, since each key is the whole request path including its
        // query.
        assertNull(EtagCache.getEtag(context, "users/1/sent?page=2"));

        // Nulling the map again before the check shows that clear removed the persisted copy as
        // well.
        EtagCache.clear(context);
        memory.set(null, null);
        assertNull(EtagCache.getEtag(context, "users/1/sent?page=1"));
    }

    @Test
    public void aDownloadThatIsNoImageFailsAndTheNextOneStillRuns() throws Exception {
        // This class does not extend AppTestCase, so the test starts its own server and stops it
        // in finally.
        RandoServer server = RandoServer.start(0);
        try {
            RandoServer.User sender = server.signUp("them@example.com", "secret1");
            // These bytes decode to no image.
            RandoServer.Rando noImage = server.upload(sender, "no image".getBytes(), null, null);
            RandoServer.Rando photo = server.upload(sender, OverviewTest.jpeg(Color.RED), null, null);
            // Callbacks arrive on the loader's threads, so a thread-safe list collects their
            // results.
            List<String> results = new CopyOnWriteArrayList<>();
            LoadCallback callback = new LoadCallback() {
                @Override
                public void onBitmapLoaded(Bitmap b, CacheTask task) {
                    results.add("loaded");
                }

                @Override
                public void onLoadFailed(CacheTask task, Throwable e) {
                    results.add("failed");
                }
            };

            // Both loads are queued back to back; the expected order, failed then loaded, shows
            // the first failure did not stop the second load and that both finished in the order
            // queued.
            ImageLoader.getInstance().load(server.baseUrl() + "photos/" + noImage.id, callback);
            ImageLoader.getInstance().load(server.baseUrl() + "photos/" + photo.id, callback);
            // Polls up to 250 times 20 ms, 5 seconds, until both results are in.
            for (int i = 0; i < 250 && results.size() < 2; i++) {
                Thread.sleep(20);
            }

            assertEquals(Arrays.asList("failed", "loaded"), results);
        } finally {
            server.stop();
        }
    }
}
