package oracle.adf.view.rich.automation.test;

import java.util.HashMap;
import java.util.Map;

/**
 * This class represents a view of a browser binary that contains some information about what
 * type of binary it is and where to find it.
 */
public class Browser
{

  /**
   * Enum specifying the well-known browser types that are considered for testing execution.
   */
  public enum BrowserType
  {
    /**
     * The cachable flag is only stored and returned by isCachable; nothing in this class acts on
     * it.
     */
    CHROME("Chrome", "*googlechrome", true),
    SAFARI("Safari", "*safari", true),
    FIREFOX("Firefox", "*firefox", true),
    INTERNET_EXPLORER("IE", "*iexplore", false),
    ANDROID_BROWSER("Android", "*android", true),
    IOS_SAFARI("IOS Safari", "*ios", false);

    /**
     * Creates a new instance of BrowserType.
     * @param name The simple name for the browser type
     * @param seleniumIdentifier the identifier used by Selenium to identifier this browser type in
     *          a test session
     * @param cachable whether the browser type is cacheable by Selenium
     */
    BrowserType(String name, String seleniumIdentifier, Boolean cachable)
    {
      // The display name doubles as the key in the display-name lookup map and as the toString
      // text, so two constants sharing a name would leave only the last one reachable through
      // valueOfDisplayName.
      _displayName = name;
      _seleniumIdentifier = seleniumIdentifier;
      _cachable = cachable;

    }

    /**
     * Returns the display name of the browser type
     * @return the display name of the browser type
     */
    public String getDisplayName()
    {
      return _displayName;
    }

    /**
     * Returns whether the browser type is cacheable or not.
     * @return whether the browser type is cacheable or not
     */
    public Boolean isCachable()
    {
      return _cachable;
    }

    /**
     * Returns the display name of the browser type
     * @return the display name of the browser type
     * @see java.lang.Enum#toString()
     */
    @Override
    public String toString()
    {
      return getDisplayName();
    }

    /**
     * Gets a browser type that matches the selenium identifier.
     * @param seleniumIdentifier the identifier by which the browser type is uniquely identified by
     *          Selenium. (Corresponds to {@link #_seleniumIdentifier}).
     * @return The browser type that matches the identifier or null.
     */
    public static BrowserType fromSeleniumIdentifier(String seleniumIdentifier)
    {
      // A linear scan over the six constants; an exact, case-sensitive match is required, so
      // "*GoogleChrome" or a trailing space yields null.
      for (BrowserType type : BrowserType.values())
      {
        if (type._seleniumIdentifier.equals(seleniumIdentifier))
        {
          return type;
        }
      }
      // Null rather than an exception, so callers must check; a null argument also lands here
      // because equals(null) is false.
      return null;
    }

    /**
     * Looks up by display name, not by constant name: "IE" matches INTERNET_EXPLORER but
     * "INTERNET_EXPLORER" returns null. The lookup is case-sensitive.
     */
    public static BrowserType valueOfDisplayName(String name)
    {
      return _NAME_TO_BROWSER_TYPE.get(name);
    }

    /**
     * Filled by the static block below, which runs after every constant is constructed; enum
     * constants are initialized before other static fields, so the loop sees all six.
     */
    private static final Map<String, BrowserType> _NAME_TO_BROWSER_TYPE =
      new HashMap<String, Browser.BrowserType>();

    private final String  _seleniumIdentifier;
    private final String  _displayName;
    private final Boolean _cachable;
    static
    {
      for (BrowserType type : BrowserType.class.getEnumConstants())
      {
        // Keys come from toString, which returns the display name, so overriding toString on a
        // constant would change the lookup key.
        _NAME_TO_BROWSER_TYPE.put(type.toString(), type);
      }
    }
  }

  /**
   * Default Firefox browser object.
   */
  public static final Browser DEFAULT_FIREFOX     =
    new Browser("default-firefox", BrowserType.FIREFOX, null, "Unknown");

  /**
   * Default Chrome browser object.
   */
  public static final Browser DEFAULT_CHROME =
    new Browser("default-chrome", BrowserType.CHROME, null, "Unknown");

  /**
   * Default Internet Explorer browser object.
   */
  public static final Browser DEFAULT_IE     =
    new Browser("default-ie", BrowserType.INTERNET_EXPLORER, null, "Unknown");

  /**
   * Default Safari browser object.
   */
  public static final Browser DEFAULT_SAFARI =
    new Browser("default-safari", BrowserType.SAFARI, null, "Unknown");

  /**
   * Default Android browser object.
   */
  public static final Browser DEFAULT_ANDROID_BROWSER =
    new Browser("default-android", BrowserType.ANDROID_BROWSER, null, "Unknown");

