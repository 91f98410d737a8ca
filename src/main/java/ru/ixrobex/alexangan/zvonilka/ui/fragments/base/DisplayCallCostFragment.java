package ru.ixrobex.alexangan.zvonilka.ui.fragments.base;

import ru.ixrobex.alexangan.zvonilka.api.tasks.CheckRateTask;

/**
 * Если фрагмент реализует этот интерфейс, значит, фрагмент может обрабатывать обновление элементов ui,
 * которые показывают информацию о стоимости вызовов для одного вызова.
 */
public interface DisplayCallCostFragment {

    /**
     * Этот обратный вызов создается адаптером списка, когда информация о стоимости успешно загружена.
     * Реализация ответственна за определение, есть ли в данный момент в иерархии представлений вид,
     * привязанный к  number
     *
     * @param number number to which the cost info is referring to
     */
    void displayCostForNumber(String number, CheckRateTask.RateResponseEntity response);
}
