/*
 * One price option of an add-on: its numeric price, its currency and its price_id.
 */
package ru.ixrobex.alexangan.zvonilka.api.response_entities.addons;

public class AvailableAddonPricing {
    private double price;
    private String currency;
    private String price_id;

    public double getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    public String getPriceId() {
        return price_id;
    }
}
