namespace java com.dordero.kaisync.thrift

struct NetAddress { 1: string host, 2: i32 port }

struct SyncFile {
  1: string identifier, 2: string host, 3: i32 port, 4: i64 length, 5: i64 createdTime,
  6: string hash
}

struct Command { 1: string id, 2: string command, 3: list<string> parameters, 4: string originalId }

service PlatformSynchronizationService {
  SyncFile getDbSyncFile(1: string identifier),
  NetAddress getSoftwareUpdateHost(),
  SyncFile syncEventVideoFile(1: string eventId, 2: string nodeId, 3: string fileName),
  bool addLogFile(1: string nodeId, 2: string fileID),
  list<Command> getCommands1(1: string identifier, 2: string macAddress),
  bool sendCommands1(1: string identifier, 2: string macAddress, 3: list<Command> commands),
  SyncFile uploadFile(1: string fileName)
}
