package com.ralralix;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.android.volley.NetworkDispatcher;
import com.ralralix.activity.LoginActivity;
import com.ralralix.helper.SessionManager;
import com.ralralix.volleyHelper.Api;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import backend.EventsServer;

/**
 * Runs each test against a freshly seeded stub backend on the host that Api reads from api.host.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTestBase {
    protected EventsServer server;
    private HttpServer proxy;

    @Before
    public void startServer() throws Exception {
        server = new EventsServer().start(URI.create(Api.host).getPort());
    }

    @After
    public void stopServer() {
        server.stop();
        if (proxy != null) proxy.stop(0);
    }

    /**
     * Moves the stub to the next port and puts a proxy on the api port: a request whose path and query
     * contain {@code part} gets {@code status} and {@code body}, as a faulty backend answers; the rest reach the stub.
     */
    protected void breakReplies(String part, int status, String body) throws IOException {
        int port = URI.create(Api.host).getPort();
        server.stop();
        server.start(port + 1);
        proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        proxy.createContext("/", x -> {
            byte[] out = body.getBytes(StandardCharsets.UTF_8);
            int code = status;
            String type = "application/json";
            if (!x.getRequestURI().toString().contains(part)) {
                HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + (port + 1) + x.getRequestURI()).openConnection();
                c.setRequestMethod(x.getRequestMethod());
                x.getRequestHeaders().forEach((k, v) -> v.forEach(h -> c.addRequestProperty(k, h)));
                byte[] in = x.getRequestBody().readAllBytes();
                if (in.length > 0) {
                    c.setDoOutput(true);
                    c.getOutputStream().write(in);
                }
                code = c.getResponseCode();
                InputStream r = code < 400 ? c.getInputStream() : c.getErrorStream();
                out = r == null ? new byte[0] : r.readAllBytes();
                type = c.getContentType();
                if (!type.startsWith("image/")) { // links to further pages and images go through the proxy too
                    out = new String(out, StandardCharsets.UTF_8).replace(":" + (port + 1), ":" + port).getBytes(StandardCharsets.UTF_8);
                }
            }
            x.getResponseHeaders().set("Content-Type", type);
            x.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
            x.getResponseBody().write(out);
            x.close();
        });
        proxy.start();
    }

    /** Runs the main looper, where Volley delivers its answers, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Logs in through LoginActivity as a user does and waits for the stored token. */
    public static SessionManager login(String email, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.ed_login_email)).setText(email);
        ((EditText) activity.findViewById(R.id.ed_login_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        waitFor(() -> !session.getToken().isEmpty());
        return session;
    }

    /** Live Volley network dispatcher threads: four more for every request queue started. */
    public static long dispatchers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }
}
