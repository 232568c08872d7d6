package oracle.adf.view.rich.automation.test.browserfactory;

import java.io.File;

import oracle.adf.view.rich.automation.test.Browser;
import oracle.adf.view.rich.automation.test.BrowserFactory;

/**
 * Browser factory for Mac OS X: the default browser is Safari, and a version is the short version
 * string in the Info.plist of the application bundle that holds the binary.
 */
public class MacBrowserFactoryImpl
  extends BrowserFactory
{
  @Override
  public Browser getDefaultBrowserForOperatingSystem()
  {
    if (new File(_SAFARI_PATH).canExecute())
    {
      return getBrowserFromPath("default-safari", _SAFARI_PATH);
    }
    return null;
  }

  @Override
  public String getBrowserVersion(String path)
  {
    // "/Applications/Safari.app/Contents/MacOS/Safari" is read from
    // "/Applications/Safari.app/Contents/Info".
    int appIndex = path.indexOf(".app/");
    if (appIndex == -1)
    {
      return null;
    }
    try
    {
      // defaults read takes the plist path without its .plist ending. appIndex + 4 keeps the
      // ".app".
      String version = getProcessOutput("/usr/bin/defaults", "read",
                                        path.substring(0, appIndex + 4) + "/Contents/Info",
                                        "CFBundleShortVersionString").trim();
      // Blank output counts as no version.
      return version.isEmpty() ? null : version;
    }
    catch (Exception e)
    {
      // Any exception while running the command gives null rather than propagating.
      return null;
    }
  }

  private static final String _SAFARI_PATH = "/Applications/Safari.app/Contents/MacOS/Safari";
}
