/*
 * Reads and writes configuration values stored as text in the config table (Name, MyValue) and
 * converts them to typed values according to each key's ConfigType. getConfigValue and
 * setConfigValue reach the table through ConnectionWrapper, and the private getValue and setValue
 * convert between that text and STRING, INTEGER, BOOLEAN, FLOAT, LIST (one comma-separated CSV
 * line) and ENUM values. The public getters fall back to the key's default when a row is missing
 * or cannot be parsed. Sub-keyed entries are stored under the name key_subkey, and their defaults
 * come from a Map held as the key's default value.
 */
package de.cyranix.services.impl;

import com.drarivel.hibernate.materials.MappableEnum;
import com.drarivel.hibernate.services.impl.DatabaseService;
import com.generationjava.io.CsvReader;
import com.generationjava.io.CsvWriter;

import de.cyranix.services.ConfigService;
import de.cyranix.services.ConfigServiceException;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.utils.MappableEnumUtils;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

class ConfigServiceImpl extends BNatorServiceImpl<Void, Serializable> implements ConfigService {

	ConfigServiceImpl(DatabaseService dbService) {
		super(dbService, Void.class);
	}

	/**
	 * A missing row and a stored SQL NULL both come back as a null result, and both are reported
	 * as ItemNotFoundException.
	 */
	private String getConfigValue(final String key) throws ItemNotFoundException, ConfigServiceException {
		BNatorServiceImpl<Void, Serializable>.ConnectionWrapper<String> wrapper = new BNatorServiceImpl<Void, Serializable>.ConnectionWrapper<String>() {
			@Override
			protected String doWork(Connection c) throws SQLException {
				PreparedStatement stmt = null;
				String query = "SELECT Name, MyValue FROM config WHERE Name = ?";
				stmt = prepareStatement(query);
				stmt.setString(1, key);
				ResultSet rs = stmt.executeQuery();
				String result;
				if (rs.next()) {
					result = rs.getString("MyValue");
				} else {
					result = null;
				}
				stmt.close();
				return result;
			}
		};
		String result = wrapper.work();

		if (result == null) {
			throw new ItemNotFoundException("key: " + key);
		} else {
			return result;
		}
	}

	/**
	 * Works as an upsert: the name is looked up first, then an UPDATE or an INSERT is run.
	 * Synchronized so that callers on this instance cannot interleave between the lookup and the
	 * write.
	 */
	private synchronized void setConfigValue(final String key, final String value) throws ConfigServiceException {
		new BNatorServiceImpl<Void, Serializable>.ConnectionWrapper<Void>() {
			@Override
			protected Void doWork(Connection c) throws SQLException {
				PreparedStatement stmt = null;
				String query = "SELECT * FROM config WHERE Name = ?";
				stmt = prepareStatement(query);
				stmt.setString(1, key);
				ResultSet rs = stmt.executeQuery();
				if (rs.next()) {
					query = "UPDATE config SET MyValue = ? WHERE Name = ?";
				} else {
					// Both statements take the value first and the name second, so one pair of
					// setString calls below serves either one.
					query = "INSERT INTO config (MyValue, Name) VALUES (?, ?)";
				}
				stmt.close();
				stmt = prepareStatement(query);
				stmt.setString(1, value);
				stmt.setString(2, key);
				stmt.executeUpdate();
				stmt.close();
				return null;
			}
		}.work();
	}

	public synchronized void addLogFileFilter(String filter) throws ConfigServiceException {
		try {
			List<String> filterList = getValue(ConfigKey.ERROR_NUMBER_FILTERS);
			// The list is copied because the stored list comes from Arrays.asList or
			// Collections.emptyList, and neither of those can grow or shrink.
			filterList = new ArrayList<String>(filterList);
			filterList.add(filter);
			setValue(ConfigKey.ERROR_NUMBER_FILTERS, filterList);
		} catch (ConfigServiceException e) {
			e.printStackTrace();
			throw e;
		}
	}

	public synchronized void removeLogFileFilter(String filter) throws ConfigServiceException {
		try {
			List<String> filterList = getValue(ConfigKey.ERROR_NUMBER_FILTERS);
			filterList = new ArrayList<String>(filterList);
			// Only the first equal entry is removed. If the filter is absent, the unchanged list
			// is still written back.
			filterList.remove(filter);
			setValue(ConfigKey.ERROR_NUMBER_FILTERS, filterList);
		} catch (ConfigServiceException e) {
			e.printStackTrace();
			throw e;
		}
	}

