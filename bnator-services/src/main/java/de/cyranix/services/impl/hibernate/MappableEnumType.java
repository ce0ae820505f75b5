/*
 * Maps constants of an enum that implements MappableEnum to one column holding each constant's
 * mapped value. setParameterValues must run before anything else: it loads the enum class, caches
 * its constants and picks the Hibernate basic type that sqlTypes, nullSafeGet and nullSafeSet all
 * use. Reading turns the column value back into a constant through MappableEnumUtils.getEnum over
 * the cached constants, and writing stores getMappedValue. Constants are treated as immutable, so
 * copying, caching and replacing hand back the same object.
 */
package de.cyranix.services.impl.hibernate;

import com.drarivel.hibernate.materials.MappableEnum;

import de.cyranix.utils.MappableEnumUtils;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import org.hibernate.HibernateException;
import org.hibernate.type.NullableType;
import org.hibernate.type.TypeFactory;
import org.hibernate.usertype.ParameterizedType;
import org.hibernate.usertype.UserType;

/**
 * Hibernate type storing a MappableEnum as its mapped value; the parameter "enumClass" names the
 * enum. The column type follows the class of the mapped value (e.g. Integer gives an int column).
 */
public class MappableEnumType implements UserType, ParameterizedType {

    private Class<?> enumClass;

    private MappableEnum<Serializable>[] values;

    private NullableType valueType;

    @SuppressWarnings("unchecked")
    public void setParameterValues(Properties parameters) {
        try {
            enumClass = Class.forName(parameters.getProperty("enumClass"));
        } catch (ClassNotFoundException e) {
            throw new HibernateException(e);
        }
        // getEnumConstants returns null for a class that is not an enum, and the cast takes each
        // constant to implement MappableEnum.
        values = (MappableEnum<Serializable>[]) enumClass.getEnumConstants();
        // Only the first constant picks the type, so an enum with no constants fails here with
        // ArrayIndexOutOfBoundsException.
        valueType = (NullableType) TypeFactory.basic(values[0].getMappedValue().getClass().getName());
    }

    public int[] sqlTypes() {
        return new int[] { valueType.sqlType() };
    }

    public Class<?> returnedClass() {
        return enumClass;
    }

    public Object nullSafeGet(ResultSet rs, String[] names, Object owner) throws HibernateException, SQLException {
        // Only the first column name is read, matching the single entry sqlTypes reports.
        Serializable value = (Serializable) valueType.nullSafeGet(rs, names[0]);
        // A value no constant maps to is read as null.
        return value == null ? null : MappableEnumUtils.getEnum(values, value);
    }

    @SuppressWarnings("unchecked")
    public void nullSafeSet(PreparedStatement st, Object value, int index) throws HibernateException, SQLException {
        valueType.nullSafeSet(st, value == null ? null : ((MappableEnum<Serializable>) value).getMappedValue(), index);
    }

    /**
     * Identity is enough because each enum constant exists once per class loader.
     */
    public boolean equals(Object x, Object y) throws HibernateException {
        return x == y;
    }

    public int hashCode(Object x) throws HibernateException {
        return x.hashCode();
    }

    /**
     * Returning the same object is consistent with isMutable being false, as in disassemble,
     * assemble and replace below.
     */
    public Object deepCopy(Object value) throws HibernateException {
        return value;
    }

    public boolean isMutable() {
        return false;
    }

    public Serializable disassemble(Object value) throws HibernateException {
        return (Serializable) value;
    }

    public Object assemble(Serializable cached, Object owner) throws HibernateException {
        return cached;
    }

    public Object replace(Object original, Object target, Object owner) throws HibernateException {
        return original;
    }
}
