/*
 * Returns a random UUID as 32 hex characters with no hyphens.
 */
package com.melsatec.roadexame.util;

import java.util.UUID;

public class UUIDTool {

    public static String getUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
