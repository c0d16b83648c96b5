/*
 * Produces the HTML that a WebView shows in place of a blocked or restricted request. getResponse
 * runs a PendingRequest, which maps the request's code or kind to a BlockPageType, or for kind 6
 * to a redirect URL. buildBlockPage then loads asset templates and fills their placeholders. For
 * browsing-protection pages, the tab's random view id and URL are recorded in blockedViews, and
 * matchViewId later compares a URL fragment against that id. Both per-tab maps share the instance
 * monitor, and the manager is a process-wide singleton created through getInstance.
 */
package app.blockpage;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.WebResourceResponse;

import com.telteno.ms.R;
import com.telteno.ms.tracking.BrowserTrackingHelper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Random;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;

/**
 * Singleton holding per-tab block state; every access to the two maps locks this instance.
 */
final class BlockPageManager {
    /**
     * isBlockPageUrl compares against this value with exact equality, not as a prefix.
     */
    private static final String urlPrefix = "http://urltolaunchfsmsbuyintent/";
    private static BlockPageManager instance;
    /**
     * Maps a tab to a (view id, blocked URL) pair; entries are added only for BROWSINGPROTECTION
     * pages and leave through takeView, removeView or clear.
     */
    private final HashMap<TabId, Pair<Long, String>> blockedViews;
    private final Context context;
    /**
     * Written only by putUrl; emptied by takeUrl, removeView and clear.
     */
    private final HashMap<TabId, String> blockedUrls;
    /**
     * SecureRandom source for the view ids placed in block pages.
     */
    private final Random random;
    /**
     * Called at the start of each handled request, so a tab never keeps a record left over from
     * its previous page.
     */
    private void removeView(TabId tabId) {
        synchronized (this){
           blockedViews.remove(tabId);
           blockedUrls.remove(tabId);
       }
    }

    /**
     * Shares the instance monitor with the synchronized instance methods below; getInstance locks
     * the class instead.
     */
    private void putView(TabId tabId, Pair<Long, String> view) {
        synchronized (this) {
            blockedViews.put(tabId, view);
        }
    }

    private Pair<Long, String> getView(TabId tabId) {
        synchronized (this) {
            return blockedViews.get(tabId);
        }
    }

    /**
     * Private constructor; getInstance passes the application context here.
     */
    private BlockPageManager(Context context) {
        this.context = context;
        random = new SecureRandom();
        blockedViews = new HashMap<>();
        blockedUrls = new HashMap<>();
    }

    /**
     * Handles one request on the caller's thread; getResponse reads response and redirectUrl once
     * the latch is released.
     */
    final class PendingRequest implements RequestHandler {
        WebResourceResponse response;
        String redirectUrl;
        private String reason;
        /**
         * Count of one, released in the finally block of handleRequest, including when it throws.
         */
        final CountDownLatch latch;

        private PendingRequest(){
            this.response = null;
            latch = new CountDownLatch(1);
        }

        @Override
        public final void handleRequest(RequestHandler.Request request) {
            // Clears the outputs so that a reused handler cannot return values from an earlier
            // request.
            response = null;
            redirectUrl = null;
            reason = null;
            TabId tabId = request.tabId();
            String url = request.url();
            try {
                // Runs before the type is chosen, so the tab's old view record is dropped even
                // when this request gets no page.
                removeView(tabId);
                BlockPageType type = null;
                int code = request.code();
                // A non-zero code takes precedence over kind. For example, code -7 with kind 3
                // yields NOT_ACTIVATED, reason stays null, and no tracking event is sent. Any
                // other code falls through to the kind checks.
                if (code != 0) {
                    switch (code) {
                        case -6:
                            type = BlockPageType.IMSI_NOT_ALLOWED;
                            break;
                        case -7:
                            type = BlockPageType.NOT_ACTIVATED;
                            break;
                        case -8:
                            type = BlockPageType.SUBSCRIPTION_EXPIRED;
                            break;
                    }
                }
                if(type == null) {
                    // Kind 3 gives BROWSINGPROTECTION and kind 2 gives PARENTAL_CONTROL. Kind 6
                    // builds no page, and any other kind leaves type null and gets no response.
                    int kind = request.kind();
                    if (kind == 3) {
                        type = BlockPageType.BROWSINGPROTECTION;
                        reason = "malicious";
                    } else if (kind == 2) {
                        type = BlockPageType.PARENTAL_CONTROL;
                        reason = "blocked_by_PC";
                    } else if (kind == 6) {
                        String requestUrl = request.url();
                        String urlToLaunch = UrlNormalizer.normalize(requestUrl);
                        // A redirect is set only when normalization yields a different non-null
                        // URL; otherwise getResponse returns null.
                        if (urlToLaunch != null && !urlToLaunch.equals(requestUrl)) {
                            redirectUrl = urlToLaunch;
                        }
                    }
                }

                if(type != null) {
                    // nextDouble is in [0, 1), so the truncated product is at least 0 and the id
                    // is at least 1. The id is therefore never 0, which matchViewId uses to mean
                    // no match.
                    long viewId = 1L + (long) (random.nextDouble() * Long.MAX_VALUE);
                    response = buildBlockPage(type, url, viewId);
                    if(response != null) {
                        // Only browsing-protection pages are recorded for later matching by view
                        // id.
                        if(type == BlockPageType.BROWSINGPROTECTION) {
                            putView(tabId, new Pair<>(viewId, url));
                        }
                        // A reason exists only for kinds 3 and 2, and is tracked only after the
                        // page was actually built.
                        if(reason != null){
                            BrowserTrackingHelper.trackEvent(context, reason, "fs_browser");
                        }
                    }
                }
            }
            finally {
                latch.countDown();
            }
        }
    }

