/*
 * Drives a browser through a Selenium WebDriver for page tests built on RichTestBase. Locator
 * strings become By objects through RichWebDrivers.locatorStringToBy. Element lookups wait up to
 * five seconds, and user actions call waitForServer before and after so that no request is still
 * running around them. The lifecycle runs in order: onSetUp takes a driver from a
 * CachingWebDriverManager, which is shared by every instance, and resets the DialogManager
 * singleton; onStartupTest loads buildUrl(); onShutdownBrowser prints the browser log and then
 * releases or destroys the driver. The per-test driver and the dialog-detection flag are read by
 * most methods.
 */
package oracle.adf.view.rich.automation.test.selenium;

import java.awt.AWTException;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.imageio.ImageIO;

import junit.framework.AssertionFailedError;

import oracle.adf.view.rich.automation.selenium.DialogInfo;
import oracle.adf.view.rich.automation.selenium.DialogLauncher;
import oracle.adf.view.rich.automation.selenium.DialogManager;
import oracle.adf.view.rich.automation.selenium.RichAlert;
import oracle.adf.view.rich.automation.selenium.RichWebDrivers;
import oracle.adf.view.rich.automation.test.Browser;
import oracle.adf.view.rich.automation.test.RichElement;
import oracle.adf.view.rich.automation.test.RichTestBase;
import oracle.adf.view.rich.automation.test.TestConfig;

import org.junit.Assert;
import org.openqa.selenium.Alert;
import org.openqa.selenium.By;
import org.openqa.selenium.Dimension;
import org.openqa.selenium.ElementNotVisibleException;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.Keys;
import org.openqa.selenium.NoSuchElementException;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.Point;
import org.openqa.selenium.TakesScreenshot;
import org.openqa.selenium.TimeoutException;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebDriverException;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.interactions.Actions;
import org.openqa.selenium.support.ui.ExpectedCondition;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.Select;
import org.openqa.selenium.support.ui.WebDriverWait;

public class RichWebDriverTest extends RichTestBase {
    /**
     * Milliseconds per second; _createRichWebDriverWait divides by it because the WebDriverWait
     * constructor used there takes whole seconds.
     */
    private static final long _THOUSAND_MILLIS = 1000;
    /**
     * Five-second limit used by getElement, isDisplayed and verifyElementNotPresent, independent
     * of getTimeout(); 5*1000 = 5000 ms becomes a 5-second wait.
     */
    private static final long _ELEMENT_TIMEOUT = 5*_THOUSAND_MILLIS;
    private static final String _VALUE_ATTR = "value";
    
    /**
     * Option-locator prefix routed to _selectById, because Select has no lookup by id; "id=opt3"
     * searches for an option whose id is opt3.
     */
    private static final String _ID = "id=";
    
    /**
     * Option-locator prefix for the visible text of an option; "label=Red" matches the option
     * displayed as Red.
     */
    private static final String _LABEL = "label=";
    
    /**
     * Option-locator prefix for an option's value attribute; "value=r" matches the option whose
     * value is r.
     */
    private static final String _VALUE = "value=";
    
    /**
     * Option-locator prefix for a position parsed with Integer.parseInt, so "index=2" picks the
     * third option (Select counts from zero), and "index=x" throws NumberFormatException.
     */
    private static final String _INDEX = "index=";
    
    /**
     * Message thrown by keyPress, keyDown and keyUp, which point callers to doType with Keys
     * values instead.
     */
    private static final String _USE_DO_TYPE_MSG =
        "Not implemented in Webdriver. Use doType with org.openqa.selenium.Keys";
    
    /**
     * MessageFormat pattern; getAttribute puts the rejected locator in place of {0}.
     */
    private static final String _ATTR_ERR_MSG =
        "attrLocator = {0} \nPlease specify attribute locator in the format:" + 
        " locator@nameOfAttribute.";
    
    /**
     * Script whose result getBodyBounds splits on commas into four numbers, or compares with the
     * null text.
     */
    private static final String _BODY_BOUNDS_JS = 
        "return AdfRichAutomation.getBodyBounds();";

    /**
     * Script called with the element as arguments[0]; its comma-separated result is parsed the
     * same way as the body bounds.
     */
    private static final String _PAGE_BOUNDS_JS = 
        "return AdfRichAutomation.getElementPageBounds(arguments[0]);";

    /**
     * Script called with the element as arguments[0]; its single-string result is split by
     * getComputedStyle on control characters 30 and 31.
     */
    private static final String _COMPUTED_STYLE_JS =
    "return AdfRichAutomation.getComputedStyle(arguments[0]);";
    
    /**
     * A script result equal to this text makes the bounds methods return null and getComputedStyle
     * return an empty map.
     */
    private static final String _NULL  = "null"; 
    
    /**
     * Used by _doType on Android in place of sendKeys when overwriting: the value is assigned
     * through the DOM rather than typed, after focusing the element.
     */
    private static final String _ANDROID_OVERWRITE_SCRIPT = 
        "var elem = arguments[0]; "            
            // ensure focus on the element
            + "elem.focus(); "      
            // set new value 
            + "elem.value = arguments[1];";   
    
    /**
     * Used by _doType on Android when appending: the new text joins the current value, so "ab"
     * plus "cd" leaves "abcd".
     */
    private static final String _ANDROID_NO_OVERWRITE_SCRIPT = 
        "var elem = arguments[0]; "             
            // get input element's current value. 
            // and append new char sequence at the end
            + "var newValue = elem.value + arguments[1]; "      
            // ensure focus on the input element
            + "elem.focus(); "
            // set combined text as input value
            + "elem.value = newValue;";   
    
    /**
     * Script run by applyAsynchronousUpdates between two waitForServer calls.
     */
    private static final String _QUEUE_CACHED_POLL_EVENTS = 
        "AdfRichAutomation.queueCachedPollEvents();";
    
    public RichWebDriverTest() {
        super();
    }
    
