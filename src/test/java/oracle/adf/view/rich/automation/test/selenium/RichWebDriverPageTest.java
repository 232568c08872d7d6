/*
 * Tests the WebDriver base class against a basic page that is opened before each test. It covers
 * locators, typing, option selection, clicks and drags, waits, rich component calls, server
 * synchronization, geometry, the browser log and screen shots taken at shutdown. Verify methods
 * record failures instead of throwing. assertRecordedFailure reads that record through
 * verifyNoFailuresRecorded and clears it, so each expected failure is consumed before the test
 * ends. The isAndroid override, driven by a field, lets one test run both typing paths on the same
 * browser.
 */
package oracle.adf.view.rich.automation.test.selenium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import oracle.adf.view.rich.automation.test.RichTestBase;

import java.awt.Toolkit;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import oracle.adf.view.rich.automation.selenium.RichWebDrivers;
import oracle.adf.view.rich.automation.test.BrowserLogLevel;
import oracle.adf.view.rich.automation.test.RichElement;
import oracle.adf.view.rich.automation.test.ScreenShotReporter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.openqa.selenium.Dimension;
import org.openqa.selenium.WebDriverException;
import org.openqa.selenium.support.ui.Select;

public class RichWebDriverPageTest extends RichWebDriverTest
{
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Starts false, and one test sets it part way through to switch the typing path.
   */
  private boolean _android;

  @Before
  public void openPage()
  {
    startupTest("basic.jspx", "Basic Page");
  }

  @Test
  public void startsOnThePageAndQuitsOnShutdown()
  {
    assertEquals("http://localhost:9080/adf-richclient-test/faces/basic.jspx", getBrowserUrl());
    startupTest("basic.jspx", "Wrong Title");
    // A title mismatch at startup is recorded with the text "verifying page title" instead of
    // stopping the test.
    assertRecordedFailure("verifying page title expected:<Wrong Title> but was:<Basic Page>");
    // With false no screen shot is taken. After the browser quits, any further driver call throws
    // WebDriverException.
    shutdownBrowser(false);
    try
    {
      getWebDriver().getWindowHandles();
      fail("the browser is still running");
    }
    catch (WebDriverException expected)
    {
    }
  }

  @Test
  public void readsElements()
  {
    assertEquals("Nothing sent", getElementText("ot1"));
    // Locators take several forms: a name= prefix, an XPath, a css= prefix, a link= prefix, or a
    // bare id.
    assertEquals("Initial", getValue("name=firstName"));
    // An attribute locator ends with @ followed by the attribute name.
    assertEquals("Your name", getAttribute("//input[@id='it1']@title"));
    assertEquals("input", getTagName("css=#panel1 input"));
    assertTrue(isTextPresent("Basic rich page"));
    // Text on the page that is not shown is not reported as present.
    assertFalse(isTextPresent("Hidden text"));
    assertTrue(isDisplayed("link=Plain page"));
    assertFalse(isDisplayed("hidden1"));
    assertFalse(isEnabled("disabled1"));
    assertFalse(isElementPresent("noSuchElement"));
    try
    {
      // A locator with no @name part is refused with IllegalArgumentException.
      getAttribute("it1");
      fail("an attribute locator without a name was taken");
    }
    catch (IllegalArgumentException expected)
    {
    }
  }

  @Test
  public void typesOverwritingOrAppending()
  {
    // doType replaces the input's text, while sendKeys appends each of the strings it is given.
    doType("it1", "Ann");
    sendKeys("it1", " and", " Bob");
    assertEquals("Ann and Bob", getValue("it1"));
    clear("it1");
    assertEquals("", getValue("it1"));
    // On Android the text is set by script, from and to the input's current value.
    _android = true;
    // The first script-set value goes into the emptied input, and the next call appends to it.
    sendKeys("it1", "Eve");
    sendKeys("it1", " too");
    assertEquals("Eve too", getValue("it1"));
    // doType still replaces the whole text on this path.
    doType("it1", "Max");
    assertEquals("Max", getValue("it1"));
  }

  @Test
  public void selectsAndDeselectsOptions()
  {
    // Option locators may use index=, value=, label= or id=. Bare text is matched as a label, as
    // the Gamma call below shows.
    select("sel1", "index=1");
    assertEquals("b", getSelectElement("sel1").getFirstSelectedOption().getAttribute("value"));
    select("sel1", "value=c");
    assertTrue(isSelected("optC"));
    select("sel1", "label=Alpha");
    assertTrue(isSelected("optA"));
    select("sel1", "id=optB");
    // Selecting an already selected option again leaves it selected.
    select("sel1", "id=optB");
    assertTrue(isSelected("optB"));
    select("sel1", "Gamma");
    assertTrue(isSelected("optC"));
    try
    {
      // A prefix that is not supported, such as text=, throws IllegalArgumentException.
      select("sel1", "text=Beta");
      fail("an unknown option locator was taken");
    }
    catch (IllegalArgumentException expected)
    {
    }
    // sel2 allows several selections, so options can be deselected one at a time.
    deselect("sel2", "id=optX");
    assertFalse(isSelected("optX"));
    select("sel2", "label=Zed");
    deselect("sel2", "label=Why");
    assertEquals("Zed", _selectedLabels("sel2"));
    // An empty option locator deselects every option.
    deselect("sel2", "");
    assertEquals("", _selectedLabels("sel2"));
  }

