package ru.ixrobex.alexangan.zvonilka.api.response_entities.upgrades;

/**
 * price is a decimal string; id is sent back as price_id.
 */
public class Pricing {
    public String id;
    public String price;
    public String currency;
}
