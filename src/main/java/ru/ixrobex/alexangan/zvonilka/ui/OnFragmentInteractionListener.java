/*
 * Callbacks that fragments use to ask their host activity for work. This covers logging out,
 * hiding the keyboard, opening screens, profile and settings changes, rate and number checks,
 * placing calls, and starting or deleting chats. BaseActivity implements every method, many with
 * empty bodies that a subclass may replace.
 */
package ru.ixrobex.alexangan.zvonilka.ui;

import ru.ixrobex.alexangan.zvonilka.realm.ContactsRealm;

public interface OnFragmentInteractionListener {

    void logout(String messageOnStart);

    void hideSoftKeyboard();

    void openUserProfileFragment();

    void onAddonsEnvoked();

    void onUserChangeAvatarEnvoked();

    void onUserChangeNameEnvoked(String firstName);

    void onUserChangeNumberEnvoked();

    void onUserFreeMinutesEnvoked();

    void onUserTopupEnvoked(int amount);

    void onUserFAQEnvoked();

    void onUserReceiveCallsSettingEnvoked(boolean newValue);

    void fetchRateFor(String sipNumber);

    void checkIfInternalNumber(String number);

    void openCallsFragment();

    void openAllContactsFragment(ContactsRealm.ContactsMode mode);

    void openChatsFragment();

    void onUserCallEnvoked(String sipNumber, String dialNumber,
                             String contactName, long contactId);

    void onInviteToChatEnvoked(String userSipNumber);

    void onDeleteConversationEnvoked(long id);

    void openNewContactFragment();

    void openCalleeFragment(String sipNumber, String dialNumber, long contactId);

    void openEditProfileFragment();
}
