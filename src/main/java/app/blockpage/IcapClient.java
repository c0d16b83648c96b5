package app.blockpage;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.apache.http.MalformedChunkCodingException;
import org.apache.http.conn.ssl.StrictHostnameVerifier;

/**
 * A minimal client for the Internet Content Adaptation Protocol (ICAP).
 */
public final class IcapClient {

    public enum IcapStatus {

        /** The request completed normally. */
        OK(1),

        /** The request was canceled. */
        CANCELLED(2),

        /** Can't connect to the ICAP server. */
        CANT_CONNECT(3),

        /** Server is not trusted. */
        SERVER_NOT_TRUSTED(4),

        /** The file to send can't be read. */
        NO_CONTENT(5),

        /** Unexpected 100 CONTINUE reply from server. */
        UNEXPECTED_100(6),

        /** Unexpected socket close prevented request. */
        UNEXPECTED_CLOSE(7),

        /** Malformed reply from the server. */
        MALFORMED_REPLY(8),

        /** Timed out while reading response from server. */
        READ_TIMEOUT(9),

        SKELETON_APK_REQUIRED(10);

        final int code;

        /**
         * The numeric codes follow declaration order, from 1 to 10.
         */
        IcapStatus(int code) {
            this.code = code;
        }
    }

    /** Response headers from the ICAP server. */
    final Map<String, String> responseHeaders = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

    /** List of status codes of all replies. */
    List<Integer> statusCodes = new ArrayList<Integer>();

    /** The status code from the last request. */
    int statusCode;

    /** Additional headers to send with the next request. These are cleared after use. */
    final Map<String, String> trailingHeaders = new LinkedHashMap<String, String>();

    /** Bytes written during the last request. */
    long requestBytes;

    /** Bytes read during the last request. */
    long responseBytes;

    /** Milliseconds taken by the last request. */
    long elapsedMillis;

    /** True if the last request was completed by the reply to its preview. */
    boolean completed;

    /** True to advertise status code 399 on execution failure. */
    boolean allow399;

    /** Data returned from option reply. */
    byte[] body;

    /** Does HTTPS. */
    boolean secure;

    /** User agent header to advertise. */
    String userAgent;

    /** Values constants for the mode of request. */
    static final class RequestMode {
        protected RequestMode() { }

        public static final int OPTIONS = 0x01;
        public static final int RESPMOD = 0x02;
        private static final int[] ALL = {OPTIONS, RESPMOD};
    }

    /** Returns true if the passed string is a valid ICAP token. */
    static boolean isValidToken(String token, int low, int hi, String separators) {
        boolean ok = true;
        if (!TextUtils.isEmpty(token)) {
            for (int i = 0; i < token.length(); i++) {
                char c = token.charAt(i);
                // Every character must lie strictly between low and hi and must not be a
                // separator. A null or empty token counts as valid.
                if (c <= low || c >= hi || separators.indexOf(c) != -1) {
                    ok = false;
                    break;
                }
            }
        } else {
            // do nothing, consider null token OK
        }
        return ok;
    }

    /** The socket used for the last request. */
    private volatile Socket socket;

    /** Headers to append to the request (always). */
    private final Map<String, String> requestHeaders = new LinkedHashMap<String, String>();

    /** The target ICAP server. */
    private URI uri;

    /** Call this to cancel a request in progress from another thread. */
    public volatile boolean cancelled;

    /** Headers to append to the request (optional). */
    Map<String, String> extraHeaders = new LinkedHashMap<String, String>();

    /** A preview size (-1 for off). */
    int previewSize = -1;

    /**
     * Headers added with requestHeaders and statusCodes are not cleared here and carry over to the
     * next request.
     */
    private void reset() {
        this.statusCode = -1;
        this.responseHeaders.clear();
        this.body = null;
        this.requestBytes = 0;
        this.responseBytes = 0;
        this.elapsedMillis = 0;
        this.completed = false;
    }

