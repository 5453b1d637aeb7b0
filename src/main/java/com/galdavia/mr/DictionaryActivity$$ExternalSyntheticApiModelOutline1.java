/*
 * Empty abstract class in this package; it declares no members and holds no state or behavior.
 */
package com.galdavia.mr;

public abstract class DictionaryActivity$$ExternalSyntheticApiModelOutline1 {
}
