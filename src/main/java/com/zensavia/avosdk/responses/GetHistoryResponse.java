/*
 * Wraps the list of HistoryCall records given to the constructor, storing and returning that same
 * list reference.
 */
package com.zensavia.avosdk.responses;

import java.util.List;

/**
 * Class describes response of history request
 * */
public class GetHistoryResponse {

    private List<HistoryCall> mHistoryCalls;

    public GetHistoryResponse(List<HistoryCall> historyCalls) {
        mHistoryCalls = historyCalls;
    }

    public List<HistoryCall> getHistoryCalls() {
        return mHistoryCalls;
    }
}
