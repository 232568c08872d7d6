/*
 * Runs page checks through the Selenium RC based base class, opening the basic page before each
 * test. It covers reading, typing, clicking, selecting, waiting, key events, geometry and
 * component checks. Failures recorded by verify methods are confirmed, and cleared, through the
 * helper in RichWebDriverPageTest. Several results differ from the WebDriver page test: tag names
 * come back in upper case, component properties come back as text, findElements is refused, and
 * range failures use different wording.
 */
package oracle.adf.view.rich.automation.test.selenium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import oracle.adf.view.rich.automation.test.RichElement;

import org.junit.Before;
import org.junit.Test;
import org.openqa.selenium.Dimension;
import org.openqa.selenium.Point;

public class RichSeleniumRCPageTest extends RichSeleniumRCTest
{
  @Before
  public void openPage()
  {
    startupTest("basic.jspx", "Basic Page");
  }

  @Test
  public void startsAndPrintsTheTrimmedLogOnShutdown()
  {
    assertEquals("http://localhost:9080/adf-richclient-test/faces/basic.jspx", getBrowserUrl());
    // A wrong title is recorded as a failure rather than thrown, and the next line checks and
    // clears it.
    startupTest("basic.jspx", "Wrong Title");
    RichWebDriverPageTest.assertRecordedFailure(this, "expected:<Wrong Title> but was:<Basic Page>");
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    PrintStream out = System.out;
    // System.out is swapped so that the log printed during shutdown can be captured. It is
    // restored in finally so later output is not swallowed if shutdown throws.
    System.setOut(new PrintStream(printed, true));
    try
    {
      shutdownBrowser(false);
    }
    finally
    {
      System.setOut(out);
    }
    // The printed log begins with a header line, followed by the command that set the browser log
    // level to warn.
    assertTrue(printed.toString(), printed.toString().startsWith("Selenium browser log:\ninfo\tExecuting: |setBrowserLogLevel | warn |"));
  }

  @Test
  public void readsAndTypes()
  {
    assertEquals("Nothing sent", getElementText("ot1"));
    assertEquals("Initial", getValue("it1"));
    assertEquals("Your name", getAttribute("it1@title"));
    // The rich= prefix locates the component by id, and the RC tag name is upper case.
    assertEquals("INPUT", getTagName("rich=it1"));
    sendKeys("it1", "Ann", " Lee");
    assertEquals("Ann Lee", getValue("it1"));
    clear("it1");
    assertEquals("", getValue("it1"));
    try
    {
      // Calling with no keys at all throws IllegalArgumentException.
      sendKeys("it1");
      fail("no keys were taken");
    }
    catch (IllegalArgumentException expected)
    {
    }
    try
    {
      // Through RC the list of matching elements cannot be fetched, so the call throws.
      findElements("it1");
      fail("findElements answered through Selenium RC");
    }
    catch (UnsupportedOperationException expected)
    {
    }
  }

  @Test
  public void clicksAndSelects()
  {
    click("cb1");
    assertEquals("Received Initial", getElementText("ot1"));
    doubleClick("box1");
    assertEquals("dblclick", getElementText("eventOut"));
    select("sel1", "label=Beta");
    assertEquals("b", getValue("sel1"));
    deselect("sel2", "label=Ex");
    // getSelenium exposes the underlying RC object; after deselecting Ex, only Why stays selected.
    assertEquals(Arrays.asList("Why"), Arrays.asList(getSelenium().getSelectedLabels("sel2")));
    assertFalse(isSelected("check1"));
    click("check1");
    assertTrue(isSelected("check1"));
  }

  @Test
  public void queriesAndWaits()
  {
    assertTrue(isDisplayed("it1"));
    assertFalse(isDisplayed("hidden1"));
    assertFalse(isEnabled("disabled1"));
    assertTrue(isTextPresent("Basic rich page"));
    click("addBtn");
    waitForElementPresent("added1");
    click("removeBtn");
    waitForElementNotPresent("heading");
    assertFalse(isElementPresent("heading"));
  }

  @Test
  public void sendsKeyEventsToThePage()
  {
    keyDown("it1", 65, false, false, true, false);
    assertEquals("keydown:65", getElementText("eventOut"));
    keyUp("it1", 65, false, false, false, false);
    assertEquals("keyup:65", getElementText("eventOut"));
    // A key press ends with a keyup event, and the page reports 13 for the enter key.
    keyPress("it1", KEY_ENTER, false, false, false, false);
    assertEquals("keyup:13", getElementText("eventOut"));
  }

  @Test
  public void measuresAndStylesElements()
  {
    RichElement.PageBounds box = getElementPageBounds("box1");
    assertEquals("{ width: 200.0, height: 100.0 }", box.toDimensionsString());
    // Through RC, the location is the page bounds truncated to whole pixels.
    assertEquals(new Point((int) box.left, (int) box.top), getLocation("box1"));
    assertEquals(new Dimension(200, 100), getSize("box1"));
    assertEquals("{ width: 200.0, height: 100.0 }", getElementClientDimensions("box1").toString());
    // A delta of 0 requires the body's left edge and the box's left edge to be exactly equal.
    assertEquals(getBodyBounds().left, box.left, 0);
    assertEquals("rgb(0, 0, 255)", getComputedStyle("box1").get("color"));
    assertEquals("700", getCssValue("box1", "font-weight"));
  }

  @Test
  public void verifiesComponents()
  {
    // Through RC the property comes back as the string "20".
    assertEquals("20", getRichComponentProperty("it1", "columns"));
    verifyComponentValue("it1", "label", "Name", "label");
    verifyComponentDimensions("box1", 200, 100);
    // A -1 bound is not checked, as these passing calls show: a height of 100 passes with only a
    // lower bound of 90.
    verifyComponentDimensionsWithinRange("box1", 190, 210, 90, -1);
    verifyComponentDimensionsWithinRange("box1", 100, 150, -1, -1);
    // The width of 200 is outside 100 to 150, so a failure is recorded with the RC wording.
    RichWebDriverPageTest.assertRecordedFailure(this, "offsetWidth had value of: 200, which was not within expected range of 100 - 150");
    // Even with both sizes left unchecked, a missing component records a failure.
    verifyComponentDimensions("noSuchComponent", -1, -1);
    RichWebDriverPageTest.assertRecordedFailure(this, "Component was not found: noSuchComponent");
  }
}
