package oracle.adf.view.rich.automation.test;

import java.awt.AWTException;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;

/**
 * Base automation test case class.
 * This class automatically starts a browser instance for each test
 * and closes the browser after each test.
 * 
 */
public abstract class TestBase extends Verify
{
  /**
   * Construct an automation suite test.
   * 
   */
  public TestBase()
  {
    // The two-argument TestConfig constructor leaves the context root and app root at their
    // defaults, "adf-richclient-test" and "faces".
    this(new TestConfig(null, null));
  }
  
  /**
   * Construct an automation suite test with a config.
   * 
   * @param config TestConfig type.
   * 
   * @see TestConfig
   */
  public TestBase(TestConfig config)
  {
    // The config is shared by reference, so the app root, page and title setters below change this
    // same object.
    _testConfig = config;
    // The context root is copied into a static field shared by every TestBase instance, so the
    // most recently constructed test decides it for all of them. Later changes on the config
    // object do not reach it.
    _contextRoot = config.getContextRoot();
  }
  
  /**
   * Code executed before each test.
   */
  @Before
  public void setUp()
  {
    // Find the previous test.  Useful for determining what
    // previous test possibly caused an unexpected problem.
    String previousTestName = _getPreviousTest(); // before we potentially set a new one below
    
    System.out.println("Previous JUnit test: " + previousTestName);

    // Find the current test.
    String testName = this.getTestMethodName();

    System.out.println("Running JUnit test: " + testName);
    
    // With caching enabled, leftover browsers from the previous test are neither counted nor
    // killed.
    if (!isBrowserCachingEnabled())
    {
      // Because the details of this logic are tied in to the behavior
      // of Mac OS and Apple Script, browser processes are only counted
      // and killed off when we're running on Mac OS.
      if (_initialBrowserProcessCounts == null)
      {
        // Find out what the initial browser process count was so that if
        // something unusual for an "open" browser occurs during the test,
        // we can find the browser instance and attempt to kill it off.
        _initialBrowserProcessCounts = _getCurrentBrowserProcessCounts();
      }
      
      // We have to make sure that the last test correctly closed the browser.
      // If we find more browser processes than we expect, then we most likely
      // failed to shutdown a browser in the previous test.
      int numberOfBrowserProcessesKilled = _killNonInitialBrowserProcesses(_initialBrowserProcessCounts);
      // Any kill means the previous test left browsers open. setUp aborts before onSetUp, so this
      // test never starts a browser and its flag stays inactive.
      if (numberOfBrowserProcessesKilled > 0)
      {
        System.out.println("***********************************************");
        System.out.println("******* POTENTIALLY INVALID TEST RESULT *******");
        System.out.println("***********************************************");
        System.out.println("The previous test " + previousTestName + " appears " +
                           "to have failed because an unexpected number of " +
                           "browser processes were left open: " + numberOfBrowserProcessesKilled +  "!");
        System.out.println("Investigate why the previous test prevented the browser from closing.");
        throw(new IllegalStateException("Invalid browser process state; previous " +
                                        "test did not have a successful browser close."));
      }    
    }

    // The active flag is set only after onSetUp returns. If onSetUp throws, tearDown's
    // shutdownBrowser does nothing and onShutdownBrowser is not called.
    onSetUp();
    _isBrowserInstanceActive = true;
  }

  /**
   * Code executed after each test; closes the browser and then
   * lets the subclass do its own tear down work.
   */
  @After
  public void tearDown()
  {
    // First shut down the browser session.
    shutdownBrowser(null);

    // Follow that up by doing the tearDown work on the subclass.
    onTearDown();

    // Finally, set the name of the test that just completed.
    // We'll use this to monitor the next unit test.
    String testName = this.getTestMethodName();

    System.out.println("JUnit test completed: " + testName);
    
    // getTestMethodName never returns null, so the null check in _setPreviousTest cannot fire from
    // here.
    _setPreviousTest(testName);
  }

  /**
   * Control use of browser caching.  When enabled, no attempt will
   * be made to make sure browsers are closed before another test
   * starts.  When disabled, tests will actively monitor and try to
   * force close browser processes that remain open after a test is done.
   * 
   * @param enable Boolean.
   */
  public void enableBrowserCaching(boolean enable)
  {
    _enableBrowserCaching = enable;
  }
  
  /**
   * Set screen shot reporter artifact.
   * 
   * @param screenShotReporter ScreenShotReporter type.
   * 
   * @see ScreenShotReporter
   */
  public void setScreenShotReporter(ScreenShotReporter screenShotReporter)
  {
    _screenShotReporter = screenShotReporter;
  }

  /**
   * Inquire whether or not a run of automation tests needs to be aborted.
   * In some cases, the automation engine is unable to proceed.
   * 
   * @return true or false.
   */
  public boolean isAutomationRunAborted()
  {
    return _automationRunAborted;
  }
  
  /**
   * Set a Browser object to be used to start the browser with.
   * The browser object must be set before setUp is run.
   * 
   * @param browser Browser type.
   * 
   * @see Browser
   */
  public void setBrowser(Browser browser)
  {
    _browser = browser;
  }

