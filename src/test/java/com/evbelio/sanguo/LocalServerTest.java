/*
 * Tests that the app's local server decodes files left by a hot update before sending them, and
 * refuses missing files and paths that leave the version folder. launchOnUpdateFolder writes a
 * version file and a 1.0.1 folder under Documents in the app's data directory, then launches. A
 * .js file is stored as a prefix plus Base64, and the .json files as an 8-byte prefix plus AES-CBC
 * ciphertext, encrypted with the app's aes_key string. The tests expect the original text back,
 * including under 100 concurrent requests.
 */
package com.evbelio.sanguo;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class LocalServerTest extends AppTestBase {
    private static final String SCRIPT = "console.log('salted');";
    private static final String DATA = "{\"hero\":\"Guan Yu\",\"lv\":\"999999\"}"; // 32 bytes: no padding

    /** Lays out version 1.0.1 as a hot update leaves it, and starts the app on it. */
    private void launchOnUpdateFolder() throws Exception {
        // The Documents folder sits beside the files directory, in the app's data directory, and
        // its version file names the folder to serve.
        File documents = new File(app.getFilesDir().getParentFile(), "Documents");
        File folder = new File(documents, "1.0.1");
        folder.mkdirs();
        Files.write(new File(documents, "version").toPath(), "1.0.1".getBytes(StandardCharsets.UTF_8));

        Files.write(new File(folder, "salted.js").toPath(), ("SALTED._" + Base64.getEncoder()
                .encodeToString(SCRIPT.getBytes(StandardCharsets.UTF_8))).getBytes(StandardCharsets.UTF_8));

        byte[] key = app.getString(R.string.aes_key).getBytes(StandardCharsets.UTF_8);
        // NoPadding only works on input that is a multiple of 16 bytes. DATA is 32 bytes, and
        // DATA.repeat(8192) is 32 × 8192 = 262144 bytes, so both encrypt without padding.
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
        for (String name : new String[] {"saline.json", "many.json"}) {
            String text = name.equals("saline.json") ? DATA : DATA.repeat(8192);
            byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            // The file is the 8 prefix bytes followed by the ciphertext, so the ciphertext starts
            // at offset 8.
            byte[] saline = new byte[8 + encrypted.length];
            System.arraycopy("SALINE._".getBytes(StandardCharsets.UTF_8), 0, saline, 0, 8);
            System.arraycopy(encrypted, 0, saline, 8, encrypted.length);
            Files.write(new File(folder, name).toPath(), saline);
        }

        launch();
    }


    /** The status line for a request line sent as it is, which no URL client would send. */
    private String rawStatus(String requestLine) throws Exception {
        // The first request goes through get, which retries until the server accepts connections,
        // so the raw socket below does not race server startup.
        getFromLocalServer("salted.js");
        try (Socket socket = new Socket("localhost", port)) {
            // A blank line after the request line ends the request with no headers, and only the
            // status line of the reply is read back.
            socket.getOutputStream().write((requestLine + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            return new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
        }
    }

    @Test
    public void encodedAssetsComeOutDecoded() throws Exception {
        launchOnUpdateFolder();
        assertEquals(SCRIPT, getFromLocalServer("salted.js"));
        assertEquals(DATA, getFromLocalServer("saline.json"));

        // requests decoded at the same time, each on its own thread
        ExecutorService clients = Executors.newFixedThreadPool(16);
        List<Future<String>> answers = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
            // 100 requests on 16 threads keep several large decodes running at the same time; each
            // answer must still be the full 262144-byte text.
            answers.add(clients.submit(() -> getFromLocalServer("many.json")));
        }
        for (Future<String> answer : answers) {
            assertEquals(DATA.repeat(8192), answer.get());
        }
        clients.shutdown();
    }

    @Test
    public void missingFileAndPathOutsideTheFolderAreServerErrors() throws Exception {
        launchOnUpdateFolder();
        assertEquals("HTTP 500", getFromLocalServer("missing.js"));
        // A URL client would normalize /../ away, so the request line is sent raw to reach the
        // version file outside the 1.0.1 folder; the server must answer 500, while a plain request
        // on the same kind of connection gets 200.
        assertEquals("HTTP/1.0 500 Internal Server Error", rawStatus("GET /../version HTTP/1.0"));
        assertEquals("HTTP/1.0 200 OK", rawStatus("GET /salted.js HTTP/1.0"));
    }
}
