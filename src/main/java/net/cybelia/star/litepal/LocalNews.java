package net.cybelia.star.litepal;

import org.litepal.crud.DataSupport;

/**
 * A News item kept on the device.
 */
public class LocalNews extends DataSupport {
    private String objectId;
}
