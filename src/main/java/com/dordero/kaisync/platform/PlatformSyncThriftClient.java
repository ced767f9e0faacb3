/*
 * Implements IPlatformSync on top of a Thrift PlatformSynchronizationService client. Results are
 * converted into local types: each returned SyncFile is wrapped in a SyncFileWrapper, and Thrift
 * Command objects are mapped to local Command objects and back. A TException is logged and becomes
 * a null, false or empty-list result rather than propagating. close() sets the client to null, and
 * getDbSyncFile and syncEventVideoFile check for that and throw IllegalStateException.
 */
package com.dordero.kaisync.platform;

import com.dordero.kaisync.ISyncFile;
import com.dordero.kaisync.thrift.NetAddress;
import com.dordero.kaisync.thrift.PlatformSynchronizationService;
import com.dordero.kaisync.thrift.SyncFile;
import com.dordero.kaisync.utils.AppLogger;
import com.dordero.kaisync.utils.ThriftUtil;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.apache.thrift.TException;

public class PlatformSyncThriftClient implements IPlatformSync {

    /**
     * Created by ThriftUtil in the constructor; calls go through its getIface(), and close() sets
     * the field to null.
     */
    private ThriftUtil.Client<PlatformSynchronizationService.Iface> mClient;

    /**
     * Passed with NUM_RETRIES and RETRY_DELAY to ThriftUtil by both the plain and the SSL branch
     * of the constructor.
     */
    private static final int SOCKET_TIMEOUT = 15 * 1000;
    private static final int NUM_RETRIES = 5;
    private static final int RETRY_DELAY = 3 * 1000;

    /**
     * Constructor for insecure client
     * 
     * @param host the host to connect
     * @param port the port number to connect
     * @throws Exception throw this exception when connection failed.
     */
    public PlatformSyncThriftClient(String host, int port) throws Exception {
        // A null truststore makes the other constructor take its plain, non-SSL branch.
        this(host, port, null, null);
    }

    /**
     * Constructor for secure client
     * 
     * @param host the host to connect
     * @param port the port number to connect
     * @param truststore the trust store data to open for the secure connection
     * @param keypass the pass key to unlock the trust store data
     * @throws Exception throw this exception when connection failed.
     */
    public PlatformSyncThriftClient(String host, int port, String truststore, String keypass)
            throws Exception {
        // A truststore that is null, empty or only whitespace selects a plain client; any other
        // value selects an SSL client that uses truststore and keypass.
        if (truststore == null || "".equals(truststore.trim())) {
            mClient = ThriftUtil.newServiceClient(PlatformSynchronizationService.Iface.class,
                    PlatformSynchronizationService.Client.class, host, port, SOCKET_TIMEOUT,
                    NUM_RETRIES, RETRY_DELAY);
        } else {
            mClient = ThriftUtil.newServiceSSLClient(PlatformSynchronizationService.Iface.class,
                    PlatformSynchronizationService.Client.class, host, port, SOCKET_TIMEOUT,
                    NUM_RETRIES, RETRY_DELAY, truststore, keypass);
        }
    }

    @Override
    public void setTimeout(int timeout) {
    }

    @Override
    public ISyncFile getDbSyncFile(String identifier) {
        if (mClient == null) {
            throw new IllegalStateException("the connection has be closed");
        }
        try {
            // The returned SyncFile is wrapped without a keystore, so streams opened from it pass
            // null keystore and keypass to the file client.
            SyncFile syncFile = mClient.getIface().getDbSyncFile(identifier);
            return new SyncFileWrapper(syncFile);
        } catch (TException e) {
            // After logging, control falls through to the null return.
            AppLogger.e(this, e, "");
        }
        return null;
    }

    /**
     * Close this client after job done.
     */
    @Override
    public void close() {
        mClient.close();
        // A null field is the closed state that getDbSyncFile and syncEventVideoFile test for.
        mClient = null;
    }

