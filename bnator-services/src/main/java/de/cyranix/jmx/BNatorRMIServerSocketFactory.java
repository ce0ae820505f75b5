/*
 * Builds RMI server sockets as SSL server sockets from SSLContextHelper's context and requires
 * every client to present a certificate. It matches the client factory, which builds its sockets
 * from the same helper.
 */
package de.cyranix.jmx;

import de.cyranix.utils.SSLContextHelper;

import java.io.IOException;
import java.io.Serializable;
import java.net.ServerSocket;
import java.rmi.server.RMIServerSocketFactory;

import javax.net.ssl.SSLServerSocket;

public class BNatorRMIServerSocketFactory implements RMIServerSocketFactory,
        Serializable {
    private static final long serialVersionUID = 4030317238910025619L;

    @Override
    public ServerSocket createServerSocket(int port) throws IOException {
        // The cast holds because an SSL server socket factory returns SSLServerSocket instances
        // behind its ServerSocket return type.
        SSLServerSocket serverSocket = (SSLServerSocket) SSLContextHelper
                .getSSLContext().getServerSocketFactory().createServerSocket(
                        port);
        // force client authentication to prevent anonymous connections
        serverSocket.setNeedClientAuth(true);

        return serverSocket;
    }
}
