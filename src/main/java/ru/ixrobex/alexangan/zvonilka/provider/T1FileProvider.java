/*
 * Subclass of FileProvider that adds no behaviour of its own.
 */
package ru.ixrobex.alexangan.zvonilka.provider;

import androidx.core.content.FileProvider;

public class T1FileProvider extends FileProvider {
}
