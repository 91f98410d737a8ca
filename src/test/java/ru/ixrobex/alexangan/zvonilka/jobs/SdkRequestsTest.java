/*
 * Sends the SDK's requests through the AvoSipRequests singleton to the SDK backend that
 * StandInServers runs, and checks both parsed replies and error codes. Each call goes through
 * await, which passes a callback that stores the response and polls until it arrives, so tests
 * read results in line; errorCode adds that a failed reply carries no response object. A phone
 * gets its SIP account only through register followed by activate, which registerAndActivate does
 * before getParams or history are asked for. Each test uses fresh random phones, so accounts made
 * by other tests are not reused.
 */
package ru.ixrobex.alexangan.zvonilka.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.os.AsyncTask;

import com.zensavia.avosdk.AvoSipRequests;
import com.zensavia.avosdk.AvoSipRequests.AvoSipRequestsCallback;
import com.zensavia.avosdk.AvoSipRequests.AvoSipResponse;
import com.zensavia.avosdk.AvoSipRequests.AvoSipResponseError;
import com.zensavia.avosdk.responses.ConfirmCodeResponse;
import com.zensavia.avosdk.responses.GetHistoryResponse;
import com.zensavia.avosdk.responses.GetParamsResponse;
import com.zensavia.avosdk.responses.HistoryCall;
import com.zensavia.avosdk.responses.RegisterResponse;
import com.zensavia.avosdk.responses.UpdatePhoneNumbersResponse;

import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import ru.ixrobex.alexangan.zvonilka.AppTestRunner;
import ru.ixrobex.alexangan.zvonilka.TestSupport;
import servers.StandInServers;

/** S1–S5: a caller's requests through AvoSipRequests to the stand-in SDK backend; replies parsed, errors coded. */
@RunWith(AppTestRunner.class)
public class SdkRequestsTest {

    /**
     * One shared instance serves every request here, including the two sent together in
     * registerPhone.
     */
    private final AvoSipRequests mRequests = AvoSipRequests.getInstance();

    private static String newPhone() {
        // The servers are started before a phone is used; the number is +4930 followed by eight
        // random digits, 10000000 to 99999998, thirteen characters in all.
        StandInServers.start();
        return "+4930" + (10000000 + (int) (Math.random() * 89999999));
    }

    private static AvoSipResponse await(Consumer<AvoSipRequestsCallback> request) {
        AtomicReference<AvoSipResponse> response = new AtomicReference<>();
        // The method reference serves as the callback, storing the reply when it arrives.
        request.accept(response::set);
        // Polls until the callback has run; a callback handed a null response would never end the
        // wait.
        TestSupport.waitFor("the SDK's callback", () -> response.get() != null);
        return response.get();
    }

    private static int errorCode(Consumer<AvoSipRequestsCallback> request) {
        AvoSipResponse response = await(request);
        // A failed reply must carry no response object, only the error whose code is returned.
        assertNull(response.getResponseObject());
        return response.getError().getErrorCode();
    }

    /** The SDK sends activateAccount's third argument ("token") as the backend's ActivationCode. */
    private void activate(String phone, String code, AvoSipRequestsCallback callback) {
        // Apart from the code, the arguments are fixed values; code may be the one the backend
        // issued or a wrong one.
        mRequests.activateAccount(phone, "pw", code, "device-1", "en", "push-1", "35", "1.0", 1, 0, callback);
    }

    private void getParams(String phone, AvoSipRequestsCallback callback) {
        mRequests.getParams(phone, "en", "push-1", "device-1", null, "Pixel", "35", "1.0", 1, 0, callback);
    }

    private ConfirmCodeResponse registerAndActivate(String phone) {
        await(cb -> mRequests.register(phone, cb));
        // The activation code is read from the backend for this phone, so activation succeeds and
        // returns the SIP account.
        return (ConfirmCodeResponse) await(cb -> activate(phone, StandInServers.sdkActivationCode(phone), cb)).getResponseObject();
    }

    @Test
    public void registerPhone() {
        String phone = newPhone();
        RegisterResponse response = (RegisterResponse) await(cb -> mRequests.register(phone, cb)).getResponseObject();
        // Registering returns a non-empty password and leaves the backend holding an activation
        // code for the phone.
        assertFalse(response.getUserPassword().isEmpty());
        assertNotNull(StandInServers.sdkActivationCode(phone));

        // Two requests for different phones in flight: each is sent with its own phone's token.
        List<Runnable> held = new ArrayList<>();
        // The overriding executor only collects tasks, so both register requests are queued and in
        // flight together before either is sent.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        AtomicReference<AvoSipResponse> first = new AtomicReference<>();
        AtomicReference<AvoSipResponse> second = new AtomicReference<>();
        mRequests.register(phone, first::set);
        mRequests.register(newPhone(), second::set);
        // Restores the default executor, then runs the held tasks on the thread pool so they
        // overlap; both must succeed, which needs each to carry its own phone's token.
        ShadowPausedAsyncTask.overrideExecutor(null);
        held.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
        TestSupport.waitFor("both replies", () -> first.get() != null && second.get() != null);
        assertNull(first.get().getError());
        assertNull(second.get().getError());

        // on a device whose "BC" provider serves no SHA-512 (Android 9 and later)
        Provider bc = Security.getProvider("BC");
        // Provider positions are 1-based, so the list index plus one is the slot that restores BC
        // to its original place.
        int position = Arrays.asList(Security.getProviders()).indexOf(bc) + 1;
        // Without BC, registering must still succeed; the finally block puts the provider back for
        // later tests.
        Security.removeProvider("BC");
        try {
            assertNull(await(cb -> mRequests.register(phone, cb)).getError());
        } finally {
            Security.insertProviderAt(bc, position);
        }
    }

