/*
 * Tests three behaviours, each test with its own objects and no shared state: WebDriverManager
 * refuses an Android browser and wraps an UnsupportedOperationException, RichFirefoxProfile writes
 * extra preferences into its user.js and rejects overriding a frozen one, and
 * CachingWebDriverManager reuses or replaces drivers while reporting each lifecycle step to
 * listeners in a fixed order.
 */
package oracle.adf.view.rich.automation.test.selenium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.adf.view.rich.automation.test.Browser;
import oracle.adf.view.rich.automation.test.Browser.BrowserType;

import org.junit.Test;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.firefox.FirefoxProfile;
import org.openqa.selenium.firefox.RichFirefoxProfile;

public class WebDriverManagerTest
{
  @Test
  public void androidIsRefused()
  {
    try
    {
      new WebDriverManager().getInstance(Browser.DEFAULT_ANDROID_BROWSER);
      // AssertionError is not a RuntimeException, so it escapes the catch below and fails the test
      // if creation succeeds.
      throw new AssertionError("an Android driver was made");
    }
    catch (RuntimeException e)
    {
      assertTrue(e.getMessage().startsWith("Failed to create instance of Android"));
      assertTrue(e.getCause() instanceof UnsupportedOperationException);
    }
  }

  @Test
  public void firefoxProfileReadsItsPreferencesResource() throws Exception
  {
    FirefoxProfile profile = new RichFirefoxProfile();
    profile.setPreference("dom.max_script_run_time", 120);
    profile.setPreference("dom.max_chrome_script_run_time", 120);
    // layoutOnDisk writes the profile to a directory, so user.js holds every preference the
    // profile carries, not only the two set here.
    String userPrefs = new String(Files.readAllBytes(new File(profile.layoutOnDisk(), "user.js").toPath()));
    // The homepage preference is never set by this test, so finding it proves the profile adds its
    // own preferences.
    assertTrue(userPrefs, userPrefs.contains("user_pref(\"browser.startup.homepage\", \"about:blank\");"));
    assertTrue(userPrefs, userPrefs.contains("user_pref(\"dom.max_script_run_time\", 120);"));
    try
    {
      profile.setPreference("browser.tabs.warnOnClose", true);
      // Not an IllegalArgumentException, so this also escapes the catch and fails the test.
      throw new AssertionError("a frozen preference was overridden");
    }
    catch (IllegalArgumentException expected)
    {
    }
  }

  @Test
  public void cachingManagerReusesReplacesAndTellsListeners()
  {
    final List<String> events = new ArrayList<String>();
    CachingWebDriverManager manager = new CachingWebDriverManager();
    manager.addCachingWebDriverLifecycleListener(new DefaultCachingWebDriverLifecycleListener()
    {
      public void afterNewWebDriverInstanceCreation(Browser browser, WebDriver webDriver)
      {
        events.add("created " + browser.getId());
      }

      public void beforeWebDriverInstanceRecycle(Browser browser, WebDriver webDriver)
      {
        events.add("recycling " + browser.getId());
      }

      public void beforeWebDriverInstanceShutdown(Browser browser, WebDriver webDriver)
      {
        events.add("shutting down " + browser.getId());
      }

      public void afterWebDriverInstanceShutdown(Browser browser)
      {
        events.add("shut down " + browser.getId());
      }
    });
    Browser first = new Browser("first", BrowserType.CHROME, null, "Unknown");
    WebDriver driver = manager.getInstance(first);
    // The same Browser while the driver is held returns the cached driver, with no second creation
    // event.
    assertSame(driver, manager.getInstance(first));
    manager.releaseInstance();
    // After release, asking for the same browser again reuses the driver, which the single recycle
    // event in the expected list reflects.
    assertSame(driver, manager.getInstance(first));
    // A different browser id makes the manager shut down the first driver before creating a new
    // one.
    assertNotSame(driver, manager.getInstance(new Browser("second", BrowserType.CHROME, null, "Unknown")));
    manager.destroyInstance();
    // Trace: create first, recycle on reuse, shutdown pair for first when second is requested,
    // then create second and its shutdown pair from destroyInstance.
    assertEquals(Arrays.asList("created first", "recycling first", "shutting down first", "shut down first",
                               "created second", "shutting down second", "shut down second"), events);
  }
}
