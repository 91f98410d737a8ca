/*
 * Main server reply with the extension's add-ons; getData returns null when data is absent.
 */
package ru.ixrobex.alexangan.zvonilka.api.response_entities.addons;

import ru.ixrobex.alexangan.zvonilka.api.response_entities.BaseMainServerResponse;

public class FetchMyAddonsResponse extends BaseMainServerResponse {
    private MyAddon[] data;

    public MyAddon[] getData() {
        return data;
    }
}
