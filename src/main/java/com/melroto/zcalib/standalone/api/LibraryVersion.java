/*
 * Keeps the library's version text in a private static field.
 */
package com.melroto.zcalib.standalone.api;

public final class LibraryVersion {
    private static String version = "1.1";
}
