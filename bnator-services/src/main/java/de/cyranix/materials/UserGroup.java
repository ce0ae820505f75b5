package de.cyranix.materials;

import com.drarivel.hibernate.materials.Persistable;

import java.util.HashSet;
import java.util.Set;

/**
 * A group of users (table groups, members in user2group); permissions are granted to groups.
 */
public class UserGroup extends Persistable<Long> {

    private static final long serialVersionUID = 1L;

    private String name;

    private Set<User> users = new HashSet<User>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Set<User> getUsers() {
        return users;
    }

    public void setUsers(Set<User> users) {
        this.users = users;
    }
}
