package oracle.adf.view.rich.automation.test;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.adf.view.rich.automation.test.Browser.BrowserType;
import oracle.adf.view.rich.automation.test.browserfactory.MacBrowserFactoryImpl;
import oracle.adf.view.rich.automation.test.browserfactory.UnixBrowserFactoryImpl;
import oracle.adf.view.rich.automation.test.browserfactory.WinBrowserFactoryImpl;

/**
 * Class containing methods used to obtain the browsers available on the system and additional
 * information {@link Browser}.
 * 
 */
public abstract class BrowserFactory
{

  /**
   * Constructor. Default constructor to support subtype method usage.
   */
  public BrowserFactory()
  {
  }

  /**
   * Obtains a reference to a singleton {@link BrowserFactory} specific to the currently running
   * operating system platform.
   * @return A BrowserFactory instance.
   */
  public static BrowserFactory getInstance()
  {

    // The instance is created lazily without synchronization, so concurrent first calls can each
    // build a factory. If the OS name matches none of the tests, null is returned and the next
    // call tries again.
    if (_instance == null)
    {
      String osname = System.getProperty("os.name").toLowerCase();
      if (osname.contains("mac"))
      {
        _instance = new MacBrowserFactoryImpl();
      }
      // The three tests are not exclusive and the later one wins: a name containing "win", which
      // includes "darwin", replaces the Mac factory.
      if (osname.contains("win"))
      {
        _instance = new WinBrowserFactoryImpl();
      }
      if (osname.contains("unix") || osname.contains("linux"))
      {
        _instance = new UnixBrowserFactoryImpl();
      }
    }

    return _instance;

  }

  /**
   * Returns a reference to a {@link Browser} instance 
   * @return A {@link Browser} instance that represents a default browser on the system. Maybe null
   *         if no default browser if not configured on the OS
   */
  public abstract Browser getDefaultBrowserForOperatingSystem();

  /**
   * Returns the best guessing for the browser type based on the path to the executable
   * @return the best guessing for the browser type based on the path to the executable
   */
  public BrowserType getBrowserTypeFromPath(String path)
  {
    // Order matters: a path naming both "safari" and "chrome" is typed SAFARI, and "google" is a
    // catch-all tested only after the more specific names.
    String lpath = path.toLowerCase();

    if (lpath.contains("firefox"))
    {
      return Browser.BrowserType.FIREFOX;
    }
    if (lpath.contains("safari"))
    {
      return Browser.BrowserType.SAFARI;
    }
    if (lpath.contains("chrome"))
    {
      return Browser.BrowserType.CHROME;
    }
    if (lpath.contains("android"))
    {
      return Browser.BrowserType.ANDROID_BROWSER;
    }
    if (lpath.contains("google"))
    {
      return Browser.BrowserType.CHROME;
    }
    if (lpath.contains("iexplore"))
    {
      return Browser.BrowserType.INTERNET_EXPLORER;
    }
    System.err.println("Unable to determine the browser type from the path " + path);
    return null;
  }

  /**
   * Returns a {@link Browser} instance by parsing the selenium string and using the information
   * available on the system.
   * @param browserId The Id used to identify the browser
   * @param seleniumString the selenium string which starts with "*" and optional parameters.
   * @return a {@link Browser} instance by parsing the selenium string and using the information
   *         available on the system.
   */
  public Browser getBrowserFromSeleniumString(String browserId, String seleniumString)
  {
    if (seleniumString.startsWith("\"") && seleniumString.endsWith("\""))
    {
      seleniumString = seleniumString.substring(1, seleniumString.length() - 1);
    }
    // Group 1 is the "*word" identifier and group 2 is everything after the first run of
    // whitespace. find() is unanchored, so text before the asterisk is skipped.
    Matcher m = Pattern.compile("(\\*\\w+)(\\s+.+)?").matcher(seleniumString);
    BrowserType type = null;
    String path = null;
    String version = null;
    if (m.find())
    {
      type = BrowserType.fromSeleniumIdentifier(m.group(1));
      // An unknown identifier leaves both type and path null, so the method ends by returning
      // null.
      if ((type != null) && (m.group(2) != null))
      {
        path = m.group(2).trim();
      }
    }
    else if (seleniumString.startsWith("*"))
    {
      type = BrowserType.fromSeleniumIdentifier(seleniumString);
      if (type != null)
      {
        return new Browser(browserId, type, null, "Unknown");
      }
    }
    else
    {
      type = getBrowserTypeFromPath(seleniumString);
      if (type != null)
      {
        path = seleniumString;
      }
    }
    // The version is probed only when the path exists locally; otherwise it stays "Unknown".
    if ((path != null) && (new File(path).exists()))
    {
      version = getBrowserVersion(path);
    }
    if (type != null)
    {
      return new Browser(browserId, type, path, version == null ? "Unknown" : version);
    }
    return null;
  }

  /**
   * Returns a {@link Browser} instance by determining its type and version based on the binary path
   * @param browserId The Id used to identify the browser
   * @param path The path to the browser binary
   * @return a {@link Browser} instance where its type and version has been determined
   */
  public Browser getBrowserFromPath(String browserId, String path)
  {
    BrowserType type = getBrowserTypeFromPath(path);
    if (type == null)
    {
      return null;
    }
    String version = getBrowserVersion(path);
    if (version == null)
    {
      System.err.println("Unable to determine the version " + path);
    }
    // Unlike getBrowserFromSeleniumString, a failed version probe keeps a null version here, so
    // this Browser's toString prints only its id.
    return new Browser(browserId, type, path, version);
  }

  /**
   * Returns the version for the browser executable.
   * @param path The path to the browser binary.
   * @return the version for the browser executable or null on failure.
   */
  public abstract String getBrowserVersion(String path);

  /**
   * Helper method to execute a command and return the result.
   * @param args The command and its options.
   * @return the output stream of the command.
   * @throws IOException
   * @throws InterruptedException
   */
  protected String getProcessOutput(String... args) throws IOException, InterruptedException
  {
    ProcessBuilder pb = new ProcessBuilder(args);
    // Merges stderr into stdout so a single reader drains everything; a separately unread error
    // stream could fill its pipe and block the child process.
    pb.redirectErrorStream(true);
    Process p = pb.start();
    // Closing stdin means a child that waits for input sees end-of-file instead of hanging.
    p.getOutputStream().close();
    BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);
    String line;
    while ((line = br.readLine()) != null)
    {
      pw.println(line);
    }
    br.close();
    // waitFor is called only after the output is fully read, so a large output cannot deadlock the
    // pipe. A nonzero exit discards the collected output and throws.
    int exitCode = p.waitFor();
    if (exitCode != 0)
    {
      throw new IOException("Process failed with exit code " + exitCode);
    }
    pw.flush();
    return sw.toString();
  }

  private static BrowserFactory _instance;


}
