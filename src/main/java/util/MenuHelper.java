/*
 * Declares a public class with no fields or methods.
 */
package util;

public class MenuHelper {
}
