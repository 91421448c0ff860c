/*
 * Robolectric tests of WifiTransferActivity and the HTTP server it runs while it is open. Each
 * test seeds a temporary recordings folder and opens the screen. It then waits for the address
 * text to appear and talks to the server over real loopback HTTP, on port 20000, or on 30000 when
 * 20000 is taken. The tests check the listing page, the downloads and their headers, the 404s for
 * anything not listed, and that leaving the screen frees the port, even when it is left while the
 * server is still starting. write seeds files, and get and read fetch responses.
 */
package com.norvavan.irecordscreen.screenshot.ui.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.widget.TextView;

import com.norvavan.irecordscreen.screenshot.R;
import com.norvavan.irecordscreen.screenshot.TestUtil;
import com.norvavan.irecordscreen.screenshot.core.config.PaperConfigStore;
import com.norvavan.irecordscreen.screenshot.core.config.RecordConfig;
import com.norvavan.irecordscreen.screenshot.util.FileUtils;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.internal.operators.single.SingleFromCallable;
import io.reactivex.plugins.RxJavaPlugins;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The Wi-Fi transfer screen and its server, reached only through loopback on the port the screen shows. */
@RunWith(RobolectricTestRunner.class)
public class WifiTransferTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File root;

    /**
     * Every test gets a fresh recordings folder under the JUnit temporary folder, set up as the
     * app's directories.
     */
    @Before
    public void setUp() {
        root = new File(tmp.getRoot(), "recordings");
        FileUtils.initDirectories(root.getPath());
    }

    @Test
    public void screenServesTheRecordingsUntilItIsLeft() throws Exception {
        // Timestamps count from one base. The video is newest, the screenshot 1 s older and
        // big.jpg 2 s older, which is the order the page must list them in.
        long now = System.currentTimeMillis() + 100_000;
        File video = new File(root, "clip.mp4");
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i",
                "testsrc=size=160x120:rate=10", "-t", "1", video.getPath()).inheritIO().start();
        assertEquals(0, ffmpeg.waitFor());
        File shot = write(new File(root, "Screenshot/shot.png"), 500, now - 1000);
        File big = write(new File(root, "big.jpg"), 3 * 1024 * 1024, now - 2000);
        // twin.png has the same timestamp as shot.png; the listing check below uses it.
        write(new File(root, "Screenshot/twin.png"), 600, now - 1000);
        assertTrue(video.setLastModified(now));

        ActivityController<WifiTransferActivity> controller = Robolectric.buildActivity(WifiTransferActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WifiTransferActivity.class)).setup();
        WifiTransferActivity activity = controller.get();
        assertEquals(activity.getString(R.string.wifi_transfer), activity.getTitle().toString());
        ActionBar bar = activity.getSupportActionBar();
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        TextView address = activity.findViewById(R.id.ip_address_tv);
        TestUtil.waitFor(() -> address.getText().length() > 0);
        // The screen shows the device's address with port 20000, while the test itself connects
        // through 127.0.0.1.
        assertTrue(address.getText().toString(), address.getText().toString().matches("http://[0-9.]+:20000"));
        String base = "http://127.0.0.1:20000";

        String page = new String(get(base + "/", 200), "UTF-8");
        int videoAt = page.indexOf(">clip.mp4<");
        int shotAt = page.indexOf(">shot.png<");
        int bigAt = page.indexOf(">big.jpg<");
        assertTrue(page, videoAt > 0 && videoAt < shotAt && shotAt < bigAt);
        // Sizes are formatted with two decimals per unit: the video in KB (2048 bytes would read
        // 2.00 KB), shot.png's 500 bytes in bytes, and big.jpg's 3 × 1024 × 1024 bytes as 3.00 MB.
        String kb = String.format("%.02f KB", video.length() / 1024f);
        assertTrue(page, page.substring(videoAt, shotAt).matches("(?s).*" + kb + ".*video.*"));
        // Each entry also carries a date in dd/dd/dddd dd:dd:dd form and a type word, video or
        // image.
        assertTrue(page, page.substring(shotAt, bigAt).matches("(?s).*500 bytes.*\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d.*image.*"));
        assertTrue(page, page.substring(bigAt).contains("3.00 MB"));
        // a file as old as another is listed too
        assertTrue(page, page.substring(shotAt, bigAt).contains(">twin.png<"));

        for (File file : new File[]{video, shot, big}) {
            // The download URL is taken from the href that stands right before the file's name. It
            // must serve the exact bytes with a matching length, an attachment disposition and the
            // MIME type of the extension.
            Matcher link = Pattern.compile("href=\"([^\"]+)\">" + Pattern.quote(file.getName()) + "<").matcher(page);
            assertTrue(link.find());
            HttpURLConnection connection = (HttpURLConnection) new URL(base + link.group(1)).openConnection();
            assertArrayEquals(Files.readAllBytes(file.toPath()), read(connection.getInputStream()));
            assertEquals(file.length(), connection.getContentLengthLong());
            assertEquals("attachment; filename=\"" + file.getName() + "\"", connection.getHeaderField("Content-Disposition"));
            assertEquals(file == video ? "video/mp4" : file == shot ? "image/png" : "image/jpeg", connection.getContentType());
        }

        // Only listed files are served: not by their path, nor by an index outside the list.
        File secret = write(new File(tmp.getRoot(), "secret.txt"), 10, now);
        get(base + secret.getPath(), 404);
        get(base + "/download/" + secret.getPath(), 404);
        get(base + "/download/../" + secret.getName(), 404);
        get(base + "/download/99", 404);

        // Destroying the activity must close the server socket, so a plain TCP connect is then
        // refused.
        controller.pause().stop().destroy();
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), 20000)) {
            fail("the port is still open after leaving the screen");
        } catch (ConnectException expected) {
            // freed
        }
    }

    @Test
    public void takenPortsFallBackTo30000ThenShowTheError() throws Exception {
        write(new File(root, "clip.mp4"), 100, System.currentTimeMillis());
        // A loopback ServerSocket holds 20000, so the screen must fall back to 30000. When both
        // ports are held, the screen shows the start_http_error toast and leaves the address
        // empty.
        try (ServerSocket taken = new ServerSocket(20000, 1, InetAddress.getLoopbackAddress())) {
            ActivityController<WifiTransferActivity> controller = Robolectric.buildActivity(WifiTransferActivity.class).setup();
            TextView address = controller.get().findViewById(R.id.ip_address_tv);
            TestUtil.waitFor(() -> address.getText().length() > 0);
            assertTrue(address.getText().toString(), address.getText().toString().endsWith(":30000"));
            assertTrue(new String(get("http://127.0.0.1:30000/", 200), "UTF-8").contains(">clip.mp4<"));

            // The first screen is destroyed so that 30000 is free for alsoTaken to bind.
            controller.pause().stop().destroy();

            try (ServerSocket alsoTaken = new ServerSocket(30000, 1, InetAddress.getLoopbackAddress())) {
                ActivityController<WifiTransferActivity> second = Robolectric.buildActivity(WifiTransferActivity.class).setup();
                TestUtil.waitFor(() -> ShadowToast.getLatestToast() != null);
                assertEquals(second.get().getString(R.string.start_http_error), ShadowToast.getTextOfLatestToast());
                assertEquals("", ((TextView) second.get().findViewById(R.id.ip_address_tv)).getText().toString());
                second.pause().stop().destroy();
            }
        }
    }

    @Test
    public void aFolderNotMadeYetIsServedEmpty() throws Exception {
        PaperConfigStore store = new PaperConfigStore();
        RecordConfig config = store.getConfig();
        // The output location points at a folder that does not exist, yet the page is still
        // served, with only its header row closing the table.
        config.setOutputName(new File(tmp.getRoot(), "not-yet").getPath());
        store.setConfig(config);
        ActivityController<WifiTransferActivity> controller = Robolectric.buildActivity(WifiTransferActivity.class).setup();
        TextView address = controller.get().findViewById(R.id.ip_address_tv);
        TestUtil.waitFor(() -> address.getText().length() > 0);
        assertTrue(new String(get("http://127.0.0.1:20000/", 200), "UTF-8").contains("</th></tr></table>"));
        controller.pause().stop().destroy();
    }

    @Test
    public void leavingWhileTheServerStartsStopsIt() throws Exception {
        // running tells the test the start task has begun; left lets the task go on once the
        // screen is destroyed; returned tells it the task delivered a result or an error.
        CountDownLatch running = new CountDownLatch(1);
        CountDownLatch left = new CountDownLatch(1);
        CountDownLatch returned = new CountDownLatch(1);
        // The start task is already running when the screen is left: disposing it does not stop it.
        RxJavaPlugins.setOnSingleSubscribe((single, observer) -> !(single instanceof SingleFromCallable) ? observer
                : new SingleObserver<Object>() {
                    public void onSubscribe(Disposable d) {
                        observer.onSubscribe(Disposables.empty());
                        running.countDown();
                        try {
                            left.await();
                        } catch (InterruptedException disposed) {
                            // the screen's dispose interrupts the task's thread
                        }
                    }

                    // Either outcome counts as the task having returned. The wrapper never
                    // forwards a result or an error to the screen's observer.
                    public void onSuccess(Object value) {
                        returned.countDown();
                    }

                    public void onError(Throwable e) {
                        returned.countDown();
                    }
                });
        try {
            ActivityController<WifiTransferActivity> controller = Robolectric.buildActivity(WifiTransferActivity.class).setup();
            assertTrue(running.await(60, TimeUnit.SECONDS));
            // The screen is destroyed while the task is blocked, and only then is the task
            // released; the port check after finally shows the server it started is stopped all
            // the same.
            controller.pause().stop().destroy();
            left.countDown();
            assertTrue(returned.await(60, TimeUnit.SECONDS));
        } finally {
            // Clearing the hook in finally keeps it from wrapping singles in later tests.
            RxJavaPlugins.setOnSingleSubscribe(null);
        }
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), 20000)) {
            fail("the server started after the screen was left");
        } catch (ConnectException expected) {
            // stopped
        }
    }

    /**
     * Fills the file with bytes from a Random seeded by size, so equal sizes give equal content.
     * It creates parent folders and sets the modification time, failing if the file system refuses
     * it.
     */
    private static File write(File file, int size, long modified) throws IOException {
        file.getParentFile().mkdirs();
        byte[] bytes = new byte[size];
        new Random(size).nextBytes(bytes);
        Files.write(file.toPath(), bytes);
        assertTrue(file.setLastModified(modified));
        return file;
    }

    /**
     * Checks the response code, with the URL in the failure message, and reads the body only for
     * 200. For other codes it returns an empty array, since HttpURLConnection's getInputStream
     * throws for error statuses such as 404.
     */
    private static byte[] get(String url, int status) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(url, status, connection.getResponseCode());
        return status == 200 ? read(connection.getInputStream()) : new byte[0];
    }

    private static byte[] read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns -1 at the end of the stream, and closes the
            // stream through try-with-resources.
            for (int n; (n = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