  /**
   * Retrieve the properly configured Browser object. If it hasn't already
   * been set using the setter, we'll attempt to construct a default
   * Browser object for this operating system and return it.
   * 
   * @return Browser object.
   * 
   * @see Browser
   */
  public Browser getBrowser()
  {
    // The browser is resolved lazily, once. A later change to the selenium.browser property has no
    // effect after the first call.
    if (_browser == null)
    {
      // Look for a system property telling us which browser to use.
      String browserSystemProperty = System.getProperty("selenium.browser");
      
      if (browserSystemProperty == null)
      {
        // Fall back to the default browser for this operating system.
        _browser = BrowserFactory.getInstance().getDefaultBrowserForOperatingSystem();  
      }
      else
      {
        // A preferred browser was configured; use it to start the browser of choice.
        _browser = BrowserFactory.getInstance().getBrowserFromSeleniumString("system-property",
                                                                             browserSystemProperty);
      }
    }
    
    return _browser;
  }
  
  /**
   * Shutdown the browser (if the shutdown hasn't already happened. If the captureScreenShot
   * parameter is set to true, a screen shot will be taken just prior to the shutdown.
   * 
   * @param captureScreenShot Boolean or null to indicate to use the default behavior.
   */
  public void shutdownBrowser(Boolean captureScreenShot)
  {
    // This guard makes repeated shutdowns harmless, for example an explicit call during a test
    // followed by tearDown.
    if (!_isBrowserInstanceActive)
    {
      return;
    }
    
    try
    {
      // Null and FALSE both skip the capture; only an explicit TRUE takes one.
      if (Boolean.TRUE.equals(captureScreenShot))
      {
        takeScreenShot();
      }
      
      onShutdownBrowser();      
    }
    catch (Throwable t)
    {
      // We catch Throwable here because we want to make sure we get a chance to 
      // set our isBrowserInstanceActive flag.
      t.printStackTrace();
    }
    finally
    {
      // The flag is cleared even if onShutdownBrowser failed, so a later call will not retry the
      // shutdown.
      _isBrowserInstanceActive = false;            
    }
  }
  
  /**
   * Start the browser, if it isn't already started. This method invokes the implementor's onSetUp method.
   */
  public void startBrowser()
  {
    // This guard means onSetUp runs at most once until the browser is shut down again.
    if (_isBrowserInstanceActive)
    {
      return;
    }
    
    onSetUp();
            
    _isBrowserInstanceActive = true;
  }

  /**
   * Set the name of the test method for reporting to be more detailed than just the class name of the test.
   * @param testMethodName Name of test method.
   */
  public void setTestMethodName(String testMethodName)
  {
    _testMethodName = testMethodName;
  }
  
  /** 
   * Retrieve the complete test name as "testMethodName(testClassName)". If a test method name wasn't set 
   * using the corresponding setter, only the class name is returned.
   * @return A string with the ready name of the test.
   */
  public String getTestMethodName()
  {
    String className = this.getClass().getName();
    
    if (_testMethodName == null)
    {
      return className;
    }
    else
    {
      // Example: method "testLoad" in class com.x.MyTest gives "testLoad(com.x.MyTest)".
      return _testMethodName + "(" + className + ")";  
    }
  }
  
  /**
   * Set the application root package path, which will be appended to the context root.
   * @param appRoot Application root path.
   */
  public void setAppRoot(String appRoot)
  {
    _testConfig.setAppRoot(appRoot);
  }
  
  /**
   * Get the application root package path currently set.
   * @return Application root path.
   */
  public String getAppRoot()
  {
    return _testConfig.getAppRoot();
  }
  
  /**
   * Set the context root path for the host application URL being tested.
   * @param contextRoot Context root path.
   * @deprecated Please use TestConfig.
   */  
  @Deprecated
  public static void setContextRoot(String contextRoot)
  {
    // This is static and separate from the per-instance TestConfig. buildUrl reads only this
    // field, never the config's context root.
    _contextRoot = contextRoot;
  }

  /**
   * Retrieve the context root path currently set.
   * @return Context root path.
   * @deprecated Please use TestConfig.
   */  
  @Deprecated
  public static String getContextRoot()
  {
    return _contextRoot;
  }
  
  /**
   * Set the page name, which will be appended to the context root and app root
   * in order to construct the full URL to the host application.
   * @param page  Page name.
   */
  public void setPage(String page)
  {
    _testConfig.setPageName(page);
  }
  
  /**
   * Get the page name currently set.
   * @return Page name.
   */
  public String getPage()
  {
    return _testConfig.getPageName();
  }
  
  /**
   * Set a preferred HTTP protocol (HTTP or HTTPS) to be used for the host application URL.
   * @param httpProtocol HTTP Protocol.
   */
  public static void setHttpProtocol(String httpProtocol)
  {
    _httpProtocol = httpProtocol;
  }
  
  /**
   * Get the current HTTP protocol setting.
   * @return HTTP protocol.
   */
  public static String getHttpProtocol()
  {
    return _httpProtocol;
  }
  
  /**
   * Set a preferred hostname (IP or DNS Alias) to be used to construct the URL to the host application.
   * @param host Hostname of the configured host application server.
   */
  public static void setHost(String host)
  {
    _host = host;
  }
  
