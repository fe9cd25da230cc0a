/*
 * Declares PermissionUtil as a public class with no fields or methods.
 */
package com.taltelin.sdownloader;

public class PermissionUtil {

}
