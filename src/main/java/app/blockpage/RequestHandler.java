package app.blockpage;

/**
 * Handles a web request that the browser intercepted.
 */
interface RequestHandler {

    void handleRequest(Request request);

    /**
     * A request of a tab: its URL, the code the filter gave it (0 when none) and the kind of
     * verdict.
     */
    final class Request {
        private final TabId tabId;
        private final String url;
        private final int code;
        private final int kind;

        Request(final TabId tabId, final String url, final int code, final int kind) {
            this.tabId = tabId;
            this.url = url;
            this.code = code;
            this.kind = kind;
        }

        TabId tabId() {
            return tabId;
        }

        String url() {
            return url;
        }

        int code() {
            return code;
        }

        int kind() {
            return kind;
        }
    }
}