  /**
   * Get the current hostname.
   * @return Hostname or IP address.
   */
  public static String getHost()
  {
    return _host;
  }

  /**
   * An empty or null port is left out of the URL along with its ':' delimiter.
   */
  public static void setPort(String port)
  {
    _port = port;
  }
  
  public static String getPort()
  {
    return _port;
  }
  
  /**
   * Set the expected page from a clean, successful load of the application being tested.
   * @param expectedTitle String containing the page title.
   */
  public void setExpectedPageTitle(String expectedTitle)
  {
    _testConfig.setPageTitle(expectedTitle);
  }
  
  /**
   * Get the expected page title currently set.
   * @return String containing the page title.
   */
  public String getExpectedPageTitle()
  {
    return _testConfig.getPageTitle();
  }
  
  /**
   * Capture a screen shot to the given file. The return value is a 
   * BufferedImage object of the captured screen shot.
   * 
   * @param screenShotFile The File object for the file to write the PNG image to.  
   * This method does not create missing directories for the file to be written.
   * 
   * @return The image that was written.
   * 
   * @throws AWTException
   * @throws IOException
   */
  public BufferedImage captureScreenShot(File screenShotFile) throws AWTException, IOException
  {
    // Create an image of the screen.
    Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();
    // Only the primary screen size from the default toolkit is captured, starting at the origin.
    Rectangle screenBounds = new Rectangle(0, 0, screenDim.width,screenDim.height);
    // Robot creation fails with AWTException in a headless environment.
    Robot robot = new Robot();
    BufferedImage image = robot.createScreenCapture(screenBounds);
    
    // Write the image to the file...
    ImageIO.write(image, "png", screenShotFile);
    
    return image;
  }
  
  /**
   * Capture a "screen shot" (not actually html source but a visual capture of the screen). 
   * The image is a PNG file saved to the directory named by the system property 
   * "selenium.screenshot.dir" or the target/screenshots folder if the property isn't set.
   * 
   * @return A File object for the screen shot file.
   */
  public File takeScreenShot() 
  {
    try
    {
      System.out.println("*** Attempting to capture a screen shot...");
      // Create a folder (if not already present) for the screenshots.
      String screenShotsDirectory = System.getProperty(_SCREEN_SHOT_DIR, 
                                                       _DEFAULT_SCREEN_SHOT_DIR);
      
      // Make sure there are no old screen shot images from past runs.
      _initScreenShotDirectory(screenShotsDirectory);
      
      // The name is "img" plus the current milliseconds plus ".png", for example
      // img1700000000000.png. Two captures in the same millisecond get the same name.
      String fileName = _IMAGE_FILE_NAME_PREFIX + System.currentTimeMillis() + _IMAGE_FILE_NAME_EXTN;
      String filePathAndName = screenShotsDirectory + File.separator + fileName;
      File screenShotFile = new File(filePathAndName);
  
      // Make sure a folder exists before writing the file.
      screenShotFile.getParentFile().mkdirs();
      
      // Write the screen shot to the file.
      BufferedImage image = captureScreenShot(screenShotFile);
      
      System.out.println("Captured a screen shot - " + screenShotFile);

      System.out.println("_screenShotReporter: " + _screenShotReporter);
      
      // Give the screen shot report a reference to the file if necessary.
      if (_screenShotReporter != null)
      {
        _screenShotReporter.addScreenShotFile(screenShotFile);
      }
      
      // If system properties name a published screen shot folder and its URL,
      // copy the image to that folder as well.
      _writeScreenShotForServer(fileName, image);
      
      return screenShotFile;
    }
    catch (Exception e)
    {
      System.out.println("Failed to capture a screen shot - " + e.getMessage());
      e.printStackTrace();
      return null;
    }
    finally
    {
      System.out.println("*** End of screen shot attempt.");
    }
  }
  
  /**
   * Construct a URL based on HTTP protocol, host name, port number and various path roots.
   * This test configuration will use a default base protocol (http://), hostname (localhost), and port (9080).
   * The protocol, host name and page name cannot be blank or else, an exception is thrown. 
   * 
   * @return Constructed URL.
   */
  protected String buildUrl() 
  {
    StringBuilder builder = new StringBuilder();

    // Each required part throws IllegalStateException, for example "Wrong configuration. PAGE NAME
    // cannot be null or empty."
    _failIfNotSet(getHttpProtocol(), "HTTP PROTOCOL");
    _failIfNotSet(getHost(), "HOSTNAME");
    _failIfNotSet(getPage(), "PAGE NAME");

    String host = getHost();
    
    // Only the literal default "localhost" is replaced; any other configured host is used as is. A
    // browser on a device would resolve localhost to itself rather than to this machine.
    if (TestBase._DEFAULT_HOSTNAME.equals(host) && (isAndroid() || isIOS()))
    {
      // If were on android or iOS, 'localhost' might be misleading. Get the computer's IP and use that.
      try
      {
        host = InetAddress.getLocalHost().getHostAddress();
      }
      catch (UnknownHostException e) 
      {
        // Fall back to the default host name.
        host = TestBase._DEFAULT_HOSTNAME;
      }
    }

    builder.append(getHttpProtocol()).append(host);
    _appendIfSet(builder, getPort(), TestBase._PORT_DELIMITOR);  // Some tests may not use a port at all.
    // getContextRoot reads the static field, not _testConfig.
    _appendIfSet(builder, getContextRoot(), TestBase._FORWARD_SLASH_STR);
    _appendIfSet(builder, getAppRoot(), TestBase._FORWARD_SLASH_STR);
    // The page always gets a leading slash, even when the port, context root and app root are all
    // empty.
    builder.append(TestBase._FORWARD_SLASH_STR).append(getPage());

    return builder.toString();
  }

