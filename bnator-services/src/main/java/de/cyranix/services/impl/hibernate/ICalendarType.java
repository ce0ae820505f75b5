/*
 * Hibernate user type that stores an ical4j Calendar as iCalendar text in one CLOB column. On
 * write, nullSafeSet serializes the calendar with CalendarOutputter into a char array and streams
 * it to the statement. On read, nullSafeGet parses the column's character stream with
 * CalendarBuilder. Because the type is declared mutable, Hibernate relies on deepCopy, assemble
 * and disassemble, and each of them copies through the Calendar copy constructor. Cached and
 * snapshot values therefore do not share an instance with the entity.
 */
package de.cyranix.services.impl.hibernate;

import java.io.CharArrayReader;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import net.fortuna.ical4j.data.CalendarBuilder;
import net.fortuna.ical4j.data.CalendarOutputter;
import net.fortuna.ical4j.data.ParserException;
import net.fortuna.ical4j.model.Calendar;
import net.fortuna.ical4j.model.ValidationException;

import org.hibernate.HibernateException;
import org.hibernate.usertype.UserType;

public class ICalendarType implements UserType {

    /**
     * One CLOB column per mapped property; nullSafeGet reads only the first column name
     * accordingly.
     */
    private static final int[] SQL_TYPES = { Types.CLOB };

    /**
     * Any failure while copying, including a failed cast of a non-Calendar value, is wrapped in
     * HibernateException.
     */
    public Object assemble(Serializable cached, Object owner) throws HibernateException {
        try {
            return new Calendar((Calendar) cached);
        } catch (Exception e) {
            throw new HibernateException(e);
        }
    }

    public Object deepCopy(Object value) throws HibernateException {
        // Null is passed through, for replace too; assemble and disassemble have no null check.
        if (value == null)
            return null;

        try {
            return new Calendar((Calendar) value);
        } catch (Exception e) {
            throw new HibernateException(e);
        }
    }

    public Serializable disassemble(Object value) throws HibernateException {
        try {
            return new Calendar((Calendar) value);
        } catch (Exception e) {
            throw new HibernateException(e);
        }
    }

    /**
     * Two nulls are equal; otherwise Calendar.equals decides. Hibernate uses this to compare the
     * current value with its snapshot when checking for changes.
     */
    public boolean equals(Object x, Object y) throws HibernateException {
        if (x == null)
            return y == null;

        return x.equals(y);
    }

    public int hashCode(Object x) throws HibernateException {
        return x.hashCode();
    }

    public boolean isMutable() {
        return true;
    }

    public Object nullSafeGet(ResultSet rs, String[] names, Object owner) throws HibernateException, SQLException {
        // A SQL NULL gives a null stream here, which maps to a null property without parsing.
        Reader reader = rs.getCharacterStream(names[0]);
        if (reader == null)
            return null;

        try {
            CalendarBuilder calendarBuilder = new CalendarBuilder();
            return calendarBuilder.build(reader);
        } catch (IOException e) {
            throw new HibernateException("unable to parse calendar", e);
        } catch (ParserException e) {
            throw new HibernateException("unable to parse calendar", e);
        }
    }

    /**
     * A null calendar is written as a CLOB-typed SQL NULL. Validation or I/O errors from the
     * outputter become HibernateException, so an invalid calendar is never stored.
     */
    public void nullSafeSet(PreparedStatement st, Object value, int index) throws HibernateException, SQLException {
        if (value != null) {
            try {
                CharArrayWriter writer = new CharArrayWriter();
                CalendarOutputter calendarOutputter = new CalendarOutputter();
                calendarOutputter.output((Calendar) value, writer);
                writer.flush();

                char[] data = writer.toCharArray();

                // The length passed is the char count of the serialized text, which matches the
                // reader supplied with it.
                st.setCharacterStream(index, new CharArrayReader(data), data.length);
            } catch (IOException e) {
                throw new HibernateException(e);
            } catch (ValidationException e) {
                throw new HibernateException(e);
            }
        } else
            st.setNull(index, Types.CLOB);
    }

    public Object replace(Object original, Object target, Object owner) throws HibernateException {
        // The merge result is a copy of the original, so target is never changed; a null original
        // merges as null.
        return deepCopy(original);
    }

    @SuppressWarnings("unchecked")
    public Class<Calendar> returnedClass() {
        return Calendar.class;
    }

    public int[] sqlTypes() {
        return SQL_TYPES;
    }

}
