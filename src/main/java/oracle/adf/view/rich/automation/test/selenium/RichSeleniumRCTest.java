package oracle.adf.view.rich.automation.test.selenium;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import junit.framework.Assert;

import oracle.adf.view.rich.automation.selenium.RichSelenium;
import oracle.adf.view.rich.automation.test.Browser;
import oracle.adf.view.rich.automation.test.RichElement;
import oracle.adf.view.rich.automation.test.RichTestBase;

import org.openqa.selenium.Dimension;
import org.openqa.selenium.Point;
import org.openqa.selenium.WebElement;

/**
 * Selenium RC implementation of {@link oracle.adf.view.rich.automation.test.RichTestBase}.
 */
public class RichSeleniumRCTest
  extends RichTestBase
{


  @Override
  public void waitForPage()
  {
    getSelenium().waitForRichPageToLoad(getTimeout());
  }


  @Override
  public void waitForServer(long timeout)
  {
    getSelenium().waitForServer(timeout);
  }

  public void waitForElementPresent(String locator)
  {
    // Polls every 100 ms until the element shows up or getTimeout() milliseconds have passed; on
    // timeout the assertion checks once more, so it fails unless the element showed up at the very
    // end.
    long startMillis = System.currentTimeMillis();
    while( true )
    {
      if( getSelenium().isElementPresent(locator) )
      {
        break;
      }

      try
      {
        // An interrupt is swallowed and the loop keeps polling, so an interrupted wait ends only
        // by success or timeout.
        Thread.sleep(100);
      }
      catch( InterruptedException ie )
      {
        // do nothing
      }

      if( (System.currentTimeMillis() - startMillis) > getTimeout() )
      {
        // fails
        Assert.assertTrue(getSelenium().isElementPresent(locator));
        break;
      }
    }
  }


  public void waitForElementNotPresent(String locator)
  {
    // Mirror of waitForElementPresent: polls every 100 ms until the element is gone, and on
    // timeout asserts that it is absent.
    long startMillis = System.currentTimeMillis();
    while( true )
    {
      if( !getSelenium().isElementPresent(locator) )
      {
        break;
      }

      try
      {
        Thread.sleep(100);
      }
      catch( InterruptedException ie )
      {
        // do nothing
      }

      if( (System.currentTimeMillis() - startMillis) > getTimeout() )
      {
        // fails
        Assert.assertTrue(!getSelenium().isElementPresent(locator));
        break;
      }
    }
  }
  /**
   * Extracts the node name of the specific element.
   * 
   * @param locator the locator
   * @return the node name
   * @deprecated use {@link #getTagName(String)} instead
   */
  @Deprecated
  public String getElementNodeName(String locator)
  {
    return getTagName(locator);
  }


  /**
   * Extracts the tag name of the specific element.
   * 
   * @param locator the locator
   * @return the tag/node name
   */
  public String getTagName(String locator)
  {
    // Evaluates in the browser; a missing element yields the text null, not a Java null.
    String js = "var e = this.page().findElement('" + locator 
                + "'); if (e == null) { null; } else {" 
                + "e.nodeName;}";
    return getSelenium().getEval(js);
  }


  /**
   * Extracts the value of the specific element.
   * <p>
   * The "value" of the element is more complicated.  For a simple component
   * such as a inputText, it would simply be the value, a less obvious example
   * would be a panelCollection where the value could be the selected tab.
   * 
   * @param locator the locator
   * @return the value
   */
  public String getElementValue(String locator)
  {
    return getSelenium().getValue(locator);
  }


  /**
   * @see com.thoughtworks.selenium.Selenium#getText(java.lang.String)
   */
  public String getElementText(String locator)
  {
    return getSelenium().getText(locator);
  }


  /**
   * @see com.thoughtworks.selenium.Selenium#getTitle()
   */
  @Override
  public String getTitle()
  {
    return getSelenium().getTitle();
  }


  /**
   * @see com.thoughtworks.selenium.Selenium#getAttribute(java.lang.String)
   */
  public String getAttribute(String attrValue)
  {
    return getSelenium().getAttribute(attrValue);
  }


  public String getValue(String locator)
  {
    return getElementValue(locator);
  }

  public RichElement.PageBounds getBodyBounds()
  {
    // The script returns top, right, left, bottom joined by commas; the constructor arguments
    // below must stay in that same order.
    String js = "var agent = " +
                "selenium.browserbot.getCurrentWindow().AdfAgent.AGENT;" + 
                "var pb = agent.getElementPageBounds(agent.getDomDocument().body);" + 
                "pb.top + ',' + pb.right + ',' + pb.left + ',' + pb.bottom;";
    String s = getSelenium().getEval(js);
    // The string null stands for a missing result; the script sends it back as text, not as a Java
    // null.
    if( "null".equals(s) ) return null;
    StringTokenizer st = new StringTokenizer(s,",");
    return new RichElement.PageBounds(
                     Double.parseDouble(st.nextToken()),
                     Double.parseDouble(st.nextToken()),
                     Double.parseDouble(st.nextToken()),
                     Double.parseDouble(st.nextToken()));
  }

  public Point getLocation(String locator)
  {
    return _toPoint(getElementPageBounds(locator));
  }
  
  public Dimension getSize(String locator)
  {
    return _toDimension(getElementClientDimensions(locator));
  }

  public RichElement.PageBounds getElementPageBounds(String locator)
  {
    // The locator is pasted inside single quotes in the script, so a locator that contains a
    // single quote breaks the script.
    String js = "var e = this.page().findElement('" + locator + 
                "'); if (e == null) { null; } else { var pb = selenium.browserbot.getCurrentWindow().AdfAgent.AGENT.getElementPageBounds(e);pb.top + ',' + pb.right + ',' + pb.left + ',' + pb.bottom; }";
    String s = getSelenium().getEval(js);
    // A missing element evaluates to null and comes back as the string null, which becomes a null
    // return; getLocation will then throw when it reads the bounds.
    if( "null".equals(s) ) return null;
    StringTokenizer st = new StringTokenizer(s,",");
    return new RichElement.PageBounds(
                     Double.parseDouble(st.nextToken()),
                     Double.parseDouble(st.nextToken()),
                     Double.parseDouble(st.nextToken()),
                     Double.parseDouble(st.nextToken()));
  }

  public RichElement.ElementDimensions getElementClientDimensions(String locator)
  {
    // Client width and height leave out borders and scrollbars, unlike the offset sizes checked by
    // verifyComponentDimensions.
    String js = "var e = this.page().findElement('" + locator + 
                "'); if (e == null) { null; } else { e.clientWidth + ',' + e.clientHeight; }";
    String s = getSelenium().getEval(js);
    // A null return here makes getSize throw, because _toDimension reads the fields without a
    // check.
    if( "null".equals(s) ) return null;
    StringTokenizer st = new StringTokenizer(s,",");
    return new RichElement.ElementDimensions(
                     Double.parseDouble(st.nextToken()),
                     Double.parseDouble(st.nextToken()));
  }

  public String getCssValue(String locator, String propertyName)
  {
    return getComputedStyle(locator).get(propertyName);
  }

  public Map<String, String> getComputedStyle(String locator)
  {
    // The separators are ASCII record and unit separators (30 and 31), chosen because they cannot
    // appear in CSS names or values; they must match the fromCharCode values in the script below.
    final char recordSeparator = 0x1e;
    final char nameValueSeparator = 0x1f;

    // Two result shapes are handled: a style object without a length is walked by property name,
    // converting camelCase to hyphenated form (fontWeight becomes font-weight) and mapping weight
    // 700 to bold; a declaration list with a length is walked by index using item and
    // getPropertyValue.
    final String js = "var e = this.page().findElement('" + locator + 
    "'); if (e == null) { null; } else { " +
    "var agent = selenium.browserbot.getCurrentWindow().AdfAgent.AGENT;" +
    "var cs = agent.getComputedStyle(e);" +
    "var ret = '';" +
    "var recordSeparator = String.fromCharCode(30);" +
    "var nameValueSeparator = String.fromCharCode(31);" +
    "if (cs.length == null){" +
      "for (var name in cs){" +
        "if (ret.length > 0) { ret += recordSeparator; }" +
        "var styleName = name.replace(/([A-Z])/g,'-$1').toLowerCase();" +
        "var styleValue = cs[name];" +
        "if (styleValue == null || styleValue == '') styleValue = 'undefined';" +
        "if (styleName == 'font-weight' && styleValue == '700') styleValue = 'bold';" +
        "ret += styleName + nameValueSeparator + styleValue;" +
      "}" +
    "}else{" +
    "for (var i = 0; i < cs.length; ++i){" +
      "if (ret.length > 0) { ret += recordSeparator; }" +
      "var name = cs.item(i);" +
      "var value = cs.getPropertyValue(name);" +
      "if (value == null || value == '') value = 'undefined';" +
      "ret += name + nameValueSeparator + value;" +
    "}}" +
    "ret;}";

    String result = getSelenium().getEval(js);
    // A missing element makes the script evaluate to null; a null result gives an empty,
    // unmodifiable map, so callers must not add to it.
    if( result == null ) return Collections.emptyMap();
    Map<String, String> map = new HashMap<String, String>();
    String[] tokens = result.split(Character.toString(recordSeparator));
    for( String token : tokens ){
      // A record without exactly one name/value separator is still stored, with the name and value
      // defaulting to undefined, and a warning is printed with the full raw result.
      String[] styleTokens = token.split(Character.toString(nameValueSeparator));
      String name = "undefined";
      String value = "undefined";
      if (styleTokens.length == 2){
        name = styleTokens[0];
        // Two tokens with an undefined value come back as an empty string, so a blank style and an
        // unset style look the same to callers.
        value = "undefined".equals(styleTokens[1]) ? "" : styleTokens[1];
      }else{
        if (styleTokens.length == 1) name = styleTokens[0];
        System.out.println("Warning could not find a value for name \"" + name + "\" (" + result + ")");
      }
      map.put(name, value);
    }
    return map;
  }


  public Object getRichComponentProperty( String locator, String propertyName)
  {
    return getSelenium().getRichComponentProperty(locator, propertyName);
  }


  /**
   * Verifies the specified text pattern is NOT present somewhere on the rendered page.
   * 
   * @param textValue The text to look for.
   * @see #isTextPresent(String)
   */
  public void verifyNotPresent(String textValue)
  {
    verifyTextPresent(textValue, false);
  }


  /**
   * Passing -1 for either dimension skips that check; any other value must match exactly.
   */
  public void verifyComponentDimensions(
    String richLocatorId, 
    int expectedOffsetWidth, 
    int expectedOffsetHeight)
  {
    String locator = "rich=" + richLocatorId;
    // This check only records a failure through verifyTrue, so the dimension checks below still
    // run even when the component is missing.
    verifyTrue("Component was not found: "+richLocatorId,
      getSelenium().isElementPresent(locator));

    if( expectedOffsetWidth != -1 )
      _verifyOffsetDimensionWithinRange(
         richLocatorId, expectedOffsetWidth, expectedOffsetWidth, "offsetWidth");

    if( expectedOffsetHeight != -1 ) 
      _verifyOffsetDimensionWithinRange(
         richLocatorId, expectedOffsetHeight, expectedOffsetHeight, "offsetHeight");
  }


  public void verifyComponentDimensionsWithinRange(
    String richLocatorId, 
    int minimumExpectedOffsetWidth, 
    int maximumExpectedOffsetWidth, 
    int minimumExpectedOffsetHeight,
    int maximumExpectedOffsetHeight)
  {
    String locator = "rich=" + richLocatorId;
    verifyTrue("Component was not found: "+richLocatorId, 
      getSelenium().isElementPresent(locator));

    // A dimension is checked only when both bounds are given; -1 for either bound skips it.
    if( (minimumExpectedOffsetWidth != -1) 
        && (maximumExpectedOffsetWidth != -1) )
    {
      _verifyOffsetDimensionWithinRange(
        richLocatorId, 
        minimumExpectedOffsetWidth, 
        maximumExpectedOffsetWidth, 
        "offsetWidth");
    }

    if( (minimumExpectedOffsetHeight != -1) 
        && (maximumExpectedOffsetHeight != -1) )
    {
      _verifyOffsetDimensionWithinRange(
        richLocatorId, 
        minimumExpectedOffsetHeight, 
        maximumExpectedOffsetHeight, 
        "offsetHeight");
    }
  }


  /**
   * Determines if the specified text pattern is present somewhere on the rendered page.
   * @param textValue The text to look for.
   * @return True if the text pattern exists on the page. False if not.
   * @see com.thoughtworks.selenium.Selenium#isTextPresent(java.lang.String)
   */
  public boolean isTextPresent(String textValue)
  {
    return getSelenium().isTextPresent(textValue);
  }


  /**
   * Determines if the specified component can be changed.
   * 
   * @param identifier component to check if it can be changed. 
   * Any allowed Selenium locator (which includes a rich locator).
   * 
   * @return True if the component can be changed. False if not.
   *  
   */
  @Deprecated
  public boolean isEditable(String identifier)
  {
    return isEnabled(identifier);
  }


  /**
   * @see com.thoughtworks.selenium.Selenium#isEditable(java.lang.String)
   */
  public boolean isEnabled(String locator)
  {
    return getSelenium().isEditable(locator);
  }


  /**
   * @see com.thoughtworks.selenium.Selenium#isChecked(java.lang.String)
   */
  public boolean isSelected(String locator)
  {
    return getSelenium().isChecked(locator);
  }
  
  public boolean isElementPresent(String locator)
  {
    return getSelenium().isElementPresent(locator);
  }
  /**
   * Determines if the specified component is visible.
   * 
   * @param locator component to check if it is currently visible.
   * Any allowed Selenium locator (which includes a rich locator).
   * 
   * @return True if the component is visible and false if not.
   * 
   */
  @Deprecated
  public boolean isElementVisible(String locator)
  {
    return isDisplayed(locator);
  }
  /**
   * Determines if the specified component is visible.
   * 
   * @param locator component to check if it is currently visible.
   * Any allowed Selenium locator (which includes a rich locator).
   * 
   * @return True if the component is visible and false if not.
   * 
   */
  public boolean isDisplayed(String locator)
  {
    return getSelenium().isVisible(locator);
  }


  /**
   * Clicks the specified target and waits for the server and page to finish loading.
   * 
   * @param locator the element to click.
   * Any allowed selenium locator (which includes a rich locator).
   * 
   * @see com.thoughtworks.selenium.Selenium#click(java.lang.String)
   */
  @Deprecated
  public void doClick(String locator)
  {
    click(locator);
  }
  public void click(String locator)
  {
    getSelenium().click(locator);
    waitForServer();
  }
  public void submit(String locator) 
  {
    getSelenium().submit(locator);
  }
  public List<WebElement> findElements (String locator) 
  {
    throw new UnsupportedOperationException("This method is not implemented for Selenium RC");
  }
  public void clear (String locator) 
  {
    // Types an empty string into the field, which replaces its contents instead of sending
    // keystrokes.
    sendKeys(locator,"");
  }


  /**
   * @see com.thoughtworks.selenium.Selenium#contextMenu(java.lang.String)
   */
  @Deprecated
  public void doRightClick(String locator)
  {
    getSelenium().contextMenu(locator);
    waitForServer();
  }
  public void contextClick(String locator)
  {
    getSelenium().contextMenu(locator);
    waitForServer();
  }


  /**
   * @see com.thoughtworks.selenium.Selenium#doubleClick(java.lang.String)
   */
  @Deprecated
  public void doDoubleClick(String locator)
  {
    doubleClick(locator);
  }
  public void doubleClick(String locator)
  {
    // A single click is sent before the double click, so the element also receives a plain click
    // event first.
    getSelenium().click(locator);
    getSelenium().doubleClick(locator);
  }


  /**
   * @see com.thoughtworks.selenium.Selenium#mouseDown(java.lang.String)
   */
  @Deprecated
  public void doMouseClick(String locator)
  {
    getSelenium().mouseDown(locator);
    getSelenium().mouseUp(locator);
    waitForServer();
  }


  /**
   * @see com.thoughtworks.selenium.Selenium#select(java.lang.String, java.lang.String)
   */
  @Deprecated
  public void doSelect(String elementLocator, String optionLocator)
  {
    select(elementLocator, optionLocator);
  }
  public void select(String locator, String optionLocator)
  {
    getSelenium().select(locator, optionLocator);
  }


  /**
   * @see com.thoughtworks.selenium.Selenium#removeSelection(java.lang.String, java.lang.String)
   */
  @Deprecated
  public void doDeselect(String elementLocator, String optionLocator)
  {
    deselect(elementLocator, optionLocator);
  }
  public void deselect(String locator, String optionLocator)
  {
    getSelenium().removeSelection(locator, optionLocator);
  }


  /**
   * Types text into the specified input field, text area, etc.
   * 
   * @param locator the field to type into.
   * Any allowed selenium locator (which includes a rich locator).
   * 
   * @param text the text to add to the field.
   * 
   * @see com.thoughtworks.selenium.Selenium#type(java.lang.String, java.lang.String)
   */
  @Deprecated
  public void doType(String locator, CharSequence text)
  { 
    sendKeys(locator, text);
  }
  
  public void sendKeys(String locator, CharSequence ... keysToSend)
  {
    // An empty argument list is rejected; clear() goes through here with one empty string, which
    // is allowed.
    if(keysToSend == null || keysToSend.length == 0)
        throw new IllegalArgumentException("Invalid keys to type");
   
    getSelenium().type(locator, charSequenceToString(keysToSend));
  }

  /**
   * Simulates a user pressing and releasing a key on the specified
   * component.
   * 
   * @param locator target Any allowed selenium locator (which
   * includes a rich locator).
   * 
   * @param key Key code of the key you want to simulate pressing.
   * 
   * @param controlKeyDown true if the control key was down during
   * this key press. 
   * 
   * @param altKeyDown true if the alt key was down during this key
   * press. 
   * 
   * @param shiftKeyDown true if the shift key was down during this
   * key press. 
   * 
   * @param metaKeyDown true if the meta key was down during this key
   * press.
   */
  
  public void keyPress(String locator,
                       int key,
                       boolean controlKeyDown,
                       boolean altKeyDown,
                       boolean shiftKeyDown,
                       boolean metaKeyDown
                       )
  {
    // On WebKit the press is sent as two separate scripted events, keydown then keyup; other
    // browsers use Selenium's key commands with both the down and the up flag set.
    if( isWebKit() )
    {
      keyDown(locator, key, controlKeyDown, altKeyDown, shiftKeyDown,
              metaKeyDown);
      keyUp(locator, key, controlKeyDown, altKeyDown, shiftKeyDown,
            metaKeyDown);
    }
    else
    {
      // non WebKit browsers use the Selenium key events
      _triggerNonWebKitKeyEvent(locator,
                                key,
                                true, 
                                true,
                                controlKeyDown,
                                altKeyDown,
                                shiftKeyDown,
                                metaKeyDown);
    }
 
  }

  /**
   * Simulates a user pressing a key on the specified
   * component.
   * 
   * @param locator target Any allowed selenium locator (which
   * includes a rich locator).
   * 
   * @param key Key code of the key you want to simulate pressing.
   * 
   * @param controlKeyDown true if the control key was down during
   * this key event. 
   * 
   * @param altKeyDown true if the alt key was down during this key
   * event. 
   * 
   * @param shiftKeyDown true if the shift key was down during this
   * key event. 
   * 
   * @param metaKeyDown true if the meta key was down during this key
   * event.
   */
  public void keyDown(String locator,
                       int key,
                       boolean controlKeyDown,
                       boolean altKeyDown,
                       boolean shiftKeyDown,
                       boolean metaKeyDown
                       )
  {
    // Only a keydown event is fired; the caller has to send keyUp itself.
    if( isWebKit() )
    {
      // trigger the events manually for WebKit
      _triggerWebKitKeyEvent(locator,
                             key,
                             "keydown",
                             controlKeyDown,
                             altKeyDown,
                             shiftKeyDown,
                             metaKeyDown);
    }
    else
    {
      // non WebKit browsers use the Selenium key events
      _triggerNonWebKitKeyEvent(locator,
                                key,
                                true, 
                                false,
                                controlKeyDown,
                                altKeyDown,
                                shiftKeyDown,
                                metaKeyDown);
    }
  }

  /**
   * Simulates a user releasing a key on the specified
   * component.
   * 
   * @param locator target Any allowed selenium locator (which
   * includes a rich locator).
   * 
   * @param key Key code of the key you want to simulate releasing.
   * 
   * @param controlKeyDown true if the control key was down during
   * this key event. 
   * 
   * @param altKeyDown true if the alt key was down during this key
   * event. 
   * 
   * @param shiftKeyDown true if the shift key was down during this
   * key event. 
   * 
   * @param metaKeyDown true if the meta key was down during this key
   * event.
   */
  public void keyUp(String locator,
                       int key,
                       boolean controlKeyDown,
                       boolean altKeyDown,
                       boolean shiftKeyDown,
                       boolean metaKeyDown
                       )
  {
    if( isWebKit() )
    {
      // trigger the events manually for WebKit
      _triggerWebKitKeyEvent(locator,
                             key,
                             "keyup",
                             controlKeyDown,
                             altKeyDown,
                             shiftKeyDown,
                             metaKeyDown);
    }
    else
    {
      // Only the up flag is set, so just a key-up is sent, wrapped in the same modifier presses.
      _triggerNonWebKitKeyEvent(locator,
                                key,
                                false, 
                                true,
                                controlKeyDown,
                                altKeyDown,
                                shiftKeyDown,
                                metaKeyDown);
    }
  }


  /**
   * @see com.thoughtworks.selenium.Selenium#windowMaximize()
   */

  @Override
  public void maximizeWindow()
  {
    getSelenium().windowMaximize();
  }


  /**
   * @see com.thoughtworks.selenium.Selenium#getLocation()
   */

  @Override
  public String getBrowserUrl()
  {
    return getSelenium().getLocation();
  }


  public RichSelenium getSelenium()
  {
    return this._selenium;
  }


  @Override
  protected void onStartupTest()
  {
    getSelenium().open(buildUrl());
  }


  @Override
  protected void onSetUp()
  {
    this._selenium = createRichSelenium(getBrowser());
    this._selenium.start();
    this._selenium.setBrowserLogLevel(getBrowserLogLevel()
      .toString());
    // The Selenium timeout is given as milliseconds in a string; the empty-string concatenation
    // turns the number into text.
    this._selenium.setTimeout(getServerTimeout() + "");

    System.out.println("Selenium client started");
  }


  @Override
  protected void onShutdownBrowser()
  {
    try
    {
      // Log extraction runs before close so that the session still exists; a failure here is
      // reported but never stops the shutdown in the finally block.
      _printSeleniumBrowserLogAndResetLoggerLevel();
    }
    catch( Exception e )
    {
      System.err.println("Failed to extract browser log.");
    }
    finally
    {
      // The order is close, then remove any windows still open, then stop the server session;
      // stopping first would lose the connection the cleanup needs.
      if( getSelenium() != null )
      {
        // close the Selenium server connection
        getSelenium().close();
        // close() may leave browser windows open, so make sure they are gone
        makeSureBrowserWindowsAreClosed();
        getSelenium().stop();
      }
    }

  }


  private RichSelenium createRichSelenium(Browser browser)
  {
    String seleniumBrowserString = browser.getSeleniumBrowserString();
    // With no browser string configured, Safari is used on Mac OS X and Firefox everywhere else.
    if( seleniumBrowserString == null )
    {
      // We couldn't find the preferred browser so go w/platform defaults
      String osName = System.getProperty("os.name");
      if( (osName != null) && "Mac OS X".equals(osName) )
      {
        seleniumBrowserString = "*safari";
      }
      else
      {
        seleniumBrowserString = "*firefox";
      }
    }
    
    System.out.println("Using browser: " + seleniumBrowserString);

    // The client expects a Selenium RC server on localhost port 4444 and an application on
    // localhost port 9080.
    return new RichSelenium("localhost", 4444, seleniumBrowserString,
      "http://localhost:9080/");
  }


  private void _triggerNonWebKitKeyEvent(String locator,  
                                         int keycode,
                                         boolean useDown,
                                         boolean useUp,
                                         boolean controlKeyDown,
                                         boolean altKeyDown,
                                         boolean shiftKeyDown,
                                         boolean metaKeyDown
                                         )
  {
    // Modifiers are pressed before the key and released afterwards in the reverse order (meta,
    // shift, alt, control), so the key event always sees them held and none is left held.
    if( controlKeyDown )
    {
      getSelenium().controlKeyDown();
    }
    if( altKeyDown )
    {
      getSelenium().altKeyDown();
    }
    if( shiftKeyDown )
    {
      getSelenium().shiftKeyDown();
    }
    if( metaKeyDown )
    {
      getSelenium().metaKeyDown();
    }
    
    // Selenium's key commands take the key as a string; the numeric code is sent as decimal text,
    // for example 13 becomes "13".
    String keyString = Integer.toString(keycode);
    if( useDown )
    {
      getSelenium().keyDown(locator, keyString);
    }
    if( useUp )
    {
      getSelenium().keyUp(locator, keyString);
    }
    if( metaKeyDown )
    {    
      getSelenium().metaKeyUp();
    }
    
    if( shiftKeyDown )
    {
      getSelenium().shiftKeyUp();
    }
    
    if( altKeyDown )
    {
      getSelenium().altKeyUp();
    }
    
    if( controlKeyDown )
    {    
      getSelenium().controlKeyUp();
    }
  }


  private void _triggerWebKitKeyEvent(String locator, 
                                      int keycode,
                                      String domEventType,
                                      boolean controlKeyDown,
                                      boolean altKeyDown,
                                      boolean shiftKeyDown,
                                      boolean metaKeyDown
                                      )
  {
    // Three paths: objects with fireEvent and createEventObject get an IE-style event object;
    // windows with KeyEvent use initKeyEvent; all others get a generic event with the modifier
    // flags and keyCode set by hand.
    String js = "var element = this.page().findElement('" + locator + "'); "+
                "if (element == null) { null; } else { "+
                "  var eventType = \"" + domEventType + "\";\n" +
                "  var keycode = " + keycode +";\n" +
                "  var canBubbleParam = true;\n" +
                "  var canBubble = "+
                "(typeof(selenium.browserbot.getCurrentWindow().canBubble) == undefined) ? " +
                "true : canBubbleParam;\n" +
                "  var controlKeyDown = " + controlKeyDown + ";\n" +
                "  var altKeyDown = " + altKeyDown + ";\n" +
                "  var shiftKeyDown = " + shiftKeyDown + ";\n" +
                "  var metaKeyDown = " + metaKeyDown + ";\n" +
                "  if (element.fireEvent && "+
                "element.ownerDocument && element.ownerDocument.createEventObject)\n" +
                "  {\n" +
                "    var keyEventForIE = "+
                "selenium.browserbot.getCurrentWindow().createEventObject(element, " +
                "controlKeyDown, altKeyDown, shiftKeyDown, metaKeyDown);\n" +
                "    keyEventForIE.keyCode = keycode;\n" +
                "    element.fireEvent('on' + eventType, keyEventForIE);\n" +
                "  }\n" +
                "  else\n" +
                "  {\n"+
                "    var evt;\n"+
                "    if (selenium.browserbot.getCurrentWindow().KeyEvent)\n"+
                "    {\n"+
                "      evt = selenium.browserbot.getCurrentWindow().document." +
                         "createEvent('KeyEvents');\n" +
                "      evt.initKeyEvent(eventType, true, true, selenium.browserbot.getCurrentWindow(), "+
                "controlKeyDown, altKeyDown, shiftKeyDown, metaKeyDown, keycode, keycode);\n"+
                "    }\n"+
                "    else\n"+
                "    {\n"+
                "      evt = selenium.browserbot.getCurrentWindow().document.createEvent('Events');\n"+
                "\n"+
                "      evt.shiftKey = shiftKeyDown;\n"+
                "      evt.metaKey = metaKeyDown;\n"+
                "      evt.altKey = altKeyDown;\n"+
                "      evt.ctrlKey = controlKeyDown;\n"+
                "\n"+
                "      evt.initEvent(eventType, true, true);\n"+
                "      evt.keyCode = parseInt(keycode);\n"+
                "    }\n"+
                "    element.dispatchEvent(evt);\n"+
                "  }"+
                "}";   

    // The script result is printed; it is the text null when the element is missing, so that case
    // shows up in the output only and does not fail the test.
    System.out.println(getSelenium().getEval(js));
  }

  

  /**
   * Extracts the browser log information and prints it.  This log information can contain
   * the underlying JavaScript error messages so with automation failures keep an eye on this
   * anyway.  This method also resets the browser log level if possible so that it no longer
   * logs the previously logged information.
   */
  private void _printSeleniumBrowserLogAndResetLoggerLevel()
  {
    // The log is trimmed so it starts at the first setBrowserLogLevel command, dropping the
    // session startup lines; when that marker is missing, the whole log is printed.
    String log = getSelenium().getSeleniumBrowserLog();

    /*
     * intentionally removing the log associated with starting the selenium server
     * the log typically looks like
     * -----
     *     info Preparing Firefox profile...
     *     info Launching Firefox...
     *     debug located window step
     *     debug located window load
     *     debug getNewBrowserSession(*firefox, http://localhost:9080/)
     *     info Got result: OK,15056 on session 15056
     *     debug injectCustomExtensions
     *     debug getNewBrowserSession(*firefox, http://localhost:9080/)
     *     info Got result: OK,15056 on session 15056
     *     info Executing: |setBrowserLogLevel | debug|
     *     debug browserSetTimeout
     *     info Executing: |deleteAllVisibleCookies||
     * -----
     *  
     * i.e. we only want to keep --
     * -----
     *     info Executing: |setBrowserLogLevel | debug|
     *     debug browserSetTimeout
     *     info Executing: |deleteAllVisibleCookies||
     *     ...
     * -----
     */
    int logLevelIndex = log.indexOf("info\tExecuting: |setBrowserLogLevel");
    if( logLevelIndex != -1 )
    {
      log = log.substring(logLevelIndex);
    }

    System.out.println("Selenium browser log:");
    System.out.println(log.trim());
    System.out.println("End of selenium browser log.");

    try
    {
      // Any Throwable is caught here, so a failure to reset the level only prints a message and
      // never hides the log already printed.
      getSelenium().setBrowserLogLevel(_DEFAULT_BROWSER_LOG_LEVEL.toString());
    }
    catch( Throwable t )
    {
      System.err.println("Failed to reset the browser log level: " + t.getMessage());
    }
  }

  /**
   * Calls the ADF rich client to determine the actual offset dimension
   * of the component and verifies that it equals the expected value, or
   * lies within the expected range when minimum and maximum differ.
   * @param richLocatorId the id of the rich component.
   * @param minimumExpectedOffsetDimension the smallest expected value.
   * @param maximumExpectedOffsetDimension the largest expected value.
   * @param offsetDimension the DOM property to read, e.g. offsetWidth.
   */
  private void _verifyOffsetDimensionWithinRange(
    String richLocatorId, 
    int minimumExpectedOffsetDimension, 
    int maximumExpectedOffsetDimension, 
    String offsetDimension)
  {
    String evalExpression = 
      "selenium.browserbot.getCurrentWindow().AdfRichUIPeer." +
      "getDomElementForComponent("+ 
      "selenium.browserbot.getCurrentWindow().AdfPage.PAGE." +
      "findComponent(\""+ 
      richLocatorId+ 
      "\"))."+offsetDimension;
 
    String actualEvalResultString = getSelenium().getEval(evalExpression);
    // The result has to be a whole number; if the component is not found, the script returns no
    // number and parseInt throws NumberFormatException.
    int actualEvalResult = Integer.parseInt(actualEvalResultString);
    // Equal bounds mean an exact check; otherwise the range includes both ends, so 100 to 120
    // accepts both 100 and 120.
    if (minimumExpectedOffsetDimension == maximumExpectedOffsetDimension)
    {
      verifyEquals(
                   evalExpression+" was not an expected value",
                   minimumExpectedOffsetDimension, 
                   actualEvalResult
                   );
    }
    else
    {
      String errorMessage = evalExpression+" had value of: "+ 
                            actualEvalResult + 
                            ", which was not within expected range of "+
                            minimumExpectedOffsetDimension +
                            " - "+maximumExpectedOffsetDimension;

      verifyTrue(errorMessage,
                 (actualEvalResult >= minimumExpectedOffsetDimension) && 
                 (actualEvalResult <= maximumExpectedOffsetDimension));
    }
  }


  private Point _toPoint(RichElement.PageBounds pageBounds) 
  {
    // Bounds are cut toward zero to whole pixels, so a left of 10.9 becomes x = 10.
    return new Point((int) pageBounds.left, (int) pageBounds.top);
  }


  private Dimension _toDimension(RichElement.ElementDimensions elDimension)
  {
    return new Dimension((int) elDimension.width, (int) elDimension.height);
  }

  /**
   * Key codes of common non-alphabetic keys used in tests, usually in
   * combination with modifiers such as SHIFT/ALT/CTRL.
   */
  
  public static final int KEY_TAB         = '\t';       //decimal 9
  /**
   * 13 is the Enter key code.
   */
  public static final int KEY_ENTER       = 13;//please use it only in single-line controls
  public static final int KEY_ESC         = 27;        
  public static final int KEY_SPACE_BAR   = ' ';       //decimal value 32
  public static final int KEY_RIGHT_ARROW = 39;
  public static final int KEY_DOWN_ARROW  = 40;
  public static final int KEY_UP_ARROW    = 38;
  public static final int KEY_F4          = 115;      
  
  private RichSelenium _selenium;
  
 
}
