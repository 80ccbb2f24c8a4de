/*
 * Immutable major.minor.patch triple with a default of 2.0.0 and an at-least comparison.
 */
package app.training;

public final class Version
{
  public static final Version DEFAULT = new Version(2, 0, 0);
  
  public final int major;
  public final int minor;
  public final int patch;
  
  public Version(int major, int minor, int patch)
  {
    this.major = major;
    this.minor = minor;
    this.patch = patch;
  }
  
  /**
   * Compares major, then minor, then patch, and counts equality as meeting the minimum: 2.1.0
   * against 2.0.5 gives true, 1.9.9 against 2.0.0 gives false, and 2.0.0 against itself gives
   * true.
   */
  public boolean isAtLeast(Version minVersion)
  {
    boolean result = false;
    if (major > minVersion.major)
    {
      result = true;
    }
    else if (major == minVersion.major)
    {
      if (minor > minVersion.minor) {
        result = true;
      } else if (minor == minVersion.minor)
      {
        if (patch > minVersion.patch) {
          result = true;
        } else if (patch == minVersion.patch) {
          result = true;
        }
      }
    }
    return result;
  }
  
  public int getMajor()
  {
    return major;
  }
  
  public int getMinor()
  {
    return minor;
  }
  
  public int getPatch()
  {
    return patch;
  }
  
  @Override
  public String toString()
  {
    // DEFAULT formats as 2.0.0.
    return major + "." + minor + "." + patch;
  }
}
