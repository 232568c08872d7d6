package oracle.adf.view.rich.automation.selenium;

import com.thoughtworks.selenium.DefaultSelenium;

/**
 * Selenium RC client for rich pages. When it starts it registers the "rich=" locator strategy,
 * which finds the DOM element of the component with the id given; the waits ask the page's own
 * runtime whether it is done with the server.
 */
public class RichSelenium
  extends DefaultSelenium
{
  public RichSelenium(String serverHost, int serverPort, String browserStartCommand, String browserURL)
  {
    super(serverHost, serverPort, browserStartCommand, browserURL);
  }

  /**
   * Starts the browser session and registers the "rich=" locator strategy in it.
   */
  @Override
  public void start()
  {
    super.start();
    // Selenium Core supplies locator and inWindow. A page without AdfPage, or an id with no
    // component, gives null, so no element is found.
    addLocationStrategy("rich", "var w = inWindow; var c = w.AdfPage ? w.AdfPage.PAGE.findComponent(locator) : null; " +
                                "return c ? w.AdfRichUIPeer.getDomElementForComponent(c) : null;");
  }

  /**
   * Waits for the page to load and for the requests it starts to finish.
   */
  public void waitForRichPageToLoad(long timeout)
  {
    // Selenium RC takes the timeout as a string of milliseconds.
    waitForCondition(_WINDOW_JS + "w.document.readyState == 'complete' && " + _SYNCHRONIZED_JS,
                     String.valueOf(timeout));
  }

  /**
   * Waits until the page has no server request outstanding.
   */
  public void waitForServer(long timeout)
  {
    waitForCondition(_WINDOW_JS + _SYNCHRONIZED_JS, String.valueOf(timeout));
  }

  /**
   * Returns the text of a property of the component with the id given.
   */
  public String getRichComponentProperty(String locator, String propertyName)
  {
    // The result comes back as text, whatever type the property has.
    return getEval(_WINDOW_JS + "w.AdfPage.PAGE.findComponent('" + locator + "').getProperty('" +
                   propertyName + "');");
  }

  /**
   * Returns the messages that Selenium Core has logged in the browser, a line each as type, tab
   * and message.
   */
  public String getSeleniumBrowserLog()
  {
    return getEval("var log = ''; for (var i = 0; i < LOG.pendingMessages.length; i++) " +
                   "{ log += LOG.pendingMessages[i].type + '\\t' + LOG.pendingMessages[i].msg + '\\n'; } log;");
  }

  /**
   * Scripts run in Selenium Core's own window, so the page's window is reached through the
   * browserbot.
   */
  private static final String _WINDOW_JS = "var w = selenium.browserbot.getCurrentWindow(); ";

  /**
   * A page without the rich runtime counts as synchronized.
   */
  private static final String _SYNCHRONIZED_JS = "(!w.AdfPage || w.AdfPage.PAGE.isSynchronizedWithServer());";
}
