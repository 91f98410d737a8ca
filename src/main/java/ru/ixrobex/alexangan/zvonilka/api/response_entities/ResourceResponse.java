package ru.ixrobex.alexangan.zvonilka.api.response_entities;

import ru.ixrobex.alexangan.zvonilka.model.chats.CDNResource;

/**
 * The reply to an upload: the stored file's resource id and url.
 */
public class ResourceResponse extends BaseChatServerResponse {
    private CDNResource resource;

    public CDNResource getResource() {
        return resource;
    }
}
