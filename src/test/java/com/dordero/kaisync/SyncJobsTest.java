/*
 * Runs the platform client against an in-process StandInServer on free ports, with its files kept
 * in a temporary folder. The tests cover a database sync file written in uneven chunks and read
 * back in full and from an offset, and uploads through event video and log files. They also check
 * that commands are delivered once, the update host, an SSL setup, and behaviour after close or
 * against a port nobody listens on.
 */
package com.dordero.kaisync;

import static org.junit.Assert.*;

import com.dordero.kaisync.platform.Command;
import com.dordero.kaisync.platform.IPlatformSync;
import com.dordero.kaisync.platform.PlatformSyncThriftClient;
import com.dordero.kaisync.stub.StandInServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.util.Arrays;

import org.junit.*;
import org.junit.rules.TemporaryFolder;

public class SyncJobsTest {

    private static final String KEYSTORE = "src/test/resources/test.jks";
    private static final String PASS = "changeit";
    private static final byte[] BYTES = "hello".getBytes();

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private StandInServer mServer;
    private IPlatformSync mSync;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick both the platform and file ports; a null keystore means
        // plain sockets.
        mServer = new StandInServer(0, 0, mFolder.getRoot(), null, null);
        mSync = new PlatformSyncThriftClient("localhost", mServer.getPort());
    }

    private static void write(ISyncFile file, byte[] bytes) throws IOException {
        OutputStream out = file.getOutputStream();
        out.write(bytes);
        out.close();
    }

    @Test
    public void dbSyncFileRoundTrip() throws Exception {
        byte[] bytes = new byte[28250];
        for (int i = 0; i < bytes.length; i++) {
            // Each 100-byte run holds one value, for example bytes 8200..8299 are 82. The byte
            // cast wraps the values above 127.
            bytes[i] = (byte)(i / 100);
        }
        OutputStream out = mSync.getDbSyncFile("node1").getOutputStream();
        // below the 8192-byte buffer, filling past it, above it, then left for close()
        out.write(bytes, 0, 100);
        out.write(bytes, 100, 8100);
        out.write(bytes, 8200, 20000);
        out.write(bytes, 28200, 50);
        // 100 + 8100 + 20000 + 50 = 28250, the size expected below, so nothing may be lost across
        // the chunk boundaries.
        out.close();
        ISyncFile file = mSync.getDbSyncFile("node1");
        assertEquals(28250, file.getSize());
        assertEquals("649ea74dc1597ed9d5588d0a07212f13", file.getHash());
        assertArrayEquals(bytes, file.getInputStream().readAllBytes());
        // Reading from offset 100 must skip exactly the first 100 bytes and return the remaining
        // 28150.
        assertArrayEquals(Arrays.copyOfRange(bytes, 100, 28250),
                file.getInputStream(100).readAllBytes());
    }

    @Test
    public void eventVideoAndLogFilesTakeUploads() throws Exception {
        write(mSync.syncEventVideoFile("e1", "n1", "v1"), BYTES);
        // Asking again for the same event, node and file name gives a handle on the bytes just
        // written.
        assertEquals(BYTES.length,
                mSync.syncEventVideoFile("e1", "n1", "v1").getSize());
        ISyncFile log = mSync.uploadFile("node1.log");
        // Before anything is written, the upload's ID names no stored file, so adding it as a log
        // is expected to fail; after the write it is expected to succeed.
        assertFalse(mSync.addLogFile("node1", log.getID()));
        write(log, BYTES);
        assertTrue(mSync.addLogFile("node1", log.getID()));
    }

    @Test
    public void sentCommandsComeBackOnce() {
        Command reboot = new Command("1", "reboot", null);
        reboot.getParameters().add("now");
        // The second command refers back to the first through originalId "1".
        assertTrue(mSync.sendCommands("id1", "mac1",
                Arrays.asList(reboot, new Command("2", "retry", "1"))));
        String received = "";
        for (Command command : mSync.getCommands("id1", "mac1")) {
            received += command.getId() + " " + command.getCommand() + " "
                    + command.getParameters() + " " + command.getOriginalId() + ";";
        }
        // Order and content must match what was sent, with empty parameters shown as []. The
        // second fetch must be empty because fetching takes the queued commands away.
        assertEquals("1 reboot [now] null;2 retry [] 1;", received);
        assertTrue(mSync.getCommands("id1", "mac1").isEmpty());
    }

    @Test
    public void softwareUpdateHostIsTheFileServer() {
        assertEquals("localhost", mSync.getSoftwareUpdateHost().getHostString());
        assertEquals(mServer.getFilePort(), mSync.getSoftwareUpdateHost().getPort());
    }

    @Test
    public void secureClientAndStreams() throws Exception {
        // A second server uses the test keystore for both of its listeners, and the client is
        // given the same keystore and password.
        StandInServer secure = new StandInServer(0, 0, mFolder.getRoot(), KEYSTORE, PASS);
        IPlatformSync sync =
                new PlatformSyncThriftClient("localhost", secure.getPort(), KEYSTORE, PASS);
        ISyncFile file = sync.getDbSyncFile("secure");
        // The handle gets the keystore on its own, so that its read and write streams also connect
        // over SSL.
        file.setKeystore(KEYSTORE, PASS);
        write(file, BYTES);
        assertArrayEquals(BYTES, file.getInputStream().readAllBytes());
    }

    /**
     * After close, calls are expected to throw IllegalStateException.
     */
    @Test(expected = IllegalStateException.class)
    public void closedClientRefuses() {
        mSync.close();
        mSync.getDbSyncFile("x");
    }

    @Test
    public void failedCallsAnswerNothing() throws Exception {
        // Binding port 0 and then closing it yields a local port that most likely has no listener.
        ServerSocket gone = new ServerSocket(0);
        IPlatformSync sync = new PlatformSyncThriftClient("localhost", gone.getLocalPort());
        gone.close();
        // Failed calls are expected to answer null, an empty list or false rather than throw.
        assertNull(sync.getDbSyncFile("x"));
        assertTrue(sync.getCommands("x", "x").isEmpty());
        assertFalse(sync.addLogFile("x", "x"));
    }
}
