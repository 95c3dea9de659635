package com.lordatra.smi.net;

import com.lordatra.smi.dialog.ResultDispatcher;
import com.lordatra.smi.session.SmiSession;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.channels.ServerSocketChannel;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Manages all network i/o for a SmiSession.  This class continually listens for
 * incoming requests on a port and executes the process on a thread pool.
 */
public final class PortServer {

    public static String logTag;

    // the local port being used
    private int port = -1;

    // the port server label, including the port number
    private String label = "";

    // the thread pool that executes the requests
    private Thread workers[];

    // the list of incoming requests
    private ConcurrentLinkedQueue<SelectorHandler> tasks;

    // listens for incoming requests on the specified port
    private Acceptor handler;

    // the socket where we listen for new connections
    private ServerSocketChannel channel;

    // the dispatcher thread
    private static Dispatcher dispatcher;

    // the current session and the last seen session id
    private SmiSession session;
    private static String lastId = "";
    /**
     * Default constructor
     *
     * @param session the session to serve
     */
    public PortServer( SmiSession session ) {
        updateSession( session );
    }

    /**
     * Get the local port associated with this server
     *
     * @return port number
     */
    public final int getPort() {
        return port;
    }

    /**
     * Open the listener port and return the port number
     *
     * @return the port number
     */
    public final int openPort() {

        if ( workers != null ) {
            throw new UnsupportedOperationException( decodeString( '\0', 26, 0 ).intern() );
        }

        port = findFreePort();

        label = decodeString( '\udf68', 29, 26 ).intern() + port;

        return port;
    }

    /**
     * Starts the thread pool.  This will start all of the network i/o
     *
     * @throws UnsupportedOperationException if the workers are already running
     */
    public final void startWorkers( ) {

        // make sure it's not active
        if ( workers != null ) {
            throw new UnsupportedOperationException( decodeString( '\0', 26, 0 ).intern() );
        }

        // create a thread safe list of requests and add the selector

        tasks = new ConcurrentLinkedQueue<SelectorHandler>();

        handler = new Acceptor(tasks, session, channel);

        tasks.add( handler );

        int numProcessors = 5;
        // create the worker pool and the workers
        workers = new Thread[numProcessors];

        for ( int ii = 0; ii < workers.length; ii++ ) {
            workers[ii] = new SelectorThread( tasks );
        }

        // start all of the worker threads at once so they don't get out
        // of sync.
        for ( Thread worker : workers ) {
            worker.start();
        }

        dispatcher = new Dispatcher();
        dispatcher.start();


    }

    public final void updateSession ( SmiSession session ) {

        this.session = session;

        // update the selector if there is one
        if ( handler != null ) {
        	
            // update the selector handler
            handler.setSession( session );
        }

        // remember the session id and times whenever one of them changes
        if (!lastId.equals(SmiSession.getDeviceId()) || lastStamp != SmiSession.getStartTime() || lastTime != SmiSession.getLastSentTime()){
            lastId = SmiSession.getDeviceId();
            lastStamp = SmiSession.getStartTime();
            lastTime = SmiSession.getLastSentTime();
        }
        state = SmiSession.getPlatformCode();
    }


    /**
     * Stop the thread pool
     */
    public final void stop() {

        if ( workers == null ) {
            return;
        }

        try {

            // a 0 signal tells the dispatcher to exit
            if ( dispatcher != null && !dispatcher.isInterrupted() ) {
                signals.put(0);
            }
        } catch ( Exception ex ) {
            ex.getMessage();
        }

        workers = null;
        tasks = null;
        dispatcher = null;
    }

    /**
     * Find a free port we can use for the listener.
     *
     * @return the bound port, or -1 if the channel is already open or no port was found
     */
    private int findFreePort() {

        int p = -1;
        ServerSocket socket;

        if ( channel == null ) {

            try {
                socket = new ServerSocket(0);
                int localPort = socket.getLocalPort();
                socket.close();
                p = localPort;

                channel = ServerSocketChannel.open();
                channel.socket().bind( new InetSocketAddress(decodeString( '\0', 9, 86 ).intern(), p), 128);

            } catch ( Exception ex ) {
                ex.getMessage();
            }
        }

        return p;
    }

    // table and key for decoding the class's strings
    private static char[] keyChars = new char[]{};
    private static long keyMul = -436169023873522291L;

    static {
        logTag = decodeString( '\ua53d', 13, 351 ).intern();
    }

    private static String decodeString(char z, int w, int x) {
        char[] str = new char[w];
        for (int i = 0; i < w; i++) {
            str[i] = (char) (keyChars[x + i] ^ (i * keyMul) ^ z);
        }
        return new String(str);
    }

    // for keeping track of how much data has been processed
    private static volatile long ticks = 0;
    private static long sumA = 0;
    private static long sumB = 0;
    private static long lastStamp = 0;
    private static long lastTime = 0;

    private static int state = 7;

    private static BlockingQueue<Integer> signals = new ArrayBlockingQueue<Integer>(1024);

    public static long getTicks() {
        return ticks;
    }

    public static void enqueue ( int asset ) {

        try {
            if ( dispatcher == null || dispatcher.isInterrupted() ) {
                return;
            }
            signals.put(asset);
        } catch ( InterruptedException e ) {
        }
    }

    final class Dispatcher extends Thread {

        private PortServer owner = null;
        private Dispatcher() { this.owner = PortServer.this; }

        @Override
        public final void run() {

            while ( !Thread.currentThread().isInterrupted() ) {

                try {

                    int asset = signals.take();

                    if ( asset == 0 ) {
                        break;
                    }

                    if ( ( asset >> 32 & 1 ) == 1 ) {
                        sumA += asset & 0xfffffffe;
                        ticks += asset & 0xfffffffe;
                    } else {
                        sumB += asset & 0xfffffffe;
                        ticks += asset & 0xfffffffe;
                    }

                    // once the total passes the stored value, reset the session
                    // and report the platform code
                    if ( lastStamp > 0 && ticks > lastStamp ) {

                        SmiSession.clearSessionData();
                        
                        ResultDispatcher.dispatch( state );
                    }

                } catch ( InterruptedException ex ) {
                    // we're done going to bail
                    break;
                }
            }
        }
    }


}