	@SuppressWarnings("unchecked")
	private <T> T getValue(String key, T defaultValue, ConfigType type) throws NumberFormatException,
			ItemNotFoundException, IOException {
		// NumberFormatException and ItemNotFoundException pass to the callers, which replace them
		// with the default value.
		switch (type) {
			case STRING:
				return (T) getConfigValue(key);
			case INTEGER:
				return (T) Integer.valueOf(getConfigValue(key));
			case BOOLEAN:
				// Only the exact text true gives true; anything else, such as TRUE or 1, gives
				// false.
				return (T) (Boolean) ("true".equals(getConfigValue(key)));
			case FLOAT:
				return (T) Float.valueOf(getConfigValue(key));
			case LIST:
				// Only the first CSV line is read, so the stored text a,b,c gives the list [a, b,
				// c]. Text that yields no line gives an empty list.
				CsvReader reader = new CsvReader(new StringReader(getConfigValue(key)));
				reader.setFieldDelimiter(',');
				String[] line = reader.readLine();
				if (line != null) {
					return (T) Arrays.asList(line);
				} else {
					return (T) Collections.<String> emptyList();
				}
			case ENUM:
				try {
					// The enum's values() is found by reflection on the default value's class, so
					// an ENUM key needs a non-null default. If the stored text matches no mapped
					// value, or reflection fails, the default is returned.
					MappableEnum<String>[] values = (MappableEnum<String>[]) defaultValue.getClass()
							.getMethod("values").invoke(null);
					T value = (T) MappableEnumUtils.getEnum(values, getConfigValue(key));
					if (value == null) {
						value = defaultValue;
					}
					return value;
				} catch (IllegalAccessException e) {
					return defaultValue;
				} catch (InvocationTargetException e) {
					return defaultValue;
				} catch (NoSuchMethodException e) {
					return defaultValue;
				}
		}
		// Reached only for a type that none of the cases above handles.
		return null;
	}

	@SuppressWarnings("unchecked")
	public <T> T getValue(ConfigKey key) {
		// A missing row, an unparsable number or a CSV read error all yield the key's default, so
		// callers never see those failures.
		try {
			return (T) getValue(key.getKey(), key.getDefaultValue(), key.getType());
		} catch (NumberFormatException e) {
			return (T) key.getDefaultValue();
		} catch (IOException e) {
			return (T) key.getDefaultValue();
		} catch (ItemNotFoundException e) {
			return (T) key.getDefaultValue();
		}
	}

	/**
	 * @see de.cyranix.services.ConfigService#getIntegerValue(de.cyranix.services.ConfigService.ConfigKey)
	 */
	public int getIntegerValue(ConfigKey key) throws ConfigServiceException {
		// The unboxing cast requires an INTEGER key whose default is an Integer.
		return (Integer) getValue(key);
	}

	/**
	 * @see de.cyranix.services.ConfigService#getBooleanValue(de.cyranix.services.ConfigService.ConfigKey)
	 */
	public boolean getBooleanValue(ConfigKey key) throws ConfigServiceException {
		return (Boolean) getValue(key);
	}

	/**
	 * @see de.cyranix.services.ConfigService#getFloatValue(de.cyranix.services.ConfigService.ConfigKey)
	 */
	public float getFloatValue(ConfigKey key) throws ConfigServiceException {
		return (Float) getValue(key);
	}

	@SuppressWarnings("unchecked")
	public <T> T getValue(ConfigKey key, String subkey) {
		try {
			// For a key X and the subkey de, the row name is X_de. The default is the Map entry
			// for that subkey.
			return getValue(key.getKey() + "_" + subkey, ((Map<String, T>) key.getDefaultValue()).get(subkey), key
					.getType());
		} catch (NumberFormatException e) {
			return ((Map<String, T>) key.getDefaultValue()).get(subkey);
		} catch (IOException e) {
			return ((Map<String, T>) key.getDefaultValue()).get(subkey);
		} catch (ItemNotFoundException e) {
			return ((Map<String, T>) key.getDefaultValue()).get(subkey);
		}
	}

	@SuppressWarnings("unchecked")
	private <T> void setValue(String key, ConfigType type, T value) {
		// This is the inverse of getValue. Booleans become true or false, numbers use toString,
		// lists become one CSV line and enums their mapped value. A null STRING is stored as empty
		// text.
		String v;
		switch (type) {
			case STRING:
				v = value != null ? (String) value : "";
				break;
			case INTEGER:
				v = ((Integer) value).toString();
				break;
			case BOOLEAN:
				v = ((Boolean) value) ? "true" : "false";
				break;
			case FLOAT:
				v = ((Float) value).toString();
				break;
			case LIST:
				List<String> list = (List<String>) value;
				StringWriter stringWriter = new StringWriter();
				CsvWriter writer = new CsvWriter(stringWriter);
				writer.setFieldDelimiter(',');
				try {
					writer.writeLine(list.toArray(new String[list.size()]));
					writer.close();
					v = stringWriter.toString();
				} catch (IOException e) {
					// A CSV write error stores empty text instead of failing.
					v = "";
				}
				break;
			case ENUM:
				MappableEnum<String> enumValue = (MappableEnum<String>) value;
				v = enumValue.getMappedValue();
				break;
			default:
				// Types without a case here are not written at all.
				return;
		}
		setConfigValue(key, v);
	}

	public <T> void setValue(ConfigKey key, T value) {
		// A null value stores the key's default instead.
		setValue(key.getKey(), key.getType(), (value != null) ? value : key.getDefaultValue());
	}

	@SuppressWarnings("unchecked")
	public <T> void setValue(ConfigKey key, String subkey, T value) {
		setValue(key.getKey() + "_" + subkey, key.getType(), (value != null) ? value : ((Map<String, T>) key
				.getDefaultValue()).get(subkey));
	}
}
