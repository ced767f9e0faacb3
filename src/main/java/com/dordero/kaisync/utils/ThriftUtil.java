/*
 * Opens Thrift client connections. openSocket connects a TSocket, over SSL when a truststore path
 * is given, and retries on transport errors. newServiceSSLClient wraps that socket in a
 * TBinaryProtocol and builds the generated client class through its TProtocol constructor. The
 * Client pair keeps the service and its socket together, so the caller can close the connection
 * when done.
 */
package com.dordero.kaisync.utils;

import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.TSSLTransportFactory;
import org.apache.thrift.transport.TSSLTransportFactory.TSSLTransportParameters;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransportException;

public class ThriftUtil {

    /**
     * Holds a service proxy together with the socket it talks over; closing the pair closes that
     * socket.
     */
    public static class Client<I> {

        private I mIface;
        private TSocket mSocket;

        Client(I iface, TSocket socket) {
            mIface = iface;
            mSocket = socket;
        }

        public I getIface() {
            return mIface;
        }

        public void close() {
            mSocket.close();
        }
    }

    public static <I> Client<I> newServiceClient(Class<I> iface, Class<? extends I> client,
            String host, int port, int socketTimeout, int numRetries, int retryDelay)
            throws Exception {
        // A null truststore selects a plain, unencrypted socket.
        return newServiceSSLClient(iface, client, host, port, socketTimeout, numRetries,
                retryDelay, null, null);
    }

    public static <I> Client<I> newServiceSSLClient(Class<I> iface, Class<? extends I> client,
            String host, int port, int socketTimeout, int numRetries, int retryDelay,
            String truststore, String keypass) throws Exception {
        TSocket socket = openSocket(host, port, socketTimeout, numRetries, retryDelay, truststore,
                keypass);
        // Reflection needs the client class to have a public constructor that takes a single
        // TProtocol; without one, getConstructor throws NoSuchMethodException.
        I service = client.getConstructor(TProtocol.class).newInstance(new TBinaryProtocol(socket));
        return new Client<I>(service, socket);
    }

    public static TSocket openSocket(String host, int port, int timeout, int numRetries,
            int retryDelay, String truststore, String keypass)
            throws TTransportException, InterruptedException {
        // Makes numRetries + 1 attempts in all. For example, with numRetries 2 and retryDelay 500
        // there are three attempts with 500 ms sleeps between them, and the third failure is
        // thrown. A negative numRetries throws on the first failure.
        for (int i = 0;; i++) {
            try {
                // A null, empty or blank truststore means plain TCP. TSocket needs open() because
                // its constructor does not connect, while the SSL factory returns an already
                // opened socket.
                if (truststore == null || "".equals(truststore.trim())) {
                    TSocket socket = new TSocket(host, port, timeout);
                    socket.open();
                    return socket;
                }
                TSSLTransportParameters params = new TSSLTransportParameters();
                params.setTrustStore(truststore, keypass);
                return TSSLTransportFactory.getClientSocket(host, port, timeout, params);
            } catch (TTransportException e) {
                if (i >= numRetries) {
                    throw e;
                }
                Thread.sleep(retryDelay);
            }
        }
    }
}
