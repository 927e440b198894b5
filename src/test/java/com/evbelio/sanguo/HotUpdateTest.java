/*
 * Tests the hot update path end to end against an in-process HTTP server that serves whatever
 * bytes the files map holds for a path, and answers 404 otherwise. Each test points the manifest
 * meta-data at that server's version.json in game mode 1, then launches. The tests check that a
 * new version is unzipped under the app's private data and served by the local server, and that a
 * forced update shows a dialog instead of loading. Every kind of failure falls back to the
 * packaged game.
 */
package com.evbelio.sanguo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.os.Environment;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

public class HotUpdateTest extends AppTestBase {
    private static final String NEW_PAGE = "<html>version 1.0.1</html>";
    private static final String SCRIPT = "console.log('1.0.1');";

    private HttpServer server;
    private final Map<String, byte[]> files = new HashMap<>();

    @Before
    public void startUpdateServer() throws Exception {
        // Port 0 lets the OS pick a free port; base() reads the port back from the server.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = files.get(exchange.getRequestURI().getPath());
            // A length of -1 sends no body, which is how the 404 for a missing path goes out.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        meta().putInt("game_mode", 1);
        meta().putString("load_url", base() + "/version.json");
    }

    @After
    public void stopUpdateServer() {
        server.stop(0);
    }

    private String base() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    private void serveVersion(boolean forceUpdate) {
        // The version is fixed at 1.0.1 and the zip URL points back at this server, so a test
        // controls the download only by putting or leaving out /v101.zip.
        files.put("/version.json", ("{\"version\":\"1.0.1\",\"zip_url\":\"" + base() + "/v101.zip\",\"update\":"
                + forceUpdate + ",\"real_version\":\"\"}").getBytes(StandardCharsets.UTF_8));
    }

    /** A zip as zip -r makes it: the folder's entry, then its file; then a file whose folder has no entry. */
    private static byte[] zip(String name, String content) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // For 1.0.1/index.html, the folder is the text through the last slash, 1.0.1/, which
            // becomes the directory entry; the third entry, 1.0.1/js/main.js, lands in a folder
            // that has no entry of its own.
            zip.putNextEntry(new ZipEntry(name.substring(0, name.lastIndexOf('/') + 1)));
            zip.putNextEntry(new ZipEntry(name));
            zip.write(content.getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry(name.substring(0, name.lastIndexOf('/') + 1) + "js/main.js"));
            zip.write(SCRIPT.getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    @Test
    public void newVersionIsDownloadedUnzippedAndServed() throws Exception {
        serveVersion(false);
        files.put("/v101.zip", zip("1.0.1/index.html", NEW_PAGE));
        // with shared storage writable, the game files still stay where no other app can change them
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        launch();
        // The download and unzip run off the main thread, so the looper is pumped until a URL has
        // been loaded.
        idleUntil(() -> loadedUrl() != null);

        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.bar)).getProgress());
        assertEquals(activity.getString(R.string.txt_status_update_success),
                ((TextView) activity.findViewById(R.id.textStatus)).getText().toString());
        // The document root's version file should name the installed version, 1.0.1.
        assertEquals("1.0.1", new String(Files.readAllBytes(
                new File(activity.getDocumentRoot(), "version").toPath()), StandardCharsets.UTF_8));
        assertEquals(NEW_PAGE, getFromLocalServer("index.html"));
        // The script comes from the js folder that had no directory entry, so this checks that the
        // unzip created that folder itself.
        assertEquals(SCRIPT, getFromLocalServer("js/main.js"));
        assertTrue(activity.getWriteFileRoot().getCanonicalPath().startsWith(app.getDataDir().getCanonicalPath()));
    }

    @Test
    public void forcedUpdateShowsTheUpdateDialog() throws Exception {
        serveVersion(true);
        launch();
        // A forced update must stop and ask; the assertions then check the dialog and that no URL
        // was loaded at all.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.txt_update_title),
                org.robolectric.Shadows.shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(R.string.txt_update_ok), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        assertNull(loadedUrl());
    }

    @Test
    public void everyFailureLaunchesThePackagedGame() throws Exception {
        // The packaged index.html is read from the assets so the served page can be compared with
        // it byte for byte.
        String packaged = asset("index.html");
        // version request fails; no load_url; download fails; a zip that leaves its folder
        Runnable[] failures = {
            () -> { },
            () -> meta().putString("load_url", ""),
            () -> { meta().putString("load_url", base() + "/version.json"); serveVersion(false); },
            () -> files.put("/v101.zip", zipOrFail("../1.0.1/index.html")),
        };
        // The cases run in order and each builds on the state left by the one before. First,
        // version.json is absent, so the server answers 404. Next, load_url is empty. Then the
        // version is served but /v101.zip is missing. Last, the zip's entries start with ../.
        for (Runnable failure : failures) {
            failure.run();
            launch();
            idleUntil(() -> loadedUrl() != null);
            assertTrue(loadedUrl(), loadedUrl().startsWith("http://localhost:" + port + "/index.html"));
            assertEquals(packaged, getFromLocalServer("index.html"));
            // Each launch is torn down here and the controller nulled so tearDownApp does not
            // destroy it twice. Clearing the log makes loadedUrl report only the next launch.
            controller.pause().stop().destroy();
            controller = null;
            org.robolectric.shadows.ShadowLog.clear();
        }
    }

    private static byte[] zipOrFail(String name) {
        try {
            return zip(name, NEW_PAGE);
        } catch (Exception e) {
            // zip throws checked exceptions, which a Runnable cannot, so they are rethrown as an
            // assertion failure.
            throw new AssertionError(e);
        }
    }
}