  /**
   * Construct a URL based on HTTP protocol, host name, port number and various path roots.
   * This test configuration will use a default base protocol (http://), hostname (localhost), and port (9080).
   * The protocol, host name and page name cannot be blank or else, an exception is thrown.
   *
   * @param page - page name.
   *
   * @return Constructed URL.
   * 
   * @deprecated Please use setPage and buildUrl() instead.
   */
  @Deprecated
  protected String buildUrl(String page) 
  {
    // This permanently changes the shared config's page name, not just the URL built here.
    setPage(page);
    return buildUrl();
  }

  /**
   * Inquire whether browser caching is enabled.
   * 
   * @return true if browser caching is enabled.
   */
  protected final boolean isBrowserCachingEnabled()
  {
    return _enableBrowserCaching;
  }
  
  /**
   * Start the test using the given URL. 
   * 
   * @param url The URL of the page to open.
   * @param testMethodName Name of Test method.
   */
  protected abstract void startupTest(String url, String testMethodName);
  
  /**
   * Start the test using the buildUrl() URL. 
   */
  protected abstract void startupTest();
  
  /**
   * onSetUp method should be implemented by the subclass in order to 
   * set up the browser session for a test.
   */
  protected abstract void onSetUp();
  
  /**
   * onTearDown method should be implemented by the subclass in order to 
   * do its own clean up after a test.  It is called by tearDown after
   * the browser has been shut down.
   */
  protected abstract void onTearDown();
  
  /**
   * Shutdown the browser.
   */
  protected abstract void onShutdownBrowser();
  
  /**
   * Indicate whether the operating system is a Linux OS.
   * 
   * @return true if this is Linux.
   */
  protected boolean isLinux()
  {
    // Matching "nix" also covers names such as "Unix"; "nux" covers "Linux".
    String os = System.getProperty("os.name").toLowerCase();
    return ((os.indexOf("nix") >= 0) || (os.indexOf("nux") >= 0));
  }
  
  /**
   * Indicate whether the operating system is a Mac OS.
   * 
   * @return true if this is Mac OS.
   */
  protected boolean isMac()
  {
    String os = System.getProperty("os.name").toLowerCase();
    return (os.indexOf("mac") >= 0);
  }
  
  /**
   * Indicate whether this is a Microsoft Windows operating system.
   * 
   * @return true if Microsoft Windows.
   */
  protected boolean isWindows()
  {
    String os = System.getProperty("os.name").toLowerCase();
    return (os.indexOf("win") >= 0);
  }
  
  /**
   * Indicate whether this OS is currently running a Firefox browser.
   * @return true if Firefox, false otherwise
   */
  protected boolean isFirefox()
  {
    // Each browser check may trigger lazy browser resolution through getBrowser.
    Browser browser = getBrowser();
    return ((browser != null) && 
            Browser.BrowserType.FIREFOX.equals(browser.getBrowserType()));
  }
  
  /**
   * Indicate whether this OS is currently running a Google Chrome browser.
   * @return true if Google Chrome, false otherwise
   */
  protected boolean isGoogleChrome()
  {
    Browser browser = getBrowser();
    return ((browser != null) && 
            Browser.BrowserType.CHROME.equals(browser.getBrowserType()));
  }
  
  /**
   * Indicate whether this OS is currently running an Internet Explorer browser.
   * @return true if Internet Explorer, false otherwise
   */
  protected boolean isInternetExplorer()
  {
    Browser browser = getBrowser();
    return ((browser != null) && 
            Browser.BrowserType.INTERNET_EXPLORER.equals(browser.getBrowserType()));
  }
  
  /**
   * Indicate whether this OS is currently running a Safari browser.
   * @return true if Safari, false otherwise
   */
  protected boolean isSafari()
  {
    Browser browser = getBrowser();
    return ((browser != null) && 
            Browser.BrowserType.SAFARI.equals(browser.getBrowserType()));
  }
  
  /**
   * Indicate whether this OS is currently running a Safari or 
   * Google Chrome version of WebKit.
   * @return true if the browser is an instance of WebKit
   */
  protected boolean isWebKit()
  {
    // Only Safari and Chrome count as WebKit here; iOS Safari has its own type and returns false.
    return (isSafari() || isGoogleChrome());
  }


  /**
   * Indicate whether this OS is currently running an Android Browser.
   * @return true if Android Browser, false otherwise
   */
  protected boolean isAndroid()
  {
    Browser browser = getBrowser();
    return ((browser != null) && 
            Browser.BrowserType.ANDROID_BROWSER.equals(browser.getBrowserType()));
  }
  