  @Test
  public void clicksChecksDragsAndSubmits()
  {
    doCheck("check1");
    assertTrue(isSelected("check1"));
    doUncheck("check1");
    assertFalse(isSelected("check1"));
    doubleClick("box1");
    assertEquals("dblclick", getElementText("eventOut"));
    contextClick("box1");
    assertEquals("contextmenu", getElementText("eventOut"));
    RichElement.PageBounds before = getElementPageBounds("drag1");
    doDragAndDrop("drag1", 30, 20);
    // Dragging by an offset of 30 and 20 moves the element down 20 pixels, within a 1-pixel
    // tolerance.
    assertEquals(before.top + 20, getElementPageBounds("drag1").top, 1);
    doDragAndDrop("drag1", "drop1");
    assertEquals("Dropped", getElementText("drop1"));
    // Submitting through the q field sends its form, and the new URL carries q=query.
    submit("q");
    assertTrue(getBrowserUrl().endsWith("basic.jspx?q=query"));
  }

  @Test
  public void waitsForElements()
  {
    click("addBtn");
    waitForElementPresent("added1");
    click("removeBtn");
    // Unlike the recording verify methods, this check throws an AssertionError at once when the
    // element is present.
    verifyElementNotPresent("heading");
    getWebDriver().navigate().refresh();
    waitForElementNotPresent("added1");
    try
    {
      verifyElementNotPresent("ot1");
      fail("a present element was verified absent");
    }
    catch (AssertionError expected)
    {
    }
  }

  @Test
  public void usesRichComponents()
  {
    assertTrue(isADFPage());
    // Through WebDriver, numeric properties come back as Long.
    assertEquals(20L, getRichComponentProperty("it1", "columns"));
    Map<String, Object> properties = getRichComponentProperties("it1", new HashSet<String>(Arrays.asList("label", "disabled")));
    assertEquals("Name", properties.get("label"));
    assertEquals(false, properties.get("disabled"));
    // Setting a property returns the previous value and updates the input on the page.
    assertEquals("Initial", setRichComponentProperty("it1", "value", "Changed"));
    assertEquals("Changed", getValue("it1"));
    assertEquals("commandButton", callRichComponentFunction("cb1", "getComponentType"));
    // Each function in the chain is called on the previous result, with its own argument array,
    // here empty for both calls.
    assertEquals("panel1", callRichComponentFunctionChain("it1", new String[] { "getParent", "getClientId" },
                                                          new Object[][] { {}, {} }));
    verifyComponentValue("it1", "columns", 20L, "columns");
    // The value check compares classes as well, so an int 20 fails against the Long 20 and the
    // failure is recorded rather than thrown.
    verifyComponentValue("it1", "columns", 20, "columns as an int");
    assertRecordedFailure("columns as an int expected:<20 (java.lang.Integer)> but was:<20 (java.lang.Long)>");
    try
    {
      // An element that has no rich component makes the call throw WebDriverException.
      getRichComponentProperty("heading", "value");
      fail("an element that is no component was read");
    }
    catch (WebDriverException e)
    {
      assertTrue(e.getMessage().contains("No rich component heading"));
    }
    click("link1");
    // The linked page does not count as an ADF page.
    assertFalse(isADFPage());
  }

  @Test
  public void waitsForTheServer()
  {
    // The button's request takes 1.5 s on the stand-in server, and click returns after it.
    click("cb1");
    assertEquals("Received Initial", getElementText("ot1"));
    // Queueing the action directly skips the wait that click performs, so the page reports that it
    // is not yet synchronized until waitForServer returns.
    RichWebDrivers.callRichComponentFunction(getWebDriver(), "cb1", "queueAction", new Object[0]);
    assertEquals(false, evalJavascript("return AdfPage.PAGE.isSynchronizedWithServer();", new Object[0]));
    waitForServer();
    assertEquals(true, evalJavascript("return AdfPage.PAGE.isSynchronizedWithServer();", new Object[0]));
    // Applying asynchronous updates brings in the polled text.
    applyAsynchronousUpdates();
    assertEquals("Received tick", getElementText("pollOut"));
  }

