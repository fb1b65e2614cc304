package com.ralralix;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.ralralix.activity.LoginActivity;
import com.ralralix.helper.SessionManager;
import com.ralralix.volleyHelper.Api;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.util.function.BooleanSupplier;

import backend.EventsServer;

/**
 * Runs each test against a freshly seeded stub backend on the host that Api reads from api.host.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTestBase {
    protected EventsServer server;

    @Before
    public void startServer() throws Exception {
        server = new EventsServer().start(URI.create(Api.host).getPort());
    }

    @After
    public void stopServer() {
        server.stop();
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
}
