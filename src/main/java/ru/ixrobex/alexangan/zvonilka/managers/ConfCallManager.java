/*
 * Tracks the calls of one conference by number in two maps, those already joined and those still
 * waiting, and joins waiting calls by posting join requests on the EventBus. The constructor seeds
 * the joined map with the first call, and updateCall records later state changes. connect then
 * moves each waiting call that is speaking and pairs it with the joined calls that are still live.
 * Both getters build fresh merged collections on each call, so changing what they return does not
 * touch the maps.
 */
package ru.ixrobex.alexangan.zvonilka.managers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import ru.ixrobex.alexangan.zvonilka.events.ConnectCallsEvent;
import ru.ixrobex.alexangan.zvonilka.ui.activities.InCallActivity;

public class ConfCallManager {
    private Map<String, InCallActivity.CallState> mConnectedCalls = new HashMap<>();
    private Map<String, InCallActivity.CallState> mNotConnectedCalls = new HashMap<>();

    public ConfCallManager(String callingSipNumber, InCallActivity.CallState callingState) {
        mConnectedCalls.put(callingSipNumber, callingState);
    }

    /**
     * A number already in the joined map keeps its place there and only gets the new state; any
     * other number, including one never seen before, lands in the waiting map.
     */
    public void updateCall(String callingSipNumber, InCallActivity.CallState callingState) {
        InCallActivity.CallState callState = mConnectedCalls.get(callingSipNumber);
        if (callState != null) {
            mConnectedCalls.put(callingSipNumber, callingState);
        } else {
            mNotConnectedCalls.put(callingSipNumber, callingState);
        }
    }

    /**
     * Joined numbers come first, then waiting ones; order inside each group follows HashMap
     * iteration and is not fixed.
     */
    public List<String> getAllCalls() {
        List<String> allCalls = new ArrayList<>();
        for (Map.Entry<String, InCallActivity.CallState> entry : mConnectedCalls.entrySet()) {
            allCalls.add(entry.getKey());
        }

        for (Map.Entry<String, InCallActivity.CallState> entry : mNotConnectedCalls.entrySet()) {
            allCalls.add(entry.getKey());
        }

        return allCalls;
    }

    /**
     * Waiting entries are copied last, so if a number were in both maps its waiting state would
     * win.
     */
    public Map<String, InCallActivity.CallState> getAllCallsWithStates() {
        Map<String, InCallActivity.CallState> allCalls = new HashMap<>();
        allCalls.putAll(mConnectedCalls);
        allCalls.putAll(mNotConnectedCalls);
        return allCalls;
    }

    public void connect() {
        // A speaking call gets joined with every connected call that has not hung up
        Iterator<Map.Entry<String, InCallActivity.CallState>> iterator = mNotConnectedCalls.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, InCallActivity.CallState> entry = iterator.next();
            boolean connected = false;
            // Only SPEAKING calls are considered; a waiting call in any other state stays put
            // until a later update and connect.
            if (entry.getValue() == InCallActivity.CallState.SPEAKING) {
                for (Map.Entry<String, InCallActivity.CallState> connectedEntry : mConnectedCalls.entrySet()) {
                    if (connectedEntry.getValue() != InCallActivity.CallState.HANGED_UP) {
                        EventBus.getDefault().post(new ConnectCallsEvent(entry.getKey(), connectedEntry.getKey()));
                        connected = true;
                    }
                }
            }
            // Example: joined {A: SPEAKING, B: HANGED_UP}, waiting {C: SPEAKING}: one event pairs
            // C with A, then C moves to joined. If every joined call had hung up, no event would
            // be posted and C would keep waiting.
            if (connected) {
                // Because the move happens inside the loop, a call moved earlier in this pass is
                // already joined and gets paired with later speaking calls; removing through the
                // iterator lets the waiting map shrink during its own loop.
                mConnectedCalls.put(entry.getKey(), entry.getValue());
                iterator.remove();
            }
        }
    }
}
