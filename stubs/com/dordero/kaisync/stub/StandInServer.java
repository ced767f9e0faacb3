/*
 * Serves platform calls through a Thrift thread-pool server and file transfers on a second
 * listener, one thread per accepted connection, and keeps the files in the given folder. Its
 * sync-file answers carry the length, modified time and MD5 hex hash of the stored bytes, and
 * command queues are keyed by identifier and MAC address.
 */
package com.dordero.kaisync.stub;

import com.dordero.kaisync.file.FileOptions;
import com.dordero.kaisync.thrift.*;

import java.io.*;
import java.math.BigInteger;
import java.net.*;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.*;

import org.apache.thrift.TException;
import org.apache.thrift.server.*;
import org.apache.thrift.transport.*;
import org.apache.thrift.transport.TSSLTransportFactory.TSSLTransportParameters;

/**
 * Stand-in for the maker's platform and file servers, which can't be had here.
 */
public class StandInServer implements PlatformSynchronizationService.Iface, Runnable {

    private File mDir;
    private ServerSocket mPlatform;
    private ServerSocket mFiles;
    private Map<String, List<Command>> mCommands = new HashMap<String, List<Command>>();

    public StandInServer(int port, int filePort, File dir, String keystore, String keypass)
            throws Exception {
        mDir = dir;
        mPlatform = listen(port, keystore, keypass);
        mFiles = listen(filePort, keystore, keypass);
        final TServer server = new TThreadPoolServer(new TThreadPoolServer.Args(
                new TServerSocket(mPlatform)).processor(
                new PlatformSynchronizationService.Processor<StandInServer>(this)));
        new Thread() {
            @Override
            public void run() {
                server.serve();
            }
        }.start();
        new Thread(this).start();
    }

    private static ServerSocket listen(int port, String keystore, String keypass)
            throws Exception {
        if (keystore == null) {
            return new ServerSocket(port);
        }
        TSSLTransportParameters params = new TSSLTransportParameters();
        params.setKeyStore(keystore, keypass);
        return TSSLTransportFactory.getServerSocket(port, 0, null, params).getServerSocket();
    }

    public static void main(String[] args) throws Exception {
        File dir = new File(args[2]);
        dir.mkdirs();
        StandInServer server = new StandInServer(Integer.parseInt(args[0]),
                Integer.parseInt(args[1]), dir, args.length > 3 ? args[3] : null,
                args.length > 4 ? args[4] : null);
        System.out.println("ports " + server.getPort() + ", " + server.getFilePort());
    }

    public int getPort() {
        return mPlatform.getLocalPort();
    }

    public int getFilePort() {
        return mFiles.getLocalPort();
    }

    @Override
    public void run() {
        try (Socket socket = mFiles.accept()) {
            new Thread(this).start();
            DataInputStream in = new DataInputStream(socket.getInputStream());
            File file = new File(mDir, in.readUTF());
            boolean write = in.readInt() == FileOptions.WRITE.ordinal();
            long position = in.readLong();
            RandomAccessFile data = new RandomAccessFile(file, write ? "rw" : "r");
            if (write) {
                data.setLength(position);
            }
            data.seek(position);
            byte[] bytes = new byte[8192];
            for (int count; (count = write ? in.readInt() : data.read(bytes)) > 0;) {
                if (write) {
                    bytes = new byte[count];
                    in.readFully(bytes);
                    data.write(bytes);
                } else {
                    socket.getOutputStream().write(bytes, 0, count);
                }
            }
            data.close();
        } catch (IOException e) {
            // a file not yet written, or a client gone
        }
    }

    private SyncFile syncFile(String identifier) throws TException {
        File file = new File(mDir, identifier);
        try {
            byte[] bytes = file.exists() ? Files.readAllBytes(file.toPath()) : new byte[0];
            String hash = String.format("%032x",
                    new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
            return new SyncFile(identifier, "localhost", getFilePort(), bytes.length,
                    file.lastModified(), hash);
        } catch (Exception e) {
            throw new TException(e);
        }
    }

    @Override
    public SyncFile getDbSyncFile(String identifier) throws TException {
        return syncFile("db_" + identifier);
    }

    @Override
    public NetAddress getSoftwareUpdateHost() {
        return new NetAddress("localhost", getFilePort());
    }

    @Override
    public SyncFile syncEventVideoFile(String eventId, String nodeId, String fileName)
            throws TException {
        return syncFile("event_" + eventId + "_" + nodeId + "_" + fileName);
    }

    @Override
    public boolean addLogFile(String nodeId, String fileID) {
        return new File(mDir, fileID).exists();
    }

    @Override
    public synchronized List<Command> getCommands1(String identifier, String macAddress) {
        List<Command> commands = mCommands.remove(identifier + "/" + macAddress);
        return commands == null ? new ArrayList<Command>() : commands;
    }

    @Override
    public synchronized boolean sendCommands1(String identifier, String macAddress,
            List<Command> commands) {
        List<Command> queued = getCommands1(identifier, macAddress);
        queued.addAll(commands);
        mCommands.put(identifier + "/" + macAddress, queued);
        return true;
    }

    @Override
    public SyncFile uploadFile(String fileName) throws TException {
        return syncFile("upload_" + fileName);
    }
}
