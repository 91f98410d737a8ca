/*
 * Reports a finished upload with its CDN resource; the percent is fixed at 100 and the state at
 * COMPLETED.
 */
package ru.ixrobex.alexangan.zvonilka.events;

import ru.ixrobex.alexangan.zvonilka.model.chats.CDNResource;

public class UploadCompleteEvent extends LoadEvent {

    private CDNResource mResource;

    public UploadCompleteEvent(String id, CDNResource resource) {
        super(id, 100, State.COMPLETED);
        mResource = resource;
    }

    public CDNResource getResource() {
        return mResource;
    }
}
