/*
 * Presents a Thrift SyncFile record as an ISyncFile. The ID, size, hash and creation date are read
 * straight from the record. Each stream request creates a new file client for the record's host
 * and port and opens the file by its identifier in read or write mode, using the keystore and
 * keypass held at that moment.
 */
package com.dordero.kaisync.platform;

import com.dordero.kaisync.ISyncFile;
import com.dordero.kaisync.KAISync;
import com.dordero.kaisync.file.FileOptions;
import com.dordero.kaisync.file.IFileClient;
import com.dordero.kaisync.thrift.SyncFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

class SyncFileWrapper implements ISyncFile {

    private SyncFile mFile;
    private String mKeyStore;
    private String mKeypass;

    public SyncFileWrapper(SyncFile file) {
        // Keystore and keypass stay null until setKeystore is called.
        this(file, null, null);
    }

    public SyncFileWrapper(SyncFile file, String keystore, String keypass) {
        mFile = file;
        setKeystore(keystore, keypass);
    }

    /**
     * The values are only stored here; they are used by the next stream request, not by streams
     * already returned.
     */
    @Override
    public void setKeystore(String keystore, String keypass) {
        mKeyStore = keystore;
        mKeypass = keypass;
    }

    @Override
    public String getID() {
        return mFile.getIdentifier();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        // Reading starts at position 0.
        return getInputStream(0);
    }

    @Override
    public InputStream getInputStream(long position) throws IOException {
        // A new file client is made on every call, and the seek to position is left to the opened
        // file's own getInputStream.
        IFileClient client = KAISync.newFileClient(mFile.getHost(), mFile.getPort());
        ISyncFile file = client.openFile(getID(), FileOptions.READ, mKeyStore, mKeypass);
        return file.getInputStream(position);
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        IFileClient client = KAISync.newFileClient(mFile.getHost(), mFile.getPort());
        ISyncFile file = client.openFile(getID(), FileOptions.WRITE, mKeyStore, mKeypass);
        return file.getOutputStream();
    }

    @Override
    public long getSize() {
        return mFile.getLength();
    }

    @Override
    public Date getCreatedDate() {
        // createdTime is passed to Date(long), which reads it as milliseconds since the epoch.
        return new Date(mFile.getCreatedTime());
    }

    @Override
    public String getHash() {
        return mFile.getHash();
    }
}
