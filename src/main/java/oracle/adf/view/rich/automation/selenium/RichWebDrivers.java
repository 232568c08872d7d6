package oracle.adf.view.rich.automation.selenium;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import oracle.adf.view.rich.automation.test.BrowserLogLevel;

import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.NoSuchWindowException;
import org.openqa.selenium.UnhandledAlertException;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebDriverException;
import org.openqa.selenium.logging.LogEntry;
import org.openqa.selenium.logging.LogType;
import org.openqa.selenium.support.ui.ExpectedCondition;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.FluentWait;

/**
 * WebDriver helpers for rich pages. Components are reached through the page's own runtime:
 * AdfPage.PAGE finds them by id, and the page is done with the server when
 * AdfPage.PAGE.isSynchronizedWithServer() says so. Pages without that runtime count as done once
 * loaded.
 */
public final class RichWebDrivers
{
  private RichWebDrivers()
  {
  }

  /**
   * Waits for the page to load and for the requests it starts to finish.
   */
  public static void waitForRichPageToLoad(WebDriver webDriver, long timeout)
  {
    waitForServer(webDriver, timeout, false);
  }

  /**
   * Waits until the page is loaded and has no server request outstanding. An alert that blocks
   * the page ends the wait, so that the test can answer it, and so does a window that closed.
   * 
   * @param detectDialogs true to follow, through {@link DialogManager}, a dialog window that opens
   *          or closes meanwhile
   */
  public static void waitForServer(WebDriver webDriver, long timeout, final boolean detectDialogs)
  {
    // Bound before the wait if none is yet, so the windows open now become the manager's main
    // windows.
    final DialogManager dialogManager = detectDialogs ? _getDialogManager(webDriver, timeout) : null;
    _createWait(webDriver, timeout).until(new ExpectedCondition<Boolean>()
    {
      public Boolean apply(WebDriver webDriver)
      {
        try
        {
          if (dialogManager != null)
          {
            // Runs before the check, so the check runs on the window the manager has selected.
            dialogManager.detectDialogs();
          }
          // Anything but true keeps polling. So does a script error, since the wait ignores driver
          // errors.
          return Boolean.TRUE.equals(_executeScript(webDriver, _SYNCHRONIZED_JS));
        }
        catch (UnhandledAlertException e)
        {
          // An open alert blocks every script, so the wait would otherwise run to its timeout.
          return true;
        }
        catch (NoSuchWindowException e)
        {
          // A closed window has nothing left to wait for, unless detection is to find its parent.
          return (dialogManager == null);
        }
      }
    });
    // A dialog opened by the request that just ended is selected now.
    if (dialogManager != null)
    {
      dialogManager.detectDialogs();
    }
  }

  public static void waitForElementPresent(WebDriver webDriver, String locator, long timeout)
  {
    // A missing element raises a driver error, which the wait ignores, so polling goes on.
    _createWait(webDriver, timeout).until(ExpectedConditions.presenceOfElementLocated(locatorStringToBy(locator)));
  }

  /**
   * Turns a Selenium RC style locator into a By: "id=", "name=", "xpath=" or a bare "//...",
   * "css=", "link=" and "tagName="; any other string is an element id.
   */
  public static By locatorStringToBy(String locator)
  {
    // Checked before looking for '=', since an XPath can hold '=' inside a predicate.
    if (locator.startsWith("//"))
    {
      return By.xpath(locator);
    }
    // Without '=', separatorIndex is -1. The value is then the whole string and the prefix is
    // empty, which goes to the default.
    int separatorIndex = locator.indexOf('=');
    String value = locator.substring(separatorIndex + 1);
    // Example: "id=a:b" gives By.id("a:b"), and "foo=bar" gives By.id("foo=bar").
    switch (locator.substring(0, Math.max(separatorIndex, 0)))
    {
      case "id":
        return By.id(value);
      case "name":
        return By.name(value);
      case "xpath":
        return By.xpath(value);
      case "css":
        return By.cssSelector(value);
      case "link":
        return By.linkText(value);
      case "tagName":
        return By.tagName(value);
      default:
        // The whole locator, prefix included, is used as the id.
        return By.id(locator);
    }
  }

  /**
   * Performs the launcher's action and waits for the dialog window it opens, then selects it.
   */
  public static DialogInfo waitForRichDialog(WebDriver webDriver, DialogLauncher launcher, long timeout)
  {
    return waitForRichChildDialog(webDriver, launcher, null, timeout);
  }

  /**
   * Selects the parent dialog, performs the launcher's action there and waits for the dialog
   * window it opens, then selects that.
   */
  public static DialogInfo waitForRichChildDialog(WebDriver webDriver, DialogLauncher launcher,
                                                  DialogInfo parentDialogInfo, long timeout)
  {
    DialogInfo dialog = waitForRichChildDialogLaunch(webDriver, launcher, parentDialogInfo, timeout);
    // The launch leaves the driver on the opener, so the new dialog is selected here.
    return selectRichDialog(webDriver, dialog, timeout);
  }

  /**
   * Performs the launcher's action and waits for the dialog window it opens; the driver stays on
   * the window that opened it.
   */
  public static DialogInfo waitForRichDialogLaunch(WebDriver webDriver, DialogLauncher launcher, long timeout)
  {
    return waitForRichChildDialogLaunch(webDriver, launcher, null, timeout);
  }

  public static DialogInfo waitForRichChildDialogLaunch(WebDriver webDriver, DialogLauncher launcher,
                                                        DialogInfo parentDialogInfo, long timeout)
  {
    return _getDialogManager(webDriver, timeout).launchDialog(launcher, parentDialogInfo, timeout);
  }