    /**
     * Runs the handler synchronously on the current thread. It returns the built page if there is
     * one, otherwise a meta-refresh page when a redirect was set, otherwise null.
     */
    final WebResourceResponse getResponse(RequestHandler.Request request) throws InterruptedException {
        PendingRequest pending = new PendingRequest();
        pending.handleRequest(request);
        // Returns at once, because handleRequest already counted the latch down on this same
        // thread.
        pending.latch.await();
        return pending.response == null && pending.redirectUrl != null ? createRedirectResponse(pending.redirectUrl) : pending.response;
    }

    /**
     * Returns the recorded view id when the URL's host equals the host produced by decodeString
     * and its fragment parses to that id; otherwise it returns 0. The record stays in place.
     * Example: with (42, url) stored, fragment "42" gives 42, "43" gives 0, and "abc" hits
     * NumberFormatException and gives 0.
     */
    final long matchViewId(TabId tabId, String url) {
        Pair<Long, String> expectedView = getView(tabId);
        // No browsing-protection page is recorded for this tab.
        if (expectedView == null) {
            return 0;
        }

        try {
            URI uri = new URI(url);
            String host = uri.getHost();
            if(host == null ||
                    !decodeString((byte) -encodedTable[8], (byte) (-encodedTable[8] | 37), (byte) (encodedTable[16] - 1)).equals(host) ||
                    uri.getFragment() == null) {
                return 0;
            }
            long viewId = Long.parseLong(uri.getFragment());
            // On a match, breaking out of the labeled block skips the return 0 and reaches return
            // viewId.
            matched: {
                if (viewId == expectedView.first) {
                    break matched;
                }
                return 0;
            }
            return viewId;
        } catch (URISyntaxException ignored) {
        }
        catch (NumberFormatException ignored) {
        }
        return 0;
    }

    /**
     * Drops every tab's state under the same lock used by the other map accessors.
     */
    final void clear(){
        synchronized (this){
            blockedViews.clear();
            blockedUrls.clear();
        }
    }

    /**
     * Keeps the application context, and only the first caller's context is used; later calls
     * ignore their argument.
     */
    static synchronized BlockPageManager getInstance(Context context) {
        if(instance == null){
            instance = new BlockPageManager(context.getApplicationContext());
        }
        return  instance;
    }

    /**
     * Removes and returns the tab's (view id, url) pair, or null if none is recorded.
     */
    final synchronized Pair<Long, String> takeView(TabId tab) {
        return blockedViews.remove(tab);
    }

    final synchronized void putUrl(TabId tab, String url) {
        blockedUrls.put(tab, url);
    }

    /**
     * Removes and returns the URL stored by putUrl, or null.
     */
    final synchronized String takeUrl(TabId tab) {
        return blockedUrls.remove(tab);
    }

    /**
     * Wraps the URL in a zero-delay meta-refresh page. Null is returned only if UTF-8 encoding
     * raises UnsupportedEncodingException.
     */
    static WebResourceResponse createRedirectResponse(String url) {
        String format = "<html> <head><meta http-equiv=\"refresh\" content=\"0; url=%s\" /></head></html>";
        try {
            return new WebResourceResponse("text/html",
                                    "UTF-8",
                                    new ByteArrayInputStream(String.format(format, url)
                                                                            .getBytes("UTF-8")));

        } catch (UnsupportedEncodingException ignored) {
        }

       return null;
    }

