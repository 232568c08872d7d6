/*
 * Supplies empty bodies for the CachingWebDriverLifecycleListener callbacks, so a listener can
 * extend it and override only the events it needs.
 */
package oracle.adf.view.rich.automation.test.selenium;

import oracle.adf.view.rich.automation.test.Browser;

import org.openqa.selenium.WebDriver;

/**
 * Default implementation of CachingWebDriverLifecycleListener with all the methods empty.
 */
public class DefaultCachingWebDriverLifecycleListener implements CachingWebDriverLifecycleListener
{
  public void beforeNewWebDriverInstanceCreation(
    Browser                               browser
    )
  {
  }
  
  public void afterNewWebDriverInstanceCreation(
    Browser                               browser,
    WebDriver                             webDriver
    )
  {
  }

  /**
   * Called from releaseInstance while the driver is still usable, before its windows are closed
   * and it is reset.
   */
  public void beforeWebDriverInstanceRecycle(
    Browser                               browser,
    WebDriver                             webDriver
    )
  {
  }
  
  public void afterWebDriverInstanceRecycle(
    Browser                               browser,
    WebDriver                             webDriver
    )
  {
  }
  
  public void beforeWebDriverInstanceShutdown(
    Browser                               browser,
    WebDriver                             webDriver
    )
  {
  }
  
  /**
   * Only the browser is passed because the driver has already been shut down when the manager
   * calls this.
   */
  public void afterWebDriverInstanceShutdown(
    Browser                               browser
    )
  {
  }
}
