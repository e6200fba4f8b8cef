package net.cybelia.star.data;

import java.io.Serializable;

/**
 * A constellation's luck, parsed from the json of the backend's Luck rows.
 */
public class ConstellationData implements Serializable {
    private static final long serialVersionUID = 1L;
}