    /**
     * Exact match only: a URL with any extra characters after the final slash returns false.
     */
    static boolean isBlockPageUrl(String url) {
        return urlPrefix.equals(url);
    }

    /**
     * Reads the stylesheet, the footer image, the icon and the page template from assets, then
     * replaces placeholders in the template. A null type or an IOException on any asset returns
     * null; any other failure is rethrown unchecked.
     */
    private WebResourceResponse buildBlockPage(BlockPageType type, String url, long viewId) {
        if(type == null){
            return null;
        }
        try {
            String  blockPage ;
            String inlineStyleSheet;

            InputStream blockpageStream = null;

            Scanner scanner;
            try{
                blockpageStream = context.getAssets().open("inline/inline_style.css");
                // The \A delimiter matches only at the start of input, so next() returns the whole
                // asset; an empty asset gives "".
                scanner = new Scanner(blockpageStream, "UTF-8").useDelimiter("\\A");
                inlineStyleSheet = scanner.hasNext() ? scanner.next() : "";
            } catch (IOException ignored) {
                return null;
            }
            finally {
                // The stream is closed in finally whether the read succeeded or failed; a close
                // failure is swallowed.
                if(blockpageStream != null){
                    try {
                        blockpageStream.close();
                    } catch (IOException ignored) {
                        ignored.getMessage();
                    }
                }
            }

            String inlineFooterImageBase64 = "";
            try {
                blockpageStream = context.getAssets().open("inline/inline_footer.base64");
                scanner = new Scanner(blockpageStream, "UTF-8").useDelimiter("\\A");
                inlineFooterImageBase64 = scanner.hasNext() ? scanner.next() : "";
            } catch (IOException ignored) {
                return null;
            } finally {
                if (blockpageStream != null) {
                    try {
                        blockpageStream.close();
                    } catch (IOException ignored) {
                        ignored.getMessage();
                    }
                }
            }

            String inlineWarningIconBase64;
            try {
                String assetPath;

                // Enforced types get the warning icon; NOT_ACTIVATED and SUBSCRIPTION_EXPIRED get
                // the attention icon.
                assetPath = type.isEnforced()
                        ? "inline/inline_warning_icon.base64"
                        : "inline/inline_attention_icon.base64";

                blockpageStream = context.getAssets().open(assetPath);
                scanner = new Scanner(blockpageStream, "UTF-8").useDelimiter("\\A");
                inlineWarningIconBase64 = scanner.hasNext() ? scanner.next() : "";
                // Closes the icon stream before the variable is reassigned, so the finally block
                // closes the template stream.
                blockpageStream.close();

                //get blockpage
                blockpageStream = (InputStream) invoke(((Class<?>) ClassResolver.resolve('\u3f03', 5, 0)).getMethod("\u0971", AssetManager.class, String.class), null, new Object[]{context.getAssets(), type.html.toString()});
                scanner = new Scanner(blockpageStream, "UTF-8").useDelimiter("\\A");
                blockPage = scanner.hasNext() ? scanner.next() : "";

            } catch (IOException ignored) {
                return null;
            }
            finally {
                if(blockpageStream != null){
                    try {
                        blockpageStream.close();
                    } catch (IOException ignored) {
                        ignored.getMessage();
                    }
                }
            }

            // String.replace swaps every occurrence of the marker, not just the first one.
            blockPage = (String) invoke(String.class.getMethod("replace",  CharSequence.class, CharSequence.class), blockPage, new Object[]{"/*style*/", inlineStyleSheet});


            // Builds a JavaScript object literal of localized strings. Each value is HTML-encoded,
            // which turns a single quote into an entity so that no value can end its quoted
            // string. Some key separators come from decodeString rather than literals.
            StringBuffer resources = new StringBuffer()
                    .append("var StringResources = {TITLE:'")
                    .append(TextUtils.htmlEncode(context.getString(R.string.text_title)))
                    .append("',PARENTAL_CONTROL_TITLE:'")
                    .append(TextUtils.htmlEncode(context.getString(R.string.text_pc_title)))
                    .append("',ALT_WARNING:'")
                    .append(TextUtils.htmlEncode(context.getString(R.string.text_alt_warning)))
                    .append("',HEADING:'")
                    .append(TextUtils.htmlEncode(context.getString(R.string.text_heading)))
                    .append("',PARENTAL_CONTROL_HEADING:'")
                    .append(TextUtils.htmlEncode(context.getString(R.string.heading_parental_control)))
                    .append("',MESSAGE:'")
                    .append(TextUtils.htmlEncode(context.getString(R.string.text_message)))
                    .append("',PARENTAL_CONTROL_MESSAGE:'")
                    .append(TextUtils.htmlEncode(context.getString(R.string.text_pc_message)))
                    .append("',BACK:'")
                    .append(TextUtils.htmlEncode(context.getString(R.string.text_back)))
                    .append(decodeString((byte) encodedTable[4],(byte) (encodedTable[4]-3),(byte) (encodedTable[4]-3)))
                    .append(TextUtils.htmlEncode(context.getString(R.string.text_go_back)))
                    .append("',GO_HOME:'")
                    .append(TextUtils.htmlEncode(context.getString(R.string.text_home)))
                    .append(decodeString((byte) (encodedTable[16]-1),(byte) (encodedTable[16]-1),(byte) (encodedTable[16]-1)))
                    .append(TextUtils.htmlEncode(context.getString(R.string.text_go_home)))
                    .append("',IMSI_NOT_ALLOWED_TITLE:'")
                    .append(TextUtils.htmlEncode(context.getString(R.string.networks_not_allowed_dialog_title_long)))
                    .append("',APP_NAME_LONG:'")
                    .append(TextUtils.htmlEncode("Northwind Safeguard"))
                    .append(decodeString((byte) encodedTable[16],(byte) (encodedTable[16]-1),(byte) (encodedTable[16]-1)))
                    .append(TextUtils.htmlEncode("Northwind Navigator"))
                    .append("',IMSI_NOT_ALLOWED:'")
                    .append(TextUtils.htmlEncode(context.getString(R.string.networks_not_allowed_dialog_message_long)))
                    .append("',TITLE_ACTIVATE:'")
                    .append(TextUtils.htmlEncode(context.getString(R.string.text_subscription_not_activated_title)))
                    .append("',CONTENT_ACTIVATE:'")
                    .append(TextUtils.htmlEncode(context.getString(R.string.text_subscription_not_activated_content)))
                    .append("',BUTTON_ACTIVATE:'")
                    .append(TextUtils.htmlEncode(context.getString(R.string.text_subscription_not_activated_activate)))
                    .append("',TITLE_EXPIRED:'")
                    .append(TextUtils.htmlEncode(context.getString(R.string.text_subscription_expired_title)))
                    .append("',CONTENT_EXPIRED_BUY1:'")
                    .append(TextUtils.htmlEncode(context.getString(R.string.text_subscription_expired_content_buy)))
                    .append("',CONTENT_EXPIRED_BUY2:'")
                    .append(TextUtils.htmlEncode(context.getString(R.string.text_subscription_expired_content_buy_code)))
                    .append("',BUTTON_EXPIRED_BUY:'")
                    .append(TextUtils.htmlEncode(context.getString(R.string.text_subscription_expired_buy)))
                    .append("'}");


            // The StringBuffer is passed as the CharSequence replacement.
            blockPage = (String) invoke(String.class.getMethod("replace",  CharSequence.class, CharSequence.class), blockPage, new Object[]{"/*StringResources*/", resources});
            blockPage = (String) invoke(String.class.getMethod("replace",  CharSequence.class, CharSequence.class), blockPage, new Object[]{"/*icon*/", inlineWarningIconBase64});

            String viewIdStr = Long.toString(viewId);

            blockPage = (String) invoke(String.class.getMethod("replace",  CharSequence.class, CharSequence.class), blockPage, new Object[]{"/*viewId*/", viewIdStr});
            blockPage = (String) invoke(String.class.getMethod("replace",  CharSequence.class, CharSequence.class), blockPage, new Object[]{"blockedSiteUrl", getOrigin(url)});
            blockPage = (String) invoke(String.class.getMethod("replace",  CharSequence.class, CharSequence.class), blockPage, new Object[]{"/*footer*/", inlineFooterImageBase64});

            // "p" or "l" is taken from the configuration at build time; a later rotation does not
            // change an already built page.
            String orientation = "p";
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                orientation = "l";
            }

            blockPage = (String) invoke(String.class.getMethod("replace",  CharSequence.class, CharSequence.class), blockPage, new Object[]{"initialBodyOrientaion",orientation});


            try {
                // Converts the page to bytes through a reflected String method whose name comes
                // from decodeString, with "UTF-8" as its argument.
                byte[] input = (byte[]) invoke(String.class.getMethod(decodeString((byte) encodedTable[40],(byte) -encodedTable[56],(byte)encodedTable[16]),  String.class), blockPage, new Object[]{"UTF-8"});
                return new WebResourceResponse("text/html", "UTF-8", new ByteArrayInputStream(input));
            } catch (UnsupportedEncodingException ignored) {
            }

            return null;
        } catch (Throwable thrown) {
            // Reflection failures such as NoSuchMethodException propagate unchecked, even though
            // the method declares no exceptions.
            throw sneakyThrow(thrown);
        }
      }

    // Calls a reflected method and rethrows the underlying cause when the call fails.
    private static Object invoke(Method method, Object target, Object[] args) throws Throwable {
        try {
            return method.invoke(target, args);
        } catch (Throwable thrown) {
            // Method.invoke wraps the callee's exception in InvocationTargetException; throwing
            // its cause lets callers catch the real type, such as IOException.
            Throwable cause = thrown.getCause();
            if (cause != null) {
                throw cause;
            }
            throw thrown;
        }
    }

    // Rethrows any throwable without having to declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable is thrown unchanged. The
        // RuntimeException return type lets callers write throw sneakyThrow(...) with nothing
        // needed after it.
        throw (T) thrown;
    }

    /**
     * Both parsers receive the HTML-encoded URL. java.net.URI is tried first, and android.net.Uri
     * is used when URI rejects the syntax.
     */
    private static String getOrigin(String url) {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            URI uri = new URI(TextUtils.htmlEncode(url));
            stringBuilder.append(uri.getScheme());
            stringBuilder.append("://");
            stringBuilder.append(uri.getHost());
        } catch(URISyntaxException ignored) {
            Uri uri = Uri.parse(TextUtils.htmlEncode(url));
            stringBuilder.append(uri.getScheme());
            stringBuilder.append("://");
            stringBuilder.append(uri.getHost());
        }
        return stringBuilder.toString();
    }

    /**
     * Entries are read by decodeString as consecutive character deltas. Every call site indexes
     * into this table, so changing or reordering any entry changes each string derived from it.
     */
    private static final byte[] encodedTable = new byte[] { 88, 69, 50, 107, 3, 37, -16, 13, -2, -13, 3, -9, 22, -13, -13, 5, 1, -27, -21, 3, 20, 14, -5, 6, -6, -16, 11, 11, -19, -15, 10, -10, -13, -21, -5, -8, 6, -7, -12, 7, 4, -17, 11, -19, 11, 9, -4, -24, 22, 3, 23, 7, 4, -17, 11, 11, -32, 11, 9, -4, -24, 22, -33, -21, -4, 13, -52, 53, -7, -17, 12 };

    // Builds a string from a run of character deltas stored in encodedTable.
    private static String decodeString(int magic1, short magic2, byte magic3) {
        int magic6 = 0;
        byte[] data = encodedTable;
        // The output length is 16 - magic3 * 8, so magic3 = 0 gives 16 characters and magic3 = 1
        // gives 8.
        int magic4 = (magic3 << 3);
        // Start offset into the table: magic1 * 15 + 4.
        int magic8 = (magic1 * 15 + 4);
        // The first character's code is magic2 * 2 + 39.
        int magic5 = (magic2 * 2 + 39);
        byte[] magic7 = new byte[16 - magic4];
        int magic9 = (16 - magic4) - 1;
        while(true) {
            magic7[magic6] = (byte)magic5;
            if(magic6 == magic9) {
                break;
            }
            ++magic6;
            // Each following character is the previous code plus the next table entry plus 2,
            // truncated to a byte when stored.
            magic5 += data[magic8] + 2;
            ++magic8;
        }

        // The high-byte constructor with 0 maps each byte to a char from 0 to 255 (its unsigned
        // value).
        return new String(magic7, 0);
    }


    /**
     * Each constant carries its template asset path and whether it is enforced, which selects the
     * icon.
     */
    enum BlockPageType {
        BROWSINGPROTECTION("inline_blockpage.html"),
        PARENTAL_CONTROL("inline_pc_blockpage.html"),
        IMSI_NOT_ALLOWED("inline_imsi_not_allowed.html"),
        NOT_ACTIVATED("inline_subscription_not_activated.html") {
            @Override
            final boolean isEnforced() {
                return false;
            }
        },
        SUBSCRIPTION_EXPIRED("inline_subscription_expired.html") {
            @Override
            final boolean isEnforced() {
                return false;
            }
        };

        /**
         * Built once per constant by the constructor, for example inline/inline_blockpage.html;
         * buildBlockPage reads it through toString().
         */
        StringBuilder html = new StringBuilder();

        BlockPageType(String fileName) {
            html.append("inline/").append(fileName);
        }

        /**
         * True by default; only NOT_ACTIVATED and SUBSCRIPTION_EXPIRED override it to false.
         */
        boolean isEnforced() {
            return true;
        }
    }
}
