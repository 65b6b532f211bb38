/*
 * Holds the app's custom permission name as a string constant for code to reference.
 */
package com.solnelin.internbird;

public final class Manifest { 
    public static final class permission { 
        public static final String internbird = "getui.permission.GetuiService.com.solnelin.internbird"; 
    } 
}
