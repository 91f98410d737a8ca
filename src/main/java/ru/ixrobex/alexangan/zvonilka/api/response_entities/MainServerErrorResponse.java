package ru.ixrobex.alexangan.zvonilka.api.response_entities;

/**
 * A main server error, {"status":"error","data":"<text shown to the user>"}.
 */
public class MainServerErrorResponse extends BaseMainServerResponse {
    private String data;

    public String getData() {
        return data;
    }
}
