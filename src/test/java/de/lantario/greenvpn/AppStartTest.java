/*
 * Checks how the splash screen handles the stored user id against the stub API server. On a first
 * start it creates a user and moves on to the main screen. On a start with an id already stored,
 * it keeps that id and creates no new user.
 */
package de.lantario.greenvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import de.lantario.greenvpn.shuhang.DPMainActivity;
import de.lantario.greenvpn.shuhang.DPSplashActivity;
import de.lantario.greenvpn.shuhang.DPTool;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AppStartTest extends AppTestBase {
    @Test
    public void firstStartCreatesTheUserThenOpensTheMainScreen() {
        assertTrue(app instanceof App);
        assertFalse(prefs().contains("user_id"));
        Robolectric.buildActivity(DPSplashActivity.class).setup();
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda hand the started intent back to the test.
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(DPMainActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(server.users.contains(DPTool.getUserId(app)));
    }

    @Test
    public void laterStartsKeepTheUser() {
        prefs().edit().putString("user_id", "kept").commit();
        int users = server.users.size();
        Robolectric.buildActivity(DPSplashActivity.class).setup();
        waitFor(() -> shadowOf(app).getNextStartedActivity() != null);
        assertEquals("kept", DPTool.getUserId(app));
        // An unchanged user count shows the splash made no create-user request.
        assertEquals(users, server.users.size());
    }
}
