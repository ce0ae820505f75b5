/*
 * Wraps a single right name, fixed at construction since there is no setter.
 */
package de.cyranix.db.materials;

public class ServerRight {
    private String name;
    
    public ServerRight(String name){
        this.name = name;
    }

    public String getName() {
        return name;
    }
    
}
