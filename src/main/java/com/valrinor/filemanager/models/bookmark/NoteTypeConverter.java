/*
 * Converts a TypeMark to its constant name for storage and back; the Object overloads cast their
 * argument and call the typed overloads.
 */
package com.valrinor.filemanager.models.bookmark;

public class NoteTypeConverter {

    public Object convertToDatabaseValue(Object typeMark) {
        return convertToDatabaseValue((TypeMark) typeMark);
    }

    public Object convertToEntityProperty(Object type) {
        return convertToEntityProperty((String) type);
    }

    public String convertToDatabaseValue(TypeMark typeMark) {
        return typeMark.name();
    }

    public TypeMark convertToEntityProperty(String type) {
        // Enum.valueOf throws IllegalArgumentException when no constant has that exact name, so
        // the lowercase text fails where TEXT succeeds.
        return Enum.valueOf(TypeMark.class, type);
    }
}
