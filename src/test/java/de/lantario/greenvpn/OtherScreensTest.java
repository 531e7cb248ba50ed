/*
 * Tests the menu's two agreement rows, each of which opens the web screen with its own title and
 * URL. Also tests that under a Chinese locale the main screen shows a notice whose button finishes
 * it.
 */
package de.lantario.greenvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import de.lantario.greenvpn.shuhang.DPMainActivity;
import de.lantario.greenvpn.shuhang.DPMenuActivity;
import de.lantario.greenvpn.shuhang.DPWebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

public class OtherScreensTest extends AppTestBase {
    private void assertPage(DPMenuActivity menu, int row, String url, String title) {
        menu.findViewById(row).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(DPWebActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records the started intent, so the test builds the web activity from
        // that intent itself.
        DPWebActivity web = Robolectric.buildActivity(DPWebActivity.class, intent).setup().get();
        assertEquals(title, ((TextView) web.findViewById(R.id.sh_webview_title)).getText().toString());
        // The URL is read from the WebView shadow's record of the last load.
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.sh_webview_webview)).getLastLoadedUrl());
        web.findViewById(R.id.sh_menu_layout_back).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void menuOpensEachAgreementPage() {
        DPMenuActivity menu = Robolectric.buildActivity(DPMenuActivity.class).setup().get();
        assertPage(menu, R.id.sh_menu_user, "https://vpn-app.example/terms.html", "User Agreement");
        assertPage(menu, R.id.sh_menu_privacy, "https://vpn-app.example/privacy.html", "Privacy agreement");
        menu.findViewById(R.id.sh_menu_layout_back).performClick();
        assertTrue(menu.isFinishing());
    }

    @Test
    @Config(qualifiers = "zh")
    public void chineseLocaleShowsTheNoticeThatClosesTheApp() {
        DPMainActivity main = Robolectric.buildActivity(DPMainActivity.class).setup().get();
        main.findViewById(R.id.sh_notice_button).performClick();
        assertTrue(main.isFinishing());
        // A null start button shows that the normal main layout was not built.
        assertEquals(null, main.findViewById(R.id.sh_main_layout_not_connected_start));
    }
}
