package oracle.adf.view.rich.automation.test.selenium;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import oracle.adf.view.rich.automation.test.Browser;

import org.openqa.selenium.Alert;
import org.openqa.selenium.Platform;
import org.openqa.selenium.UnexpectedAlertBehaviour;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebDriverException;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeDriverService;
import org.openqa.selenium.firefox.FirefoxBinary;
import org.openqa.selenium.firefox.FirefoxDriver;
import org.openqa.selenium.firefox.FirefoxProfile;
import org.openqa.selenium.firefox.RichFirefoxProfile;
import org.openqa.selenium.ie.InternetExplorerDriver;
import org.openqa.selenium.net.PortProber;
import org.openqa.selenium.remote.CapabilityType;
import org.openqa.selenium.remote.DesiredCapabilities;
import org.openqa.selenium.remote.RemoteWebDriver;
import org.openqa.selenium.safari.SafariDriver;

/**
 * This class manages the instantiation, lifecycle etc of the WebDriver used
 * during a test.
 */
public class WebDriverManager 
{
  
  /**
   * This method will instantiate a WebDriver of the given {@link Browser} type  
   * This is invoked at the start of a test.
   *  
   * @param browser The browser for which a WebDriver will be instantiated.
   * @return An instance of a WebDriver for the browser.
   */
  public WebDriver getInstance(Browser browser)
  {
    return createWebDriverInstance(browser);
  }
  
  /**
   * Perform operations that must be done after a test is complete.
   */
  public void releaseInstance()
  {
    shutdownInstance();
  }

  /**
   * Creates a Webdriver of the given {@code browser} type.
   * 
   * @param browser The type of {@link WebDriver} to be instantiated.
   * @return The {@link WebDriver} for the specified {@code browser} type.
   */
  protected WebDriver createWebDriverInstance(Browser browser)
  {
    _currentWebdriver = _buildWebDriver(browser);
    
    return _currentWebdriver;
  }
  
  /**
   * Perform any cleanup necessary.
   */
  protected void shutdownInstance()
  {
    // If there is no active instance then we can
    // get out right now
    if (getCurrentWebdriver() == null)
    {
      // Nothing was created or the last instance was already quit, so there are no windows to
      // close and no service to stop.
      return;
    }

    closeOpenWindows();

    // Quitting comes after closing windows so canCloseWindow can keep chosen windows open until
    // the driver itself goes away.
    quitWebDriver();
  }
  
  /**
   * Closes the open windows for which {@link #canCloseWindow(String)} returns true.
   */
  protected void closeOpenWindows()
  {
    // if there is no current WebDriver, then get out
    if (getCurrentWebdriver() == null) return;

    // close open tabs or windows that may be closed
    try
    {
      // The handle set is read once up front; windows closed in the loop are not re-read, so a
      // stale handle throws and falls to the outer catch.
      Set<String> windowHandles = getCurrentWebdriver().getWindowHandles();
      for (String handle : windowHandles)
      {
        if (!canCloseWindow(handle))
          continue;
        
        // Closing a window can raise a beforeunload or similar dialog, which is why the alert
        // check follows directly.
        getCurrentWebdriver().switchTo().window(handle).close();
        
        // accept any alert left open after closing the window
        try
        {
          // switchTo().alert() throws when no alert is open, so the catch below is the normal
          // no-alert path.
          Alert alert = getCurrentWebdriver().switchTo().alert();
          if (alert != null)
            alert.accept();
        }
        catch (WebDriverException wde)
        {
          // no alert
        } 
      }
    }
    // on failure just quit; we need to do this anyway
    catch (WebDriverException wde)
    {
      // Any failure while closing windows ends the session; shutdownInstance then calls
      // quitWebDriver again, which is harmless because the driver is already null.
      quitWebDriver();
    }
  }
  
  /**
   * Hook for subclasses; returning false leaves that window open until quit.
   */
  protected boolean canCloseWindow(String windowHandle)
  {
    return true;
  }

  /**
   * Quits the current WebDriver and performs other associate cleanup.
   */
  protected void quitWebDriver()
  {
    // quit the browser, and if there's an error, just move on
    try 
    {
      // Quit errors are swallowed so cleanup always reaches the finally block and the manager is
      // left reusable.
      WebDriver wd = getCurrentWebdriver();
      if (wd != null) 
        wd.quit();
    } 
    catch (WebDriverException e) {} 
    finally 
    {
      // set the webdriver to null and stop the browser service
      _currentWebdriver = null;
      // The Chrome service outlives a single quit call, so it is stopped here; otherwise its port
      // and process would stay held.
      if (getChromeService() != null) 
      {
        getChromeService().stop();
        _chromeService = null;
      }
    }
  }

