/*
 * Robolectric tests that drive the Dicionario activity through a shadow of its nav WebView. Setup
 * builds the activity and keeps the WebViewClient it installed. Each test feeds that client URLs
 * or load errors, or presses back on the activity, then checks the loaded URL, the dialogs shown
 * and the intents started.
 */
package gal.a.dicionrioestraviz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;
import java.lang.reflect.Proxy;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class DicionarioTest {
    private Dicionario app;
    private ShadowWebView nav;
    private WebViewClient client;

    @Before
    public void start() {
        // setup() runs the lifecycle through resume, so the start page is already loaded before
        // any test runs.
        app = Robolectric.buildActivity(Dicionario.class).setup().get();
        nav = shadowOf(app.nav);
        // The client is read after setup, so it is the one the activity installed rather than a
        // default.
        client = nav.getWebViewClient();
    }

    /**
     * Takes the newest dialog, so this must follow the call that shows one; with none shown it
     * throws NullPointerException. Idling the main looper lets the button handler's posted work
     * finish before the caller asserts.
     */
    private static AlertDialog click(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static WebResourceRequest request(boolean forMainFrame) {
        // Every method on this proxy returns forMainFrame, so isForMainFrame answers with it; a
        // method whose return type is not boolean would fail when called.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> forMainFrame);
    }

    @Test
    public void startOpensTheSite() {
        assertEquals("https://estraviz.org", nav.getLastLoadedUrl());
        assertTrue(app.nav.getSettings().getJavaScriptEnabled());
        assertTrue(app.nav.getSettings().getUseWideViewPort());
    }

    @Test
    public void siteLinkLoadsInTheWebView() {
        assertTrue(client.shouldOverrideUrlLoading(app.nav, "https://www.estraviz.org/casa"));
        assertEquals("https://www.estraviz.org/casa", nav.getLastLoadedUrl());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void outsideLinkAsksThenNomStaysAndSimOpensIt() {
        // A non-web scheme is intercepted too; declining with the negative button must start
        // nothing and leave the start page loaded.
        assertTrue(client.shouldOverrideUrlLoading(app.nav, "mailto:a@estraviz.org"));
        click(AlertDialog.BUTTON_NEGATIVE);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("https://estraviz.org", nav.getLastLoadedUrl());

        assertTrue(client.shouldOverrideUrlLoading(app.nav, "https://example.com/x"));
        // The helper returns the dialog it clicked, so its title and message can still be checked
        // after the click.
        AlertDialog dialog = click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Está a sair do Estraviz", shadowOf(dialog).getTitle());
        assertEquals("Deseja continuar?", shadowOf(dialog).getMessage());
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/x", intent.getDataString());
    }

    @Test
    public void failedPageGoesBlankAndTentarLoadsHome() {
        nav.pushEntryToHistory("https://estraviz.org");
        nav.pushEntryToHistory("https://estraviz.org/a");
        // A failure that is not for the main frame is ignored: no dialog appears and nothing new
        // loads.
        client.onReceivedError(app.nav, request(false), null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("https://estraviz.org", nav.getLastLoadedUrl());

        // A main-frame failure goes back exactly once, blanks the page and shows an error dialog
        // whose positive button reloads the home page.
        client.onReceivedError(app.nav, request(true), null);
        assertEquals(1, nav.getGoBackInvocations());
        assertEquals("about:blank", nav.getLastLoadedUrl());
        AlertDialog dialog = click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.erroInternet), shadowOf(dialog).getTitle());
        assertEquals(app.getString(R.string.semInternet), shadowOf(dialog).getMessage());
        assertEquals("https://estraviz.org", nav.getLastLoadedUrl());
    }

    @Test
    public void backWalksHistoryThenLeaves() {
        // Two entries give the first back press somewhere to go; the second press has no history
        // left, so the activity finishes.
        nav.pushEntryToHistory("https://estraviz.org");
        nav.pushEntryToHistory("https://estraviz.org/a");
        app.onBackPressed();
        assertEquals("https://estraviz.org", app.nav.getUrl());
        assertFalse(app.isFinishing());
        app.onBackPressed();
        assertTrue(app.isFinishing());
    }
}
