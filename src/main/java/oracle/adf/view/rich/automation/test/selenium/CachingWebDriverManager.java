/*
 * Keeps one WebDriver alive across tests and hands it back while the same Browser is requested,
 * creating a new one only when none exists or the browser changes. Releasing resets the driver
 * instead of quitting it: other windows close, the driver returns to the main window recorded at
 * creation, cookies are cleared and the page goes to about:blank. Registered listeners hear before
 * and after each creation, recycle and shutdown, and a JVM shutdown hook destroys the driver at
 * exit.
 */
package oracle.adf.view.rich.automation.test.selenium;

import java.util.LinkedHashSet;
import java.util.Set;

import oracle.adf.view.rich.automation.test.Browser;

import org.openqa.selenium.Alert;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebDriverException;

public class CachingWebDriverManager extends WebDriverManager
{
  public CachingWebDriverManager()
  {
  	_init();
  }
  
  public WebDriver getInstance(
  	Browser	browser
  	)
  {
  	WebDriver wd = getCurrentWebdriver();
  	// After a quit the current browser is null, which never equals the requested one, so the
  	// driver is rebuilt.
  	if (wd == null || !browser.equals(getCurrentBrowser()))
  	{
    	shutdownInstance();
    	wd = createWebDriverInstance(browser);
  	}
  	return wd;
  }
  
  public WebDriver getNewInstance(
  	Browser	browser
  	)
  {
  	shutdownInstance();
  	return getInstance(browser);
  }
  
  public void releaseInstance()
  {
  	if (getCurrentWebdriver() == null)
  	  return;
  	
  	for (CachingWebDriverLifecycleListener l : _listeners)
  	  l.beforeWebDriverInstanceRecycle(getCurrentBrowser(), getCurrentWebdriver());
  	closeOpenWindows();
  	recycleWebDriver();
  	// If recycling failed and quit the driver, these listeners get a null browser.
  	for (CachingWebDriverLifecycleListener l : _listeners)
  	  l.afterWebDriverInstanceRecycle(getCurrentBrowser(), getCurrentWebdriver());
  }
  
  public void destroyInstance()
  {
  	shutdownInstance();
  }
  
  public void addCachingWebDriverLifecycleListener(
  	CachingWebDriverLifecycleListener 	listener
  	)
  {
  	_listeners.add(listener);
  }
  
  public boolean removeCachingWebDriverLifecycleListener(
  	CachingWebDriverLifecycleListener 	listener
  	)
  {
  	return _listeners.remove(listener);
  }

  @Override
	protected void quitWebDriver() 
  {
  	super.quitWebDriver();
  	
  	// Clearing these forces the next getInstance to rebuild and stops canCloseWindow from
  	// protecting a stale handle.
  	_currentBrowser = null;
  	_mainWindowHandle = null;
	}
  
  @Override
  protected void shutdownInstance()
  {
  	if (getCurrentWebdriver() == null)
  	  return;
  	
    // quitWebDriver clears the current browser, so the one the driver was made for is kept here.
    Browser browser = getCurrentBrowser();
    for (CachingWebDriverLifecycleListener l : _listeners)
      l.beforeWebDriverInstanceShutdown(getCurrentBrowser(), getCurrentWebdriver());
    _mainWindowHandle = null;
    super.shutdownInstance();
    for (CachingWebDriverLifecycleListener l : _listeners)
      l.afterWebDriverInstanceShutdown(browser);
  }
  
  @Override
  protected boolean canCloseWindow(
    String  windowHandle
    )
  {
    // With no known main window every window may be closed; otherwise only the main one stays
    // open.
    return (getMainWindowHandle() == null || !getMainWindowHandle().equals(windowHandle));
  }
  
  @Override
  protected WebDriver createWebDriverInstance(
  	Browser		browser
  	)
  {
  	for (CachingWebDriverLifecycleListener l : _listeners)
  	  l.beforeNewWebDriverInstanceCreation(browser);
  	WebDriver wd = super.createWebDriverInstance(browser);
  	_currentBrowser = browser;
  	try
  	{
    	// A failed lookup leaves the handle null, which skips the switch back in recycleWebDriver
    	// and lets every window close.
    	_mainWindowHandle = wd.getWindowHandle();
  	}
  	catch (WebDriverException e)
  	{
  		_mainWindowHandle = null;
  	}
  	for (CachingWebDriverLifecycleListener l : _listeners)
  	  l.afterNewWebDriverInstanceCreation(browser, wd);
  	return wd;
  }
  
  protected void recycleWebDriver()
  {
  	WebDriver	webdriver = getCurrentWebdriver();
  	try
  	{
  	  // Closing the other windows can leave the driver on a closed one, so it goes back to the main
  	  // window first.
  	  if (getMainWindowHandle() != null)
  	    webdriver.switchTo().window(getMainWindowHandle());
  	  webdriver.manage().deleteAllCookies();
  	  webdriver.navigate().to("about:blank");
  	}
  	catch (WebDriverException e)
  	{
  		// A driver that cannot be reset is quit, so the next getInstance builds a fresh one.
  		quitWebDriver();
  		return;
  	}
  	try
  	{
  	  // Switching to an alert throws when none is open, the usual case, and that is ignored.
  	  Alert alert = webdriver.switchTo().alert();
  	  if (alert != null)
  	    alert.accept();
  	}
  	catch (WebDriverException e)
  	{
  	}
  }
  
  protected Browser getCurrentBrowser()
  {
    return _currentBrowser;
  }
  
  protected String getMainWindowHandle()
  {
    return _mainWindowHandle;
  }

	private void _init()
	{
	  // The hook quits the cached driver when the JVM exits, even if tests never call
	  // destroyInstance.
	  Runtime.getRuntime().addShutdownHook(new Thread() 
	  {
	    public void run() 
	    {
	    	destroyInstance();
	    }
	  });
	}

  private Browser _currentBrowser;
  private String  _mainWindowHandle;

	/**
	 * Listeners are notified in registration order; adding one twice registers it once.
	 */
	private Set<CachingWebDriverLifecycleListener>	_listeners = new LinkedHashSet<CachingWebDriverLifecycleListener>();
}
