// Stand-in for pjsua2's Endpoint (the SIP and media engine); no network: SipStandIn plays the far side.
package org.pjsip.pjsua2;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class Endpoint {
    /** Round trip of a request to the (imagined) server, and the time the far side rings before it answers. */
    static final long NETWORK_DELAY_MS = 50;
    static final long ANSWER_DELAY_MS = 500;
    /** pjsua's default maximum number of calls. */
    private static final int MAX_CALLS = 4;

    /** pjsua2 has one endpoint per process: the last one created. */
    static volatile Endpoint sCurrent;

    /** The engine's own thread: every callback to the app runs on it. */
    private volatile ScheduledExecutorService mWorker;
    final AtomicInteger mPending = new AtomicInteger();
    private volatile pjsua_state mState = pjsua_state.PJSUA_STATE_NULL;
    private LogConfig mLogConfig;
    private int mNextTransportId;

    final Map<Integer, Call> mCalls = new ConcurrentHashMap<>();
    final List<Account> mAccounts = new CopyOnWriteArrayList<>();

    /** Conference bridge: port 0 is the sound device; links are [source, sink] port pairs. */
    private final Map<Integer, AudioMedia> mPorts = new HashMap<>();
    private final Set<List<Integer>> mLinks = new HashSet<>();
    private int mNextPort = 1;
    private final AudDevManager mAudDevManager;

    public Endpoint() {
        AudioMedia device = new AudioMedia();
        device.mPortId = 0;
        mPorts.put(0, device);
        mAudDevManager = new AudDevManager(device);
        sCurrent = this;
    }

    public void libCreate() throws Exception {
        if (mState != pjsua_state.PJSUA_STATE_NULL) {
            throw new Exception("libCreate: library already created");
        }
        mWorker = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "pjsua-worker");
            t.setDaemon(true);
            return t;
        });
        mState = pjsua_state.PJSUA_STATE_CREATED;
    }

    public pjsua_state libGetState() {
        return mState;
    }

    public void libInit(EpConfig prmEpConfig) throws Exception {
        if (mState != pjsua_state.PJSUA_STATE_CREATED) {
            throw new Exception("libInit: invalid state " + mState);
        }
        mLogConfig = prmEpConfig.getLogConfig();
        mState = pjsua_state.PJSUA_STATE_INIT;
        log("pjsua initialized, user agent " + prmEpConfig.getUaConfig().mUserAgent);
    }

    public int transportCreate(pjsip_transport_type_e type, TransportConfig cfg) throws Exception {
        checkInitialized();
        log("SIP " + type + " listener ready on port " + cfg.mPort);
        // No socket is opened; the id is only a counter starting at 0.
        return mNextTransportId++;
    }

    public void libStart() throws Exception {
        checkInitialized();
        mState = pjsua_state.PJSUA_STATE_RUNNING;
        log("pjsua started");
    }

    public CodecInfoVector codecEnum() throws Exception {
        checkInitialized();
        CodecInfoVector codecs = new CodecInfoVector();
        // Always the same five codecs at the default priority, unlike pjsua2, which lists the
        // codecs the build registered.
        for (String id : new String[]{"opus/48000/2", "G722/16000/1", "PCMU/8000/1", "PCMA/8000/1", "GSM/8000/1"}) {
            codecs.add(new CodecInfo(id));
        }
        return codecs;
    }

    public AudDevManager audDevManager() {
        return mAudDevManager;
    }

    /** Restarts the transports: registered accounts register again and calls update their media. */
    public void handleIpChange(IpChangeParam param) throws Exception {
        checkRunning();
        log("IP address change: restarting transports");
        for (Account account : mAccounts) {
            if (account.mRegistered) {
                account.register(true);
            }
        }
        for (Call call : mCalls.values()) {
            call.reinviteMedia();
        }
    }

    public void libDestroy() throws Exception {
        shutdown();
    }

    public void delete() {
        shutdown();
        if (sCurrent == this) {
            sCurrent = null;
        }
    }

    private void shutdown() {
        ScheduledExecutorService worker = mWorker;
        if (worker != null) {
            worker.shutdownNow();
        }
        mPending.set(0);
        mCalls.clear();
        mAccounts.clear();
        mState = pjsua_state.PJSUA_STATE_NULL;
    }

    void checkRunning() throws Exception {
        if (mState != pjsua_state.PJSUA_STATE_RUNNING) {
            throw new Exception("library not running (state " + mState + ")");
        }
    }

    private void checkInitialized() throws Exception {
        if (mState != pjsua_state.PJSUA_STATE_INIT && mState != pjsua_state.PJSUA_STATE_RUNNING) {
            throw new Exception("library not initialized (state " + mState + ")");
        }
    }

    /** Runs a step of the engine on its worker thread after the given delay. */
    void post(long delayMs, Runnable step) {
        ScheduledExecutorService worker = mWorker;
        if (worker == null) {
            return;
        }
        mPending.incrementAndGet();
        try {
            worker.schedule(() -> {
                try {
                    step.run();
                } catch (Throwable t) {
                    t.printStackTrace();
                } finally {
                    mPending.decrementAndGet();
                }
            }, delayMs, TimeUnit.MILLISECONDS);
        } catch (RejectedExecutionException e) {
            mPending.decrementAndGet();
        }
    }

    /** Hands a line to the app's LogWriter on the worker thread, decorated as the LogConfig says. */
    void log(String msg) {
        LogConfig lc = mLogConfig;
        // Every line counts as level 4: the writer gets all lines when the level is 4 or more,
        // none otherwise.
        if (lc == null || lc.mWriter == null || lc.mLevel < 4) {
            return;
        }
        String line = msg + ((lc.mDecor & pj_log_decoration.PJ_LOG_HAS_CR.swigValue()) != 0 ? "\r" : "")
                + ((lc.mDecor & pj_log_decoration.PJ_LOG_HAS_NEWLINE.swigValue()) != 0 ? "\n" : "");
        LogWriter writer = lc.mWriter;
        post(0, () -> writer.write(new LogEntry(line)));
    }

    /** Gives the call the lowest free call id, or returns INVALID_ID when all are taken. */
    synchronized int addCall(Call call) {
        for (int id = 0; id < MAX_CALLS; id++) {
            if (!mCalls.containsKey(id)) {
                mCalls.put(id, call);
                return id;
            }
        }
        return pjsua2.INVALID_ID;
    }

    Account lastAccount() {
        return mAccounts.isEmpty() ? null : mAccounts.get(mAccounts.size() - 1);
    }

    synchronized void addPort(AudioMedia media) {
        media.mPortId = mNextPort++;
        mPorts.put(media.mPortId, media);
    }

    synchronized void removePort(AudioMedia media) {
        Integer port = media.mPortId;
        if (mPorts.remove(port, media)) {
            mLinks.removeIf(link -> link.contains(port));
        }
        media.mPortId = pjsua2.INVALID_ID;
    }

    synchronized void link(AudioMedia source, AudioMedia sink, boolean connect) throws Exception {
        if (mPorts.get(source.mPortId) != source || mPorts.get(sink.mPortId) != sink) {
            throw new Exception("invalid conference port");
        }
        if (connect) {
            mLinks.add(Arrays.asList(source.mPortId, sink.mPortId));
        } else {
            mLinks.remove(Arrays.asList(source.mPortId, sink.mPortId));
        }
    }

    synchronized boolean linked(AudioMedia source, AudioMedia sink) {
        return source != null && sink != null && mLinks.contains(Arrays.asList(source.mPortId, sink.mPortId));
    }

    synchronized boolean tonePlaying() {
        for (AudioMedia port : mPorts.values()) {
            if (port instanceof ToneGenerator && ((ToneGenerator) port).mPlaying && linked(port, mPorts.get(0))) {
                return true;
            }
        }
        return false;
    }

    synchronized boolean recorded(AudioMedia source) {
        for (AudioMedia port : mPorts.values()) {
            if (port instanceof AudioMediaRecorder && linked(source, port)) {
                return true;
            }
        }
        return false;
    }

    AudioMedia device() {
        return mAudDevManager.mDevice;
    }
}
