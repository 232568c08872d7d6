package oracle.adf.view.rich.automation.test.browserfactory;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.adf.view.rich.automation.test.Browser;
import oracle.adf.view.rich.automation.test.BrowserFactory;

/**
 * Browser factory for Linux and other Unix systems: the default browser is Firefox from the
 * system's binary folders, and a version is what the browser prints for --version.
 */
public class UnixBrowserFactoryImpl
  extends BrowserFactory
{
  @Override
  public Browser getDefaultBrowserForOperatingSystem()
  {
    // Tried in order; the first executable path wins.
    for (String path : _FIREFOX_PATHS)
    {
      if (new File(path).canExecute())
      {
        return getBrowserFromPath("default-firefox", path);
      }
    }
    return null;
  }

  @Override
  public String getBrowserVersion(String path)
  {
    try
    {
      // "Mozilla Firefox 115.3.0esr" and "Chromium 120.0.6099.224 built on Debian" both give the
      // dotted number.
      Matcher m = _VERSION_PATTERN.matcher(getProcessOutput(path, "--version"));
      // The first dotted number is taken. Output with none gives null.
      return m.find() ? m.group() : null;
    }
    catch (Exception e)
    {
      return null;
    }
  }

  private static final String[] _FIREFOX_PATHS =
  { "/usr/bin/firefox", "/usr/bin/firefox-esr", "/usr/local/bin/firefox", "/usr/lib/firefox/firefox",
    "/opt/firefox/firefox" };

  /**
   * Needs at least one dot, and trailing word characters stay. So "115.3.0esr" is kept whole, and
   * a bare "115" does not match.
   */
  private static final Pattern _VERSION_PATTERN = Pattern.compile("\\d+(\\.\\d+)+\\w*");
}