    @Override
    public InetSocketAddress getSoftwareUpdateHost() {
        try {
            NetAddress address = mClient.getIface().getSoftwareUpdateHost();
            // Copies the host and port of the Thrift NetAddress into an InetSocketAddress; null is
            // returned if the call throws.
            return new InetSocketAddress(address.getHost(), address.getPort());
        } catch (TException e) {
            AppLogger.e(this, e, "");
        }
        return null;
    }

    @Override
    public boolean pushEvent(byte[] message) {
        return false;
    }

    @Override
    public String getLatestVersion(DeviceType type) {
        return null;
    }

    @Override
    public ISyncFile getLatestUpdateFile(DeviceType type) {
        return null;
    }

    @Override
    public ISyncFile syncEventVideoFile(String eventId, String nodeId, String fileName) {
        if (mClient == null) {
            throw new IllegalStateException("the connection has be closed");
        }
        try {
            SyncFile syncFile = mClient.getIface().syncEventVideoFile(eventId, nodeId, fileName);
            return new SyncFileWrapper(syncFile);
        } catch (TException e) {
            AppLogger.e(this, e, "");
        }
        return null;
    }

    @Override
    public boolean addLogFile(String nodeId, String fileID) {
        try {
            // Returns the service's answer; false is also returned when the call throws
            // TException.
            return mClient.getIface().addLogFile(nodeId, fileID);
        } catch (TException e) {
            AppLogger.e(this, e, "");
        }
        return false;
    }

    @Override
    public List<Command> getCommands(String identifier, String macAddress) {
        // The list is created before the call, so the result is never null: it is empty when the
        // service returns null and also on TException.
        List<Command> commands = new ArrayList<Command>();
        try {
            List<com.dordero.kaisync.thrift.Command> items =
                    mClient.getIface().getCommands1(identifier, macAddress);
            if (items != null) {
                for (com.dordero.kaisync.thrift.Command item : items) {
                    // Each Thrift Command becomes a local Command with the same id, command and
                    // original id; its parameters are appended to the list the local Command
                    // already holds.
                    Command command = new Command(item.getId(), item.getCommand(),
                            item.getOriginalId());
                    command.getParameters().addAll(item.getParameters());
                    commands.add(command);
                }
            }
        } catch (TException e) {
            AppLogger.e(this, e, "");
        }
        return commands;
    }

    @Override
    public boolean sendCommands(String identifier, String macAddress, List<Command> commands) {
        try {
            List<com.dordero.kaisync.thrift.Command> items =
                    new ArrayList<com.dordero.kaisync.thrift.Command>();
            // Commands are converted in list order, and each local command's getParameters() list
            // is handed directly to the Thrift constructor.
            for (Command command : commands) {
                com.dordero.kaisync.thrift.Command item =
                        new com.dordero.kaisync.thrift.Command(command.getId(),
                                command.getCommand(), command.getParameters(),
                                command.getOriginalId());
                items.add(item);
            }
            boolean isSuccess = mClient.getIface().sendCommands1(identifier, macAddress, items);
            // Emptying the temporary list does not affect the result, which was already stored in
            // isSuccess.
            items.clear();
            return isSuccess;
        } catch (TException e) {
            AppLogger.e(this, e, "");
        }
        return false;
    }

    @Override
    public ISyncFile uploadFile(String fileName) {
        try {
            // fileName is sent unchanged, and the SyncFile the service returns is wrapped without
            // a keystore.
            SyncFile syncFile = mClient.getIface().uploadFile(fileName);
            return new SyncFileWrapper(syncFile);
        } catch (TException e) {
            AppLogger.e(this, e, "");
        }
        return null;
    }

    @Override
    public CommandClient bindCommands(String identifier, String macAddress,
            ICommandReceivedListener listener) {
        return null;
    }

    @Override
    public void setCredentials(String username, String password) {
    }
}
