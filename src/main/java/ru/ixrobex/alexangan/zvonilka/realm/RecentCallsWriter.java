/*
 * Writes one finished Call into the Realm history as a RecentCall. In the same transaction it
 * deletes every call dated more than one calendar month before now, which keeps the stored log to
 * roughly the last month. Grouped entries are not touched here; they change only when
 * RecentCallsEntryRealm rebuilds them.
 */
package ru.ixrobex.alexangan.zvonilka.realm;

import io.realm.Realm;
import io.realm.RealmResults;

import org.joda.time.DateTime;

import ru.ixrobex.alexangan.zvonilka.model.Call;
import ru.ixrobex.alexangan.zvonilka.model.RecentCall;
import ru.ixrobex.alexangan.zvonilka.realm.dispatcher.RealmDispatcher;

public class RecentCallsWriter {

    public void saveRecentCall(Call call) {
        Realm realm = RealmDispatcher.getRealmInstance();

        DateTime oneMonthAgo = new DateTime();
        oneMonthAgo = oneMonthAgo.minusMonths(1);

        RealmResults<RecentCall> monthOldCalls = realm.where(RecentCall.class)
                .lessThan("date", oneMonthAgo.getMillis())
                .findAll();

        realm.beginTransaction();

        RecentCall recentCall = realm.createObject(RecentCall.class);

        recentCall.setDisplayNumber(call.getDisplayNumber());
        recentCall.setDate(call.getStartTime());

        // A call with no speak start time is stored with zero duration. Otherwise duration counts
        // from speak start, not ring start: speak 10000 and end 70000 give 60000.
        long duration = 0;
        if (call.getStartSpeakTime() != 0) {
            duration = call.getEndTime() - call.getStartSpeakTime();
        }

        recentCall.setDuration(duration);
        recentCall.setType(call.getType());
        recentCall.setRecordingPath(call.getRecordingPath());
        recentCall.setPhoneNumber(call.getNumber());
        recentCall.setSipDisplayName(call.getSipDIsplayName());

        monthOldCalls.deleteAllFromRealm();

        realm.commitTransaction();

        RealmDispatcher.closeInstance(realm);
    }

}
