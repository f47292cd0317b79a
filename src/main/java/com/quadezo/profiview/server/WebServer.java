package com.quadezo.profiview.server;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * HTTP server of the status service. Listens on the port and hands each accepted
 * connection to an idle WorkerSOAP, or to a new one running in a thread of its own.
 */
public class WebServer implements Runnable {

    /** Idle workers waiting for a connection. */
    static Vector threads = new Vector();

    /** How many idle workers are kept. */
    static int workers = 5;

    int port;

    ProfiviewServiceInterface serverI;

    Logger logger;

    public WebServer(int port, ProfiviewServiceInterface serverI, Logger logger) {
        this.port = port;
        this.serverI = serverI;
        this.logger = logger;
    }

    /**
     * Logs the text at debug level.
     */
    void p(String text) {
        logger.debug(text);
    }

    public void run() {
        ServerSocket serverSocket;
        try {
            serverSocket = new ServerSocket(port);
        } catch (IOException e) {
            logger.error("Server cannot listen on port " + port + ": " + e.getMessage());
            return;
        }
        logger.info("Server listening on port " + port);
        while (true) {
            try {
                Socket s = serverSocket.accept();
                WorkerSOAP worker = null;
                synchronized (threads) {
                    if (!threads.isEmpty()) {
                        worker = (WorkerSOAP) threads.remove(0);
                    }
                }
                if (worker == null) {
                    worker = new WorkerSOAP(serverI, logger);
                    worker.setSocket(s);
                    new Thread(worker, "worker").start();
                } else {
                    worker.setSocket(s);
                }
            } catch (IOException e) {
                logger.error("Error when accepting connection: " + e.getMessage());
            }
        }
    }
}
