/*
 * Subclass of KeyedItem that adds no members of its own.
 */
package app.model;

import com.dorvaren.yonkinlib.KeyedItem;

public class BaseScreen extends KeyedItem {
}
