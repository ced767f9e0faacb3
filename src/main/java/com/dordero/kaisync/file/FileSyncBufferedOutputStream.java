/*
 * Buffers bytes written to a file transport that is opened for writing at a given position, and
 * sends them through writeFile in chunks of up to 8192 bytes. Buffered bytes are sent when new
 * data would not fit, on flush, and on close just before the transport is closed.
 */
package com.dordero.kaisync.file;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * Synchronous client implementation for {@link IFileTransport} and buffered I/O. This allows you to
 * perform write bytes to the output stream with buffered feature without passing the
 * {@link java.io.BufferedOutputStream} object.
 */
class FileSyncBufferedOutputStream extends OutputStream {

    private IFileTransport mTransport;
    private byte[] mBuffer;
    /**
     * Count of pending bytes at the start of mBuffer; it stays between 0 and mBuffer.length.
     */
    private int mCount;

    public FileSyncBufferedOutputStream(String identifier, String host, int port, long position,
            String keystore, String keypass) throws IOException {
        mTransport = FileServer.createTransport(host, port, keystore, keypass);
        mTransport.openFile(identifier, FileOptions.WRITE, position);
        mBuffer = new byte[8192];
        mCount = 0;
    }

    @Override
    public void write(int b) throws IOException {
        write(new byte[] {
            (byte)b,
        }, 0, 1);
    }

    @Override
    public void write(byte b[], int off, int len) throws IOException {
        // A write at least as large as the buffer skips copying: pending bytes are sent first so
        // that order is kept, then the caller's range is sent as is.
        if (len >= mBuffer.length) {
            flush();
            write(ByteBuffer.wrap(b, off, len), len);
            return;
        }
        // For example, with 8000 bytes pending, 500 more would exceed 8192, so the 8000 are sent
        // and the 500 start an empty buffer.
        if (len > mBuffer.length - mCount) {
            flush();
        }
        System.arraycopy(b, off, mBuffer, mCount, len);
        mCount += len;
    }

    private void write(ByteBuffer bb, int length) throws IOException {
        mTransport.writeFile(bb, length);
    }

    @Override
    public void flush() throws IOException {
        if (mCount > 0) {
            write(ByteBuffer.wrap(mBuffer, 0, mCount), mCount);
        }
        mCount = 0;
    }

    @Override
    public void close() throws IOException {
        // The finally block closes the transport even if sending the last buffered bytes throws.
        try {
            if (mCount > 0) {
                flush();
            }
        } finally {
            mTransport.close();
        }
    }

}
