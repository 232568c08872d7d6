package oracle.adf.view.rich.automation.test;

import junit.framework.Assert;

/**
 * Class containing ADF Faces (-centric) Automation concrete methods to open, run, and close a test.
 * 
 */
public abstract class RichTestBase extends TestBase implements RichElement
{

  /**
   * Default constructor.
   */
  public RichTestBase()
  {
  }

  /**
   * Constructor. Constructs a test case suitable for running in the specified client-server entity
   * configuration as defined by {@link TestConfig}
   *
   */
  public RichTestBase(TestConfig config)
  {
    // Which entities the test runs against comes entirely from the TestConfig passed on to the
    // base class.
    super(config);
  }

  /**
   * {@inheritDoc}
   */
  public BrowserLogLevel getBrowserLogLevel()
  {
    // have default to "warn", even with an override.
    return _DEFAULT_BROWSER_LOG_LEVEL;
  }


  /**
   * Returns the default amount of time in milliseconds test methods should wait for various
   * component-based operations.
   * 
   * @return the default amount of time in milliseconds test methods should wait for various
   *         component-based operations.
   */
  public long getTimeout()
  {
    // Both timeouts are static fields, so they are the same for every test instance unless a
    // subclass overrides these getters.
    return _COMPONENT_ACTION_TIMEOUT;
  }

  /**
   * Returns the default amount of time to wait for server requests.
   * 
   * @return the default amount of time in milliseconds test methods should wait for various server
   *         requests such as component actions.
   * @see #waitForServer()
   */
  public long getServerTimeout()
  {
    return _SERVER_TIMEOUT;
  }

  /**
   * Returns the title of the current test page (if loaded) in the desktop browser.
   * 
   * @return the title of the current test page (if loaded) in the desktop browser.
   */
  public abstract String getTitle();

  /**
   * Waits for the specified amount of time (in milliseconds). This method forces a synchronous
   * wait for a designated amount of time. If possible, use {@link #waitForServer()} to determine as
   * soon as a server request is complete. This method can also be used to wait for a designated
   * time between execution steps.
   * 
   * @param milliseconds the number of milliseconds to wait, typically greater than 0
   * @see #waitForServer()
   */
  public void waitForMilliseconds(long milliseconds)
  {
    // An interrupted sleep is recorded as a failed verification with the exception message and
    // then returns early; the interrupt flag is not restored.
    try
    {
      Thread.sleep(milliseconds);
    }
    catch (InterruptedException ie)
    {
      verifyTrue(ie.getMessage(), false);
      ie.printStackTrace();
    }
  }

  /**
   * Waits for the server to be available for additional commands, using the default server
   * timeout.
   * 
   * @see #getServerTimeout()
   */
  public void waitForServer()
  {
    // The default server timeout is 40000 ms (40 s), shorter than the 120000 ms component timeout
    // returned by getTimeout.
    waitForServer(getServerTimeout());
  }
 
  /**
   * Waits for the page to fully refresh in response to a server request.
   */
  public abstract void waitForPage();
  
  
  /**
   * Waits for the server to be available for additional commands.
   *
   * @param timeout time out (in ms) before we error out with the server is still busy
   */
  public abstract void waitForServer(long timeout);
  
   /**
   * Attempts to maximize the browser window if the browser type manages to peform such operation.
   * 
   */
  public abstract void maximizeWindow();

  /**
   * Verifies the value of a property from an ADF Faces component.
   * @param locator
   * @param propertyName
   * @param expected
   * @param errorMessage
   * 
   * @see #getRichComponentProperty(String, String)
   */
  public void verifyComponentValue(String locator,
                                   String propertyName,
                                   Object expected,
                                   String errorMessage)
  {
    // The check covers both the value and its class, so an Integer 1 does not satisfy an expected
    // Long 1.
    Object propertyValue = getRichComponentProperty(locator, propertyName);
    verifyValueAndClass(expected, propertyValue, errorMessage);
  }

 
  /**
   * Verifies that an input element is either editable or not.
   * 
   * @param identifier an element locator
   * @param bValue true to verify it is editable; false otherwise
   */
  public void verifyEditable(String identifier, boolean bValue)
  {
    // Editability is decided by isEnabled, not by the deprecated isEditable.
    boolean isEnabled = isEnabled(identifier);
    if (bValue)
    {
      Assert.assertTrue(identifier + " is not editable.", isEnabled);
    }
    else
    {
      Assert.assertFalse(identifier + " is editable.", isEnabled);
    }
  }

  /**
   * Verifies that an element is present.
   * 
   * @param identifier an element locator
   */
  public void verifyElement(String identifier)
  {
    Assert.assertTrue(identifier + " is not present in the document.", isElementPresent(identifier));
  }

  /**
   * Verifies that an input element is editable
   * 
   * @param identifier an element locator
   */
  public void verifyIsEditable(String identifier)
  {
    verifyEditable(identifier, true);
  }

  /**
   * Verifies that an input element is not editable
   * 
   * @param identifier an element locator
   */
  public void verifyIsNotEditable(String identifier)
  {
    verifyEditable(identifier, false);
  }

  /**
   * Verifies that a text is not present in the document
   * 
   * @param textValue the text to locate in the document
   */
  public void verifyTextIsNotPresent(String textValue)
  {
    verifyTextPresent(textValue, false);
  }

  /**
   * Verifies that a text is present in the document
   * 
   * @param textValue the text to locate in the document
   */
  public void verifyTextIsPresent(String textValue)
  {
    verifyTextPresent(textValue, true);
  }

