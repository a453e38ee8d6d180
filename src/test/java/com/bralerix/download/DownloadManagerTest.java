/*
 * Checks the download queue against a local MockWebServer whose dispatcher serves one 64 KiB body,
 * logs each request and can hold, throttle or refuse it by path. Every test goes through one
 * shared DownloadManager: setUp adds a listener that turns each callback into a text event such as
 * "completed blue.zip", tests wait on those events or on task state, and tearDown releases held
 * requests before removing the listener. The dispatcher answers from the byte offset in the Range
 * header, so a resumed download can be checked byte for byte against the pack.
 */
package com.bralerix.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bralerix.KeyboardHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * The download queue as the theme pack download service uses it: tasks made for a URL and a
 * folder, submitted, and followed through a TaskListener.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    /**
     * The manager is a process-wide singleton, so tasks and listeners carry over between tests
     * unless removed.
     */
    private final DownloadManager manager = DownloadManager.getInstance();
    /**
     * Written from server and download threads while the test thread reads them, hence the
     * synchronized wrappers; asked keeps request paths in arrival order and ranges keeps the
     * matching Range headers.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> asked = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());
    /**
     * release holds /slow/a, and releaseRest holds /slow/b and /slow/c, so one busy slot can be
     * freed while the other two stay busy.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private final CountDownLatch releaseRest = new CountDownLatch(1);
    private final byte[] pack = new byte[64 * 1024];
    private MockWebServer server;
    private File dir;

    private final DownloadManager.TaskListener listener = new DownloadManager.TaskListener() {
        public void onTaskCreated(DownloadTask task) {
            events.add("created " + name(task));
        }

        public void onTaskStopped(DownloadTask task) {
            events.add("stopped " + name(task));
        }

        public void onTaskCompleted(DownloadTask task) {
            events.add("completed " + name(task));
        }

        public void onTaskFailed(DownloadTask task) {
            events.add("failed " + name(task));
        }
    };

    private static String name(DownloadTask task) {
        return new File(task.getLoadInfo().getSavePath()).getName();
    }

    @Before
    public void setUp() throws Exception {
        // A non-uniform pattern (i * 31 as a byte), so a resume from the wrong offset makes the
        // saved file differ from the pack.
        for (int i = 0; i < pack.length; i++) {
            pack[i] = (byte) (i * 31);
        }
        dir = Files.createTempDirectory("packs").toFile();
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                String path = request.getPath();
                asked.add(path);
                ranges.add(request.getHeader("Range"));
                if (path.startsWith("/missing")) {
                    return new MockResponse().setResponseCode(404);
                }
                if (path.startsWith("/slow")) {
                    (path.equals("/slow/b") || path.equals("/slow/c") ? releaseRest : release).await(10, TimeUnit.SECONDS);
                }
                // Strips every non-digit from the header, so "bytes=8192-" gives 8192 and
                // "bytes=0-" gives 0; an offset of 0 gets a full 200 and any other offset a 206
                // with the rest of the pack.
                int from = Integer.parseInt(request.getHeader("Range").replaceAll("\\D", ""));
                MockResponse response = new MockResponse().setResponseCode(from > 0 ? 206 : 200)
                        .setBody(new Buffer().write(pack, from, pack.length - from));
                // 4096 bytes per 20 ms spreads the 64 KiB over about 16 periods, which leaves time
                // to pause after the first 8192 bytes.
                return path.startsWith("/throttled") ? response.throttleBody(4096, 20, TimeUnit.MILLISECONDS) : response;
            }
        });
        server.start();
        manager.addListener(listener);
    }

    @After
    public void tearDown() throws Exception {
        // Opened before the server shuts down so no dispatch thread is still blocked in its
        // 10-second wait.
        release.countDown();
        releaseRest.countDown();
        manager.removeListener(listener);
        server.shutdown();
    }


    /**
     * getOrCreateTask then submit, the two steps the pack service takes.
     */
    private DownloadTask submit(String path) {
        DownloadTask task = manager.getOrCreateTask(server.url(path).toString(), dir.getPath());
        manager.submit(task);
        return task;
    }

    @Test
    public void packIsDownloadedIntoItsFolder() throws Exception {
        DownloadTask task = submit("/packs/blue.zip");
        assertTrue(KeyboardHost.await(() -> events.contains("completed blue.zip")));
        File saved = new File(dir, "blue.zip");
        assertArrayEquals(pack, Files.readAllBytes(saved.toPath()));
        assertFalse(new File(dir, "blue.zip.tmp").exists());
        assertEquals(DownloadTask.STATUS_COMPLETE, task.getLoadInfo().getStatus());
        assertEquals(100, task.getLoadInfo().getProgress());
        assertEquals(Collections.singletonList("/packs/blue.zip"), asked);
        assertNull(manager.findTask(server.url("/packs/blue.zip").toString()));
    }

    @Test
    public void threeRunAtOnceAndTheNewestWaitingGoesNext() throws Exception {
        for (String name : new String[] {"/slow/a", "/slow/b", "/slow/c", "/packs/d", "/packs/e"}) {
            submit(name);
        }
        Thread.sleep(300);
        assertEquals(3, asked.size());
        // A task asked for again is the same task, not a second download.
        assertSame(manager.findTask(server.url("/packs/d").toString()),
                manager.getOrCreateTask(server.url("/packs/d").toString(), dir.getPath()));
        // Submitted again while it waits, or while it runs, it is still asked for once.
        submit("/packs/d");
        // d is waiting and /slow/a is running; neither resubmission may add a request, which the
        // final count of 5 checks.
        submit("/slow/a");
        // One slot frees at a time (b and c stay busy): the newest waiting task takes it first.
        release.countDown();
        assertTrue(KeyboardHost.await(() -> events.contains("completed d") && events.contains("completed e")));
        // Freeing /slow/a runs e, submitted last, before d.
        assertEquals("/packs/e", asked.get(3));
        assertEquals("/packs/d", asked.get(4));
        Thread.sleep(300);
        assertEquals(5, asked.size());
    }

    @Test
    public void pausedDownloadResumesWhereItStoppedAndFailedOneIsDropped() throws Exception {
        DownloadTask task = submit("/throttled/red.zip");
        assertTrue(KeyboardHost.await(() -> task.getLoadInfo().getCompleteSize() > 8192));
        manager.pause(task);
        assertTrue(KeyboardHost.await(() -> task.getLoadInfo().getStatus() == DownloadTask.STATUS_PAUSED));
        assertTrue(events.contains("stopped red.zip"));
        int done = (int) new File(dir, "red.zip.tmp").length();
        assertTrue(done > 0 && done < pack.length);
        // A paused task stays registered, so submitting it again continues the same download.
        assertSame(task, manager.findTask(server.url("/throttled/red.zip").toString()));

        manager.submit(task);
        assertTrue(KeyboardHost.await(() -> events.contains("completed red.zip")));
        assertArrayEquals(pack, Files.readAllBytes(new File(dir, "red.zip").toPath()));
        // The second request asks from the length of the .tmp file, e.g. "bytes=12288-" if 12288
        // bytes were saved.
        assertEquals("bytes=" + done + "-", ranges.get(1));

        String missing = server.url("/missing/x.zip").toString();
        DownloadTask failed = submit("/missing/x.zip");
        assertTrue(KeyboardHost.await(() -> events.contains("failed x.zip")));
        assertEquals(DownloadTask.STATUS_ERROR, failed.getLoadInfo().getStatus());
        // The listeners hear of the failure before the manager drops the task.
        assertTrue(KeyboardHost.await(() -> manager.findTask(missing) == null));
        // Once the failed task is dropped, the same URL gives a new task.
        assertNotSame(failed, manager.getOrCreateTask(missing, dir.getPath()));
    }
}