  protected WebDriver getCurrentWebdriver()
  {
    return _currentWebdriver;
  }

  protected ChromeDriverService getChromeService()
  {
    return _chromeService;
  }

  protected WebDriver createSafariDriver(Browser browser)
  {
    DesiredCapabilities cpb = DesiredCapabilities.safari();
    // IGNORE leaves unexpected alerts open instead of dismissing them, so tests and
    // closeOpenWindows can handle them explicitly.
    cpb.setCapability(CapabilityType.UNEXPECTED_ALERT_BEHAVIOUR, UnexpectedAlertBehaviour.IGNORE);
    
    return new SafariDriver(cpb);
  }
  
  protected WebDriver createAndroidDriver(Browser browser)
  {
    throw new UnsupportedOperationException("AndroidDriver is not supported as of WebDriver 2.40");
  }
  
  protected WebDriver createFirefoxDriver(Browser browser)
  {
    WebDriver webDriver;
    DesiredCapabilities cpb = DesiredCapabilities.firefox();
    cpb.setCapability(CapabilityType.UNEXPECTED_ALERT_BEHAVIOUR, UnexpectedAlertBehaviour.IGNORE);
    
    FirefoxProfile profile = new RichFirefoxProfile();
    // Values are in seconds; 120 lets long-running page scripts finish before Firefox shows its
    // slow-script prompt.
    profile.setPreference("dom.max_script_run_time", 120);
    profile.setPreference("dom.max_chrome_script_run_time", 120);
    
    // A non-null executable is used as the Firefox binary path; null falls back to the default
    // binary lookup.
    if (browser.getExecutable() != null)
      webDriver = new FirefoxDriver(new FirefoxBinary(new File(browser.getExecutable())), profile, cpb);
    else
      webDriver = new FirefoxDriver(new FirefoxBinary(), profile, cpb);
    
    return webDriver;
  }
  
  protected WebDriver createInternetExplorerDriver(Browser browser)
  {
    DesiredCapabilities cpb = DesiredCapabilities.internetExplorer();
    cpb.setCapability(CapabilityType.UNEXPECTED_ALERT_BEHAVIOUR, UnexpectedAlertBehaviour.IGNORE);
    
    return new InternetExplorerDriver(cpb);
  }

  protected WebDriver createChromeDriver(Browser browser)
  {
    _createChromeService();

    DesiredCapabilities cpb = DesiredCapabilities.chrome();
    cpb.setCapability(CapabilityType.UNEXPECTED_ALERT_BEHAVIOUR, UnexpectedAlertBehaviour.IGNORE);

    // _createChromeService either sets the service or throws, so in practice the service branch is
    // taken.
    return getChromeService() != null ? new ChromeDriver(getChromeService(), cpb) : new ChromeDriver(cpb);
  }
  
  protected WebDriver createIPhoneDriver(Browser browser)
  {
    try
    {
      String hostWithPort = browser.getExecutable();
      URL urlToHost = new URL(String.format(_REMOTE_IPHONE_DRIVER_URL, hostWithPort));
      DesiredCapabilities cpb = DesiredCapabilities.iphone();
      cpb.setCapability(CapabilityType.UNEXPECTED_ALERT_BEHAVIOUR, UnexpectedAlertBehaviour.IGNORE);
      return new RemoteWebDriver(urlToHost, cpb);
    }
    catch (MalformedURLException mue)
    {
      // A host string that cannot form a URL is reported as a bad argument; _buildWebDriver then
      // wraps it again.
      throw new IllegalArgumentException(mue);
    }
    
  }
  
  /**
   * Builds the {@link WebDriver} instance for the given {@code browser} type.
   */
  private WebDriver _buildWebDriver(Browser browser)
  {
    WebDriver webdriver = null;

    try 
    {
      // A browser type not listed here falls through and leaves webdriver null, which is returned
      // as is.
      switch (browser.getBrowserType()) 
      {
        case CHROME:
          {
            webdriver = createChromeDriver(browser);
          }
          break;
          
        case SAFARI:
          {
            webdriver = createSafariDriver(browser);
          }
          break;
          
        case INTERNET_EXPLORER:
          {
            webdriver = createInternetExplorerDriver(browser);
          }
          break;
    
        case FIREFOX:
          {
            webdriver = createFirefoxDriver(browser);
          }
          break;
    
        case ANDROID_BROWSER:
          {
            webdriver = createAndroidDriver(browser);
          }
          break;
          
        case IOS_SAFARI:
          {
            webdriver = createIPhoneDriver(browser);
          }
          break;
      }
    } 
    catch (Exception e) 
    {
      // Every creation failure, including the Android UnsupportedOperationException, becomes a
      // RuntimeException so the test fails at setup.
      e.printStackTrace();
      throw new RuntimeException("Failed to create instance of " 
                                  + browser.getBrowserType().getDisplayName() 
                                  + " due to an error. Bailing out. The current test will fail.", e);
    }
    
    return webdriver;
  }
  
