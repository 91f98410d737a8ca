/*
 * Fetches the account balance and plan for an extension and keeps both, rounded, in UserStore as
 * strings. The constructor builds extension_id and the SHA1.sha1 form of the password, and the
 * reply is parsed into BalanceResponseEntity. The success handler converts its string fields to
 * numbers before storing them, and failures never show the general error.
 */
package ru.ixrobex.alexangan.zvonilka.api.tasks;

import java.util.HashMap;
import java.util.Map;

import ru.ixrobex.alexangan.zvonilka.api.httpurlconn.NetworkResponse;
import ru.ixrobex.alexangan.zvonilka.api.response_entities.BaseMainServerResponse;
import ru.ixrobex.alexangan.zvonilka.model.UserStore;
import ru.ixrobex.alexangan.zvonilka.utils.SHA1;
import ru.ixrobex.alexangan.zvonilka.utils.Utils;

public class CheckBalanceTask extends BaseUrlEncodedBodyTask
{
    /**
     * Both values arrive as strings and are turned into numbers only in the success handler.
     */
    public static class BalanceData
    {
        public String balance;
        public String plan;
    }

    public static class BalanceResponseEntity extends BaseMainServerResponse
    {
        public BalanceData data;
    }

    private static Map<String, String> prepareParams(long extensionId, String password)
    {
        Map<String, String> result = new HashMap<>();
        result.put("extension_id", String.valueOf(extensionId));
        result.put("password", SHA1.sha1(password));
        return result;
    }

    public CheckBalanceTask(TaskCallback taskCallback, long extensionId, String password)
    {
        super(taskCallback, prepareParams(extensionId, password), BalanceResponseEntity.class);
    }

    @Override
    protected String getUrl()
    {
        return "https://portal.voip-portal.example/admin/plugin/fs_manager/endpoint/balance";
    }

    @Override
    public boolean isNeedToShowGeneralError()
    {
        return false;
    }

    @Override
    protected void internalHandleSuccessfulResult(NetworkResponse networkResponse)
    {
        Object responseObj = networkResponse.getParsedEntity();
        if (responseObj instanceof BalanceResponseEntity)
        {
            BalanceResponseEntity responseEntity = (BalanceResponseEntity) responseObj;
            // A reply without data stores nothing, so the last checked values remain.
            if (responseEntity.data != null)
            {
                BalanceData data = responseEntity.data;
                String balance = data.balance;
                String plan = data.plan;
                // A null or non-numeric balance or plan makes parseDouble throw before either
                // value is stored.
                double balanceDouble = Double.parseDouble(balance);
                double planDouble = Double.parseDouble(plan);
                // round values and store in UserStore
                double roundedBalance = Utils.roundDouble(balanceDouble, 2);
                double roundedPlan = Utils.roundDouble(planDouble, 2);
                UserStore userStore = UserStore.getInstance();
                // String.valueOf prints a double with no fixed scale, so a rounded 12.5 is stored
                // as "12.5" and 100 as "100.0", not "12.50" or "100.00".
                userStore.setLastCheckedBalance(String.valueOf(roundedBalance));
                userStore.setLastCheckedPlan(String.valueOf(roundedPlan));
            }
        }
    }
}
