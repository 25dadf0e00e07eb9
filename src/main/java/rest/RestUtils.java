/*
 * Declares an empty package-private class in the rest package.
 */
package rest;

class RestUtils {
}