  /**
   * Default iOS browser object.
   */
  public static final Browser DEFAULT_IOS_SAFARI =
    new Browser("default-ios-safari", BrowserType.IOS_SAFARI, "127.0.0.1:3001", "Unknown");

  /**
   * Constructor. Constructs a browser object with the specified id, browser type, binary path and
   * version.
   * @param id A browser id.
   * @param browserType the enum of the browser type
   * @param binaryPath The path to the browser executable. If null, the default one for the browser
   *          type will be used and associated with the browser id.
   * @param version The browser version.
   */

  public Browser(String id, BrowserType browserType, String binaryPath, String version)
  {
    _id = id;
    _browserType = browserType;
    // With a path the string becomes the identifier, a single space, then the path, e.g. "*firefox
    // /usr/bin/firefox"; getExecutable relies on that first space to split it back.
    _seleniumBrowserString =
        binaryPath == null ? browserType._seleniumIdentifier : browserType._seleniumIdentifier
                                                               + " " + binaryPath;
    _browserVersion = version;
  }

  /**
   * Deprecated Constructor. Constructs a browser object with the specified id, selenium browser
   * string, type, and version.
   * @param id A browser id.
   * @param seleniumBrowserString The Selenium browser string.
   * @param browserName The browser type.
   * @param browserVersion The browser version.
   * @deprecated Instead use {@link #Browser(String, BrowserType, String, String)}
   */
  @Deprecated
  public Browser(String id, String seleniumBrowserString, String browserName, String browserVersion)
  {
    // The display name must match exactly, e.g. "IOS Safari" rather than the "IOS" the message
    // suggests; anything else throws before any field is set.
    _browserType = BrowserType.valueOfDisplayName(browserName);
    if (_browserType == null)
    {
      throw new IllegalArgumentException("Invalid browser name: " +
                                         browserName +
                                         ". Should be one of Chrome, Safari, Firefox, IE, IOS or Android.");
    }
    _id = id;
    // Surrounding double quotes are removed once, so "\"*firefox\"" becomes "*firefox". A string
    // that is just one quote character matches both tests and makes substring(1, 0) throw.
    if (seleniumBrowserString.startsWith("\"") && seleniumBrowserString.endsWith("\""))
    {
      _seleniumBrowserString = seleniumBrowserString.substring(1, seleniumBrowserString.length() - 1);
    }
    else
    {
      _seleniumBrowserString = seleniumBrowserString;
    }
    _browserVersion = browserVersion;
  }

  /**
   * Returns the id of the browser this object represents.
   * @return The id of the browser.
   */
  public String getId()
  {
    return _id;
  }

  /**
   * Returns the Selenium browser string.
   * @return the Selenium browser string.
   */
  public String getSeleniumBrowserString()
  {
    return _seleniumBrowserString;
  }

  /**
   * Returns the type of browser.
   * @return The browser type.
   */
  public BrowserType getBrowserType()
  {
    return _browserType;
  }

  /**
   * Returns the version of the browser.
   * @return The browser version.
   */
  public String getBrowserVersion()
  {
    return _browserVersion;
  }

  /**
   * Returns the part of the Selenium browser string after the identifier.
   * @return the executable path, or null if none is given.
   */
  public String getExecutable()
  {
    String execStr = null;
    // Splits at the first space, so "*firefox /opt/my browser/firefox" yields "/opt/my
    // browser/firefox" with its inner spaces kept.
    int spaceIndex = _seleniumBrowserString.indexOf(" ");
    if (spaceIndex != -1)
    {
      execStr = _seleniumBrowserString.substring(spaceIndex).trim();
      // A trailing space with nothing after it counts as no executable, so callers get null rather
      // than an empty string.
      if (execStr.isEmpty())
      {
        execStr = null;
      }
    }
    return execStr;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String toString()
  {
    // The default browsers are built with the version "Unknown", so they print as, for example,
    // "Firefox version Unknown (id: default-firefox)"; only a null version falls back to the bare
    // id.
    if (_browserVersion != null)
    {
      return String.format("%s version %s (id: %s)", _browserType.getDisplayName(),
                           _browserVersion, _id);
    }
    else
    {
      return _id;
    }
  }

  /* (non-Javadoc)
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object obj)
  {
    // Identity is the id alone: two Browsers with the same id but different types or paths are
    // equal and collide in sets and maps.
    return obj instanceof Browser && _id.equals(((Browser)obj).getId());
  }

  /* (non-Javadoc)
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode()
  {
    return _id.hashCode();
  }

  private final String      _id;
  private final String      _seleniumBrowserString;
  private final BrowserType _browserType;
  private final String      _browserVersion;
}
