/*
 * Asks the portal for the rate, country and currency of a phone number, authenticated by extension
 * id and the SHA1.sha1 form of the password. The reply is parsed as RateResponseEntity, success
 * handling does nothing, and errors never raise the general alert.
 */
package ru.ixrobex.alexangan.zvonilka.api.tasks;

import java.util.HashMap;
import java.util.Map;

import ru.ixrobex.alexangan.zvonilka.api.httpurlconn.NetworkResponse;
import ru.ixrobex.alexangan.zvonilka.utils.SHA1;

public class CheckRateTask extends BaseUrlEncodedBodyTask
{
    public static class RateResponseEntity
    {
        public String rate;
        public String country;
        public String currency;
    }

    private static Map<String, String> prepareParams(long extensionId, String password, String number)
    {
        Map<String, String> result = new HashMap<>();
        result.put("extension_id", String.valueOf(extensionId));
        result.put("password", SHA1.sha1(password));
        // The pattern is escaped because + is a regex quantifier; every plus is removed, so
        // "+4420" is sent as "4420".
        result.put("number", number.replaceAll("\\+", ""));
        return result;
    }

    /**
     * Keeps the number exactly as passed, plus sign included, unlike the request parameter.
     */
    private String mNumber;

    public CheckRateTask(TaskCallback taskCallback, long extensionId, String password, String number)
    {
        super(taskCallback, prepareParams(extensionId, password, number), RateResponseEntity.class);
        mNumber = number;
    }

    public String getNumber()
    {
        return mNumber;
    }

    @Override
    protected String getUrl()
    {
        return "https://portal.voip-portal.example/admin/plugin/fs_manager/endpoint/rate";
    }

    @Override
    public boolean isNeedToShowGeneralError()
    {
        return false;
    }

    @Override
    protected void internalHandleSuccessfulResult(NetworkResponse networkResponse)
    {
    }
}
