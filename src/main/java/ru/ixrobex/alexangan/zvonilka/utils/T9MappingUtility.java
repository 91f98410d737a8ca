package ru.ixrobex.alexangan.zvonilka.utils;

/**
 * Maps a lower-case name to keypad digits, one character for each input character, so positions
 * in the result match positions in the name.
 */
public class T9MappingUtility {
    // index = keypad digit
    private static final String[] LATIN = {"", "", "abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv", "wxyz"};
    private static final String[] CYRILLIC = {"", "", "абвг", "деёжз", "ийкл", "мноп", "рсту", "фхцч", "шщъы", "ьэюя"};

    /**
     * Letters become their keypad digit; digits and all other characters are kept as they are.
     */
    public String calculateT9StringFor(String lowerCaseName) {
        StringBuilder builder = new StringBuilder(lowerCaseName.length());
        for (int i = 0; i < lowerCaseName.length(); i++) {
            builder.append(digitFor(lowerCaseName.charAt(i)));
        }
        return builder.toString();
    }

    private char digitFor(char c) {
        for (int digit = 2; digit <= 9; digit++) {
            if (LATIN[digit].indexOf(c) >= 0 || CYRILLIC[digit].indexOf(c) >= 0) {
                return (char) ('0' + digit);
            }
        }
        return c;
    }
}
