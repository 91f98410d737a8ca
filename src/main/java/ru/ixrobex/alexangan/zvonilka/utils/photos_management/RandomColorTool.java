package ru.ixrobex.alexangan.zvonilka.utils.photos_management;

import android.graphics.Color;

import ru.ixrobex.alexangan.zvonilka.utils.Utils;

/**
 * This class implements logic of
 * choose color for contact photo.
 */

public class RandomColorTool {

    private static int[] sColors = {
            Color.parseColor("#FFC3F3"),
            Color.parseColor("#C3D0FF"),
            Color.parseColor("#AFF8C8"),
            Color.parseColor("#FFB9B9"),
            Color.parseColor("#A9EAFF"),
            Color.parseColor("#FFD6AF"),
            Color.parseColor("#DAF4A3"),
            Color.parseColor("#FFE99C"),
            Color.parseColor("#D7D7D7"),
            Color.parseColor("#F7C6B2")
    };

    private int[] mColors;

    /**
     * Public constructor to use color with custom set
     * @param colors Integer array with colors
     */
    public RandomColorTool(int[] colors) {
        // Stored as given. Passing null falls back to the built-in set.
        mColors = colors;
    }

    /**
     * Default constructor, uses the built-in color set
     */
    public RandomColorTool() { }

    /**
     * Method for choose color for within given string
     * @param input Input string
     * @return integer with color
     */
    public int chooseColorFor(String input) {
        int[] colors;
        if (mColors == null) {
            colors = sColors;
        } else {
            colors = mColors;
        }
        int asciiSumm = Utils.getAsciiSummForString(input);
        // Remainder 0 maps to the last index, and others shift down by one, so each color has one
        // remainder. With 10 colors and a sum of 523, 523 % 10 = 3, so the index is 2. An empty
        // array throws ArithmeticException.
        int position = asciiSumm % colors.length;
        if (position == 0) {
            position = colors.length - 1;
        } else {
            position = position - 1;
        }
        return colors[position];
    }
}