    @Test
    public void activateWithCode() {
        String phone = newPhone();
        ConfirmCodeResponse sip = registerAndActivate(phone);
        // The SIP username is the phone without its plus; server and port are the backend's fixed
        // values.
        assertEquals(phone.substring(1), sip.getUsername());
        assertFalse(sip.getSipPassword().isEmpty());
        assertEquals("sip-server.example", sip.getSipServer());
        assertEquals(5060, sip.getSipPort());
    }

    @Test
    public void fetchSipConfiguration() {
        String phone = newPhone();
        registerAndActivate(phone);
        // Parameters for an activated phone report the same SIP server and port as activation did.
        GetParamsResponse params = (GetParamsResponse) await(cb -> getParams(phone, cb)).getResponseObject();
        assertEquals("sip-server.example", params.getSipServer());
        assertEquals(5060, params.getSipPort());
    }

    @Test
    public void findSdkUsersAmongContacts() {
        String phone = newPhone();
        String friend = newPhone();
        registerAndActivate(phone);
        registerAndActivate(friend);
        // The friend's number is written with a space after +4930, for example +4930 12345678;
        // sent twice along with one unregistered number, the reply counts 2 contacts and returns
        // the registered one once, in the form sent.
        String written = friend.substring(0, 5) + " " + friend.substring(5);
        UpdatePhoneNumbersResponse found = (UpdatePhoneNumbersResponse) await(cb -> mRequests.update(phone, "pw",
                new String[]{written, written, "+15550100"}, cb)).getResponseObject();
        assertEquals(2, found.getContactsCount());
        assertArrayEquals(new String[]{written}, found.getRegisteredNumbers());
    }

    @Test
    public void fetchCallHistory() {
        String phone = newPhone();
        registerAndActivate(phone);
        // Adds one outgoing call of 75 billed seconds to +15550100, which the history fetched
        // below must hold alone.
        StandInServers.addSdkCall(phone, "+15550100", 75, "outgoing");
        List<HistoryCall> calls = ((GetHistoryResponse) await(cb -> mRequests.getCallHistory(
                "device-1", phone, "0", cb)).getResponseObject()).getHistoryCalls();
        assertEquals(1, calls.size());
        assertEquals("+15550100", calls.get(0).getDialedNumber());
        assertEquals(75, calls.get(0).getBillSec());
    }

    @Test
    public void backendErrorsReachTheirCodes() {
        String phone = newPhone();
        // Before registering, getParams yields UNREGISTERED; once registered, the code "0" is
        // rejected as a wrong activation code.
        assertEquals(AvoSipResponseError.UNREGISTERED, errorCode(cb -> getParams(phone, cb)));
        await(cb -> mRequests.register(phone, cb));
        assertEquals(AvoSipResponseError.WRONG_ACTIVATION_CODE_PROVIDED, errorCode(cb -> activate(phone, "0", cb)));
    }

    @Test
    public void networkFailuresReachTheirCodes() {
        String phone = newPhone();
        try {
            // the way out (a proxy) has a name that does not resolve: no internet
            System.setProperty("https.proxyHost", "no-network.invalid");
            System.setProperty("https.proxyPort", "3128");
            assertEquals(AvoSipResponseError.NO_INTERNET, errorCode(cb -> mRequests.register(phone, cb)));
            // a refused connection is not taken for a missing network
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", "1");
            assertEquals(AvoSipResponseError.UNKNOWN_ERROR, errorCode(cb -> mRequests.register(phone, cb)));
        } finally {
            // The properties are cleared even when an assertion fails, so later tests reach the
            // backend directly.
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }

    @Test
    public void phoneNumbersAreNormalised() {
        String phone = newPhone();
        // The phone is written as, for example, (+4930) 123-45678; an activation code found under
        // the plain +4930 form shows the SDK normalised it.
        await(cb -> mRequests.register("(" + phone.substring(0, 5) + ") " + phone.substring(5, 8) + "-" + phone.substring(8), cb));
        assertNotNull(StandInServers.sdkActivationCode(phone));
        // A null phone throws NullPointerException from the call itself.
        assertThrows(NullPointerException.class, () -> mRequests.register(null, null));
    }
}
