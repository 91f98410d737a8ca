package ru.ixrobex.alexangan.zvonilka.api.response_entities.addons;

/**
 * A kind of local number that can be bought: its names and prices.
 */
public class AvailableAddon {
    private AvailableAddonName[] names;
    private AvailableAddonPricing[] pricing;
    private String addon_id;
    private String addon_group_id;

    /**
     * Never null.
     */
    public AvailableAddonName[] getNames() {
        return names == null ? new AvailableAddonName[0] : names;
    }

    public AvailableAddonPricing[] getPricings() {
        return pricing;
    }

    public String getAddonId() {
        return addon_id;
    }

    public String getAddonGroupId() {
        return addon_group_id;
    }
}
