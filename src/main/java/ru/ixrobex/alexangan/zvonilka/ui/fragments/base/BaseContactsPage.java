/*
 * List page of address-book contacts with a quick-dial button on each row. createAdapter builds a
 * ContactsAdapter for the filter mode chosen by the subclass. The adapter's quick-dial callback
 * picks one phone number and passes it to the host listener through onUserCallEnvoked. A plain row
 * tap instead opens the callee screen for that contact id.
 */
package ru.ixrobex.alexangan.zvonilka.ui.fragments.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.List;

import ru.ixrobex.alexangan.zvonilka.R;
import ru.ixrobex.alexangan.zvonilka.ZvonilkaApplication;
import ru.ixrobex.alexangan.zvonilka.model.ContactsBookItem;
import ru.ixrobex.alexangan.zvonilka.model.Phone;
import ru.ixrobex.alexangan.zvonilka.model.RecentCall;
import ru.ixrobex.alexangan.zvonilka.realm.ContactsRealm;
import ru.ixrobex.alexangan.zvonilka.realm.dispatcher.RealmDispatcher;
import ru.ixrobex.alexangan.zvonilka.ui.adapters.BaseCountListenerAdapter;
import ru.ixrobex.alexangan.zvonilka.ui.adapters.ContactsAdapter;

/**
 *     Базовая страница с лист-айтемами типа контакт
 *     c фиксированной кнопкой быстрого звонка абоненту
 */
public abstract class BaseContactsPage extends BasePageListFragment {

    @Override
    protected int getEmptyListMessageResource() {
        return R.string.empty_list_contacts_message;
    }

    @Override
    protected BaseCountListenerAdapter createAdapter() {
        ContactsRealm.ContactsMode contactsMode = getContactsFilterMode();
        // The adapter is built on the application context, not on the hosting activity.
        return new ContactsAdapter(ZvonilkaApplication.sApplicationContext, contactsMode, ContactsAdapter.RightButtonsMode.QUICKDIAL, new ContactsAdapter.OnContactQuickDialClickListener() {
            @Override
            public void onContactQuickDialClick(ContactsBookItem contactsBookItem) {
                List<Phone> phones = contactsBookItem.realmGet$phones();
                final String sipNumber = contactsBookItem.realmGet$sipNumber();
                //Попытка определить наиболее вероятный номер абонента
                //Сначала он должен быть sip,потом вызывается обычная логика
                Phone phone = null;
                // The first phone flagged as a Zvonilka number, or equal to a non-empty SIP
                // number, wins over all call history. A contact with no phones has nothing to dial.
                for (Phone phoneCheck : phones) {
                    if (phoneCheck.realmGet$isZvonilkaNumber() || (!TextUtils.isEmpty(sipNumber) && sipNumber.equals(phoneCheck.realmGet$number()))) {
                        phone = phoneCheck;
                        break;
                    }
                }
                // Choice order: first a flagged or SIP-matching phone, then the phone most
                // recently found in call history, then the first phone in the list. The display
                // number and contact id go along, with an empty string as the third argument.
                if (phone != null) {
                    mListener.onUserCallEnvoked(phone.realmGet$number(), phone.realmGet$displayNumber(), "", contactsBookItem.realmGet$contactId());
                } else if (phones.size() > 0) { //обычная логика - по самому свежему звонку на номер телефона если есть  (а если нет то по первому номеру..
                    // Builds one OR query over all of the contact's numbers. For example, phones
                    // A, B and C give phoneNumber == A or phoneNumber == B or phoneNumber == C.
                    RealmQuery<RecentCall> recentCallRealmQuery = RealmDispatcher.sharedRealm.where(RecentCall.class);
                    for (int i = 0; i < phones.size(); i++) {
                        // or() goes only between conditions, never before the first one.
                        if (i != 0) {
                            recentCallRealmQuery.or();
                        }
                        recentCallRealmQuery.equalTo("phoneNumber", phones.get(i).realmGet$number());
                    }
                    // Sorting by date descending puts the latest call to any of those numbers at
                    // index 0. That number may differ from the first phone in the list.
                    RealmResults<RecentCall> results = recentCallRealmQuery.findAll().sort("date", Sort.DESCENDING);
                    if (results.size() > 0) {
                        // The call uses the number and display number stored on the history
                        // record, not the ones on the Phone object.
                        mListener.onUserCallEnvoked(results.get(0).getPhoneNumber(), results.get(0).getDisplayNumber(), "", contactsBookItem.realmGet$contactId());
                    } else {//если звонков не было берем первый любой
                        Phone firstPhone = phones.get(0);
                        mListener.onUserCallEnvoked(firstPhone.realmGet$number(), firstPhone.realmGet$displayNumber(),"", contactsBookItem.realmGet$contactId());
                    }
                }
            }
        });
    }

    /**
     * Chooses which contacts the adapter lists; it is read each time createAdapter builds an
     * adapter.
     */
    protected abstract ContactsRealm.ContactsMode getContactsFilterMode();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Items that are not ContactsBookItem are ignored on tap. The callee screen gets only the
        // contact id, with null for both number arguments.
        mListView.setOnItemClickListener((adapterView, v, position, l) -> {
            Object item = mAdapter.getItem(position);
            if (item instanceof ContactsBookItem) {
                ContactsBookItem contactsBookItem = (ContactsBookItem) item;
                mListener.openCalleeFragment(null, null, contactsBookItem.realmGet$contactId());
            }
        });
    }
}
