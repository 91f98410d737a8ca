/*
 * One upgrade name with the language it is in.
 */
package ru.ixrobex.alexangan.zvonilka.api.response_entities.upgrades;

public class Name {
    public String lang;
    public String name;
}
