/*
 * Bundles a request URL, an arbitrary payload and a session id. The id is wrapped in a nested
 * object with a single session field, so it sits one level below url and data.
 */
package ru.ixrobex.alexangan.zvonilka.streams.entities;

public class StreamRequestParams {
    private String url;
    private Object data;
    private StreamSession session;

    public StreamRequestParams(String url, Object data, String sessionId) {
        this.url = url;
        this.data = data;
        session = new StreamSession(sessionId);
    }

    private static class StreamSession {
        private String session;

        StreamSession(String sessionId) {
            session = sessionId;
        }
    }
}
