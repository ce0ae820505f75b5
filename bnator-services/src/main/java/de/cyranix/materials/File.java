/*
 * Named blob with an Integer id type.
 */
package de.cyranix.materials;

import com.drarivel.hibernate.materials.Persistable;

/**
 * A stored file: its name and content.
 */
public class File extends Persistable<Integer> {

    private static final long serialVersionUID = 1L;

    private String name;

    private byte[] data;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the held array itself; changes to it change the stored content.
     */
    public byte[] getData() {
        return data;
    }

    /**
     * Keeps the caller's array, not a copy.
     */
    public void setData(byte[] data) {
        this.data = data;
    }
}
