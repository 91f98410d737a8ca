package ru.ixrobex.alexangan.zvonilka.ui.fragments.base;

/**
 * Все фрагменты для отображения изображения и имени пользователя должны расширять этот фрагмент.
 * <p>
 * Помимо обновления имени и фотографии, он также отвечает за обновление баланса
 */

public abstract class UpdateUserDataFragment extends BaseBadgesFragment {

    /**
     * Subclasses refresh only their own views for name, avatar and balance.
     */
    public abstract void updateDisplayName();

    public abstract void updateAvatar();

    public abstract void updateBalance();
}
