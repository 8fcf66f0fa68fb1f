/*
 * Declares a contract for exposing an Entry array, a Descriptor copy, and a value class.
 */
package app.descriptor;

import app.Entry;

public abstract interface Descriptor {

    public Entry[] getEntries();

    public Descriptor copy();

    public Class<?> getValueType();
}
