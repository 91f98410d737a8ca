package ru.ixrobex.alexangan.zvonilka.api.response_entities;

/**
 * Base of the main server replies, {"status":"success"|"error","data":...}. Each subclass declares
 * its own data field, so this class must not declare one.
 */
public class BaseMainServerResponse {
}
