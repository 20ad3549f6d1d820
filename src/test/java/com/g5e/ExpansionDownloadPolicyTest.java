/*
 * Starts a local HTTP server and routes plain HTTP through it with the proxy system properties, so
 * the policy's request for the expansion file lands there whatever host it names. Each probe sets
 * the status the server will answer, runs checkAccess and waits for the one callback. The test
 * then reads that answer from the queue along with what the policy recorded. The properties are
 * JVM-wide, so stopServer must clear them.
 */
package com.g5e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The expansion host is reached through a proxy setting that points at a server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class ExpansionDownloadPolicyTest
{
    /**
     * Expected name of the first expansion file, checked both in the requested path and in the
     * policy's answers.
     */
    static final String FILE = "main.1.com.g5e.obb";

    HttpServer server;
    /**
     * volatile because the server thread reads status and writes requested, while the test thread
     * does the reverse.
     */
    volatile int status;
    volatile String requested;
    /**
     * The callback may run on another thread. The blocking queue hands each answer, formatted as
     * method name and code, to the test thread.
     */
    final BlockingQueue<String> answers = new LinkedBlockingQueue<String>();

    final LicenseCheckerCallback callback = new LicenseCheckerCallback() {
        public void allow(int reason) { answers.add("allow " + reason); }
        public void dontAllow(int reason) { answers.add("dontAllow " + reason); }
        public void applicationError(int errorCode) { answers.add("applicationError " + errorCode); }
    };

    @Before
    public void startServer() throws Exception
    {
        // Port 0 lets the system choose a free port, which is read back below for the proxy
        // setting.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requested = exchange.getRequestURI().toString();
            byte[] body = "data".getBytes();
            // Only a 200 sends the four-byte body; the length -1 tells the server there is no body
            // for other statuses.
            exchange.sendResponseHeaders(status, status == 200 ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (status == 200) out.write(body);
            }
        });
        server.start();
        // The default proxy selector reads these properties, so a request for any host reaches
        // this server, and the absolute URL shows up as the request URI.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @After
    public void stopServer()
    {
        // Cleared so that later tests in the same JVM do not send HTTP to a stopped server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    ExpansionDownloadPolicy probe(int answer) throws Exception
    {
        status = answer;
        ExpansionDownloadPolicy policy = new ExpansionDownloadPolicy(RuntimeEnvironment.getApplication());
        policy.checkAccess(callback);
        // Blocks until the policy has answered, then puts the answer back for the test to take. If
        // nothing arrives in ten seconds, poll gives null and add throws NullPointerException,
        // failing the test.
        answers.add(answers.poll(10, TimeUnit.SECONDS));
        return policy;
    }

    @Test
    public void aFileOnTheServerIsAllowedWithItsNameUrlAndSize() throws Exception
    {
        ExpansionDownloadPolicy policy = probe(200);

        // A 200 means allow with LICENSED. The policy keeps the name, the URL and the body length
        // 4 as the size at index 0.
        assertEquals("allow " + Policy.LICENSED, answers.take());
        assertEquals("http://downloads.example/extra/" + FILE, requested);
        assertEquals(FILE, policy.getExpansionFileName(0));
        assertEquals("http://downloads.example/extra/" + FILE, policy.getExpansionURL(0));
        assertEquals(4, policy.getExpansionFileSize(0));
        assertEquals(1, policy.getExpansionURLCount());
    }

    @Test
    public void noFileIsAnApplicationErrorAndOtherAnswersAreRetried() throws Exception
    {
        ExpansionDownloadPolicy policy = probe(404);
        // A 404 is reported as an application error with ERROR_INVALID_PACKAGE_NAME and leaves no
        // expansion entries.
        assertEquals("applicationError " + LicenseCheckerCallback.ERROR_INVALID_PACKAGE_NAME, answers.take());
        assertNull(policy.getExpansionFileName(0));
        assertNull(policy.getExpansionURL(0));
        assertEquals(0, policy.getExpansionURLCount());

        // 503 stands for the other statuses, which are reported as a refusal to retry.
        probe(503);
        assertEquals("dontAllow " + Policy.RETRY, answers.take());
    }
}
