package com.lordatra.smi.net;

import android.util.Base64;
import android.util.Log;

import com.lordatra.smi.SmiManager;
import com.lordatra.smi.SmiWorker;
import com.lordatra.smi.banalytics.StatsCollector;
import com.lordatra.smi.codec.AesCipher;
import com.lordatra.smi.codec.LookupStrings;
import com.lordatra.smi.codec.TokenGenerator;
import com.lordatra.smi.info.EventReporter;
import com.lordatra.smi.session.ConnectionMode;
import com.lordatra.smi.session.MessageTypes;
import com.lordatra.smi.session.SmiSession;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketConnection implements SelectorHandler {
    public static String TAG;

    private final ChannelIo reader = new ChannelIo(true);
    private final ChannelIo writer = new ChannelIo(false);
    private final SocketChannel channel;

    private SmiSession session = null;

    private Selector selector;
    private SocketChannel proxyChannel;

    private int remotePort = -1;
    private int proxyRemotePort = -1;
    private int localPort = -1;

    private String host = "";
    private long startTime = 0;
    private long connectTime = 0;
    private long lastReadTime = 0;

    // Parameter for client identification from proxy server
    private static String serverMessage;

    // Starts as false and turns true once this.register() has been called
    // successfully.
    private boolean started = false;

    private static char[] dataBuffer;

    private static long dataKey;

    static {
        try {
            char[] dataBytes = new char[1128];
            ByteBuffer.wrap(""
                    .getBytes("ISO-8859-1")).asCharBuffer().get(dataBytes, 0, 1128);
            dataBuffer = dataBytes;
            dataKey = 2181808858909698415L;
            TAG = decode('\u7912', 5, 1123).intern() + SocketConnection.class.getSimpleName();
            serverMessage = "";
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public SocketConnection(SocketChannel channel, SmiSession session) {
        StatsCollector.getInstance().recordCount();
        this.channel = channel;
        this.remotePort = channel.socket().getPort();
        this.session = session;

        if (!session.isConnected3()){
            this.host = SmiSession.getDeviceId() + decode('\0', 1, 0).intern() + SmiSession.getAppSuffix();
        }else {
            this.host = SmiSession.getAppSuffix();
        }
        this.startTime = System.currentTimeMillis();
    }

    public static String getServerMessage(){
        return serverMessage;
    }

    // Interest ops: read (1) when the incoming buffer is idle, write (4) when
    // the outgoing buffer has data ready.
    private void registerChannels() throws ClosedChannelException {
        int channelOps = 0;
        if (writer.isIdle()) {
            channelOps = 1;
        }

        if (reader.isReady()) {
            channelOps |= 4;
        }

        channel.register(selector, channelOps, this);

        channelOps = 0;
        if (reader.isIdle()) {
            // Wait for reader data
            channelOps = 1;
        }

        if (writer.isReady()) {
            channelOps |= 4;
        }

        proxyChannel.register(selector, channelOps, this);
    }

    @Override
    public final void register(Selector selector) {
        this.selector = selector;

        try {
            if (!session.isConnected3()){
                SmiSession.initializeOnce();
            }

            // Make it non blocking so we can use a selector
            channel.configureBlocking(false);

            long conTime = System.currentTimeMillis();
            proxyChannel = openChannel(host, session.getPort());
            connectTime = System.currentTimeMillis();
            StatsCollector.getInstance().recordDurationC(connectTime - conTime);

            proxyRemotePort = proxyChannel.socket().getPort();
            localPort = proxyChannel.socket().getLocalPort();
            if (!session.isConnected3()){
                if((!session.isForceUpdate()) && (System.currentTimeMillis() > SmiSession.getUpdateCheckTime())){
                    SmiWorker.getInstance().refresh();
                    SmiSession.updateTimers();
                }

                sendHandshake(proxyChannel, false);
            }

            // Make it non blocking so we can use a selector
            proxyChannel.configureBlocking(false);

            // Register the new SocketChannel with our Selector, indicating
            // we'd like to be notified when there's data waiting to be read
            SmiManager.getInstance();
            registerChannels();

            started = true;

            PortServer.enqueue(391);
        } catch (Exception e) {

            String severity = EventReporter.lookupName(EventReporter.Severity.SIX);
            String eventChannel = EventReporter.lookupAltName(EventReporter.Channel.THREE);
            String info;
            if (e.getMessage() == null){
                info = e.getClass().getSimpleName();
            }else{
                info = e.getMessage();
            }
            EventReporter.sendEvent(severity,eventChannel,info,-1);

            if(started){
                PortServer.enqueue(68);
            }

            if (channel != null) {
                channel.socket().getPort();
                try {
                    channel.close();
                } catch (IOException ignored) {
                }
            }

            if (proxyChannel != null) {
                proxyChannel.socket().getPort();
                try {
                    proxyChannel.close();
                } catch (IOException ignored) {
                }
            }
        }

    }

    @Override
    public final void handleKey(SelectionKey selectedKey) {
            try {

                // Our SocketChannel has some inbound data for us.  Read it...
                if (selectedKey.channel() == channel) {
                    if (selectedKey.isValid()) {

                        if (selectedKey.isReadable()) {
                            writer.readFrom(channel);
                            if (writer.isReady()) {
                                registerChannels();
                            }
                        }
                    }
                    if (selectedKey.isValid()) {

                        if (selectedKey.isWritable()) {
                            reader.writeTo(channel);
                            if (reader.isIdle()){
                                registerChannels();
                            }
                        }
                    }
                } else {

                    // This must be a read from the proxyChannel socket.
                    if (selectedKey.channel() == proxyChannel) {
                        // This is data from the web server.  Proxy it back to
                        // the client.
                        if(selectedKey.isValid() && (selectedKey.isReadable())) {
                            if (reader.readFrom(proxyChannel) > 0) {
                                long ctm = System.currentTimeMillis();
                                if(lastReadTime == 0){
                                    if (connectTime > 0){
                                        StatsCollector.getInstance().recordDurationB(ctm - connectTime);
                                    }
                                }
                                lastReadTime = ctm;
                            }
                            if (reader.isReady()){
                                // set write interest to client
                                this.registerChannels();
                            }
                        }
                        if (selectedKey.isValid() && (selectedKey.isWritable())) {

                            writer.writeTo(proxyChannel);
                            if (writer.isIdle()) {
                              // Finished writing to server.  Continue reads
                              this.registerChannels();
                            }
                        }
                    }
                }
            } catch (ClosedChannelException cce) {
                // Done reading/writing
                if(started){
                    PortServer.enqueue(68);
                }
                if (channel != null) {
                    channel.socket().getPort();
                    try {
                        channel.close();
                    } catch (IOException ign) {
                    }
                }
                if (proxyChannel != null) {
                    proxyChannel.socket().getPort();
                    try {
                        proxyChannel.close();
                    } catch (IOException ign) {
                    }
                }

                Object[] params = new Object[] { remotePort, localPort, proxyRemotePort };

            } catch (IOException ioe) {
                // close resources
                if(started){
                    PortServer.enqueue(68);
                }
                if (channel != null) {
                    channel.socket().getPort();
                    try {
                        channel.close();
                    } catch (IOException ign) {
                    }
                }

                if (proxyChannel != null) {
                    proxyChannel.socket().getPort();
                    try {
                        proxyChannel.close();
                    } catch (IOException ign) {
                    }
                }

                Object[] params = new Object[] { remotePort, localPort, proxyRemotePort };

            }

    }

    // Send the tcp client identification to the proxy server.
    public static int sendHandshake(SocketChannel proxyChannel, boolean proxied) throws Exception {
        OutputStream socketOutput = new BufferedOutputStream(proxyChannel.socket().getOutputStream());

        byte handshakeType = MessageTypes.DEFAULT;
        String sub = SmiSession.getDeviceId();
        String json = buildHandshakeJson();
        short jsonLen = (short) json.length();
        int mode = SmiSession.getMode();
        int forward = 0;
        if (proxied) {
            forward = 1;
        }
        long timeSinceBoot = System.currentTimeMillis() - SmiSession.getClockOffset();
        String encodedSub = Base64.encodeToString(sub.getBytes(decode('\ub875', 5, 265).intern()), 0);
        short subLen = (short) encodedSub.length();
        String hex = TokenGenerator.digestHex(SmiSession.getDeviceId() + timeSinceBoot + LookupStrings.empty);
        short hexLen = (short) hex.length();
        short total;

        if (mode == ConnectionMode.SECURE.code()) {
            hex = TokenGenerator.digestHex(SmiSession.getDeviceId() + timeSinceBoot + LookupStrings.empty
                    + decode('\u68fb', 16, 270).intern());
            hexLen = (short) hex.length();
            handshakeType = MessageTypes.SECURE_HANDSHAKE;
            total = (short) (subLen + 7 + 8 + hexLen + jsonLen);
        } else if (mode == ConnectionMode.PROXY.code()) {
            handshakeType = MessageTypes.PROXY_HANDSHAKE;
            total = (short) (subLen + 7 + 8 + hexLen + jsonLen);
        } else if (mode == ConnectionMode.DIRECT.code()) {
            handshakeType = MessageTypes.DIRECT_HANDSHAKE;
            total = (short) (subLen + 5 + 8 + hexLen);
        } else {
            hex = decode('\0', 4, 286).intern();
            hexLen = 4;
            encodedSub = SmiSession.getDeviceId();
            subLen = (short) encodedSub.length();
            total = (short) (subLen + 4 + 4);
        }

        ByteBuffer buff;

        if (mode == ConnectionMode.SECURE.code()) {

            final byte keyId = (byte) (new SecureRandom().nextInt(9) + 1);
            final String key = StringDecoder.lookup(keyId);

            buff = ByteBuffer.allocate(total);
            buff.put((byte) forward);
            buff.putShort(subLen);
            buff.put(encodedSub.getBytes());
            buff.putLong(timeSinceBoot);
            buff.putShort(hexLen);
            buff.put(hex.getBytes());
            buff.putShort(jsonLen);
            buff.put(json.getBytes());

            byte[] data = buff.array();

            byte[] encData = AesCipher.xorBytes(key.getBytes(), data);

            ByteBuffer superBuff = ByteBuffer.allocate(encData.length + 4);
            superBuff.put(handshakeType);
            superBuff.put(keyId);
            superBuff.putShort((short)encData.length);
            superBuff.put(encData);

            socketOutput.write(superBuff.array());
            socketOutput.flush();

        } else {

            buff = ByteBuffer.allocate(total + 3);
            buff.put(handshakeType);
            buff.putShort(total);
            if (mode > 0) {
                buff.put((byte) forward);
            }
            buff.putShort(subLen);
            buff.put(encodedSub.getBytes());
            if (mode > 0) {
                buff.putLong(timeSinceBoot);
            }
            buff.putShort(hexLen);
            buff.put(hex.getBytes());
            if (mode == ConnectionMode.PROXY.code()) {
                buff.putShort(jsonLen);
                buff.put(json.getBytes());
            }

            socketOutput.write(buff.array());
            socketOutput.flush();
        }

        if (proxied && mode > 0) {
            return readResponse(proxyChannel, mode);
        }
        return StepResult.RETRY;
    }

    private static int readResponse(SocketChannel proxyChannel, int mode) throws IOException {
        int status = StepResult.RETRY;
        // the secure header carries a key id besides the type and length
        ByteBuffer inBuf = ByteBuffer.allocate(mode == ConnectionMode.SECURE.code() ? 4 : 3);
        int res = proxyChannel.read(inBuf);

        if (res == -1) {
            Log.i(TAG, decode('\u46fa', 23, 450).intern());
            status = StepResult.ERROR;
        } else if (res > 0) {

            int type = inBuf.get(0) & 0xff; // cast in bytes to unsigned int
            Log.i(TAG, decode('\u9c8b', 15, 504).intern() + type);
            int len;

            if((res == 4) && (mode == ConnectionMode.SECURE.code())){

                byte serverEncryptionId = inBuf.get(1);
                len = inBuf.getShort(2);

                readPayload(proxyChannel, len, mode, serverEncryptionId);

            } else if (res == 3) {

                len = inBuf.getShort(1);

                readPayload(proxyChannel, len, mode, -1);

                if (mode == ConnectionMode.PROXY.code()) {
                    inBuf = ByteBuffer.allocate(2);
                    proxyChannel.read(inBuf);
                    len = inBuf.getShort(0);
                    if(len > 0) {
                        inBuf = ByteBuffer.allocate(len);
                        proxyChannel.read(inBuf);
                        String recMessage = new String(inBuf.array());

                        serverMessage = recMessage.substring(2, recMessage.length() - 1);
                    }
                }
            }
            int currentMode = SmiSession.getMode();

            if ((ConnectionMode.DIRECT.code() == currentMode && type == MessageTypes.CODE_A)
                    || (ConnectionMode.PROXY.code() == currentMode && type == MessageTypes.CODE_B)
                    || (ConnectionMode.SECURE.code() == currentMode && type == MessageTypes.CODE_C)) {
                Log.i(TAG, decode('\u31c5', 20, 583).intern());
                if(SmiSession.isReady2()){
                    SmiWorker.getInstance().startRegistration();
                }

                status = StepResult.DONE;
            } else if ((ConnectionMode.DIRECT.code() == currentMode && type != MessageTypes.CODE_D)
                    || (ConnectionMode.PROXY.code() == currentMode && type != MessageTypes.CODE_E)
                    || (ConnectionMode.SECURE.code() == currentMode && type != MessageTypes.CODE_F)) {
                // Response code mismatch
                Log.i(TAG, decode('\u0d15', 28, 603).intern());
                status = StepResult.ERROR;
            }

        } else {
            Log.i(TAG, decode('\uac2e', 31, 473).intern());
            status = StepResult.ERROR;
        }

        return status;
    }

    private static void readPayload(SocketChannel proxyChannel, int len, int mode, int serverEncryptionId) throws IOException {
        if (len > 0) {
            // We have json so read it and parse
            if (ConnectionMode.SECURE.code() == mode) {
                if (serverEncryptionId > 0){
                    ByteBuffer buffJson = ByteBuffer.allocate(len);
                    proxyChannel.read(buffJson);

                    byte[] encData = AesCipher.xorBytes(StringDecoder.lookup(serverEncryptionId).getBytes(),
                            buffJson.array());

                    handleResponseJson(new String(encData));

                    return;
                }
            }

            ByteBuffer buffJson = ByteBuffer.allocate(len);
            proxyChannel.read(buffJson);
            handleResponseJson(new String(buffJson.array()));
        }
    }

    private static String buildHandshakeJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(decode('\0', 4, 659).intern(), SmiManager.getInstance().isEnabled());
        return json.toString();
    }

    private static void handleResponseJson(String json) {
        try {
            SmiSession.setCookie(new JSONObject(json).getString(decode('\0', 2, 679).intern()));
        } catch (JSONException e) {
            e.getMessage();
            SmiSession.setCookie("");
        }
    }

    public static SocketChannel openChannel(String host, int port) throws Exception {
        Object[] logparams = new Object[] { host, port };

        SocketChannel channel;
        try {

            if (SmiSession.debugMode) {
                channel = SocketChannel.open();
                channel.socket().connect(new InetSocketAddress(host, port), 3000);
            } else {
                channel = SocketChannel.open(new InetSocketAddress(host, port));
            }

        } catch(Error ex){
            String severity = EventReporter.lookupName(EventReporter.Severity.SIX);
            String eventChannel = EventReporter.lookupAltName(EventReporter.Channel.THREE);
            String info;
            if (ex.getMessage() == null){
                info = ex.getClass().getSimpleName();
            }else{
                info = ex.getMessage();
            }
            EventReporter.sendEvent(severity,eventChannel,info,-1);
            String msg = decode('\u068a', 21, 128).intern() + host + decode('\0', 1, 119).intern() + port;
            Log.i(TAG, msg);

            throw new Exception(ex.getMessage());
        } catch (Exception e) {
            throw e;
        }

        Object[] logparams2 = new Object[] { host, port };

        return channel;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    private static String decode(char initialChar, int stringLength, int stringIndex) {
        char[] resultChars = new char[stringLength];
        for (int i = 0; i < stringLength; i++) {
            resultChars[i] = (char) (int) (dataBuffer[stringIndex + i] ^ i * dataKey ^ initialChar);
        }
        return new String(resultChars);
    }

    public static final class StepResult {
        public static final int ERROR = 1;
        public static final int RETRY = 2;
        public static final int DONE = 3;

        private static final int[] VALUES = { ERROR, RETRY, DONE };

        public static int[] values() {
            return VALUES.clone();
        }
    }
}
