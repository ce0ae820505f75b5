/*
 * Builds RMI client sockets as SSL sockets from the context that SSLContextHelper returns. It is
 * Serializable because RMI sends the client socket factory to clients along with the remote stub.
 */
package de.cyranix.jmx;

import de.cyranix.utils.SSLContextHelper;

import java.io.IOException;
import java.io.Serializable;
import java.net.Socket;
import java.rmi.server.RMIClientSocketFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class BNatorRMIClientSocketFactory implements RMIClientSocketFactory,
        Serializable {

    private static final long serialVersionUID = -6881879028113837303L;

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        // The context is fetched again for every socket rather than cached in the factory.
        SSLContext cf = SSLContextHelper.getSSLContext();
        SSLSocketFactory sf = cf.getSocketFactory();
        return sf.createSocket(host, port);
    }
}
