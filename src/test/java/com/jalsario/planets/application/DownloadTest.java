/*
 * Drives scene downloads end to end under Robolectric. A local HttpServer answers each request
 * path with bytes from the served map. A test presses Download on Saturn's row, runs the
 * HttpDownloadService that the click started, and reads the final notification's text. setUp marks
 * saturn as purchased so its row offers Download. The tests then check the row's control, the
 * files extracted under filesDir/data, and the version stored across a restart. tearDown stops the
 * server and resets Parse so that no state carries over to the next test.
 */
package com.jalsario.planets.application;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;

import com.jalsario.planets.TestSupport;
import com.parse.ParseReset;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.velrilio.live.wallpaper.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Scene downloads: HttpDownloadService started from the scene list against a local server. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private HttpServer server;
    /**
     * Maps a request path such as /scenes/1/saturn.zip to its response body; a path with no entry
     * gets a 404.
     */
    private final Map<String, byte[]> served = new HashMap<String, byte[]>();
    private FishApplication application;
    private SceneSelectionSettings list;

    @Before
    public void setUp() throws IOException {
        // scenes_url points at this port.
        server = HttpServer.create(new InetSocketAddress("localhost", 8765), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = served.get(exchange.getRequestURI().getPath());
                // A length of -1 tells HttpServer that no body follows, which matches the 404
                // case.
                exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                if (body != null) {
                    exchange.getResponseBody().write(body);
                }
                exchange.close();
            }
        });
        server.start();
        application = FishApplication.getInstance();
        // Adding saturn to the purchases held by the shared application is what makes Saturn's row
        // show Download instead of Buy.
        application.getCurrentPurchases().add("saturn");
        list = Robolectric.buildActivity(SceneSelectionSettings.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop(0);
        ParseReset.reset();
    }

    private View saturnRow() {
        // Saturn is at list position 1, after Planets.
        return SceneListTest.row(list, 1);
    }

    /** Presses Download on Saturn's row and runs the service it starts until the row changes. */
    private String download() throws Exception {
        saturnRow().findViewById(R.id.scene_item_download_button).performClick();
        // The click only queues the service and switches the row to progress; nothing is
        // downloaded until runStartedDownload executes the service.
        assertEquals("progress", SceneListTest.control(saturnRow()));
        TestSupport.runStartedDownload(application, "saturn");
        NotificationManager manager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes the latest notification posted under id 137.
        Notification last = shadowOf(manager).getNotification(137);
        // Its text is the outcome message, which callers compare with the complete or failed
        // string resource.
        return last.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private File data(String path) {
        // Scene files are extracted under data/ in the app's files directory, for example
        // data/saturn/scene.xml.
        return new File(application.getFilesDir(), "data/" + path);
    }

    @Test
    public void downloadExtractsTheSceneAndStoresItsVersion() throws Exception {
        // The served path holds version 1, and after the restart the version stored for saturn is
        // expected to be 1.
        served.put("/scenes/1/saturn.zip", Files.readAllBytes(new File("src/test/resources/scenes/1/saturn.zip").toPath()));
        assertEquals("download:Download", SceneListTest.control(saturnRow()));
        assertEquals(application.getString(R.string.notification_message_download_complete), download());
        assertTrue(data("saturn/scene.xml").isFile());
        assertEquals("toggle", SceneListTest.control(saturnRow()));
        // The check runs on a restarted application, so the version must have been persisted and
        // not only held in memory.
        assertEquals(Integer.valueOf(1), TestSupport.restartApplication().getDownloadedFiles().get("saturn"));
    }

    @Test
    public void missingFileReportsFailureAndOffersDownloadAgain() throws Exception {
        // Nothing is put in served, so the request gets a 404 and the download fails.
        assertEquals(application.getString(R.string.notification_message_download_failed), download());
        assertEquals("download:Download", SceneListTest.control(saturnRow()));
        assertFalse(application.getDownloadedFiles().containsKey("saturn"));
    }

    @Test
    public void zipWithAnEntryLeavingDataExtractsNothing() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        // The second entry's path climbs out of the target folder; the whole zip must then be
        // rejected, so even the valid first entry may not be written.
        for (String name : new String[]{"saturn/scene.xml", "../escaped.txt"}) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write("x".getBytes("UTF-8"));
        }
        zip.close();
        served.put("/scenes/1/saturn.zip", bytes.toByteArray());
        assertEquals(application.getString(R.string.notification_message_download_failed), download());
        assertFalse(data("saturn/scene.xml").exists());
        // Following ../ from data/ would put escaped.txt directly in filesDir, so its absence
        // shows the entry was not written there.
        assertFalse(new File(application.getFilesDir(), "escaped.txt").exists());
        assertEquals("download:Download", SceneListTest.control(saturnRow()));
    }
}
