package ru.ixrobex.alexangan.zvonilka.api.response_entities.addons;

/**
 * A local number (DID) the extension holds; status is shown while it has no number yet.
 */
public class MyAddon {
    private String name;
    private String number;
    private String status;

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getStatus() {
        return status;
    }
}