    public final IcapStatus options(final URI uri) {
        this.cancelled = false;
        this.reset();
        IcapStatus status = this.connect(uri);
        CountingOutputStream os = null;
        CountingInputStream is = null;
        BufferedInputStream bis = null;
        if (status == IcapStatus.OK) {
            try {
                os = new CountingOutputStream(this.socket.getOutputStream());
                is = new CountingInputStream(this.socket.getInputStream());
                bis = new BufferedInputStream(is);
            } catch (final IOException e) {
                status = IcapStatus.UNEXPECTED_CLOSE;
            } catch (final NullPointerException e) {
                status = this.cancelled ? IcapStatus.CANCELLED : IcapStatus.UNEXPECTED_CLOSE;
            }
        }
        if (status == IcapStatus.OK) {
            this.addDefaultHeaders();
            // add a null body header
            this.requestHeaders.put("Encapsulated", "null-body=0");
            status = this.writeRequest(os, RequestMode.OPTIONS);
        }
        if (status == IcapStatus.OK) {
            status = this.readResponse(bis);
        }
        if (status == IcapStatus.OK) {
            final String encapsulated = this.responseHeaders.get("Encapsulated");
            int offset = -1;
            if (encapsulated != null) {
                // Only the first opt-body entry with a valid non-negative offset is read, and
                // every other Encapsulated entry is ignored.
                for (final String pair: encapsulated.split(",")) {
                    offset = pair.indexOf('=');
                    // offset > 0 rejects entries with an empty name or no "=".
                    if (offset > 0 && offset < pair.length()) {
                        final String name  = pair.substring(0, offset);
                        final String value = pair.substring(offset + 1, pair.length());
                        if (name.equals("opt-body")) {
                            offset = -1;
                            try {
                                offset = Integer.parseInt(value);
                            } catch (final NumberFormatException e) {
                                // do nothing, offset stays -1
                            }
                            if (offset >= 0) {
                                status = this.readOptBody(bis, offset);
                                break;
                            }
                        }
                    }
                }
            }
        }
        // The byte counters still hold their totals after the socket is closed, so they are read
        // after disconnect().
        this.disconnect();
        if (os != null) {
            try {
                this.requestBytes = os.bytesWritten;
                os.close();
            } catch (final IOException e) {
                // do nothing
            }
        }
        if (is != null) {
            try {
                this.responseBytes = is.bytesRead;
                is.close();
            } catch (final IOException e) {
                // do nothing
            }
        }
        if (bis != null) {
            try {
                bis.close();
            } catch (final IOException e) {
                // do nothing
            }
        }
        // clear the extra headers after the request is complete
        this.trailingHeaders.clear();
        // A cancel overrides whatever status the request reached.
        return this.cancelled ? IcapStatus.CANCELLED : status;
    }

