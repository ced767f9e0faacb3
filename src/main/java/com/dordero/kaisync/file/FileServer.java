/*
 * Client side of a socket file protocol. createTransport connects over SSL when a keystore is
 * given, and openFile then sends a header of identifier, mode and offset. After that, bytes either
 * stream back from the server or go up as length-prefixed chunks. A zero length ends a write,
 * after which close waits for the server to close its end.
 */
package com.dordero.kaisync.file;

import com.dordero.kaisync.utils.ThriftUtil;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.ByteBuffer;

public class FileServer implements IFileTransport {

    private Socket mSocket;
    private InputStream mIn;
    private DataOutputStream mOut;
    private boolean mWriting;

    private FileServer(Socket socket) throws IOException {
        mSocket = socket;
        mIn = socket.getInputStream();
        mOut = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
    }

    public static IFileTransport createTransport(String host, int port, String keystore,
            String keypass) throws IOException {
        try {
            // Uses a 15-second timeout and makes no retries; any failure, including an interrupt,
            // comes back as an IOException.
            return new FileServer(ThriftUtil.openSocket(host, port, 15 * 1000, 0, 0,
                    keystore, keypass).getSocket());
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    @Override
    public void openFile(String identifier, FileOptions options, long position)
            throws IOException {
        try {
            // Header layout: writeUTF identifier, int mode ordinal, long byte offset. It is
            // flushed so the server can act on it before any data arrives.
            mOut.writeUTF(identifier);
            mOut.writeInt(options.ordinal());
            mOut.writeLong(position);
            mOut.flush();
        } catch (Exception e) {
            // A failed header leaves the connection unusable, so the socket is closed before the
            // exception is rethrown.
            mSocket.close();
            throw e;
        }
        // Set only after a header went out, so close sends the end marker only for a write that
        // began.
        mWriting = options == FileOptions.WRITE;
    }

    @Override
    public void writeFile(ByteBuffer buffer, int length) throws IOException {
        // Each chunk is its int length followed by that many bytes from the buffer's current
        // position. Chunks wait in the buffer until it fills or close flushes it.
        mOut.writeInt(length);
        mOut.write(buffer.array(), buffer.arrayOffset() + buffer.position(), length);
    }

    @Override
    public int readFile(ByteBuffer buffer, int length) throws IOException {
        // Returns the raw socket read: possibly fewer than length bytes, and -1 once the server
        // closes.
        return mIn.read(buffer.array(), buffer.arrayOffset() + buffer.position(), length);
    }

    @Override
    public void close() throws IOException {
        try {
            if (mWriting) {
                // A zero-length chunk marks the end of the file for the server.
                mOut.writeInt(0);
                mOut.flush();
                // the server closes once the file is written
                mIn.read();
            }
        } finally {
            mSocket.close();
        }
    }
}
