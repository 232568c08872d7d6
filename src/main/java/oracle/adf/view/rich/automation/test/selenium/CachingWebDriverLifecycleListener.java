package oracle.adf.view.rich.automation.test.selenium;

import oracle.adf.view.rich.automation.test.Browser;

import org.openqa.selenium.WebDriver;

/**
 * Listener told by {@link CachingWebDriverManager} as it creates, recycles and shuts down its
 * cached WebDriver.
 */
public interface CachingWebDriverLifecycleListener
{
  /**
   * Gets only the browser, since no driver exists yet.
   */
  void beforeNewWebDriverInstanceCreation(Browser browser);

  void afterNewWebDriverInstanceCreation(Browser browser, WebDriver webDriver);

  void beforeWebDriverInstanceRecycle(Browser browser, WebDriver webDriver);

  void afterWebDriverInstanceRecycle(Browser browser, WebDriver webDriver);

  /**
   * The driver is still there here. The later call gets the browser only.
   */
  void beforeWebDriverInstanceShutdown(Browser browser, WebDriver webDriver);

  /**
   * Called with the browser that the driver was made for, once the driver has been shut down.
   */
  void afterWebDriverInstanceShutdown(Browser browser);
}
