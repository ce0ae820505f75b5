package de.cyranix.materials;

import com.drarivel.hibernate.materials.MappableEnum;
import com.drarivel.hibernate.materials.Persistable;

import java.util.HashSet;
import java.util.Set;

/**
 * A user of the monitor (table users). The password is kept encrypted by PasswordService.
 */
public class User extends Persistable<Long> {

    private static final long serialVersionUID = 1L;

    /**
     * Kind of user, stored by its mapped value in the Admin column; 1 marks an administrator.
     */
    public enum Type implements MappableEnum<Integer> {
        USER(0), ADMIN(1), FIRSTLEVEL(2);

        private int value;

        private Type(int value) {
            this.value = value;
        }

        @Override
        public Integer getMappedValue() {
            return this.value;
        }
    }

    private String name;

    private String email;

    private String password;

    private Type type;

    private boolean loginAllowed = true;

    private Set<UserGroup> userGroups = new HashSet<UserGroup>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public boolean isLoginAllowed() {
        return loginAllowed;
    }

    /**
     * Null (a row that never set the flag) means allowed.
     */
    public void setLoginAllowed(Boolean loginAllowed) {
        this.loginAllowed = loginAllowed != null ? loginAllowed : true;
    }

    public Set<UserGroup> getUserGroups() {
        return userGroups;
    }

    public void setUserGroups(Set<UserGroup> userGroups) {
        this.userGroups = userGroups;
    }
}
