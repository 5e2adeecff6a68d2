/*
 * Shared constants: ten string values and four short codes, 0 through 3, named for folder, text,
 * image and video items.
 */
package com.evvito.helpers;

public class Constants {

    public static final String CURRENT_PATTERN = "pattern";
    public static final String CURRENT_PASS = "curpass";
    public static final String CURRENT_PIN = "pin";
    public static final String CURRENT_FINGERPRINT = "cfinger";
    public static final String INFO_SHOW = "infoshow";
    public final static String MEMORY = "memory";
    public static final String UNINSTALL_PROTECTION = "uninstallProtection";
    public final static String ANSW_REC = "recansw";
    public final static String QUESTION_REC = "recquest";
    public final static String CURRENT_SKIN_ID = "curskinid";
    /**
     * The four codes are distinct, so code comparing against them can tell the kinds apart;
     * another kind would need an unused value.
     */
    public static final short FOLDER = 0;
    public static final short TEXT = 1;
    public static final short IMAGE = 2;
    public static final short VIDEO = 3;

}