    /**
     * Performs a synchronous RESPMOD request.
     *
     * @return The reply status.
     */
    public final IcapStatus respmod(final URI uri, final File file) {
        this.cancelled = false;

        // make a copy of this volatile value so preview k remains the same
        // over this whole request even if it is changed concurrently
        final int k = this.previewSize;

        this.reset();

        // quick sanity test that file is accessible
        if (!file.exists() || !file.isFile() || !file.canRead()) {
            return IcapStatus.NO_CONTENT;
        }

        IcapStatus status = this.connect(uri);
        CountingOutputStream os = null;
        CountingInputStream is = null;
        BufferedInputStream bis = null;
        if (status == IcapStatus.OK) {
            try {
                os = new CountingOutputStream(this.socket.getOutputStream());
                is = new CountingInputStream(this.socket.getInputStream());
                bis = new BufferedInputStream(is);
            } catch (final IOException e) {
                status = IcapStatus.UNEXPECTED_CLOSE;
            } catch (final NullPointerException e) {
                status = this.cancelled ? IcapStatus.CANCELLED : IcapStatus.UNEXPECTED_CLOSE;
            }
        }
        final long startTime = System.currentTimeMillis();
        if (status == IcapStatus.OK) {
            this.addDefaultHeaders();
            // advertise proper status code in case of failure if required
            if (this.allow399) {
                this.requestHeaders.put("Allow", "204, 399");
            } else {
                this.requestHeaders.put("Allow", "204");
            }
            // the response body starts right after the request headers
            this.requestHeaders.put("Encapsulated", "res-body=0");
            if (k >= 0) {
                this.requestHeaders.put("Preview", Integer.toString(k));
            } else {
                this.requestHeaders.remove("Preview");
            }
            status = this.writeRequest(os, RequestMode.RESPMOD);
        }
        int offset = 0;

        // 1. handle preview test first
        // 2. send the rest of the chunks if the server asks to continue
        // 3. read the final result of everything
        // ieof is only sent with the preview

        final long fileSize = file.length();
        // ieof is set only when the preview can carry the whole file. With k=4096 and a 1000-byte
        // file, the preview holds all 1000 bytes and ends with "0; ieof". With a 10000-byte file,
        // the preview sends 4096 bytes and a plain zero chunk, and 5904 bytes follow after a 100
        // reply.
        final boolean ieof = (status == IcapStatus.OK && k >= 0) ? (fileSize <= k) : false;

        if (status == IcapStatus.OK && k >= 0) {
            // Later bytes are sent from offset k. With k=0 the preview is a single zero chunk and
            // the whole file goes after the 100.
            offset = k;
            status = this.writeFileBody(os, file, k, 0, ieof);
            if (status == IcapStatus.OK) {
                status = this.readResponse(bis);
                if (status == IcapStatus.OK) {
                    // Only a 100 leads on to sending the rest. Any other code is the final reply
                    // to the preview, so the request ends here with completed set.
                    if (this.statusCode == 100) {
                        // after ieof the whole file was sent, so a 100
                        // continue is unexpected, abort
                        if (ieof) {
                            status = IcapStatus.UNEXPECTED_100;
                        }
                        // if we got the 100 continue, then it is expected that more
                        // data will be sent, allow the code to continue
                    } else {
                        // got a proper response, return it back to caller
                        this.disconnect();
                        if (os != null) {
                            try {
                                this.requestBytes = os.bytesWritten;
                                os.close();
                            } catch (final IOException e) {
                                // do nothing
                            }
                        }
                        if (is != null) {
                            try {
                                this.responseBytes = is.bytesRead;
                                is.close();
                            } catch (final IOException e) {
                                // do nothing
                            }
                        }
                        if (bis != null) {
                            try {
                                bis.close();
                            } catch (final IOException e) {
                                // do nothing
                            }
                        }
                        this.completed = true;
                        // Wall-clock time can step backwards, so the elapsed time is clamped at
                        // zero.
                        this.elapsedMillis = Math.max(0, System.currentTimeMillis() - startTime);
                        return this.cancelled ? IcapStatus.CANCELLED : status;
                    }
                }
            }
        }
        if (status == IcapStatus.OK) {
            status = this.writeFileBody(os, file, fileSize - offset, offset, false);
        }
        if (status == IcapStatus.OK) {
            status = this.readResponse(bis);
        }
        this.elapsedMillis = Math.max(0, System.currentTimeMillis() - startTime);
        this.disconnect();
        if (os != null) {
            try {
                this.requestBytes = os.bytesWritten;
                os.close();
            } catch (final IOException e) {
                // do nothing
            }
        }
        if (is != null) {
            try {
                this.responseBytes = is.bytesRead;
                is.close();
            } catch (final IOException e) { }
        }
        if (bis != null) {
            try {
                bis.close();
            } catch (final IOException e) {
                // do nothing
            }
        }
        // clear the extra headers after the request is complete
        this.trailingHeaders.clear();
        return this.cancelled ? IcapStatus.CANCELLED : status;
    }

    /**
     * Parses a status line and attempts to return the status code in the line.
     *
     * @param line The status line.
     * @return The status code from the status line, or `-1` if not found.
     */
    private static int parseStatusLine(final String line) {
        final String[] parts = line.split(" ");
        int status = -1;
        try {
            // A status line is expected as "ICAP/1.0 200 OK". Splitting on single spaces means a
            // doubled space or a missing code yields -1.
            if ("ICAP/1.0".equals(parts[0].trim())) {
                status = Integer.parseInt(parts[1]);
            }
        } catch (final NumberFormatException e) {
        } catch (final ArrayIndexOutOfBoundsException e) {
        }
        return status;
    }

    private boolean parseHeaderLine(final String header) {
        if ("".equals(header)) { // end of headers, return false
            return false;
        }
        final String[] parts = header.split(":");
        final int length = parts.length;
        if (length > 1) {
            // note: the extra code below is used to correctly handle
            // situation where value has one or more : characters
            final StringBuilder sb = new StringBuilder();
            sb.append(parts[1]);
            for (int i = 2; i < length; i++) {
                sb.append(":");
                sb.append(parts[i]);
            }
            this.responseHeaders.put(parts[0].trim(), sb.toString().trim());
        }
        return true;
    }

