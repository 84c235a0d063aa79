/*
 * Returns a new random UUID in its standard 36-character hyphenated text form.
 */
package com.cloud.ls.util;

import java.util.UUID;

public class GUIDCreator
{

    public static String generate()
    {
        return UUID.randomUUID().toString();
    }

}
