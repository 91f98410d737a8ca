package ru.ixrobex.alexangan.zvonilka.utils;

public class PhoneNumberUtils {

    /**
     * Keeps digits, '*', '#' and a leading '+'; drops spaces, dashes, brackets and the rest.
     */
    public static String removeRedundantCharacters(String number) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < number.length(); i++) {
            char c = number.charAt(i);
            if ((c >= '0' && c <= '9') || c == '*' || c == '#' || (c == '+' && builder.length() == 0)) {
                builder.append(c);
            }
        }
        return builder.toString();
    }
}