    /**
     * Reads the reply from the ICAP server into internal data structures.
     *
     * @param is The stream to read data from.
     * @return An {@link IcapStatus} object that represents the reply status.
     */
    private IcapStatus readResponse(final BufferedInputStream is) {
        int p = -1, b = -1;
        boolean gotStatusLine = false;
        final StringBuilder sb = new StringBuilder();
        try {
            while (true) {
                b = is.read();
                if (b >= 0) {
                    if (b == '\n' || b == '\r') {
                        // check for \r\n or \n\r
                        if ((p == '\r' || p == '\n') && b != p) {
                            // this is ok, reset p to avoid 3 \r\n in a row
                            p = -1;
                            continue;
                        }
                        final String line = sb.toString();
                        // check if status line, then header line
                        if (!gotStatusLine) {
                            this.statusCode = IcapClient.parseStatusLine(line.trim());
                            // statusCodes is not cleared by reset(), so it collects every reply
                            // across calls, including a 100 before the final reply and -1 for an
                            // unparsable status line.
                            this.statusCodes.add(Integer.valueOf(this.statusCode));
                            gotStatusLine = true;
                            // check if this was a status line that was parsed
                            if (this.statusCode == -1) {
                                return IcapStatus.MALFORMED_REPLY;
                            } else {
                                sb.setLength(0);
                                p = b;
                                continue;
                            }
                        }
                        // check for header, an empty line ends the headers
                        if (this.parseHeaderLine(line.trim())) {
                            sb.setLength(0);
                            p = b;
                            continue;
                        }
                    } else {
                        sb.append((char) b);
                        p = b;
                        continue;
                    }
                }
                // check for the rare scenario \r\n\r\n at the end of the
                // input stream, second \r\n is eaten after below call,
                // which is desired
                is.mark(1);
                final int test = is.read();
                is.reset();
                if (test == '\r' || test == '\n') {
                    is.read(); // eat the last \r or \n
                }
                break;
            }
        } catch (final SocketTimeoutException e) {
            return IcapStatus.READ_TIMEOUT;
        } catch (final NullPointerException e) {
            if (this.cancelled) {
                return IcapStatus.CANCELLED;
            }
        } catch (final IOException e) {
            if (!this.cancelled) {
                return IcapStatus.UNEXPECTED_CLOSE;
            }
        }
        return (gotStatusLine) ? IcapStatus.OK : IcapStatus.MALFORMED_REPLY;
    }

