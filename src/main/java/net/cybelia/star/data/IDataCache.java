package net.cybelia.star.data;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Data that writes itself to and reads itself from a binary cache.
 */
public interface IDataCache {
    void saveData(DataOutputStream dos);

    void loadData(DataInputStream dis);
}
