/*
 * Declares a public class in the converters package with no fields or methods.
 */
package ru.dalvilix.safenote.util.converters;

public class ConverterRegistry {
}
