/*
 * One name of a purchasable add-on, read through getName.
 */
package ru.ixrobex.alexangan.zvonilka.api.response_entities.addons;

public class AvailableAddonName {
    private String name;

    public String getName() {
        return name;
    }
}