  /**
   * Indicate whether this OS is currently running an iOS browser.
   * @return true if iOS Browser, false otherwise
   */
  protected boolean isIOS()
  {
    Browser browser = getBrowser();
    return ((browser != null) && 
            Browser.BrowserType.IOS_SAFARI.equals(browser.getBrowserType()));
  }

  /**
   * Attempt to bring the client browser window to the front.
   * Note: This only does anything on Mac OS, for Safari and
   * Google Chrome.  If the focus isn't on the browser window, 
   * weird side-effects can occur, resulting in false tests.
   */
  protected void bringBrowserToFront()
  {
    if (!isMac())
    {
      return;
    }
    
    try
    {
      String appName = null;
      
      // Only Safari and Chrome are handled; any other browser returns without running a script.
      if (isSafari())
      {
        appName = "Safari";
      }
      else if (isGoogleChrome())
      {
        appName = "Google Chrome";
      }
      else
      {
        return;
      }
      
      // Bring the browser to the front programmatically using an Apple script.
      String[] commandTokens = new String[3];
      commandTokens[0] = "/usr/bin/osascript";
      commandTokens[1] = "-e";
      // "last process" targets the most recently listed process with that name, which matches how
      // the kill script picks processes.
      commandTokens[2] = "tell application \"System Events\" to set the frontmost of last process whose name is " +
                         "\"" + appName + "\" to true";
      
      _runShellCommand(commandTokens);
            
      // Resize the browser window so it isn't too big on larger displays;
      // this is skipped for Firefox.
      if (!isFirefox())
      {
        String[] maximizeCommandTokens = new String[3];
        maximizeCommandTokens[0] = "/usr/bin/osascript";
        maximizeCommandTokens[1] = "-e";
        maximizeCommandTokens[2] = "tell application \"" + appName + "\"\n" +
                                   "  tell application \"Finder\"\n" +
                                   "    set screenSize to bounds of window of desktop\n" +
                                   "    set actualWidth to item 3 of screenSize\n" +
                                   "    if actualWidth > 1200 then set actualWidth to 1200\n" +
                                   "    set actualHeight to item 4 of screenSize\n" +
                                   "  end tell\n" +
                                   "  set bounds of window 1 to {0, 0, actualWidth, actualHeight}\n" +
                                   "end tell";
                                           
        _runShellCommand(maximizeCommandTokens);
      }
    }
    catch (Exception e)
    {
      System.out.println("Unable to execute shell command: " + e);
      e.printStackTrace();
    }     
  }
  
  /**
   * Look for any windows that may have popped up on the desktop
   * from Safari and try to close them (Mac OS only).
   */
  protected void makeSureBrowserWindowsAreClosed()
  {
    if (!isMac() || !isSafari())
    {
      return;
    }
    
    try
    {      
      String[] commandTokens = new String[3];
      commandTokens[0] = "/usr/bin/osascript";
      commandTokens[1] = "-e";
      // The loop always closes window 1, so it runs once for each window counted at its start.
      commandTokens[2] = "tell application \"Safari\"\n" +
                         "  repeat the number of windows times\n" +
                         "    close window 1\n" +
                         "  end repeat\n" +
                         "end tell";
      
      _runShellCommand(commandTokens);
    }
    catch (Exception e)
    {
      System.out.println("Unable to execute shell command: " + e);
      e.printStackTrace();
    }       
  }
  
  /**
   * Get the previous test that ran, if possible.  This is an imperfect
   * methodology that could be unreliable depending on how a user launches
   * test cases and how they create their test script's abstractions.
   * 
   * @return The name of the most recently run unit test.
   */
  private String _getPreviousTest()
  {
    // The previous test name is static, so it carries across test classes run in the same JVM. Its
    // initial value is "n/a".
    synchronized (_previousTest)
    {
      return _previousTest;
    }
  }
  
  /**
   * Record which unit test last ran.
   * 
   * @param previousTest The test we should log internally as the most recent test.
   */
  private void _setPreviousTest(String previousTest)
  {
    if (previousTest == null)
    {
      throw new IllegalArgumentException("previousTest cannot be null!");
    }
    
    synchronized (_previousTest)
    {
      _previousTest = previousTest;
    }
  }
  
  /**
   * Get a snapshot of current browser process count.
   * 
   * @return Map (name,value) of browser process names & instance counts.
   */
  private Map<String, Integer> _getCurrentBrowserProcessCounts()
  {
    // Only Mac OS produces entries. Elsewhere the map is empty, so expected and current totals are
    // both 0 and nothing is killed.
    Map<String, Integer> browserProcessCounts = new HashMap<String, Integer>();
    
    if (isMac())
    {
      _addBrowserProcessCount("Safari", browserProcessCounts);
      _addBrowserProcessCount("Google Chrome", browserProcessCounts);
      // Both "firefox-bin" and "firefox" are counted because the process name depends on how
      // Firefox was launched.
      _addBrowserProcessCount("firefox-bin", browserProcessCounts);
      _addBrowserProcessCount("firefox", browserProcessCounts);
    }
    else if (isWindows() || isLinux())
    {
      // No browser processes are counted on Windows or Linux.
    }
    
    return browserProcessCounts;
  }
  