    public RichWebDriverTest(TestConfig config) {
        super(config);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void waitForPage() {
        // Waits with getTimeout() as its limit; the loading check itself is done in
        // RichWebDrivers.
        RichWebDrivers.waitForRichPageToLoad(getWebDriver(), getTimeout());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void waitForServer(long timeoutInMillis) {
        // The dialog-detection flag set through useAutomaticDialogDetection is forwarded
        // unchanged; how it is used is decided in RichWebDrivers.
        RichWebDrivers.waitForServer(getWebDriver(), timeoutInMillis, _useAutomaticDialogDetection);
    }
    
    /**
     * @ADFValidation ignore
     *
     * {@inheritDoc}
     */
    public void waitForElementPresent(final String locator) {
        // Unlike getElement, which waits five seconds, this waits for the whole getTimeout().
        RichWebDrivers.waitForElementPresent(getWebDriver(), locator, getTimeout());
    }
    
    /**
     * @ADFValidation ignore
     *
     * {@inheritDoc}
     */
    public void waitForElementNotPresent(final String locator) {
        // Polls until nothing matches the locator; the wait ignores WebDriverException, so lookup
        // errors during polling only cause another poll, and TimeoutException is thrown once
        // getTimeout() (rounded down to seconds) passes.
        _createRichWebDriverWait(getTimeout()).
            until(new ExpectedCondition<Boolean>() {
                public Boolean apply(WebDriver d) {
                    // findElements returns an empty list instead of throwing, so a count of zero
                    // means absent.
                    return d.findElements(RichWebDrivers.locatorStringToBy(locator)).size() == 0;
                }
            });
    }
    
    /**
     * @ADFValidation ignore
     *
     * {@inheritDoc}
     */
    public RichAlert getAlert() {
        // Blocks until the browser shows an alert; if none appears within getTimeout(),
        // TimeoutException propagates.
        WebDriverWait wait = _createRichWebDriverWait(getTimeout());
        Alert rawAlert = wait.until(ExpectedConditions.alertIsPresent());
        // The raw alert is wrapped together with the driver and the dialog-detection flag.
        return new RichAlert(getWebDriver(), rawAlert, _useAutomaticDialogDetection);
    }
    
    /**
     * {@inheritDoc}
     */
    @Deprecated
    public void waitForRichPopupVisible(String locator) {
        //Obsolete method 
    }
    
    /**
     * {@inheritDoc}
     */
    @Deprecated
    public void waitForRichPopupHidden(String locator) {
        //Obsolete method 
    }
    
    /**
     * {@inheritDoc}
     */
    @Deprecated
    public DialogInfo waitForRichDialog(DialogLauncher launcher) {
        // Deprecated dialog helpers all delegate to RichWebDrivers with this test's driver and
        // getTimeout().
        return RichWebDrivers.waitForRichDialog(getWebDriver(), launcher, getTimeout());
    }
        
    /**
     * {@inheritDoc}
     */
    @Deprecated
    public DialogInfo waitForRichChildDialog(DialogLauncher launcher, 
                                             DialogInfo parentDialogInfo) {
        return RichWebDrivers.
                    waitForRichChildDialog(getWebDriver(),
                                           launcher,
                                           parentDialogInfo,
                                           getTimeout());
    }
    
    /**
     * {@inheritDoc}
     */
    @Deprecated
    public DialogInfo waitForRichDialogLaunch(DialogLauncher launcher) {
        return RichWebDrivers.
                    waitForRichDialogLaunch(getWebDriver(),
                                            launcher,
                                            getTimeout());
    }
    
    /**
     * {@inheritDoc}
     */
    @Deprecated
    public DialogInfo waitForRichChildDialogLaunch(DialogLauncher launcher,
                                                   DialogInfo parentDialogInfo) {
        return RichWebDrivers.
                    waitForRichChildDialogLaunch(getWebDriver(),
                                                 launcher,
                                                 parentDialogInfo,
                                                 getTimeout());
    }
    
    /**
     * {@inheritDoc}
     */
    @Deprecated
    public void waitForRichDialogReturn(DialogInfo dialogInfo) {
        RichWebDrivers.waitForRichDialogReturn(getWebDriver(), dialogInfo, getTimeout());
    }
    
    /**
     * {@inheritDoc}
     */
    @Deprecated
    public DialogInfo selectRichDialog(DialogInfo dialogInfo) {
        return RichWebDrivers.selectRichDialog(getWebDriver(), dialogInfo, getTimeout());
    }

    /**
     * {@inheritDoc}
     */
    public Object callRichComponentFunction(String locator, String functionName, Object... args) {
        // The first wait keeps the function from running while an earlier request is still in
        // flight.
        waitForServer();

        Object o = RichWebDrivers.callRichComponentFunction(getWebDriver(), locator, functionName, args);

        // Wait for server in case the function triggered JS poll
        // or fragment reload
        waitForServer();

        return o;
    }

    /**
     * {@inheritDoc}
     */
    public Object callRichComponentFunctionChain(String locator, String[] functionNames, Object[][] args) {
        // Same wait-before and wait-after bracketing as callRichComponentFunction; how names and
        // argument arrays are matched is left to RichWebDrivers.
        waitForServer();

        Object o = RichWebDrivers.callRichComponentFunctionChain(getWebDriver(), locator, functionNames, args);

        // Wait for server in case the function triggered JS poll
        // or fragment reload
        waitForServer();

        return o;
    }
    
    /**
     * {@inheritDoc}
     */
    public String getAndClearBrowserLog() {
        return RichWebDrivers.getAndClearBrowserLog(getWebDriver());
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String getBrowserUrl() {
        return getWebDriver().getCurrentUrl();
    }
    
    /**
     * {@inheritDoc}
     */
    public String getElementValue(String locator) {
        // Reads the "value" attribute through getAttribute after waiting up to five seconds for
        // the element; a missing element throws NoSuchElementException.
        return getElement(locator).getAttribute(_VALUE_ATTR);
    }
    
    /**
     * {@inheritDoc}
     */
    public String getElementText(String locator) {
        return getElement(locator).getText();
    }
    
    /**
     * {@inheritDoc}
     */
    public String getAttribute(String attrLocator) {
        // Splits at the last '@', so "xpath=//a[@id='x']@title" gives the locator
        // "xpath=//a[@id='x']" and the attribute "title"; a string with no '@' throws
        // IllegalArgumentException.
        int splitIndex = attrLocator.lastIndexOf("@");
        if (splitIndex == -1) {
            throw new IllegalArgumentException(MessageFormat.format(_ATTR_ERR_MSG, attrLocator));
        }
        return getElement(attrLocator.substring(0, splitIndex)).
                    getAttribute(attrLocator.substring(splitIndex + 1));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTitle() {
        return getWebDriver().getTitle();
    }

    /**
     * {@inheritDoc}
     */
    public String getValue(String locator) {
        return getElementValue(locator);
    }

    /**
     * {@inheritDoc}
     */
    public Select getSelectElement(String locator) {
        // The element must be visible (it is scrolled into view if needed), and Select's
        // constructor accepts only a select element.
        return new Select(_getVisibleElement(locator));
    }

    /**
     * {@inheritDoc}
     */
    public Dimension getElementDimensions(String locator) {
        return getElement(locator).getSize();
    }
    
    /**
     * @ADFValidation global
     *
     * {@inheritDoc}
     */
    public RichElement.PageBounds getBodyBounds() {
        // A result such as "0,0,800,600" yields four doubles, passed to PageBounds in the order
        // the script emits them; with fewer than four tokens, nextToken throws
        // java.util.NoSuchElementException.
        final String scriptOutput = evalJavascript(_BODY_BOUNDS_JS);

        if (_NULL.equals(scriptOutput)) {
            return null;
        }
        final StringTokenizer st = new StringTokenizer(scriptOutput, ",");
        return new RichElement.PageBounds(Double.parseDouble(st.nextToken()),
                              Double.parseDouble(st.nextToken()),
                              Double.parseDouble(st.nextToken()),
                              Double.parseDouble(st.nextToken()));
    }
    
    /**
     * @ADFValidation global
     *
     * {@inheritDoc}
     */
    public RichElement.PageBounds getElementPageBounds(String locator) {
        // The element must be present within five seconds before the script gets it as
        // arguments[0].
        final WebElement elem = getElement(locator);
        final String scriptOutput = 
            (String) evalJavascript(_PAGE_BOUNDS_JS, elem);

        if (_NULL.equals(scriptOutput)) {
            return null;
        }
        final StringTokenizer st = new StringTokenizer(scriptOutput, ",");
        return new RichElement.PageBounds(Double.parseDouble(st.nextToken()),
                              Double.parseDouble(st.nextToken()),
                              Double.parseDouble(st.nextToken()),
                              Double.parseDouble(st.nextToken()));
    }
    
    /**
     * {@inheritDoc}
     */
    public Point getLocation(String locator) {
        return getElement(locator).getLocation();
    }
    
    /**
     * {@inheritDoc}
     */
    public Dimension getSize(String locator) {
        return getElement(locator).getSize();
    }

    /**
     * @ADFValidation global
     *
     * {@inheritDoc}
     */
    public RichElement.ElementDimensions getElementClientDimensions(String locator) {
        final WebElement elem = getElement(locator);
        // Both numbers come from WebDriver's rendered size of the element rather than from a
        // script.
        return new RichElement.ElementDimensions(elem.getSize().getWidth(), 
                                     elem.getSize().getHeight());
    }
    
    /**
     * @ADFValidation global
     *
     * {@inheritDoc}
     */
    public Map<String, String> getComputedStyle(String locator) {
    	final WebElement elem = getElement(locator);
        final String computedStyle =
            (String) evalJavascript(_COMPUTED_STYLE_JS, elem);
        if (_NULL.equals(computedStyle)) {
        	return Collections.emptyMap();
        }
        Map<String,String> map = new HashMap<String,String>(); 
        // Records are separated by character 30 and name from value by character 31, so
        // "color<31>red<30>width<31>10px" becomes {color=red, width=10px}.
        final char recordSeparator = 30;
        final char nameValueSeparator = 31;
        final String[] tokens = computedStyle.split(Character.toString(recordSeparator));
        for (String token : tokens) {
        	final String[] styleTokens = token.split(Character.toString(nameValueSeparator));
        	String name = "undefined";
        	String value = "undefined";
        	if (styleTokens.length == 2) {
        		name = styleTokens[0];
        		// A value reported as the literal text "undefined" is stored as an empty string.
        		value = ("undefined".equals(styleTokens[1]) ? "" : styleTokens[1]);
         	} else {
        		if (styleTokens.length == 1) {
        			name = styleTokens[0];
        		}
        		System.out.println("Warning could not find a value for name \"" + name + "\" (" + computedStyle + ")");
        	}
        	map.put(name, value);
         }
         return map;
    }

    /**
     * @ADFValidation ignore
     *
     * {@inheritDoc}
     */
    public String getCssValue(String locator, String propertyName) {
        // Returns WebDriver's computed value of the CSS property for the element found within five
        // seconds.
        return getElement(locator).getCssValue(propertyName);
    }
    
    /**
     * {@inheritDoc}
     */
    public List<WebElement> findElements(String locator) {
       // No waiting here: the list is returned at once and may be empty.
       return getWebDriver().findElements(RichWebDrivers.locatorStringToBy(locator));  
    }

    /**
     * {@inheritDoc}
     */
    public Object getRichComponentProperty(String locator, String propertyName) {
        // Waits only before reading, so that completed requests are reflected; there is no wait
        // afterwards.
        waitForServer();
        return RichWebDrivers.getRichComponentProperty(getWebDriver(), locator, propertyName);
    }
    
    /**
     * {@inheritDoc}
     */
    public Map<String, Object> getRichComponentProperties(String locator, Set<String> properties) {
        waitForServer();
        return RichWebDrivers.getRichComponentProperties(getWebDriver(), locator, properties);
    }

    /**
     * {@inheritDoc}
     */
    public Object setRichComponentProperty(String locator, String propertyName, Object value) {
        // Waits before and after setting, because the change may start a server round trip;
        // returns the previous value reported by RichWebDrivers.
        waitForServer();
        Object oldPropertyValue = RichWebDrivers.setRichComponentProperty(getWebDriver(), locator, propertyName, 
                                                                   value);
        waitForServer();
        return oldPropertyValue;
    }

    /**
     * Queues the cached poll events in the page, then waits again so that any server round trip
     * the script starts finishes before returning.
     */
    public void applyAsynchronousUpdates() {
        waitForServer();
        WebDriver webDriver = getWebDriver();
        JavascriptExecutor.class.cast(webDriver).executeScript(_QUEUE_CACHED_POLL_EVENTS);
        waitForServer();      
    }
    
    /**
     * @ADFValidation global
     *
     * {@inheritDoc}
     */
    @Override
    public void verifyElementNotPresent(final String locator) {
        try {
        	// Gives the element up to five seconds to disappear; a timeout becomes an assertion
        	// failure that names the locator.
        	_createRichWebDriverWait(_ELEMENT_TIMEOUT).until(new ExpectedCondition<Boolean>() {
        		public Boolean apply(WebDriver webDriver) {
        			return (webDriver.findElements(RichWebDrivers.locatorStringToBy(locator)).size() == 0);
        		}
        	});
        } catch (TimeoutException toe) {
            Assert.fail("verifyElementNotPresent failed for locator: " + locator);
        }
    }

    /**
     * @ADFValidation global
     *
     * {@inheritDoc}
     */
    public void verifyComponentDimensions(String locator, 
                                          int expectedOffsetWidth,
                                          int expectedOffsetHeight) {
        // -1 skips a dimension; an exact value is passed as both minimum and maximum, which makes
        // the helper check for equality.
        if (expectedOffsetWidth != -1) {
            _verifyOffsetWidthWithinRange(locator, expectedOffsetWidth, expectedOffsetWidth);
        }

        if (expectedOffsetHeight != -1) {
            _verifyOffsetHeightWithinRange(locator, expectedOffsetHeight, expectedOffsetHeight);
        }
    }

    /**
     * @ADFValidation global
     *
     * {@inheritDoc}
     */
    public void verifyComponentDimensionsWithinRange(String locator, 
                                                     int minimumExpectedOffsetWidth,
                                                     int maximumExpectedOffsetWidth,
                                                     int minimumExpectedOffsetHeight,
                                                     int maximumExpectedOffsetHeight) {
        // A dimension is checked only when both of its bounds differ from -1, so (100, 120, -1,
        // 50) checks only the width.
        if (minimumExpectedOffsetWidth != -1 &&
            maximumExpectedOffsetWidth != -1) {
            _verifyOffsetWidthWithinRange(locator, minimumExpectedOffsetWidth, maximumExpectedOffsetWidth);
        }

        if (minimumExpectedOffsetHeight != -1 &&
            maximumExpectedOffsetHeight != -1) {
            _verifyOffsetHeightWithinRange(locator, minimumExpectedOffsetHeight, maximumExpectedOffsetHeight);
        }
    }

    /**
     * @ADFValidation global
     *
     * {@inheritDoc}
     */
    public void verifyValueWithinRange(String errorMsg, double expected, double actual, double tolerance) {
        // With expected 10, actual 10.4 and tolerance 0.5, |diff| = 0.4 passes; actual 10.6 gives
        // 0.6 and fails; a difference exactly equal to the tolerance passes.
        final double diff = expected - actual;

        if (Math.abs(diff) > tolerance) {
            throw new AssertionFailedError(errorMsg + "\n  Expected " + expected + " +/- " + tolerance +
                                           " but got " + actual);
        }
    }

    /**
     * {@inheritDoc}
     */
    public boolean isADFPage() {
        // Page-type check delegated to RichWebDrivers with getTimeout() as its limit.
        return RichWebDrivers.isADFPage(getWebDriver(), getTimeout());
    }
    
    /**
     * {@inheritDoc}
     */
    public boolean isElementPresent(String locator) {
        try {
            // Because getElement waits, an absent element takes about five seconds to report
            // false.
            getElement(locator);
            return true;
        } catch (NoSuchElementException e) {
            return false;
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Deprecated
    public boolean isElementVisible(String locator) {
        return isDisplayed(locator);
    }
    
    /**
     * {@inheritDoc}
     */
    public boolean isDisplayed(String locator) {
        try {
            // Waits up to five seconds for the element to be visible and returns false on timeout,
            // so a hidden or absent element costs the full five seconds.
            _createRichWebDriverWait(_ELEMENT_TIMEOUT).until(ExpectedConditions.visibilityOfElementLocated(RichWebDrivers.locatorStringToBy(locator)));
        } catch (TimeoutException t) {
            return false;
        }
        return true;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isTextPresent(String textToSearch) {
        // Searches the visible text of the whole body.
        return isTextPresent(textToSearch, "tagName=body");
    }

    /**
     * {@inheritDoc}
     */
    public boolean isTextPresent(String textToSearch, String subTreeLocator) {
        // Uses the subtree's rendered text from getText and a plain, case-sensitive substring
        // match.
        String text = getElementText(subTreeLocator);
        return text != null ? text.contains(textToSearch) : false;
    }

    /**
     * {@inheritDoc}
     */
    @Deprecated
    public boolean isEditable(String locator) {
        return isEnabled(locator);
    }
    
    /**
     * {@inheritDoc}
     */
    public boolean isEnabled(String locator) {
        // Reports WebDriver's enabled state of the element found within five seconds.
        return getElement(locator).isEnabled();
    }
    
    /**
     * {@inheritDoc}
     */
    public boolean isSelected(String locator) {
        // Reports WebDriver's selected state, which applies to options, checkboxes and radio
        // buttons.
        return getElement(locator).isSelected();
    }
    
    public void clear(String locator) {
        // Clears only a visible element, with a server wait on each side because clearing may send
        // a request.
        waitForServer();
        _getVisibleElement(locator).clear();
        waitForServer();
    }
    
    /**
     * @ADFValidation ignore
     */
    @Deprecated
    public void doClick(String locator) {
        click(locator);
    }
    
    /**
     * @ADFValidation ignore
     */
    public void click(String locator) {
        // _getVisibleElement scrolls a hidden element into view once and throws
        // ElementNotVisibleException if it is still not displayed; the waits keep the click
        // between server round trips.
        waitForServer();
        _getVisibleElement(locator).click();
        waitForServer();
    }
    
    /**
     * @ADFValidation ignore
     */
    @Deprecated
    public void doRightClick(String locator) {
        contextClick(locator);
    }

    /**
     * @ADFValidation ignore
     */
    public void contextClick(String locator) {
        waitForServer();
        // Right-click is done through the Actions API on the visible element, bracketed by server
        // waits like click.
        new Actions(getWebDriver()).contextClick(_getVisibleElement(locator)).perform();
        waitForServer();
    }
    
    /**
     * @ADFValidation ignore
     */
    @Deprecated
    public void doDoubleClick(String locator) {
        doubleClick(locator);
    }

    /**
     * @ADFValidation ignore
     */
    public void doubleClick(String locator) {
        waitForServer();
        // Double-click is done through the Actions API, bracketed by server waits like click.
        new Actions(getWebDriver()).doubleClick(_getVisibleElement(locator)).perform();
        waitForServer();
    }
    
    /**
     * @ADFValidation ignore
     */
    @Deprecated
    public void doMouseClick(final String locator) {
        click(locator);
    }
    
    /**
     * @ADFValidation ignore
     */
    @Deprecated
    public void doSelect(String elementLocator,
                         String optionLocator) {
        select(elementLocator, optionLocator);
    }

    /**
     * @ADFValidation ignore
     */
    public void select(String locator,
                       String optionLocator) {
        waitForServer();
        Select select = getSelectElement(locator);
        // Prefixes are tested in the order index, value, id, label; text with no prefix is taken
        // as a label unless it contains '=', so "Red" selects the option shown as Red and
        // "color=Red" throws IllegalArgumentException.
        if (optionLocator.startsWith(_INDEX)) {
         select.selectByIndex(Integer.parseInt(optionLocator.substring(_INDEX.length())));
        } else if (optionLocator.startsWith(_VALUE)) {
                select.selectByValue(optionLocator.substring(_VALUE.length()));
        } else if (optionLocator.startsWith(_ID)) {
            //WebDriver can't directly select items using Id.
            //Have to simulate.
            _selectById(locator, optionLocator, true);
        } else if (optionLocator.startsWith(_LABEL)) {
            select.selectByVisibleText(optionLocator.substring(_LABEL.length()));
        } else {
            if (optionLocator.indexOf("=") != -1) {
                throw new IllegalArgumentException("Unknown format for optionLocator");
            }
            select.selectByVisibleText(optionLocator);
        }
        waitForServer();
    }
    
    /**
     * @ADFValidation ignore
     */
    @Deprecated
    public void doDeselect(String elementLocator,
                           String optionLocator) {
        deselect(elementLocator, optionLocator);
    }
    
    /**
     * @ADFValidation ignore
     */
    public void deselect(String locator,
                         String optionLocator)  {
        waitForServer();
        Select select = getSelectElement(locator);
        //a null or empty optionLocator deselects all options.
        if (optionLocator != null && !optionLocator.isEmpty()) {
            if (optionLocator.startsWith(_INDEX)) {
                select.deselectByIndex(Integer.parseInt(optionLocator.substring(_INDEX.length())));
            } else if (optionLocator.startsWith(_VALUE)) {
                select.deselectByValue(optionLocator.substring(_VALUE.length()));
            } else if (optionLocator.startsWith(_ID)) {
                //WebDriver can't directly select items using Id.
                //Have to simulate.
                _selectById(locator, optionLocator, false);
            } else if (optionLocator.startsWith(_LABEL)) {
                select.deselectByVisibleText(optionLocator.substring(_LABEL.length()));
            } else if (optionLocator.indexOf("=") == -1) {
                select.deselectByVisibleText(optionLocator);
            }
        } else {
            // Select.deselectAll throws UnsupportedOperationException when the list does not allow
            // multiple selection.
            select.deselectAll();
        }
      waitForServer();
    }

    /**
     * @ADFValidation ignore
     *
     * {@inheritDoc}
     */
    public void doType(String locator, CharSequence text, boolean overwriteExisting) {
        // Delegates to _doType, which clears first only when overwriteExisting is true.
        _doType(locator, overwriteExisting, text);
    }

    /**
     * @ADFValidation ignore
     */
    @Deprecated
    public void doType(String locator,
                       CharSequence text) {
        // Overwrites for ordinary text but appends when the text is a Keys constant, so
        // doType(loc, Keys.ENTER) presses Enter without clearing the field.
        doType(locator, text, 
               !(text instanceof Keys));
    }
    
    /**
     * @ADFValidation ignore
     *
     * {@inheritDoc}
     */
    public void sendKeys(String locator, CharSequence... keysToSend) {
        // Never clears; every sequence is sent in one call after the existing content.
        _doType(locator, false, keysToSend);
    }
    
    /**
     * @ADFValidation ignore
     *
     * {@inheritDoc}
     */
    public void submit(String locator) {
        waitForServer();
        // Submits the visible element's form, with a server wait on each side.
        _getVisibleElement(locator).submit();
        waitForServer();
    }
    
    /**
     * @ADFValidation ignore
     *
     * {@inheritDoc}
     */
    public void doCheck(String locator) {
        // Clicks only if the current state differs, so checking an already checked box does
        // nothing.
        _setChecked(locator, true);
    }
    
    /**
     * @ADFValidation ignore
     *
     * {@inheritDoc}
     */
    public void doUncheck(String locator) {
       _setChecked(locator, false);
    }

    /**
     * @ADFValidation ignore
     *
     * {@inheritDoc}
     */
    public void doDragAndDrop(String locator, int xOffset, int yOffset) {
        waitForServer();
        // Drags the visible element by a pixel offset from its current position, with server waits
        // around the gesture.
        new Actions(getWebDriver()).dragAndDropBy(_getVisibleElement(locator), xOffset, yOffset).build().perform();
        waitForServer();
    }
    
    /**
     * @ADFValidation ignore
     *
     * {@inheritDoc}
     */
    public void doDragAndDrop(String fromLocator, String toLocator) {
        waitForServer();
        // Both elements are resolved as visible, source first, before the gesture is built.
        new Actions(getWebDriver()).dragAndDrop(_getVisibleElement(fromLocator), 
                                                _getVisibleElement(toLocator)).build().perform();
        waitForServer();
    }
    
    /**
     * {@inheritDoc}
     */
    public void keyPress(String locator, int key, boolean controlKeyDown, 
                         boolean altKeyDown, boolean shiftKeyDown, boolean metaKeyDown) {
        // Always throws; key events go through doType or sendKeys with Keys values.
        throw new UnsupportedOperationException(_USE_DO_TYPE_MSG);
    }
    
    /**
     * {@inheritDoc}
     */
    public void keyDown(String locator, int key, boolean controlKeyDown, 
                        boolean altKeyDown, boolean shiftKeyDown, boolean metaKeyDown) {
        throw new UnsupportedOperationException(_USE_DO_TYPE_MSG);
    }
    
    /**
     * {@inheritDoc}
     */
    public void keyUp(String locator, int key, boolean controlKeyDown, 
                      boolean altKeyDown, boolean shiftKeyDown, boolean metaKeyDown) {
        throw new UnsupportedOperationException(_USE_DO_TYPE_MSG);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void maximizeWindow() {
        // Moves the window to 0,0 and sizes it to the screen reported by AWT on the machine
        // running the test; any failure, including HeadlessException, is only logged.
        try {
            WebDriver.Window window = getWebDriver().manage().window();
            window.setPosition(new Point(0, 0));
            java.awt.Dimension scrSize = Toolkit.getDefaultToolkit().getScreenSize();
            window.setSize(new Dimension ((int)scrSize.getWidth(), (int)scrSize.getHeight()));
        } catch (Exception e) {
            System.err.println("Failed to maximize window.");
        }
    }

    /**
     * {@inheritDoc}
     */
    public WebDriver getWebDriver() {
        // Returns the driver assigned in onSetUp, which is null before setup.
        return _webDriver;
    }
    
    /**
     * {@inheritDoc}
     */
    @Deprecated
    public String getElementNodeName(String locator) {
        return getTagName(locator);
    }
    
    /**
     * {@inheritDoc}
     */
    public String getTagName(String locator) {
        return getElement(locator).getTagName();
    }
    
    /**
     * {@inheritDoc}
     */
    public WebElement getElement(final String locator) {
        try {
            // Waits up to five seconds for presence, not visibility; the timeout is rethrown as
            // NoSuchElementException with the locator, so callers such as isElementPresent catch a
            // single type.
            return _createRichWebDriverWait(_ELEMENT_TIMEOUT).
                until(ExpectedConditions.
                    presenceOfElementLocated(RichWebDrivers.locatorStringToBy(locator)));
        } catch(TimeoutException t) {
            throw new NoSuchElementException("Element (" + locator + ") is not present in the dom: " + 
                                             "Caused by: " + t.getMessage());
        }
    }
        
    /**
     * Kept only for compatibility; the call has no effect.
     */
    @Deprecated
    public void setImplicitWait(final long millis) {
        //Deprecated, does nothing.
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public BufferedImage captureScreenShot(File screenShotFile) throws AWTException, IOException {
        WebDriver currentWebDriver = getWebDriver();
        //In headless mode the AWT robot can't take screenshots,
        //so the TakesScreenshot API is used instead
        GraphicsEnvironment.getLocalGraphicsEnvironment();
        // With a display, the AWT capture of RichTestBase is used; in headless mode the driver
        // must implement TakesScreenshot, otherwise UnsupportedOperationException is thrown.
        if (!GraphicsEnvironment.isHeadless()) {
            System.out.println("RichWebDriverTest.captureScreenShot(): " +
                               "Not headless.. proceed with AWT robot");
            return super.captureScreenShot(screenShotFile);
        }
        else if (currentWebDriver instanceof TakesScreenshot) {
            System.out.println("RichWebDriverTest.captureScreenShot(): " +
                               "Headless.. proceed with TakesScreenshot WebDriver API");
            TakesScreenshot screenshotTaker = (TakesScreenshot)currentWebDriver;
            // The driver's temporary image file is read back with ImageIO and written again as PNG
            // to screenShotFile, whatever that file's extension.
            File tempFile = screenshotTaker.getScreenshotAs(OutputType.FILE);
            BufferedImage bufferedImage = ImageIO.read(tempFile);
            ImageIO.write(bufferedImage, "png", screenShotFile);
            return bufferedImage;
        }
        else {
            throw new UnsupportedOperationException("RichWebDriverTest.captureScreenShot(): Could not capture screenshot. " +
                                                    "The webDriver instance does not support TakesScreenshot API and " +
                                                    "test is running in headless mode");
        }   
    }
    
    /**
     * @ADFValidation global
     *
     * {@inheritDoc}
     */
    public DialogManager getDialogManager() {
        // Returns the singleton that refreshDialogManager reinitialises for the current driver.
        return DialogManager.getInstance();
    }
    
    /**
     * @ADFValidation global
     *
     * {@inheritDoc}
     */
    protected void useAutomaticDialogDetection(boolean use) {
       // Sets the flag read by waitForServer and getAlert; it starts as false.
       _useAutomaticDialogDetection = use;
    }
    
    protected void navigateBack() {
       // Goes back in history and waits for the page to load.
       getWebDriver().navigate().back();
       waitForPage();
    }

    protected void refresh() {
       // After a reload, an open alert is accepted; when none is open, switchTo().alert() throws
       // NoAlertPresentException, a WebDriverException that is caught, and the finally block still
       // waits for the page even after the return.
       getWebDriver().navigate().refresh();
       try {
           final Alert alert = getWebDriver().switchTo().alert();
           //If an alert present then this will close the alert
           //and return to the original page. If no alert present
           //then switchTo call will fail
           if (alert != null) {
               alert.accept();
           }
       } catch (WebDriverException wEx) {
           //No alert to catch. This is expected.
           return;
       } finally {
           waitForPage();
       }
    }
   
    /**
     * @ADFValidation none
     */    
    protected CachingWebDriverManager getWebDriverManager() {
        // Lazily built through the overridable buildWebDriverManager; because the field is static,
        // the first call in the JVM creates the manager and later test instances reuse it.
        if (_webDriverManager == null) {
            _webDriverManager = buildWebDriverManager();
        }
        return _webDriverManager;
    }
    
    /**
     * @ADFValidation none
     */
    protected CachingWebDriverManager buildWebDriverManager() {
      // Factory that subclasses can override; getWebDriverManager calls it only while the shared
      // field is null.
      return new CachingWebDriverManager();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void onStartupTest() {
        // Opens the URL from buildUrl() in the driver set up by onSetUp.
        getWebDriver().get(buildUrl());
    }
    
    /**
     * {@inheritDoc}
     */
    protected String evalJavascript(final String js) {
        // Runs the script with no arguments and converts a non-null result with toString, so a
        // Long 5 becomes "5"; a null result stays null.
        Object obj = ((JavascriptExecutor) getWebDriver()).
                executeScript(js);
        if (obj != null) {
            return obj.toString();
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    protected Object evalJavascript(final String js, final Object... args) {
        // Returns the raw script result; callers such as getComputedStyle cast it to String.
        return ((JavascriptExecutor) getWebDriver()).
                executeScript(js, args);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void onSetUp() {
        final Browser browser = getBrowser();
        // A cached driver is reused only when caching is configured and the browser type allows
        // it; otherwise a fresh instance is requested.
        final boolean cachingEnabled = isBrowserCachingEnabled() && browser.getBrowserType().isCachable();
        //Get the webdriver instance
        _webDriver = cachingEnabled ? getWebDriverManager().getInstance(browser) :
                         getWebDriverManager().getNewInstance(browser);
        // Create the DialogManager object that manage all the selenium browser dialogs
        refreshDialogManager();
        System.out.println("Webdriver client started");
    }
    
    /**
     * @ADFValidation none
     */
    protected void refreshDialogManager(){
        // Destroying first replaces a singleton bound to an earlier driver with one built for the
        // current driver and timeout.
        DialogManager.destroy();
        DialogManager.init(getWebDriver(), getTimeout());
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void onShutdownBrowser() {
        try {
            // A failure to read the log is only reported; the finally block still hands the
            // browser back.
            _printSeleniumBrowserLogAndResetLoggerLevel();
        } catch (Exception e) {
            System.err.println("The page did not generate any logs.");
        } finally {
            // Releasing returns the driver to the manager for reuse, and destroying ends it; any
            // Throwable is logged so shutdown never throws.
            final boolean cachingEnabled = isBrowserCachingEnabled();
            try {
                if (cachingEnabled) {
                    getWebDriverManager().releaseInstance();
                }
                else  {
                    getWebDriverManager().destroyInstance();
                }
            } catch (Throwable t) {
                String msg = cachingEnabled ? "Failed to release the browser. Error message: " :
                               "Failed to shutdown the browser. Error message: ";
                System.err.println(msg + t.getMessage());
            }
        }
    }
    
    private WebElement _getVisibleElement(final String locator) {
        // Waits up to five seconds for presence, then tries one scrollIntoView before checking
        // visibility a second time.
        WebElement el = getElement(locator);
        if (!el.isDisplayed()) {
            JavascriptExecutor js = (JavascriptExecutor) getWebDriver();
            js.executeScript("arguments[0].scrollIntoView(true);", el);
        }
        if (!el.isDisplayed()) {
            throw new ElementNotVisibleException("Element (" + locator + ") is present but not " + 
                                                 "visible. The element might either be hidden or " +
                                                 "obscured by another DOM element layered on top. ");
        }
        return el;
    }
    
    /**
     * If WebDriver can't directly select items by Id then we have to simulate it. Depending on 
     * value of the parameter {@code select} than simulate the select OR deselect operation. If 
     * {@code select} is {@code true}, then simulate select operation OTHERWISE simulate deselect
     * operation.
     * @param elementLocator Locator of the combobox
     * @param optionLocator Locator of the combobox option
     * @param select {@code true} if simulate select operation
     */
    private void _selectById(final String elementLocator, final String optionLocator, boolean select) {
        // The id is placed inside single quotes in the XPath, so an id containing a quote produces
        // an invalid expression.
        final String optionId = optionLocator.substring(_ID.length());
        // Builds an XPath relative to the select element, so "id=opt3" gives .//option[@id =
        // 'opt3'].
        final StringBuilder builder = new StringBuilder(".//option[@id = '");
        builder.append(optionId);
        builder.append("']");
        //find "SELECT" element by locator (using timeout)
        WebElement element = _getVisibleElement(elementLocator);
        // check whether it is a multi-select
        String value = element.getAttribute("multiple");
        // A missing attribute or the text "false" means single selection; any other value, such as
        // "multiple" or "true", is treated as multiple selection.
        boolean isMultiSelect = value != null && !"false".equals(value);
        boolean matched = false;
        // using xpath, find all OPTION DOM element with same id
        List<WebElement> allOptions = element.findElements(By.xpath(builder.toString()));
        // In a single-selection list, the method returns after the first click; in a
        // multiple-selection list, every matching option in the wrong state is clicked. An option
        // already in the wanted state counts as matched without a click.
        for (WebElement option : allOptions) {
            // click the options with this id whose selection state differs from the requested one
            if (optionId.equals(option.getAttribute("id"))) {
                matched = true;
                if (select != option.isSelected()) {
                    option.click();
                    // if it is not multi-select then we are done
                    if (!isMultiSelect) {
                        return;
                    }
                }
            }
        }
        // at least one option must have this id
        if (!matched) {
            // Throws only when no option carries the id; options already in the wanted state are
            // not an error.
            throw new NoSuchElementException("Cannot locate option with id: " + optionLocator);
        }
    }
    
    /**
     *  Print the log and reset the logger level back to previous level.
     */
    private void _printSeleniumBrowserLogAndResetLoggerLevel(){
        // Fetches and clears the log at the configured level; a null or whitespace-only log prints
        // nothing.
        String log = RichWebDrivers.getAndClearBrowserLog(getWebDriver(), getBrowserLogLevel());
        if (log != null && !log.trim().isEmpty()){
            //Print the page log message into console
            System.out.println("Selenium browser log:");
            System.out.println(log.trim());
            System.out.println("End of selenium browser log.");
        }
    }
    
    private void _setChecked(final String locator, final boolean checked) {
        waitForServer();
        WebElement el = _getVisibleElement(locator);
        //checkes if checkbox is checked or toggle button is pressed
        if (el.isSelected() != checked) {
            // A click toggles the state, which is why it is made only on a mismatch.
            el.click();
        }
        waitForServer();
    }
    
    private void _verifyOffsetWidthWithinRange(String locator, 
                                               int minimumExpectedOffsetWidth,
                                               int maximumExpectedOffsetWidth) {
        final WebElement elem = getElement(locator);
        // A hidden element counts as width 0, so an expected 0 passes for it; a range of 90 to 110
        // with an actual width of 100 passes, and both bounds are inclusive.
        final int actualWidth = elem.isDisplayed() ? elem.getSize().getWidth() : 0;
        if (minimumExpectedOffsetWidth == maximumExpectedOffsetWidth) {
            verifyEquals("OffsetWidth was not an expected value",
                         minimumExpectedOffsetWidth, actualWidth);
        } 
        else {
            String errorMsg = "OffsetWidth was not in the expected range of " + 
            minimumExpectedOffsetWidth + " - " + maximumExpectedOffsetWidth + ". " +
            "Actual width was " + actualWidth;
            verifyTrue(errorMsg,
                    actualWidth >= minimumExpectedOffsetWidth &&
                            actualWidth <= maximumExpectedOffsetWidth);
        }
    }
    
    private void _verifyOffsetHeightWithinRange(String locator, 
                                                int minimumExpectedOffsetHeight,
                                                int maximumExpectedOffsetHeight) {
        final WebElement elem = getElement(locator);
        // Height follows the same rules as width: 0 when hidden, equality when both bounds match,
        // otherwise an inclusive range check.
        final int actualHeight = elem.isDisplayed() ? elem.getSize().getHeight() : 0;
        if (minimumExpectedOffsetHeight == maximumExpectedOffsetHeight) {
            verifyEquals("OffsetHeight was not an expected value",
                    maximumExpectedOffsetHeight, actualHeight);
        } 
        else {
            String errorMsg = "OffsetHeight was not in the expected range of " + 
            minimumExpectedOffsetHeight + " - " + maximumExpectedOffsetHeight + ". " +
            "Actual height was " + actualHeight;
            verifyTrue(errorMsg,
                    actualHeight >= minimumExpectedOffsetHeight &&
                            actualHeight <= maximumExpectedOffsetHeight);
        }
    }
    
    private WebDriverWait _createRichWebDriverWait(long timeoutInMillis) {
        // Integer division truncates: 5000 ms gives 5 s and 2500 ms gives 2 s; ignoring
        // WebDriverException makes transient errors during polling retry until the timeout.
        WebDriverWait wait = new WebDriverWait(getWebDriver(), (timeoutInMillis / _THOUSAND_MILLIS));
        wait.ignoring(WebDriverException.class);
        return wait;
    }

    private void _doType(String locator, boolean overwriteExisting, final CharSequence... text) {
        waitForServer();

        // The element must be visible before typing; it is scrolled into view if needed.
        WebElement elem = _getVisibleElement(locator);

        if (!isAndroid()) {
            // clear the content if overwriting it else append at the end after placing
            // cursor at the end of the existing content. Also clear needs to be done on
            // the latest element reference. 
            if (overwriteExisting) {
                elem.clear();
                // Clearing may start a server round trip, so the element is looked up again after
                // the wait before keys are sent.
                waitForServer();
                elem = _getVisibleElement(locator);
            }
            elem.sendKeys(text);
        } else {
            // On Android, the sequences become one string through charSequenceToString and are
            // written to the value by script; without overwriting, "cd" typed into "ab" leaves
            // "abcd".
            String charSeqToStr = charSequenceToString(text);
            if (overwriteExisting) {
                evalJavascript(_ANDROID_OVERWRITE_SCRIPT, elem, charSeqToStr);
            } else {
                evalJavascript(_ANDROID_NO_OVERWRITE_SCRIPT, elem, charSeqToStr);
            }
        }
        // The final wait lets any request started by the typing finish before returning.
        waitForServer();
    }
    
    /**
     * Static, so the manager, and with it any cached browser, is shared by every test instance in
     * the JVM.
     */
    private static CachingWebDriverManager _webDriverManager;

    /**
     * Driver for this test, assigned in onSetUp and used by nearly every method through
     * getWebDriver.
     */
    private WebDriver _webDriver;
    /**
     * Passed to waitForServer and RichAlert; false until useAutomaticDialogDetection changes it.
     */
    private boolean _useAutomaticDialogDetection = false;    
    
}
