/*
 * Turns on browser caching and records each test's driver in an identity set. A class-level check
 * afterwards expects a single driver across both tests. One test also shows that releasing the
 * instance returns the browser with a single blank window and no cookies.
 */
package oracle.adf.view.rich.automation.test.selenium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.openqa.selenium.Cookie;
import org.openqa.selenium.WebDriver;

public class CachingWebDriverTest extends RichWebDriverTest
{
  public CachingWebDriverTest()
  {
    // This is set in the constructor because JUnit builds a new instance for each test, and the
    // before method below already asks for the driver.
    enableBrowserCaching(true);
  }

  @Before
  public void openPage()
  {
    _DRIVERS.add(getWebDriver());
    startupTest("dialog.jspx", "Dialog Page");
  }

  @Test
  public void releaseRecyclesTheDriver()
  {
    getWebDriver().manage().addCookie(new Cookie("visit", "1"));
    useAutomaticDialogDetection(true);
    click("openBtn");
    assertEquals("Dialog Window", getTitle());
    getWebDriverManager().releaseInstance();
    // Releasing closes the dialog window opened above and leaves the remaining window on
    // about:blank.
    assertEquals(1, getWebDriver().getWindowHandles().size());
    assertEquals("about:blank", getWebDriver().getCurrentUrl());
    getWebDriver().get(buildUrl());
    // Cookies added before the release are gone once the page is loaded again.
    assertTrue(getWebDriver().manage().getCookies().isEmpty());
  }

  @Test
  public void secondTestSharesTheDriver()
  {
    assertEquals("Dialog Page", getTitle());
  }

  @AfterClass
  public static void bothTestsHadOneDriver()
  {
    assertEquals(1, _DRIVERS.size());
  }

  /**
   * An identity set compares drivers by reference, so two distinct drivers count twice even if
   * they report equal.
   */
  private static final Set<WebDriver> _DRIVERS = Collections.newSetFromMap(new IdentityHashMap<WebDriver, Boolean>());
}