  /**
   * Add a browser application to those that require counting,
   * possibily because it should have a zero count or because
   * it should have a set number running.  The count is 
   * initialized using the current system state, so it is
   * best to call this method at a time when only the 
   * automation browser session is active.
   * 
   * @param browserApplicationName String name of the browser application process. This
   * is the name of the process, not the name of the browser application. For example,
   * "firefox-bin" is actually launched when firefox is launched by the native OS.
   *  
   * @param browserProcessCounts Map (name, value) of browser process names and instance counts.
   * This is a reference-type object that always points to the same map of names/values.
   */
  private void _addBrowserProcessCount(String browserApplicationName,
                                       Map<String, Integer> browserProcessCounts)
  {
    if (isMac())
    {
      int initialBrowserProcessCount = _getBrowserProcessCount(browserApplicationName);
      browserProcessCounts.put(browserApplicationName, initialBrowserProcessCount);
      
      System.out.println("Initial browser process count for " + browserApplicationName + 
                         " = " + initialBrowserProcessCount);
    }
    else if (isWindows() || isLinux())
    {
      // No browser processes are counted on Windows or Linux.
    }
  }
  
  /**
   * Get the count of browser processes currently running.
   * 
   * @param appName The name of the application process.
   * 
   * @return the browser process count.
   */
  private int _getBrowserProcessCount(String appName)
  {
    int browserProcessCount = 0;
    
    if (isMac())
    {
      // Ask System Events for the number of processes with the given name.
      String[] commandTokens = new String[3];
      commandTokens[0] = "/usr/bin/osascript";
      commandTokens[1] = "-e";
      commandTokens[2] = "tell application \"System Events\"\n" +
                         "  set browserCount to count (every process whose name is \"" + appName + "\")\n" +
                         "  return browserCount\n" +
                         "end tell";
                         
      try
      {
        String result = _runShellCommand(commandTokens);
        // The script prints a bare integer and _runShellCommand trims it. Empty or non-numeric
        // output throws NumberFormatException, and the count falls back to 0.
        browserProcessCount = Integer.parseInt(result, 10);
      }
      catch (Exception e)
      {
        e.printStackTrace();
        return browserProcessCount;
      }
    }
    else if (isWindows() || isLinux())
    {
      // No browser processes are counted on Windows or Linux.
    }
    
    return browserProcessCount;
  }
  
  /**
   * Kill any new browser child processes that were created, but not the original
   * instances (presumably the original instances existed before the first test ran).
   * 
   * @param browserApplicationName - this is the name of the process, not the name of the browser
   * application. For example, "firefox-bin" is actually launched when firefox is launched.
   * 
   * @param numberOfOldestProcessesToLeaveUntouched - number of old processes to leave alone.
   * 
   * @return The number of instances of the process killed.
   */
  private int _killTheLastBrowserProcesses(String browserApplicationName,
                                           int numberOfOldestProcessesToLeaveUntouched)
  {
    int numberOfKilledBrowserProcesses = 0;
    
    if (isMac())
    {
      // Kill the most recent processes with the given name until only the
      // expected number remain, giving up after killLimit attempts.
      String[] commandTokens = new String[3];

      // After 20 kills the script stops and returns 21, even if extra processes remain.
      int killLimit = 20; // any higher than this and there's something wrong
      commandTokens[0] = "/usr/bin/osascript";
      commandTokens[1] = "-e";
      commandTokens[2] = "tell application \"System Events\"\n" +
                         "  set killedCount to 0\n" +
                         "  set browserCount to count (every process whose name is \"" + browserApplicationName + "\")\n" +
                         "  set backToInitialCount to browserCount is equal to " + numberOfOldestProcessesToLeaveUntouched + "\n" +
                         "  repeat until backToInitialCount\n" +
                         "    set killedCount to killedCount + 1\n" +
                         "    if killedCount > " + killLimit + " then\n" +
                         "      return killedCount\n" +
                         "    end if\n" +
                         "    set processId to unix id of last process whose name is \"" + browserApplicationName + "\"\n" +
                         "    do shell script (\"kill -9 \" & processId)\n" +
                         "    delay 1\n" +
                         "    set browserCount to count (every process whose name is \"" + browserApplicationName + "\")\n" +
                         "    set backToInitialCount to browserCount is equal to " + numberOfOldestProcessesToLeaveUntouched + "\n" +
                         "  end repeat\n" +
                         "  return killedCount\n" +
                         "end tell";
                         
      try
      {
        String result = _runShellCommand(commandTokens);
        // On any failure the method reports 0 killed, so setUp treats the state as clean.
        numberOfKilledBrowserProcesses = Integer.parseInt(result, 10);
      }
      catch (Exception e)
      {
        e.printStackTrace();
        return numberOfKilledBrowserProcesses;
      }
    }
    else if (isWindows() || isLinux())
    {
      // No browser processes are killed on Windows or Linux.
    }
    
    return numberOfKilledBrowserProcesses;
  }
  