  private ChromeDriverService _createChromeService() 
  {
    // A service that is still running is reused rather than started again on a new port.
    if (getChromeService() != null && getChromeService().isRunning()) return getChromeService();

    ChromeDriverService.Builder builder = new ChromeDriverService.Builder();
    
    // The system property takes priority over a PATH search.
    String exePath = System.getProperty(ChromeDriverService.CHROME_DRIVER_EXE_PROPERTY);
    
    if (exePath == null)
    {
      exePath = _findExecutable("chromedriver");
    }
    
    if (exePath == null) 
    {
      StringBuilder message = new StringBuilder("Could not locate 'chromedriver'.");
      message.append("Please ensure that the executable is present in system PATH.\n")
             .append("Alternatively you may also point to chromedriver by setting the '")
             .append(ChromeDriverService.CHROME_DRIVER_EXE_PROPERTY)
             .append("' system property.\n").append("Please refer http://code.google.com/p/selenium/wiki/ChromeDriver for information on how to setup ChromeDriver.");
      throw new IllegalStateException(message.toString());
    }
    
    builder.usingDriverExecutable(new File(exePath));
    
    // The port comes from "chrome.driver.port" when set, otherwise from a free port found at build
    // time.
    _chromeService = builder.usingPort(_getChromeServerPort()).build();

    return _chromeService;
  }

  private String _findExecutable(String name) 
  {
    File file = new File(name);
      
    // A name that is directly executable relative to the working directory wins over PATH.
    if (file.canExecute()) return name;

    String path;
    Map<String, String> env = System.getenv();
    
    path = env.get("PATH");

    if (path == null) 
    {
      // Environment keys are case-sensitive in the map, so "Path" and similar spellings are
      // matched here.
      for (Map.Entry<String, String> entry : env.entrySet()) 
      {
        if ("path".equalsIgnoreCase(entry.getKey())) 
        {
          path = entry.getValue();
          
          break;
        }
      }
    }

    if (path != null) 
    {
      boolean isWindows = Platform.getCurrent().is(Platform.WINDOWS);
      
      for (String pathSegment : path.split(File.pathSeparator)) 
      {
        File dir = new File(pathSegment);
        if (!dir.isDirectory()) continue;

        // listFiles() returns null when the directory cannot be read
        File[] items = dir.listFiles();
        if (items == null) continue;
          
        for (File item : items) 
        {
          // On Windows the executable check runs only after a name match, since many files there
          // report as executable.
          if (!isWindows && !item.canExecute()) continue;
            
          String fileName = item.getName();
          if (isWindows) 
          {
            if (fileName.equalsIgnoreCase(name) && item.canExecute()) 
            {
              return item.getAbsolutePath();
            }
            
            // Accepts name plus a four-character suffix, e.g. "chromedriver.exe" is 12 + 4 = 16
            // characters; only .exe, .bat and .com qualify.
            if ((fileName.length() == (name.length() + ".exe".length())
                  && fileName.substring(0, name.length()).equalsIgnoreCase(name)) 
                  && item.canExecute()) 
            {
              String tail = fileName.substring(name.length());
              if (".exe".equalsIgnoreCase(tail) 
                  || ".bat".equalsIgnoreCase(tail) 
                  || ".com".equalsIgnoreCase(tail)) 
              {
                return item.getAbsolutePath();
              }
            }
          } 
          else if (name.equals(fileName)) 
          {
            return item.getAbsolutePath();
          }
        }
      }
    }

    return null;
  }
    
    private int _getChromeServerPort()
    {
      String portFromSysProperty = System.getProperty(_CHROME_SERVER_PORT_PROPERTY);
      return (portFromSysProperty == null)
             ? PortProber.findFreePort()
             : Integer.parseInt(portFromSysProperty);
    }
    
    private WebDriver _currentWebdriver;
    private ChromeDriverService _chromeService;

    private static final String _CHROME_SERVER_PORT_PROPERTY = "chrome.driver.port";
    private static final String _REMOTE_IPHONE_DRIVER_URL = "http://%s/wd/hub";

}