    private IcapStatus readOptBody(final InputStream is, final int offset) {
        IcapStatus status = IcapStatus.OK;
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            if (offset > 0) {
                int n = 0;
                while (n < offset) {
                    final long skipped = is.skip(offset - n);
                    if (skipped == 0 && is.read() == -1) {
                        throw new EOFException("Unexpected end of stream");
                    }
                    n += skipped == 0 ? 1 : skipped;
                }
            }
            // read chunks until the zero-length last chunk
            while (readChunk(is, baos) > 0) {
                // do nothing
            }
        } catch (final SocketTimeoutException e) {
            status = IcapStatus.READ_TIMEOUT;
        } catch (final MalformedChunkCodingException e) {
            status = IcapStatus.MALFORMED_REPLY;
        } catch (final IOException e) {
            status = IcapStatus.UNEXPECTED_CLOSE;
        } catch (final NumberFormatException e) {
            status = IcapStatus.MALFORMED_REPLY;
        }
        // body is set even on failure and then holds whatever chunk data arrived before the error.
        this.body = baos.toByteArray();
        return status;
    }

    /**
     * Reads one chunk of chunked data and writes its content to the output stream.
     *
     * @param is The stream to read data from.
     * @param os The stream to write the chunk content to.
     * @return The size of the chunk.
     */
    private static final int readChunk(final InputStream is, final OutputStream os) throws IOException {
        final StringBuffer buf = new StringBuffer();
        int ch = -1;
        int token = -1;
        // read the size of this chunk
        while (ch != '\r') {
            ch = is.read();
            if (ch == -1) {
                throw new EOFException("Unexpected end of stream");
            }
            if (ch == '\r') {
                String line = buf.toString().trim();
                final int p = line.indexOf(';');
                if (p > 0) {
                  line = line.substring(0, p);
                }
                // Chunk sizes are hex, and any ";" extension is dropped before parsing. A size
                // that parses as negative is rejected below.
                token = Integer.parseInt(line, 16);
                if (is.read() != '\n') {
                    throw new MalformedChunkCodingException("Newline expected");
                }
            } else {
                buf.append((char) ch);
            }
        }
        if (token < 0) {
            throw new MalformedChunkCodingException("Invalid chunk size");
        }
        int n = 0;
        // The buffer is capped at 8192 bytes however large the chunk. A zero-size chunk gets an
        // empty buffer and copies nothing.
        final byte[] m = new byte[Math.min(token, 8192)];
        // copy the amount of data requested by token length
        while (n < token) {
            // block until token bytes are read
            final int read = is.read(m, 0, Math.min(m.length, token - n));
            if (read == -1) {
                throw new EOFException("Unexpected end of stream");
            }
            os.write(m, 0, read);
            n += read;
        }
        // Every chunk, including the zero-size last one, must end in \r\n. Trailer headers after
        // the last chunk are not read.
        if (is.read() != '\r') {
            throw new MalformedChunkCodingException("Newline expected");
        }
        if (is.read() != '\n') {
            throw new MalformedChunkCodingException("Newline expected");
        }
        return token;
    }

    /**
     * Call this to shutdown a request that is in progress.
     */
    public final void disconnect() {
        synchronized (this) {
            if (this.socket != null) {
                try {
                    this.socket.close();
                    // The field is left set if close() throws.
                    this.socket = null;
                } catch (final IOException e) {
                    // do nothing
                }
            }
        }
    }

    private void addDefaultHeaders() {
        this.requestHeaders.put("Host", this.uri.getHost());
        if (!TextUtils.isEmpty(this.userAgent)) {
            this.requestHeaders.put("User-Agent", this.userAgent);
        }
    }

    private IcapStatus connect(final URI uri) {
        this.uri = uri;
        // URI problems are thrown as exceptions rather than returned as a status, and this happens
        // before the cancelled check.
        if (!"icap".equals(this.uri.getScheme())) {
            throw new IllegalArgumentException("Wrong scheme in URI.");
        }
        if (this.uri.getHost() == null) {
            throw new IllegalArgumentException("No host in URI.");
        }
        IcapStatus status = IcapStatus.CANT_CONNECT;
        // This holds the same lock as disconnect(), so a cancel cannot slip between the cancelled
        // check and publishing the new socket.
        synchronized (this) {
            if (this.cancelled) {
                return IcapStatus.CANCELLED;
            }
            // An already connected socket is reused and no new connection is made.
            if (this.socket == null || !this.socket.isConnected()) {
                try {
                    int port = this.uri.getPort();
                    // if there's no port, use the default ICAP port
                    if (port == -1) {
                        // 1344 is the default ICAP port.
                        port = 1344;
                    }
                    if (this.secure) {
                        final SSLSocket sslSocket = (SSLSocket) SslSocketFactories.getSocketFactory().createSocket();
                        sslSocket.connect(new InetSocketAddress(InetAddress.getByName(this.uri.getHost()), port), 5000);
                        sslSocket.startHandshake();
                        final SSLSession sslSession = sslSocket.getSession();
                        final String requestedHostname = this.uri.getHost();
                        boolean hostnameVerified;
                        // The handshake does not check the host name. A certificate that does not
                        // match the URI host is reported like a failed handshake, as
                        // SERVER_NOT_TRUSTED.
                        hostnameVerified = new StrictHostnameVerifier().verify(requestedHostname, sslSession);
                        if (!hostnameVerified) {
                            throw new SSLHandshakeException("hostname verification failed");
                        }
                        this.socket = sslSocket;
                    } else {
                        final Socket tmpSocket = new Socket();
                        tmpSocket.connect(new InetSocketAddress(InetAddress.getByName(this.uri.getHost()), port), 5000);
                        this.socket = tmpSocket;
                    }
                    // socket read timeout in milliseconds
                    this.socket.setSoTimeout(60000);
                    status = IcapStatus.OK;
                } catch (SSLHandshakeException e) {
                    e.printStackTrace();
                    status = IcapStatus.SERVER_NOT_TRUSTED;
                } catch (KeyManagementException | KeyStoreException | NoSuchAlgorithmException | IOException e) {
                    // connection failed, status stays CANT_CONNECT
                }
            } else {
                status = IcapStatus.OK;
            }
        }
        return status;
    }

    /**
     * Writes the request to the ICAP server.
     *
     * @param os The stream to write the request to.
     * @return An {@link IcapStatus} object that represents the request status.
     */
    private IcapStatus writeRequest(final OutputStream os, final int mode) {
        final StringBuilder sb = new StringBuilder();
        if (mode == RequestMode.RESPMOD) {
            sb.append("RESPMOD");
        } else if (mode == RequestMode.OPTIONS) {
            sb.append("OPTIONS");
        }
        sb.append(" ").append("icap:").append(this.uri.getSchemeSpecificPart()).append(" ").append("ICAP/1.0").append("\r\n");
        IcapClient.appendHeaders(sb, this.requestHeaders);
        // Maps are written in this order, and a name present in more than one map is sent once for
        // each.
        IcapClient.appendHeaders(sb, this.extraHeaders);
        IcapClient.appendHeaders(sb, this.trailingHeaders);
        // Trailing headers apply to one request only and are dropped here even if the write then
        // fails.
        this.trailingHeaders.clear();
        sb.append("\r\n");
        final String request = sb.toString();
        IcapStatus status = IcapStatus.OK;
        try {
            os.write(request.getBytes("UTF-8"));
            os.flush();
        } catch (IOException e) {
            status = IcapStatus.UNEXPECTED_CLOSE;
        }
        return status;
    }

    /**
     * length counts bytes from offset. A length of 0 sends only the terminating chunk without
     * opening the file.
     */
    private static IcapStatus writeFileBody(final OutputStream os, final File file, long length, final long offset, boolean ieof) {
        if (length == 0) {
            IcapStatus status = IcapStatus.OK;
            // write one last empty chunk with no content
            try {
                // The array content is never written because n is 0. Only the "0\r\n\r\n"
                // terminator (with "; ieof" if requested) goes out.
                IcapClient.writeChunk(new byte[1], 0, os, ieof);
            } catch (IOException e) {
                status = IcapStatus.UNEXPECTED_CLOSE;
            }
            return status;
        } else {
            FileInputStream fis = null;
            BufferedInputStream bis = null;
            try {
                fis = new FileInputStream(file);
                bis = new BufferedInputStream(fis);
                if (offset > 0) {
                    int n = 0;
                    while (n < offset) {
                        n += (int) bis.skip(offset - n);
                    }
                }
            } catch (IOException e) {
                if (bis != null) {
                    try {
                        bis.close();
                    } catch (IOException e2) {
                        // do nothing
                    }
                }
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e2) {
                        // do nothing
                    }
                }
                return IcapStatus.NO_CONTENT;
            }

            // the maximum size of each chunk is 5000
            byte[] b = new byte[((length > 5000) ? 5000 : (int) length)];
            int n = 0;
            long s = 0;
            IcapStatus status = IcapStatus.OK;
            while (true) {
                final long remaining = length - s;
                try {
                    final int toRead = b.length > remaining ? (int) remaining : b.length;
                    n = bis.read(b, 0, toRead);
                    s += n;
                    if (n == -1) {
                        n = 0;
                    }
                } catch (IOException e) {
                    status = IcapStatus.NO_CONTENT;
                    break;
                }
                try {
                    // write this data chunk, an empty one ends the body
                    IcapClient.writeChunk(b, n, os, ieof);
                    // continue while there is data left
                    if (n > 0) {
                        continue;
                    }
                } catch (IOException e) {
                    status = IcapStatus.UNEXPECTED_CLOSE;
                }
                // else break, all data was sent or the socket failed
                break;
            }
            try {
                bis.close();
            } catch (IOException e) {
                // do nothing
            }
            return status;
        }
    }

    private static final void writeChunk(final byte[] b, final int n, final OutputStream os, boolean ieof) throws IOException {
        os.write(Integer.toHexString(n).getBytes("UTF-8"));
        // "; ieof" is only allowed on the zero-size last chunk. A 5000-byte chunk is sent as
        // "1388\r\n", the data, then "\r\n".
        if (ieof && n == 0) {
            // write ; ieof extension in the parameter
            os.write("; ieof".getBytes("UTF-8"));
        }
        os.write("\r\n".getBytes("UTF-8"));
        if (n > 0) {
            os.write(b, 0, n);
        }
        os.write("\r\n".getBytes("UTF-8"));
        os.flush();
    }

    /**
     * Appends headers to a request.
     *
     * @param sb The builder to append the header data to.
     * @param m The headers to append.
     * @return The modified builder (in several cases this is unnecessary).
     */
    private static final StringBuilder appendHeaders(final StringBuilder sb, final Map<String, String> m) {
        if (m != null) {
            for (final Map.Entry<String, String> e: m.entrySet()) {
                sb.append(e.getKey()).append(":").append(' ').append(e.getValue()).append("\r\n");
            }
        }
        return sb;
    }
}
