/*
 * Main server reply listing purchasable add-ons; getData returns null when the reply has no data.
 */
package ru.ixrobex.alexangan.zvonilka.api.response_entities.addons;

import ru.ixrobex.alexangan.zvonilka.api.response_entities.BaseMainServerResponse;

public class FetchAvailableAddonsResponse extends BaseMainServerResponse {
    private AvailableAddon[] data;

    public AvailableAddon[] getData() {
        return data;
    }
}
