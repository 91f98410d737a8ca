/*
 * Chat reply carrying one user in a public field.
 */
package ru.ixrobex.alexangan.zvonilka.api.response_entities;

import ru.ixrobex.alexangan.zvonilka.model.chats.ChatUser;

public class UserResponse extends BaseChatServerResponse {
    public ChatUser user;
}
