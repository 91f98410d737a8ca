package ru.ixrobex.alexangan.zvonilka.api.response_entities.upgrades;

/**
 * A service upgrade: its names by language, the minutes per month it adds and its prices.
 */
public class UpgradeDataItem {
    public Name[] names = new Name[0];
    public int plan_credit;
    public Pricing[] pricing = new Pricing[0];
}
