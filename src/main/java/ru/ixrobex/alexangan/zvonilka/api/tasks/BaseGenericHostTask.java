package ru.ixrobex.alexangan.zvonilka.api.tasks;

import java.util.Map;

/**
 * A main server task sent to a given host (the company domain): the url is urlFormat with the
 * host in its %s.
 */
public abstract class BaseGenericHostTask extends BaseUrlEncodedBodyTask {

    private String mHost;
    private String mUrlFormat;

    public BaseGenericHostTask(TaskCallback taskCallback, Map<String, String> params, Class<?> responseClass,
            String host, String urlFormat) {
        super(taskCallback, params, responseClass);
        mHost = host;
        mUrlFormat = urlFormat;
    }

    @Override
    protected String getUrl() {
        return String.format(mUrlFormat, mHost);
    }
}
