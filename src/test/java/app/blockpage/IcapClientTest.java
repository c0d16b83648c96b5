/*
 * Runs IcapClient against a real c-icap server on a loopback port, mostly through its echo
 * service. startServer copies the system configuration, removes the directives it sets itself,
 * appends its own port and a temp directory for the pid file, control socket and logs, starts the
 * server and polls until it accepts connections. The tests cover OPTIONS, RESPMOD with a preview
 * answered by 200, 204 or 100 and then 200, RESPMOD without a preview, and the error statuses.
 * stopServer ends the server through its pid file and deletes the temp directory.
 */
package app.blockpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Runs IcapClient against Debian's c-icap and its echo service on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public class IcapClientTest {
    /**
     * Set once in startServer and shared by every test and by stopServer.
     */
    private static File dir;
    private static Process server;
    private static URI uri;

    /**
     * Binding to port 0 makes the system pick an unused port, which is read back and released when
     * the socket closes so the server can bind it.
     */
    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return s.getLocalPort();
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        dir = Files.createTempDirectory("icap").toFile();
        final int port = freePort();
        // (?m) makes ^ and $ match at each line, so every line starting with one of these
        // directives is removed and the appended values are the only ones left.
        String conf = new String(Files.readAllBytes(new File("/etc/c-icap/c-icap.conf").toPath()), StandardCharsets.UTF_8)
                .replaceAll("(?m)^(Port|PidFile|CommandsSocket|ServerLog|AccessLog|User|Group)\\s.*$", "");
        // Everything the server writes goes under the temp directory, which stopServer deletes
        // afterwards.
        conf += "\nPort 127.0.0.1:" + port + "\nPidFile " + dir + "/pid\nCommandsSocket " + dir + "/ctl\nServerLog "
                + dir + "/server.log\nAccessLog " + dir + "/access.log\nUser root\nGroup root\n";
        final File confFile = new File(dir, "c-icap.conf");
        Files.write(confFile.toPath(), conf.getBytes(StandardCharsets.UTF_8));
        // stderr is merged into out.log, so the server's start-up messages end up in the temp
        // directory.
        server = new ProcessBuilder("c-icap", "-N", "-f", confFile.getPath()).redirectErrorStream(true)
                .redirectOutput(new File(dir, "out.log")).start();
        // Retries a TCP connect every 100 ms and gives up on the hundred-and-first failure, about
        // ten seconds in all.
        for (int i = 0; ; i++) {
            try (Socket s = new Socket(InetAddress.getLoopbackAddress(), port)) {
                break;
            } catch (Exception e) {
                if (i == 100) {
                    throw new IllegalStateException("c-icap did not start", e);
                }
                Thread.sleep(100);
            }
        }
        uri = new URI("icap://127.0.0.1:" + port + "/echo");
    }

    @AfterClass
    public static void stopServer() throws Exception {
        // The process is stopped by the id the server wrote to its pid file, and then the launched
        // process is awaited.
        final File pidFile = new File(dir, "pid");
        if (pidFile.exists()) {
            final long pid = Long.parseLong(new String(Files.readAllBytes(pidFile.toPath()), StandardCharsets.UTF_8).trim());
            ProcessHandle.of(pid).ifPresent(ProcessHandle::destroy);
        }
        server.waitFor();
        // listFiles is not recursive, which is enough here because the directory holds only flat
        // files.
        for (File f : dir.listFiles()) {
            f.delete();
        }
        dir.delete();
    }

    private static File file(int size) throws Exception {
        final File f = new File(dir, "body" + size);
        final byte[] b = new byte[size];
        // Seeding with the size gives the same bytes for the same size on every run.
        new Random(size).nextBytes(b);
        Files.write(f.toPath(), b);
        return f;
    }

    @Test
    public void optionsReturnsServerHeaders() {
        final IcapClient client = new IcapClient();
        assertEquals(IcapClient.IcapStatus.OK, client.options(uri));
        assertEquals(200, client.statusCode);
        assertNotNull(client.responseHeaders.get("istag"));
        assertTrue(client.responseHeaders.get("Methods").contains("RESPMOD"));
        // The byte counters show that both directions were counted.
        assertTrue(client.requestBytes > 0 && client.responseBytes > 0);
    }

    /** c-icap's echo service takes turns in its answer to a preview, so this asks until it gives the wanted one. */
    private static IcapClient respmodUntil(IcapClient client, int previewSize, File file, int code) {
        // previewSize stays set on the client, so later calls on the same client use it unless it
        // is changed.
        client.previewSize = previewSize;
        for (int i = 0; i < 10; i++) {
            assertEquals(IcapClient.IcapStatus.OK, client.respmod(uri, file));
            if (client.statusCode == code) {
                return client;
            }
        }
        // statusCodes lists every code seen, so the failure message shows which replies came back.
        throw new AssertionError("no " + code + " reply in " + client.statusCodes);
    }

    @Test
    public void respmodWholeFileInPreviewIsAnswered200() throws Exception {
        // 1000 bytes fit inside a 4096-byte preview, so the whole body goes in the preview and the
        // exchange counts as completed.
        final IcapClient client = respmodUntil(new IcapClient(), 4096, file(1000), 200);
        assertTrue(client.completed);
        assertTrue(client.requestBytes > 1000 && client.responseBytes > 0);
    }

    @Test
    public void respmodPreview204EndsRequestBeforeRestIsSent() throws Exception {
        // A 204 after a 100-byte preview ends the request early: more than the preview was sent,
        // but less than the 20000-byte file.
        final IcapClient client = respmodUntil(new IcapClient(), 100, file(20000), 204);
        assertTrue(client.completed);
        assertTrue(client.requestBytes > 100 && client.requestBytes < 20000);
    }

    @Test
    public void respmodPreview100SendsRestOfFile() throws Exception {
        final IcapClient client = respmodUntil(new IcapClient(), 100, file(20000), 200);
        // On a 100 the rest of the file is sent, the second-to-last code is 100, the last is 200,
        // and completed stays false.
        assertFalse(client.completed);
        assertEquals(100, (int) client.statusCodes.get(client.statusCodes.size() - 2));
        assertTrue(client.requestBytes > 20000 && client.responseBytes > 0);
    }

    @Test
    public void respmodWithoutPreviewSendsWholeFile() throws Exception {
        // The same client sent a preview before, so a stale Preview header would stall the request.
        final IcapClient client = respmodUntil(respmodUntil(new IcapClient(), 100, file(20000), 204), -1, file(12000), 200);
        assertFalse(client.completed);
        assertTrue(client.requestBytes > 12000);
    }

    @Test
    public void errorPaths() throws Exception {
        final IcapClient client = new IcapClient();
        // A file that does not exist gives NO_CONTENT.
        assertEquals(IcapClient.IcapStatus.NO_CONTENT, client.respmod(uri, new File(dir, "missing")));
        assertEquals(IcapClient.IcapStatus.CANT_CONNECT,
                client.respmod(new URI("icap://127.0.0.1:" + freePort() + "/echo"), file(10)));
        // A URI whose scheme is not icap is rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> client.options(new URI("http://127.0.0.1/echo")));
        // A fake server reads the request headers up to the blank line, then announces an options
        // body at offset 50 and closes without sending one, so the client reaches end of stream
        // early.
        try (ServerSocket closing = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket s = closing.accept()) {
                    final BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
                    while (!in.readLine().isEmpty()) { }
                    s.getOutputStream().write("ICAP/1.0 200 OK\r\nEncapsulated: opt-body=50\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                } catch (Exception e) { }
            }).start();
            final URI early = new URI("icap://127.0.0.1:" + closing.getLocalPort() + "/echo");
            // The call runs on a daemon thread with a ten-second limit, so a client that hangs
            // fails the test instead of stalling it.
            final FutureTask<IcapClient.IcapStatus> options = new FutureTask<>(() -> client.options(early));
            final Thread thread = new Thread(options);
            thread.setDaemon(true);
            thread.start();
            assertEquals(IcapClient.IcapStatus.UNEXPECTED_CLOSE, options.get(10, TimeUnit.SECONDS));
        }
    }
}
