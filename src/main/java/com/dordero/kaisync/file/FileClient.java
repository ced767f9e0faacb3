/*
 * The class is both the factory and the file handle it returns: openFile copies the host and port
 * into a new FileClient and sets that instance's identifier and keystore. Each getInputStream call
 * opens its own transport through FileServer.createTransport and sends a READ request at the given
 * offset. It then wraps the transport's reads in an InputStream. getOutputStream hands the same
 * identifier, host, port and keystore to FileSyncBufferedOutputStream.
 */
package com.dordero.kaisync.file;

import com.dordero.kaisync.ISyncFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Date;

public class FileClient implements IFileClient, ISyncFile {

    private String mHost;
    private int mPort;
    private String mIdentifier;
    private String mKeystore;
    private String mKeypass;

    public FileClient(String host, int port) {
        mHost = host;
        mPort = port;
    }

    @Override
    public ISyncFile openFile(String identifier, FileOptions options, String keystore,
            String keypass) {
        // The factory's own identifier stays unset; each opened file is a separate instance that
        // shares only the host and port.
        FileClient file = new FileClient(mHost, mPort);
        file.mIdentifier = identifier;
        file.setKeystore(keystore, keypass);
        return file;
    }

    @Override
    public void setKeystore(String keystore, String keypass) {
        mKeystore = keystore;
        mKeypass = keypass;
    }

    @Override
    public String getID() {
        return mIdentifier;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return getInputStream(0);
    }

    @Override
    public InputStream getInputStream(long position) throws IOException {
        final IFileTransport transport =
                FileServer.createTransport(mHost, mPort, mKeystore, mKeypass);
        // The READ request is sent before the stream is returned, so a failure to connect or to
        // send the request shows up here as an IOException, not on the first read.
        transport.openFile(mIdentifier, FileOptions.READ, position);
        return new InputStream() {
            @Override
            public int read() throws IOException {
                byte[] b = new byte[1];
                // One-byte reads go through the array read. A negative count gives -1 for end of
                // stream; otherwise the byte is masked to 0..255, so 0xFF reads as 255 and not as
                // -1.
                return read(b, 0, 1) < 0 ? -1 : b[0] & 0xff;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                // Reads from the socket straight into the caller's array at off. The result is the
                // socket's own count, which may be fewer than len, or -1 once the server has
                // closed.
                return transport.readFile(ByteBuffer.wrap(b, off, len), len);
            }

            @Override
            public void close() throws IOException {
                // Each stream owns its own connection, so closing the stream closes that
                // transport's socket.
                transport.close();
            }
        };
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return new FileSyncBufferedOutputStream(mIdentifier, mHost, mPort, 0, mKeystore, mKeypass);
    }

    @Override
    public long getSize() {
        return -1;
    }

    @Override
    public Date getCreatedDate() {
        return null;
    }

    @Override
    public String getHash() {
        return null;
    }
}