  /**
   * Kill any new browser child processes that were created, but not the original
   * instances (presumably the original instances existed before the first test ran).
   * 
   * @param initialBrowserProcessCounts
   * 
   * @return the number of browser processes killed; 
   */
  private int _killNonInitialBrowserProcesses(Map<String, Integer> initialBrowserProcessCounts)
  {
    // Get a quick estimate of the number of browser windows we are expecting to find
    // open at this time (should correspond to the number of windows open from the
    // most recently completed test).
    int expectedBrowserCount = 0;
    for (String browserApplicationName : initialBrowserProcessCounts.keySet())
    {
      // This sums across all browser names. Example: Safari 1 plus Chrome 0 gives an expected
      // total of 1.
      expectedBrowserCount += initialBrowserProcessCounts.get(browserApplicationName);
    }
    
    // Find out how many browser processes are currrently running.
    int currentBrowserCount = 0;
    Map<String, Integer> currentBrowserProcessCounts = _getCurrentBrowserProcessCounts();
    for (String browserApplicationName : currentBrowserProcessCounts.keySet())
    {
      currentBrowserCount += currentBrowserProcessCounts.get(browserApplicationName);
    }
    
    // The screen shot records the unexpected windows before they are killed below. Killing still
    // happens per name, even when the totals match.
    if (expectedBrowserCount != currentBrowserCount)
    {
      takeScreenShot(); // take a pictures of the number of unexpected windows open...
    }
    
    int numberOfKilledBrowserProcesses = 0;
    for (String browserApplicationName : initialBrowserProcessCounts.keySet())
    {
      int numberOfOldestProcessesToLeaveUntouched = initialBrowserProcessCounts.get(browserApplicationName);
      
      // Each name is trimmed back to its own baseline count from the first snapshot.
      int killCount = _killTheLastBrowserProcesses(browserApplicationName,
                                                   numberOfOldestProcessesToLeaveUntouched);
      
      if (killCount > 0)
      {
        System.out.println("Killed " + killCount + " process(es) for browser application name \"" + 
                           browserApplicationName + "\" (originally there were " + 
                           numberOfOldestProcessesToLeaveUntouched + ").");
      }
      
      numberOfKilledBrowserProcesses += killCount;
    }
    
    return numberOfKilledBrowserProcesses;
  }
  
  /**
   * Run a shell command.  If anything is written to the error stream, the
   * command and the error stream are logged to stdout.
   * 
   * @param commandTokens - string tokens that you would have
   * like to type at a Unix prompt to run a comamnd and get a response.
   * 
   * @return String the trimmed content of the command output stream.
   * 
   * @throws InterruptedException
   * @throws IOException
   */
  private String _runShellCommand(String[] commandTokens) throws InterruptedException, IOException
  {
     // Build the command text for logging purposes.
    StringBuilder logMessage = new StringBuilder();
    StringBuilder sb = new StringBuilder();
    
    for (int i = 0; i < commandTokens.length; i++)
    {
      if (i != 0)
      {
        sb.append(" ");
      }
      sb.append(commandTokens[i]);
    }
    logMessage.append("Shell command: " + sb.toString()).append("\n");
    
    Runtime run = Runtime.getRuntime();
    // The tokens are passed without a shell, so the AppleScript in the third token reaches
    // osascript as one argument.
    Process process = run.exec(commandTokens);

    // Both streams are read only after the process exits. Their output is buffered until then.
    process.waitFor();

    BufferedReader errorReader = 
      new BufferedReader(new InputStreamReader(process.getErrorStream()));
    StringBuilder errorLines = new StringBuilder();
    String line;
    
    while ((line = errorReader.readLine()) != null)
    {
      if (errorLines.length() > 0)
      {
        errorLines.append("\n");
      }
      
      errorLines.append(line);
    }
    
    // Error output is only logged; it never causes an exception or changes the return value.
    if (errorLines.length() > 0)
    {
      // There appears to be an error message...
      logMessage.append("Start of shell command error stream:").append("\n");
      logMessage.append(errorLines.toString()).append("\n");
      logMessage.append("End of shell command error stream.");

      System.out.println(logMessage);
    }
    
    // Read the output from the command
    BufferedReader outputReader = 
      new BufferedReader(new InputStreamReader(process.getInputStream()));

    StringBuilder outputLines = new StringBuilder();
    
    while ((line = outputReader.readLine()) != null)
    {
      if (outputLines.length() > 0)
      {
        outputLines.append("\n");
      }
      
      outputLines.append(line);
    }

    // The output is trimmed so callers can parse it directly as an integer.
    return outputLines.toString().trim();
  }
  
  /**
   * Append to a StringBuilder if the specified parameter value isn't empty (non-null and length > 0).
   * @param builder
   * @param param
   * @param prefix
   */
  private void _appendIfSet(StringBuilder builder,
                            String param,
                            String prefix)
  {
    // Only append a parameter if it was set.
    if ((param != null) && !param.isEmpty())
    {
      // The prefix goes before the value. Example: port "9080" with ":" appends ":9080".
      builder.append(prefix)
             .append(param);
    }
  }
  
  /**
   * Trigger an exception if the parameter is not set (null or empty).
   * @param param
   * @param message
   */
  private void _failIfNotSet(Object param,
                             String message)
  {
    // Complain if this required parameter wasn't set.
    if ((param == null) || param.toString().isEmpty())
    {
      // The {0} placeholder is filled with the label, for example "HOSTNAME".
      throw new IllegalStateException(MessageFormat.format(_CONFIGURATION_ERROR_MSG, message));
    }
  }
  
