/*
 * Harness shared by the Robolectric tests. serve answers every path from bodies when the map holds
 * that path, otherwise from the matching file under stubs/server, and with 404 when neither has
 * it. waitFor and privacyDialog pump the main looper while background fetches run, because their
 * results arrive as posted main-thread work. All paths are relative to the working directory, so
 * the tests must run from the project root.
 */
package com.dallania.sdkbridge;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.dallania.sdkbridge.privacy.BasePrivacyActivity;
import com.dallania.sdkbridge.privacy.PrivacyDialog;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The start: serves the stand-in privacy pages of stubs/server at the address that the stand-in
 * setting stubs/assets/sdk_config.json names, launches BasePrivacyActivity as Android does and
 * prints the consent dialog. Run alone with `mvn -q test -Dtest=Launch`.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    /** Bodies served in place of the stubs/server files, by path; null answers 404. */
    static final Map<String, String> bodies = new HashMap<>();

    static String read(String path) throws Exception {
        return new String(Files.readAllBytes(Paths.get(path)), UTF_8);
    }

    static HttpServer serve() throws Exception {
        URL groupUrl = new URL(new JSONObject(read("stubs/assets/sdk_config.json")).getString("privacyUrl"));
        // Only the host and port of privacyUrl are used; its path plays no part, because the one
        // context at / takes every path.
        HttpServer server = HttpServer.create(new InetSocketAddress(groupUrl.getHost(), groupUrl.getPort()), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            Path file = Paths.get("stubs/server", path);
            byte[] body = null;
            // containsKey rather than get, so a path mapped to null answers 404 even where the
            // file exists.
            if (bodies.containsKey(path)) {
                body = bodies.get(path) == null ? null : bodies.get(path).getBytes(UTF_8);
            } else if (Files.isRegularFile(file)) {
                body = Files.readAllBytes(file);
            }
            // A length of -1 tells HttpServer that no body follows; otherwise the exact byte count
            // is sent.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            // Closing the body stream completes the exchange, including the 404 case.
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) {
                    out.write(body);
                }
            }
        });
        server.start();
        return server;
    }

    /** Runs the main looper until done holds, for five seconds at the most. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 200 rounds of 25 ms make the five seconds. The sleep lets the background thread
        // progress, and idle runs what it has posted to the main looper.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // Checked once more after the loop, so a condition that became true in the last round
        // still passes.
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Waits until a privacy dialog is the latest dialog on screen. */
    static Dialog privacyDialog() throws InterruptedException {
        // Both checks are needed, because a dismissed privacy dialog can remain the latest one.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PrivacyDialog && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void launch() throws Exception {
        HttpServer server = serve();
        try {
            Robolectric.buildActivity(BasePrivacyActivity.class).setup();
            Dialog dialog = privacyDialog();
            System.out.println("title:  " + text(dialog, R.id.tv_note));
            System.out.println("text:   " + text(dialog, R.id.tv_privacy_tips));
            System.out.println("left:   " + text(dialog, R.id.btn_exit));
            System.out.println("right:  " + text(dialog, R.id.btn_enter));
        } finally {
            // Stopped in finally so the port is freed even when no dialog appears.
            server.stop(0);
        }
    }
}
