package oracle.adf.view.rich.automation.test.browserfactory;

import java.io.File;

import oracle.adf.view.rich.automation.test.Browser;
import oracle.adf.view.rich.automation.test.BrowserFactory;

/**
 * Browser factory for Windows: the default browser is Firefox under the program folders, and a
 * version is the product version in the executable's version resource.
 */
public class WinBrowserFactoryImpl
  extends BrowserFactory
{
  @Override
  public Browser getDefaultBrowserForOperatingSystem()
  {
    // An unset variable gives null. The 64-bit program folder comes before the 32-bit one.
    for (String programFiles : new String[] { System.getenv("ProgramFiles"), System.getenv("ProgramFiles(x86)") })
    {
      File firefox = new File(programFiles, "Mozilla Firefox\\firefox.exe");
      // The null check matters: with a null folder, File resolves the child name alone.
      if ((programFiles != null) && firefox.exists())
      {
        return getBrowserFromPath("default-firefox", firefox.getPath());
      }
    }
    return null;
  }

  @Override
  public String getBrowserVersion(String path)
  {
    try
    {
      // Single quotes are doubled, so a path holding a quote stays one PowerShell string.
      String version = getProcessOutput("powershell.exe", "-NoProfile", "-Command",
                                        "(Get-Item '" + path.replace("'", "''") +
                                        "').VersionInfo.ProductVersion").trim();
      return version.isEmpty() ? null : version;
    }
    catch (Exception e)
    {
      return null;
    }
  }
}