  /**
   * Before the first screen shot is taken, create the screen shot
   * directory if needed and delete any old files in it so screen shot
   * image files don't accumulate over multiple runs.
   */
  private void _initScreenShotDirectory(String screenShotsDirectory)
  {
    // The static flag is set before any file work, so a failure here is not retried in this JVM.
    if (!_screenShotsInitialized)
    {
      _screenShotsInitialized = true;
  
      File screenShotsDir = new File(screenShotsDirectory);
      screenShotsDir.mkdirs();
      
      File[] oldScreenShots = screenShotsDir.listFiles();
      int oldScreenShotCount = oldScreenShots.length;
      
      if (oldScreenShotCount > 0)
      {
        System.out.println("Found " + oldScreenShotCount + " old screen shot(s) in the target from some past run.");
      }
      
      // Every file in the directory is deleted, not only earlier img*.png files.
      for (int i = 0; i < oldScreenShotCount; i++)
      {
        File screenShot = oldScreenShots[i];
        String screenShotName = screenShot.getName();
        
        boolean success = screenShot.delete();
        System.out.println("Success of deleting " + screenShotName + " = " + success);        
      }
      
      int newScreenShotCount = screenShotsDir.list().length;
      System.out.println("After screen shot clean up attempt, there are " + 
                         newScreenShotCount + " old screenshot(s).");
    }
  }
  
  /**
   * Check whether system properties name the directory where we're supposed to
   * deposit our screen shots (view.screen.shot.folder) and the URL at which
   * that folder can be accessed (view.screen.shot.url).
   * If so, save our screen shot file there as well.
   */
  private void _writeScreenShotForServer(String fileName,
                                         BufferedImage image) throws IOException
  {
    boolean wroteScreenShotForServer = false;
    
    String viewScreenShotUrl = System.getProperty(_VIEW_SCREEN_SHOT_URL);
    
    // Both the URL and folder properties must be set, or nothing is copied.
    if (viewScreenShotUrl != null)
    {
      String viewScreenShotFolder = System.getProperty(_VIEW_SCREEN_SHOT_DIR);
      
      if (viewScreenShotFolder != null)
      {
        File screenShotFileForServer = new File(viewScreenShotFolder);
        
        // The server folder is never created here; it must already exist.
        if (screenShotFileForServer.exists())
        {
          ImageIO.write(image, "png", new File(viewScreenShotFolder + File.separator + fileName));
          // The printed link joins the URL and file name with "/", so the URL property should not
          // end in a slash.
          System.out.println(viewScreenShotUrl + "/" + fileName);
          wroteScreenShotForServer = true;
        }
        else
        {
          System.out.println("*** INVALID SYSTEM PROPERTY: " + _VIEW_SCREEN_SHOT_DIR + "=\"" + viewScreenShotFolder + "\".  Folder does not exist.");
        }
      }
    }
    
    if (!wroteScreenShotForServer)
    {
      System.out.println("Note: you can't directly see this screen shot because the admin did not " + 
                         "provide a system property named \"" + _VIEW_SCREEN_SHOT_URL + "\" for " +
                         "the URL of the folder where you could see it nor a system property named \"" + 
                         _VIEW_SCREEN_SHOT_DIR + "\" for the file system path where their screen shot " +
                         "server needs the files to be copied.");
    }
  }
  
  private boolean _enableBrowserCaching = false;
  private String _testMethodName;
  private TestConfig _testConfig;
  private Browser _browser;
  private ScreenShotReporter _screenShotReporter;
  private boolean _isBrowserInstanceActive = false;
  
  private static final String _IMAGE_FILE_NAME_PREFIX = "img";  
  private static final String _IMAGE_FILE_NAME_EXTN = ".png";
  
  private static final String _VIEW_SCREEN_SHOT_URL = "view.screen.shot.url";
  private static final String _VIEW_SCREEN_SHOT_DIR = "view.screen.shot.folder";
  
  private static final String _DEFAULT_SCREEN_SHOT_DIR = "target" + 
                                                         File.separator + "screenshots";
  private static final String _SCREEN_SHOT_DIR = "selenium.screenshot.dir";
  private static final String _DEFAULT_PROTOCOL = "http://";
  private static final String _DEFAULT_HOSTNAME = "localhost";
  private static final String _DEFAULT_PORT = "9080";
  private static final String _CONFIGURATION_ERROR_MSG = "Wrong configuration. {0} " +
                                                         "cannot be null or empty.";
  private static final String _FORWARD_SLASH_STR = "/";
  private static final String _PORT_DELIMITOR = ":";
    
  private static String _httpProtocol = _DEFAULT_PROTOCOL;
  private static String _host = _DEFAULT_HOSTNAME;
  private static String _port = _DEFAULT_PORT;
  private static String _contextRoot;
  
  /**
   * Null means no baseline has been taken yet. setUp fills this once per JVM.
   */
  private static Map<String, Integer> _initialBrowserProcessCounts; // avoid reinitializing

  private static boolean _automationRunAborted;
  /**
   * This starts non-null because the getter and setter synchronize on this field.
   */
  private static String _previousTest = "n/a";
  private static boolean _screenShotsInitialized;
}
