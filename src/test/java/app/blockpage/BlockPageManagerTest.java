/*
 * Checks how BlockPageManager builds HTML pages for intercepted requests. The code picks the page
 * before the kind does; only protection pages register a view per tab; another kind yields a
 * redirect to a normalized URL; and there is per-tab bookkeeping of URLs and views. Each test
 * resets the singleton by reflection and calls getResponse through the page helper with a fixed
 * tab.
 */
package app.blockpage;

import static org.junit.Assert.*;

import android.content.Context;
import android.util.Pair;
import android.webkit.WebResourceResponse;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class BlockPageManagerTest {

    private final TabId tab = new TabId(7);
    private BlockPageManager manager;

    @Before
    public void setUp() throws Exception {
        // The singleton would keep the context of an earlier test's application.
        Field instance = BlockPageManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Recreated with the current test's application so that its resources and assets match
        // this run.
        manager = BlockPageManager.getInstance(RuntimeEnvironment.getApplication());
    }

    private static String read(InputStream in) {
        // The "\\A" delimiter makes the Scanner return the whole stream as one token.
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }

    private String asset(String name) throws Exception {
        // Expected fragments are read from the same assets the manager embeds, so the test holds
        // no copy of the icon data.
        return read(RuntimeEnvironment.getApplication().getAssets().open("inline/" + name));
    }

    private String page(String url, int code, int kind) throws Exception {
        WebResourceResponse response = manager.getResponse(new RequestHandler.Request(tab, url, code, kind));
        // A null response means the request gets no page at all.
        if (response == null) {
            return null;
        }
        assertEquals("text/html", response.getMimeType());
        return read(response.getData());
    }

    @Test
    public void browsingProtectionPageFillsPlaceholdersAndRegistersView() throws Exception {
        String url = "https://evil.example.com/path/x?q=secret";
        // Code 0 with kind 3 gives the browsing-protection page, the only kind that registers a
        // view.
        String html = page(url, 0, 3);
        for (String placeholder : new String[]{"/*style*/", "/*StringResources*/", "/*icon*/", "/*viewId*/",
                "blockedSiteUrl", "/*footer*/", "initialBodyOrientaion"}) {
            assertFalse(placeholder, html.contains(placeholder));
        }
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(html.contains("var StringResources = {TITLE:'" + context.getString(R.string.text_title) + "'"));
        // Only scheme and host are shown: the path and query are dropped, which is why "secret"
        // must not appear.
        assertTrue(html.contains(">https://evil.example.com<"));
        assertFalse(html.contains("secret"));
        assertTrue(html.contains(asset("inline_warning_icon.base64")));
        assertTrue(html.contains(asset("inline_footer.base64")));
        // Body class "p" for portrait; after "+land" below it becomes "l".
        assertTrue(html.contains("<body class=\"p\""));
        // takeView hands back the registered id and the full blocked URL once; a second call finds
        // nothing.
        Pair<Long, String> view = manager.takeView(tab);
        assertEquals(url, view.second);
        assertTrue(view.first > 0);
        assertTrue(html.contains("data-view-id=\"" + view.first + "\""));
        assertNull(manager.takeView(tab));
    }

    @Test
    public void codeDecidesBeforeKindAndOnlyProtectionRegistersView() throws Exception {
        // Code -8 selects the expired page even though kind 3 would mean protection, and no view
        // is registered.
        String expired = page("http://a.example/", -8, 3);
        assertTrue(expired.contains(asset("inline_attention_icon.base64")));
        assertFalse(expired.contains(asset("inline_warning_icon.base64")));
        assertTrue(expired.contains("data-text=\"TITLE_EXPIRED\""));
        assertNull(manager.takeView(tab));

        assertTrue(page("http://a.example/", -6, 0).contains("data-text=\"IMSI_NOT_ALLOWED\""));
        assertTrue(page("http://a.example/", -7, 0).contains("data-text=\"BUTTON_ACTIVATE\""));
        assertTrue(page("http://a.example/", 0, 2).contains("data-text=\"PARENTAL_CONTROL_MESSAGE\""));
        assertNull(manager.takeView(tab));

        // An unknown code falls through to the kind.
        assertTrue(page("http://a.example/", -5, 3).contains("data-text=\"MESSAGE\""));
        assertNotNull(manager.takeView(tab));

        RuntimeEnvironment.setQualifiers("+land");
        assertTrue(page("http://a.example/", 0, 2).contains("<body class=\"l\""));
    }

    @Test
    public void unblockedRequestGivesNoPageAndDropsTabState() throws Exception {
        page("http://a.example/", 0, 3);
        manager.putUrl(tab, "http://a.example/");
        // Kind 1 gives no page and also discards the view and URL stored for the tab.
        assertNull(page("http://a.example/", 0, 1));
        assertNull(manager.takeView(tab));
        assertNull(manager.takeUrl(tab));
    }

    @Test
    public void redirectsToNormalizedUrl() throws Exception {
        // Redirect kind 6 lowercases scheme and host, drops the default port, turns an empty path
        // into "/", and keeps path and query case and a non-default port.
        assertTrue(page("HTTP://Example.COM:80", 0, 6).contains("content=\"0; url=http://example.com/\""));
        assertTrue(page("https://Example.com:443/A?b=C", 0, 6).contains("url=https://example.com/A?b=C\""));
        assertTrue(page("https://EXAMPLE.com:8443", 0, 6).contains("url=https://example.com:8443/\""));
        // A URL that is already normalized, one that cannot be parsed, and a non-http one all give
        // no redirect page.
        assertNull(page("http://example.com/", 0, 6));
        assertNull(page("http://exa mple.com/", 0, 6));
        assertNull(page("about:blank", 0, 6));
    }

    @Test
    public void perTabBookkeeping() throws Exception {
        TabId other = new TabId(8);
        // A new TabId(7) matches the field tab, so tabs compare by their number.
        manager.putUrl(new TabId(7), "http://a.example/");
        assertNull(manager.takeUrl(other));
        assertEquals("http://a.example/", manager.takeUrl(tab));
        assertNull(manager.takeUrl(tab));

        page("http://a.example/", 0, 3);
        manager.putUrl(tab, "http://a.example/");
        long viewId = manager.takeView(tab).first;
        page("http://a.example/", 0, 3);
        // clear() drops every stored view and URL, so the earlier view id no longer matches and
        // matchViewId returns 0.
        manager.clear();
        assertNull(manager.takeView(tab));
        assertNull(manager.takeUrl(tab));
        assertEquals(0, manager.matchViewId(tab, "http://a.example/#" + viewId));

        // A fresh protection page registers a new view, so the old id still gives 0, as do another
        // tab, a URL without a fragment and an unparsable string.
        page("http://a.example/", 0, 3);
        assertEquals(0, manager.matchViewId(other, "http://a.example/"));
        assertEquals(0, manager.matchViewId(tab, "http://a.example/#" + viewId));
        assertEquals(0, manager.matchViewId(tab, "not a url"));

        // Only the exact URL with path "/" counts; any further path segment does not.
        assertTrue(BlockPageManager.isBlockPageUrl("http://urltolaunchfsmsbuyintent/"));
        assertFalse(BlockPageManager.isBlockPageUrl("http://urltolaunchfsmsbuyintent/x"));
    }
}
