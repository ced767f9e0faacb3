/*
 * Client contract for the platform service. It hands out ISyncFile handles for database, event
 * video, update and uploaded files, and reports the software update host and the latest version.
 * It also pushes events and sends or fetches commands keyed by identifier and MAC address.
 */
package com.dordero.kaisync.platform;

import com.dordero.kaisync.ISyncFile;

import java.net.InetSocketAddress;
import java.util.List;

public interface IPlatformSync {

    void setTimeout(int timeout);

    ISyncFile getDbSyncFile(String identifier);

    void close();

    InetSocketAddress getSoftwareUpdateHost();

    boolean pushEvent(byte[] message);

    String getLatestVersion(DeviceType type);

    ISyncFile getLatestUpdateFile(DeviceType type);

    ISyncFile syncEventVideoFile(String eventId, String nodeId, String fileName);

    boolean addLogFile(String nodeId, String fileID);

    List<Command> getCommands(String identifier, String macAddress);

    boolean sendCommands(String identifier, String macAddress, List<Command> commands);

    ISyncFile uploadFile(String fileName);

    CommandClient bindCommands(String identifier, String macAddress,
            ICommandReceivedListener listener);

    void setCredentials(String username, String password);
}
