/*
 * Tests the shared browser factory singleton, which the last field holds for every test method. It
 * checks four behaviours: parsing Selenium browser strings, recognizing a browser from an
 * executable path, typing a path from its name parts, and picking the default browser on Unix-like
 * systems. Several tests write small shell scripts into a JUnit temporary folder. The factory runs
 * these scripts, and what they print or how they exit decides the browser version it reports.
 * Those tests therefore need a system that can run /bin/sh scripts.
 */
package oracle.adf.view.rich.automation.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import oracle.adf.view.rich.automation.test.Browser.BrowserType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BrowserFactoryTest
{
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void identifiesBrowserFromSeleniumString() throws IOException
  {
    // Quotes around the string are accepted. With no path after the browser name, the executable
    // stays null and the version is the text "Unknown" rather than null.
    Browser quoted = _factory.getBrowserFromSeleniumString("b1", "\"*firefox\"");
    assertEquals(BrowserType.FIREFOX, quoted.getBrowserType());
    assertNull(quoted.getExecutable());
    assertEquals("Unknown", quoted.getBrowserVersion());

    // The version 12.3.4 is picked out of the middle of the echoed line, as the toString
    // expectation below shows.
    String path = _writeBrowser("chrome", "echo 'Fake Chrome 12.3.4 built here'");
    Browser withPath = _factory.getBrowserFromSeleniumString("b2", "*googlechrome " + path);
    assertEquals(BrowserType.CHROME, withPath.getBrowserType());
    assertEquals(path, withPath.getExecutable());
    assertEquals("Chrome version 12.3.4 (id: b2)", withPath.toString());

    // A browser name the factory does not know gives null, not an exception.
    assertNull(_factory.getBrowserFromSeleniumString("b3", "*opera /usr/bin/opera"));
    // A bare path with no leading star is typed from its name and turned into a star string. For a
    // path that does not exist, the version reads "Unknown".
    Browser missingPath = _factory.getBrowserFromSeleniumString("b4", "/no/such/firefox");
    assertEquals("*firefox /no/such/firefox", missingPath.getSeleniumBrowserString());
    assertEquals("Unknown", missingPath.getBrowserVersion());
  }

  @Test
  public void identifiesBrowserFromPathWithTheVersionProbe() throws IOException
  {
    Browser firefox = _factory.getBrowserFromPath("f", _writeBrowser("firefox", "echo 'Mozilla Firefox 115.3.0esr'"));
    assertEquals(BrowserType.FIREFOX, firefox.getBrowserType());
    assertEquals("115.3.0esr", firefox.getBrowserVersion());

    // A probe that fails leaves the version unknown, and the browser prints as its id.
    Browser broken = _factory.getBrowserFromPath("broken", _writeBrowser("firefox-broken", "exit 3"));
    // A failing probe gives a null version, which differs from the "Unknown" text given for a
    // Selenium string with no path.
    assertNull(broken.getBrowserVersion());
    assertEquals("broken", broken.toString());
    // A path that cannot be typed yields no browser at all.
    assertNull(_factory.getBrowserFromPath("x", "/usr/bin/lynx"));
  }

  @Test
  public void typesBrowserFromPath()
  {
    // The Safari.app folder decides over the executable's own name, chrome.
    assertEquals(BrowserType.SAFARI, _factory.getBrowserTypeFromPath("/Applications/Safari.app/chrome"));
    assertEquals(BrowserType.CHROME, _factory.getBrowserTypeFromPath("/opt/google/chrome/chrome"));
    assertEquals(BrowserType.ANDROID_BROWSER, _factory.getBrowserTypeFromPath("/sdk/android"));
    // A google folder is enough for CHROME even when the executable is named browser.
    assertEquals(BrowserType.CHROME, _factory.getBrowserTypeFromPath("/opt/google/browser"));
    // Backslash paths and upper-case executable names are recognized too.
    assertEquals(BrowserType.INTERNET_EXPLORER, _factory.getBrowserTypeFromPath("C:\\IEXPLORE.EXE"));
    assertNull(_factory.getBrowserTypeFromPath("/usr/bin/lynx"));
  }

  @Test
  public void unixDefaultIsInstalledFirefox()
  {
    // The expected answer depends on the machine: a browser is expected only if one of the listed
    // locations is executable.
    Browser browser = _factory.getDefaultBrowserForOperatingSystem();
    boolean installed = false;
    for (String path : new String[] { "/usr/bin/firefox", "/usr/bin/firefox-esr", "/usr/local/bin/firefox",
                                      "/usr/lib/firefox/firefox", "/opt/firefox/firefox" })
    {
      // The |= keeps the flag true once any listed path is executable.
      installed |= new File(path).canExecute();
    }
    assertEquals(installed, browser != null);
    if (browser != null)
    {
      assertEquals(BrowserType.FIREFOX, browser.getBrowserType());
      assertTrue(new File(browser.getExecutable()).canExecute());
    }
  }

  @SuppressWarnings("deprecation")
  @Test
  public void deprecatedConstructorNeedsAKnownBrowserName()
  {
    // The executable is parsed out of the quoted Selenium string passed as the second argument.
    assertEquals("/opt/ff", new Browser("a", "\"*firefox /opt/ff\"", "Firefox", "1").getExecutable());
    try
    {
      // The third argument must name a known browser type; otherwise the constructor throws
      // IllegalArgumentException with that name in its message.
      new Browser("a", "*opera", "Opera", "1");
      throw new AssertionError("an unknown browser name was taken");
    }
    catch (IllegalArgumentException e)
    {
      assertTrue(e.getMessage().contains("Opera"));
    }
  }

  /**
   * Writes the script with an sh shebang into the temporary folder, marks it executable and
   * returns its path, so the factory can run it as a browser.
   */
  private String _writeBrowser(String name, String script) throws IOException
  {
    File file = new File(folder.getRoot(), name);
    Files.write(file.toPath(), ("#!/bin/sh\n" + script + "\n").getBytes());
    file.setExecutable(true);
    return file.getPath();
  }

  private final BrowserFactory _factory = BrowserFactory.getInstance();
}
