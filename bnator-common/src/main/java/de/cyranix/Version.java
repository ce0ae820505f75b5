/*
 * Reads the product version and revision once from the classpath resource version.properties and
 * builds version strings from them. getFullVersion joins the two as version.revision. getBuild
 * appends a build number read from a build_<pack>.properties resource. For example, version 3.0,
 * revision 12 and build 7 give 3.0.12.7.
 */
package de.cyranix;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Version {

  private static final String VERSION;
  private static final String REVISION;

  static {
    // If the resource is missing or reading fails, these initial values are kept.
    String[] result = {"", ""};
    try {
      InputStream data = Version.class.getResourceAsStream("/de/cyranix/version.properties");
      if (data != null) {
        try {
          result = getVersion(data);
        }
        finally {
          data.close();
        }
      }
    }
    catch (IOException e) {
    }
    VERSION = result[0];
    REVISION = result[1];
  }

  public static String[] getVersion(InputStream in) throws IOException {
    String[] result = new String[2];
    Properties props = new Properties();
    props.load(in);
    // A key missing from the stream yields null in its slot.
    result[0] = props.getProperty("version");
    result[1] = props.getProperty("revision");
    return result;
  }

  public static String getVersion() {
    return VERSION;
  }
  
  public static String getFullVersion() {
    return VERSION + "." + REVISION;
  }

  public static String getBuild(String fullVersion, InputStream in) throws IOException {
    Properties props = new Properties();
    props.load(in);
    return fullVersion + "." + props.getProperty("build");
  }

  public static String getBuild(InputStream in) throws IOException {
    return getBuild(getFullVersion(), in);
  }

  public static String getBuild(String pack) {
    try {
      // The pack name picks the resource, e.g. "agent" reads build_agent.properties.
      InputStream data = Version.class.getResourceAsStream("/de/cyranix/build_" + pack + ".properties");
      if (data != null) {
        try {
          return getBuild(data);
        }
        finally {
          data.close();
        }
      }
    }
    catch (IOException e) {
    }
    // Without a readable build resource the suffix undef takes the place of the build number.
    return getFullVersion() + ".undef";
  }

}