  /**
   * Verifies that a component identified by an element is not present
   * 
   * @param identifier an element locator
   */
  public void verifyElementNotPresent(String identifier)
  {
    Assert.assertFalse(identifier + " is present in the document.", isElementPresent(identifier));
  }

  /**
   * Verifies that a text is present or not in the document
   * 
   * @param textValue the text to search for in the document
   * @param bValue true to verify that the text is present; false otherwise.
   */
  public void verifyTextPresent(String textValue, boolean bValue)
  {
    // is the text present in the document
    boolean isTextPresent = isTextPresent(textValue);
    if (bValue)
    {
      Assert.assertTrue("Failed to locate the text '" + textValue + "' in the document." ,
                      isTextPresent);
    }
    else
    {
      Assert.assertFalse("The text '" + textValue + "' is present in the document" ,
                       isTextPresent);
    }
  }

  /**
   * Verifies the document title using the strings specified
   * 
   * @param message a custom message included with the assertion failure
   * @param actual the title of the document currently
   * @param expected the title of the document as expected
   * @deprecated Use {@link #verifyTitle(String)} instead.
   */
  @Deprecated
  public static void verifyTitle(String message, String actual, String expected)
  {
    Assert.assertEquals(message, expected, actual);
  }

  /**
   * Verifies the document title of the current page.
   * 
   * @param message a custom message included with the assertion failure
   * @param expected the title of the document as expected
   * @deprecated Use {@link #verifyTitle(String)} instead.
   */
  @Deprecated
  public void verifyTitle(String message, String expected)
  {
    // This changes the stored expected title, so later calls to verifyTitle(String) and
    // startupTest compare against it as well.
    setExpectedPageTitle(expected);
    verifyTitle(message);
  }

  /**
   * Verifies the document title of the current page.
   * 
   * @param message a custom message included with the assertion failure
   */
  public void verifyTitle(String message)
  {
    // If no expected title was ever set, this compares null with the actual title.
    verifyEquals(message, getExpectedPageTitle(), getTitle());
  }

  /* (non-Javadoc)
   * @see oracle.adf.view.rich.automation.test.TestBase#startupTest(java.lang.String, java.lang.String)
   */
  @Override
  public void startupTest(String startPageUrl, String pageTitle)
  {
    // The page and title are set before startup runs, because startupTest reads both.
    setPage(startPageUrl);
    setExpectedPageTitle(pageTitle);
    startupTest();
  }
  
  /**
   * Performs any setup needed to prepare for the test execution. The startup opens the target
   * page, verifies the expected page title if one is set and then calls
   * {@link #bringBrowserToFront()}.
   * <p>
   * <strong>NOTE:</strong> This method should not be invoked directly. Use
   * {@link #startupTest(String, String)} instead.
   * </p>
   */
  @Override
  protected void startupTest()
  {
    // Turns off headless AWT before the browser starts, presumably so that bringBrowserToFront and
    // the like can use the desktop; the setting affects the whole JVM.
    System.setProperty("java.awt.headless", "false");
    // Goes through the deprecated overload, which sets the page again and then calls the abstract
    // onStartupTest, so subclasses overriding either hook are still called.
    onStartupTest(getPage());
    // The page must finish loading before its title is read; otherwise the title check could see a
    // stale or empty document.
    waitForPage();
    if (getExpectedPageTitle() != null)
    {
      verifyTitle("verifying page title");
    }
    bringBrowserToFront();
  }

  /**
   * Sets the start page specified and performs the startup process of the test case.
   * @param startPage The page to open.
   * @deprecated use {@link #onStartupTest()} instead
   */
  @Deprecated
  protected void onStartupTest(String startPage)
  {
    setPage(startPage);
    onStartupTest();
  }

  /**
   * Performs any tasks that should be completed after test execution is complete such as releasing
   * any resources. This method is optional and, if empty, does nothing.
   */
  @Override
  protected void onTearDown()
  {
    // do nothing by default
  }

  /**
   * Performs the startup process of the test case. It is typically where the start page for the
   * test is opened.
   */
  protected abstract void onStartupTest();

  /**
   * Return the URL of Web browser for the current Web page.
   */
  protected abstract String getBrowserUrl();

  /**
   * Concatenate a series of CharSequence objects to a String and return the value. This method is
   * usually used as a staging utility method to convert arguments of unary methods to a String in
   * test cases.
   * 
   * @param charSequences the CharSequence to concatenate
   * @return the String representation of the CharSequence objects.
   */
  protected final String charSequenceToString(CharSequence... charSequences)
  {
    StringBuilder sb = new StringBuilder();
    // Each sequence is appended in order; a null element becomes the text "null", and passing no
    // arguments yields "".
    for (CharSequence s : charSequences)
    {
      sb.append(s);
    }
    return sb.toString();
  }



  /**
   * Maximum amount of time in milliseconds test methods should wait for server requests such as
   * component actions.
   * 
   * @see #waitForServer()
   * @see #getServerTimeout()
   */
  private static long _SERVER_TIMEOUT = 40000L;

  /**
   * Default amount of time in milliseconds test methods should wait for various component-based
   * operations.
   * 
   * @see #getTimeout()
   */
  private static long _COMPONENT_ACTION_TIMEOUT = 120000L;

  /** the default log level for browser for all RichTestBase tests.  Can be overridden. */
  public static final BrowserLogLevel _DEFAULT_BROWSER_LOG_LEVEL = BrowserLogLevel.WARN;


}
