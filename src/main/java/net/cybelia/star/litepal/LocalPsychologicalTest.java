package net.cybelia.star.litepal;

import org.litepal.crud.DataSupport;

/**
 * A PsychologicalTest kept on the device.
 */
public class LocalPsychologicalTest extends DataSupport {
    private String objectId;
}
