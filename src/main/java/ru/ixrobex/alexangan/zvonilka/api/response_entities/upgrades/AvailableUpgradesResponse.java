/*
 * Main server reply listing upgrades; data starts as an empty array, which stays when the reply
 * omits it.
 */
package ru.ixrobex.alexangan.zvonilka.api.response_entities.upgrades;

import ru.ixrobex.alexangan.zvonilka.api.response_entities.BaseMainServerResponse;

public class AvailableUpgradesResponse extends BaseMainServerResponse {
    public UpgradeDataItem[] data = new UpgradeDataItem[0];
}
