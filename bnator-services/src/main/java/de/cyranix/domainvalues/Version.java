/*
 * Holds a dotted numeric version and compares versions part by part, treating missing trailing
 * parts as zero, so 1.2 equals 1.2.0 and 1.10 ranks above 1.9.
 */
package de.cyranix.domainvalues;

public class Version implements Comparable<Version> {
  private int[] version;
  
  public Version(int... version) {
    this.version = version;
  }
  
  /**
   * Keeps only the text before the first character that is neither digit nor dot, so 2.4.1-beta
   * parses to 2, 4, 1. Text starting with a letter leaves an empty part, and parseInt throws
   * NumberFormatException.
   */
  public static Version valueOf(String v) {
    String[] split = v.split("[^.0-9]");
    split = split[0].split("\\.");
    int[] version = new int[split.length];
    for (int i = 0; i < split.length; i++) {
      version[i] = Integer.parseInt(split[i]);
    }
    return new Version(version);
  }
  
  public String toString() {
    StringBuilder sb = new StringBuilder();
    for (int i : version) {
      if (sb.length() > 0) {
        sb.append(".");
      }
      sb.append(i);
    }
    return sb.toString();
  }
  
  public int compareTo(Version other) {
    int[] otherVersion = other.getVersion();
    for (int i = 0; i < version.length || i < otherVersion.length; i++) {
      int thisPart = (i < version.length) ? version[i] : 0;
      int otherPart = (i < otherVersion.length) ? otherVersion[i] : 0;
      if (thisPart < otherPart) return -1;
      if (otherPart < thisPart) return 1;
    }
    return 0;
  }

  private int[] getVersion() {
    return version;
  }
}
