/*
 * Supplies the untyped List of items that a Config carries.
 */
package app.config;

import java.util.List;

public interface ItemSource {

    List getItems();
}