  /**
   * Waits for the dialog to close and goes back to the window that opened it.
   */
  public static void waitForRichDialogReturn(WebDriver webDriver, DialogInfo dialogInfo, long timeout)
  {
    _getDialogManager(webDriver, timeout).waitForDialogReturn(dialogInfo, timeout);
  }

  public static DialogInfo selectRichDialog(WebDriver webDriver, DialogInfo dialogInfo, long timeout)
  {
    return _getDialogManager(webDriver, timeout).selectDialog(dialogInfo, timeout);
  }

  public static Object callRichComponentFunction(WebDriver webDriver, String locator, String functionName,
                                                 Object[] args)
  {
    return callRichComponentFunctionChain(webDriver, locator, new String[] { functionName },
                                          new Object[][] { args });
  }

  /**
   * Calls the first function on the component, each next one on the result of the one before,
   * and returns the last result.
   */
  public static Object callRichComponentFunctionChain(WebDriver webDriver, String locator,
                                                      String[] functionNames, Object[][] args)
  {
    // A null or missing args entry calls that function with no arguments. Example: {"getParent",
    // "getClientId"} with {null, null} gives the parent's client id.
    return _executeScript(webDriver,
                          _FIND_COMPONENT_JS + "for (var i = 0; i < arguments[1].length; i++) " +
                          "{ c = c[arguments[1][i]].apply(c, arguments[2][i] || []); } return c;",
                          locator, functionNames, args);
  }

  public static Object getRichComponentProperty(WebDriver webDriver, String locator, String propertyName)
  {
    return _executeScript(webDriver, _FIND_COMPONENT_JS + "return c.getProperty(arguments[1]);",
                          locator, propertyName);
  }

  @SuppressWarnings("unchecked")
  public static Map<String, Object> getRichComponentProperties(WebDriver webDriver, String locator,
                                                               Set<String> properties)
  {
    // The Set goes to the script as an array. The script's object comes back as a Map keyed by
    // property name.
    return (Map<String, Object>) _executeScript(webDriver,
                                                _FIND_COMPONENT_JS + "var values = {}; " +
                                                "for (var i = 0; i < arguments[1].length; i++) " +
                                                "{ values[arguments[1][i]] = c.getProperty(arguments[1][i]); } " +
                                                "return values;", locator, properties);
  }

  /**
   * Sets a property of the component and returns the value it had before.
   */
  public static Object setRichComponentProperty(WebDriver webDriver, String locator, String propertyName,
                                                Object value)
  {
    // The old value is read first, so the caller can put it back.
    return _executeScript(webDriver,
                          _FIND_COMPONENT_JS + "var old = c.getProperty(arguments[1]); " +
                          "c.setProperty(arguments[1], arguments[2]); return old;",
                          locator, propertyName, value);
  }

  /**
   * Returns every entry of the browser log since the last call, a line each.
   */
  public static String getAndClearBrowserLog(WebDriver webDriver)
  {
    return getAndClearBrowserLog(webDriver, BrowserLogLevel.DEBUG);
  }

  /**
   * Returns the entries of the browser log since the last call that are at the level given or
   * above, a line each as level, tab and message.
   */
  public static String getAndClearBrowserLog(WebDriver webDriver, BrowserLogLevel level)
  {
    StringBuilder log = new StringBuilder();
    // The driver empties the browser log on each read, so only entries since the last call are
    // seen.
    for (LogEntry entry : webDriver.manage().logs().get(LogType.BROWSER))
    {
      // Compared by java.util.logging value. DEBUG maps to Level.ALL, the lowest value, so it lets
      // every entry through.
      if (entry.getLevel().intValue() >= level.getLevel().intValue())
      {
        log.append(entry.getLevel()).append('\t').append(entry.getMessage()).append('\n');
      }
    }
    return log.toString();
  }

  /**
   * Waits for the page to load and tells whether it runs the rich client.
   */
  public static boolean isADFPage(WebDriver webDriver, long timeout)
  {
    waitForRichPageToLoad(webDriver, timeout);
    // Tests window.AdfPage first, so a page without it gives false instead of a script error.
    return Boolean.TRUE.equals(_executeScript(webDriver, "return !!(window.AdfPage && AdfPage.PAGE);"));
  }

  /**
   * Returns the dialog manager, binding one to the driver when none is.
   */
  private static DialogManager _getDialogManager(WebDriver webDriver, long timeout)
  {
    // The driver and timeout count only on the first call. A manager already bound keeps its own.
    if (DialogManager.getInstance() == null)
    {
      DialogManager.init(webDriver, timeout);
    }
    return DialogManager.getInstance();
  }

  private static Object _executeScript(WebDriver webDriver, String script, Object... args)
  {
    // Requires a driver that can run scripts.
    return ((JavascriptExecutor) webDriver).executeScript(script, args);
  }

  /**
   * A wait that keeps polling through driver errors, such as a script run while a page is
   * replaced.
   */
  private static FluentWait<WebDriver> _createWait(WebDriver webDriver, long timeout)
  {
    return new FluentWait<WebDriver>(webDriver).withTimeout(timeout, TimeUnit.MILLISECONDS)
                                               .pollingEvery(100, TimeUnit.MILLISECONDS)
                                               .ignoring(WebDriverException.class);
  }

  /**
   * readyState is part of the check, so every server wait also waits for the page to load.
   */
  private static final String _SYNCHRONIZED_JS =
    "return document.readyState == 'complete' && (!window.AdfPage || AdfPage.PAGE.isSynchronizedWithServer());";

  /**
   * An unknown id fails with a script error that names the id.
   */
  private static final String _FIND_COMPONENT_JS =
    "var c = AdfPage.PAGE.findComponent(arguments[0]); " +
    "if (!c) { throw new Error('No rich component ' + arguments[0]); } ";
}