  @Test
  public void measuresElements()
  {
    RichElement.PageBounds box = getElementPageBounds("box1");
    assertEquals("{ width: 200.0, height: 100.0 }", box.toDimensionsString());
    // The location matches the left page bound within 1 pixel.
    assertEquals(box.left, getLocation("box1").getX(), 1);
    assertEquals(new Dimension(200, 100), getSize("box1"));
    assertEquals("{ width: 200.0, height: 100.0 }", getElementClientDimensions("box1").toString());
    assertTrue(getBodyBounds().getHeight() >= box.bottom - getBodyBounds().top);
    assertEquals("rgb(0, 0, 255)", getComputedStyle("box1").get("color"));
    assertEquals("700", getCssValue("box1", "font-weight"));
    verifyComponentDimensions("box1", 200, 100);
    // A -1 bound is not checked; only the maximum of 50 is given for the height here.
    verifyComponentDimensionsWithinRange("box1", 190, 210, -1, 50);
    // The hidden element has a width of 0.
    verifyComponentDimensions("hidden1", 0, -1);
    verifyComponentDimensionsWithinRange("box1", 100, 150, 90, 110);
    // A width of 200 lies outside 100 to 150, so a failure is recorded with this wording.
    assertRecordedFailure("OffsetWidth was not in the expected range of 100 - 150. Actual width was 200");
    maximizeWindow();
    java.awt.Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension window = getWebDriver().manage().window().getSize();
    // After maximizing, the window matches the screen size within 2 pixels.
    assertEquals(screen.width, window.width, 2);
    assertEquals(screen.height, window.height, 2);
  }

  @Test
  public void returnsAndClearsTheBrowserLog()
  {
    String log = getAndClearBrowserLog();
    // Each entry holds the level, a tab and the logged message.
    assertTrue(log, log.contains("WARNING\t") && log.contains("\"basic page warning\""));
    assertTrue(log, log.contains("SEVERE\t") && log.contains("\"basic page error\""));
    // The log was cleared by the first read, so a second read returns the empty string.
    assertEquals("", getAndClearBrowserLog());
    refresh();
    // The ERROR level keeps errors and leaves out warnings.
    log = RichWebDrivers.getAndClearBrowserLog(getWebDriver(), BrowserLogLevel.ERROR);
    assertTrue(log, log.contains("basic page error") && !log.contains("basic page warning"));
  }

  @Test
  public void takesScreenShotsOnShutdown() throws Exception
  {
    final List<File> reported = new ArrayList<File>();
    setScreenShotReporter(new ScreenShotReporter()
    {
      public void addScreenShotFile(File screenShotFile)
      {
        reported.add(screenShotFile);
      }
    });
    // These properties name a second folder for the screen shot and a base URL for it. They are
    // cleared in finally so other tests are not affected.
    System.setProperty("view.screen.shot.folder", folder.getRoot().getPath());
    System.setProperty("view.screen.shot.url", "http://screens.example/run1");
    try
    {
      shutdownBrowser(true);
    }
    finally
    {
      System.clearProperty("view.screen.shot.folder");
      System.clearProperty("view.screen.shot.url");
    }
    // One shot is reported. It lies in the directory named by selenium.screenshot.dir, and a copy
    // with the same name is in the temporary folder.
    assertEquals(1, reported.size());
    File shot = reported.get(0);
    assertEquals(new File(System.getProperty("selenium.screenshot.dir")), shot.getParentFile());
    assertNotNull(ImageIO.read(shot));
    assertNotNull(ImageIO.read(new File(folder.getRoot(), shot.getName())));
  }

  @Override
  protected boolean isAndroid()
  {
    return _android;
  }

  /**
   * Asserts that the verify methods recorded a failure with the text given, and forgets it.
   */
  static void assertRecordedFailure(RichTestBase test, String text)
  {
    // When failures were recorded, verifyNoFailuresRecorded throws an AssertionError whose message
    // lists them; returning there accepts the expected text.
    try
    {
      test.verifyNoFailuresRecorded();
    }
    catch (AssertionError e)
    {
      assertTrue(e.getMessage(), e.getMessage().contains(text));
      return;
    }
    // This is reached only when nothing was recorded.
    fail("no failure was recorded");
  }

  private void assertRecordedFailure(String text)
  {
    assertRecordedFailure(this, text);
  }

  /**
   * Joins the texts of the selected options with no separator, so it returns "" when none are
   * selected.
   */
  private String _selectedLabels(String locator)
  {
    StringBuilder labels = new StringBuilder();
    for (org.openqa.selenium.WebElement option : new Select(getElement(locator)).getAllSelectedOptions())
    {
      labels.append(option.getText());
    }
    return labels.toString();
  }
}
