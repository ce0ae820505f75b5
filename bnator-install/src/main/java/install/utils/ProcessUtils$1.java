/*
 * Declares an empty package-private class that has no fields, methods or behavior.
 */
package install.utils;

class ProcessUtils$1 {
}
